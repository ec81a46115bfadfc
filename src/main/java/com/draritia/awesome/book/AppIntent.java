/*
 * Unzips a bundled asset archive into app-private files and starts an import service in another
 * package once per extracted file. If that package is missing, it opens its store listing instead.
 * One import intent carries the version and caller package, and its file URI extra is overwritten
 * for each entry.
 */
package com.draritia.awesome.book;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppIntent extends Intent {

	public static final String ACTION_IMPORT = "com.draritia.awesome.action.Import";
	public static final String PACKAGE_AWESOMEBIBLE = "com.draritia.awesome";
	public static final String PACKAGE_NAME = "Package Name";
	public static final String FILE_URI = "File Uri";
	public static final String VERSION_NAME = "Version Name";
	public static final Uri URI_AWESOMEBIBLE_MARKET = Uri
			.parse("market://details?id=com.draritia.awesome");

	public static boolean startImporting(Context context,
			String versionName, String filenameInAssets) {
		if (isAwesomeBibleInstalled(context)) {
			Intent importIntent = new Intent(ACTION_IMPORT);
			importIntent.putExtra(VERSION_NAME, versionName);
			importIntent.putExtra(PACKAGE_NAME, context.getPackageName());
			// An explicit component, so only that package's service receives it.
			importIntent.setClassName(PACKAGE_AWESOMEBIBLE,
					"com.draritia.awesome.importer.ImportService");
			try (InputStream is = context.getAssets().open(filenameInAssets);
					ZipInputStream zis = new ZipInputStream(is)) {
				File folder = context.getFilesDir();
				ZipEntry ze = null;
				// Each entry triggers one start. An empty archive starts nothing yet still returns
				// true.
				while ((ze = zis.getNextEntry()) != null) {
					File newFile = new File(folder, ze.getName());
					// The entry name is used as the file name, matching newFile, so the URI points
					// at the written file.
					OutputStream fos = context.openFileOutput(ze.getName(),
							Context.MODE_WORLD_READABLE);
					byte[] buffer = new byte[1024];

					// Copies the current entry in chunks of up to 1024 bytes until read returns -1
					// at the entry's end.
					for (int c = zis.read(buffer); c != -1; c = zis.read(buffer))
						fos.write(buffer, 0, c);
					zis.closeEntry();
					fos.close();
					importIntent.putExtra(FILE_URI, Uri.fromFile(newFile));
					context.startService(importIntent);
				}

			} catch (Exception e) {
				// Any failure shows the exception text and stops the loop. Entries already sent
				// stay sent.
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			Intent downBible = new Intent();
			downBible.setAction(Intent.ACTION_VIEW);
			// Required to start an activity from a non-activity context such as a service.
			downBible.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			downBible.setData(URI_AWESOMEBIBLE_MARKET);
			context.startActivity(downBible);
			return false;
		}
	}

	private static boolean isAwesomeBibleInstalled(Context context) {
		List<ApplicationInfo> installedApps = context.getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo app : installedApps) {
			if (PACKAGE_AWESOMEBIBLE.equals(app.packageName)) {
				return true;
			}
		}
		return false;
	}

}

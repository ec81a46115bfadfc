/*
 * Runs the export service under Robolectric and checks what it starts: importer service intents
 * when the reader package is installed, its market page otherwise, and nothing for other actions
 * or null intents. Each test resolves the service class through the manifest, drives one start
 * command, then drains every looper so queued work finishes before the assertions. The assertions
 * read the shadow application's queues of started services and activities. Tests on the importer
 * path install the reader package before starting the service.
 */
package com.draritia.awesome.book;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/**
	 * Must match the action the manifest declares, or resolveService returns null and reading
	 * serviceInfo throws.
	 */
	private static final String ACTION_EXPORT = "awesome.action.EXPORT";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	/** Starts the service that the manifest registers for the export action, as Android would. */
	@SuppressWarnings("unchecked")
	private void startExportService(Intent intent) throws Exception {
		// setPackage limits resolution to this app's own manifest entries.
		Intent export = new Intent(ACTION_EXPORT).setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveService(export, 0).serviceInfo.name;
		// create then startCommand replays the lifecycle calls Android would make, with start id
		// 1.
		Robolectric.buildService((Class<AbsExportService>) Class.forName(name), intent).create()
				.startCommand(0, 1);
		// Idling every looper, not just the main one, lets posted work run before the test reads
		// the started intents.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	/**
	 * A package under the reader's name is what steers the service to the importer path instead of
	 * the market page.
	 */
	private void installReaderApp() {
		PackageInfo reader = new PackageInfo();
		reader.packageName = AppIntent.PACKAGE_AWESOMEBIBLE;
		shadowOf(app.getPackageManager()).installPackage(reader);
	}

	@Test
	public void exportCopiesEveryEntryAndSendsItToTheImporter() throws Exception {
		installReaderApp();
		startExportService(new Intent(ACTION_EXPORT));

		// One started service is expected per archive entry, in this order, each with the same
		// extras.
		for (String entry : new String[] {"consonants.txt", "vowels.txt"}) {
			assertTrue(new File(app.getFilesDir(), entry).length() > 0);
			Intent sent = shadowApp.getNextStartedService();
			assertEquals(AppIntent.ACTION_IMPORT, sent.getAction());
			assertEquals(AppIntent.PACKAGE_AWESOMEBIBLE, sent.getComponent().getPackageName());
			assertEquals("com.draritia.awesome.importer.ImportService", sent.getComponent().getClassName());
			assertEquals("hangle", sent.getStringExtra(AppIntent.VERSION_NAME));
			assertEquals(app.getPackageName(), sent.getStringExtra(AppIntent.PACKAGE_NAME));
			// The one reused intent holds the last entry's file.
			assertEquals(Uri.fromFile(new File(app.getFilesDir(), "vowels.txt")),
					sent.getParcelableExtra(AppIntent.FILE_URI));
		}
		// Two entries mean exactly two service starts and no more.
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void exportWithoutTheReaderAppOpensItsMarketPage() throws Exception {
		startExportService(new Intent(ACTION_EXPORT));

		Intent market = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(AppIntent.URI_AWESOMEBIBLE_MARKET, market.getData());
		// A service context can only start an activity with FLAG_ACTIVITY_NEW_TASK set.
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void otherActionsAndNullIntentsStartNothing() throws Exception {
		installReaderApp();
		// Neither an unrelated action nor a null intent may queue a service or activity, even with
		// the reader installed.
		startExportService(new Intent(Intent.ACTION_VIEW));
		startExportService(null);

		assertNull(shadowApp.getNextStartedService());
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void startImportingIsTrueOnlyWhenEveryEntryWasSent() {
		installReaderApp();
		assertTrue(AppIntent.startImporting(app, "hangle", "hangle.zip"));
		// Clears the starts from the successful call so the failing call can be checked for
		// sending nothing.
		shadowApp.clearStartedServices();

		// A missing archive must give false, name the file in a toast, and start no service.
		assertFalse(AppIntent.startImporting(app, "hangle", "missing.zip"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.zip"));
		assertNull(shadowApp.getNextStartedService());

		// With the reader package removed, even an existing archive gives false.
		shadowOf(app.getPackageManager()).removePackage(AppIntent.PACKAGE_AWESOMEBIBLE);
		assertFalse(AppIntent.startImporting(app, "hangle", "hangle.zip"));
	}
}

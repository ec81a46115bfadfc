/*
 * An IntentService that reacts only to its export action by passing the subclass's version name
 * and asset file name to AppIntent.startImporting on its worker thread.
 */
package com.draritia.awesome.book;

import android.app.IntentService;
import android.content.Intent;

public abstract class AbsExportService extends IntentService {

	private static final String ACTION_EXPORT = "awesome.action.EXPORT";
	
	public AbsExportService() {
		super(AbsExportService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_EXPORT.equals(action)) {
				AppIntent.startImporting(this, getVersionName(), getFileName());
			}
		}
		
	}
	/**
	 * Subclasses supply both values; the file name must name an asset.
	 */
	protected abstract String getVersionName();
	protected abstract String getFileName();
}

/*
 * Supplies the version name and zip file name that the inherited export service works with.
 */
package com.draritia.awesome.ko.hangle;

import com.draritia.awesome.book.AbsExportService;

public class ExportService extends AbsExportService {

	@Override
	protected String getVersionName() {
		return "hangle";
	}

	@Override
	protected String getFileName() {
		return "hangle.zip";
	}
}

/*
 * Keeps files judged to be text rather than binary, as a ResultGrouper scan. onFileFound asks
 * isEligible about each file, and matches are collected as FileItem entries. The inherited
 * processResults groups them by name, and onFailure hands the groups to the activity.
 */
package com.selmevan.findersuper.search2;

import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.util.ExtensionFilter;
import com.selmevan.findersuper.util.FileSignatures;
import com.selmevan.findersuper.AppConfig;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public final class PlainTextFilter extends ResultGrouper {

	public PlainTextFilter(ArrayList<? extends BaseItem> roots,
	FileFilter filter) {
		super(roots, filter);
	}

	private final boolean isEligible(ScanFile f, String name) {
		// Check the file content; if it cannot be read, fall back to the name.
		boolean result = false;
		// Content wins whenever it can be checked, so a file that isBinary reports as binary is
		// rejected whatever its name. Any exception, from opening the file or from isBinary,
		// switches to the name-based test.
		try {
			result = !FileSignatures.isBinary(
				new RandomAccessFile(f, "r"));
		} catch (Exception e) {
			result = ExtensionFilter.isTextName(name);
		}
		return result;
	}

	@Override
	protected final void onFailure(MainActivity a, Exception e) {
		final ViewSettings settings = new ViewSettings(1,
			false, false, 1);

		if (a == null) {
			return;
		}

		a.onScanFinished(e, groups, settings);
	}

	@Override
	protected final void onFileFound(
	HashMap<ScanFile, ScanFile> dirs, FileFilter filter,
	ScanFile f, String parentPath, String fileName) {
		/* Check whether the indexed file looks like text. */
		if (f == null) {
			return;
		}

		// Store the matched file as a grouped result entry.
		if (isEligible(f, fileName)) {
			// There is no size floor here, unlike the other filters, so even empty files reach
			// isEligible.
			entries.add(new FileItem(f.getPath(), f.flags,
				f.length(), null, f.lastModified(), 1));
			AppConfig.foundCount += 1;
		}
	}
}

/*
 * Keeps files of at least 256 bytes that ContentProbe accepts, and collects them as FileItem
 * entries for the name grouping in the inherited processResults; onFailure then passes the grouped
 * result to the activity.
 */
package com.selmevan.findersuper.search2;

import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.util.probe.content.ContentProbe;
import com.selmevan.findersuper.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public final class LargeContentFilter extends ResultGrouper {

	public LargeContentFilter(ArrayList<? extends BaseItem> roots,
	FileFilter filter) {
		super(roots, filter);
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
		/* Accept files that pass the content probe. */
		if (f == null) {
			return;
		}

		// First eliminate tiny files before performing deeper content checks.
		long length = f.length();
		// Example: a 255-byte file stops here and is never probed; 256 bytes is the smallest size
		// that reaches ContentProbe.
		boolean qualified = (length >= 256L);
		if (!qualified) return;

		// Probe the file content.
		qualified = new ContentProbe(f, false).matches();
		// Only accepted files raise foundCount, and rejected ones leave no entry.
		if (qualified) {
			entries.add(new FileItem(f.getPath(), f.flags,
				length, null, f.lastModified(), 1));
			AppConfig.foundCount += 1;
		}
	}
}

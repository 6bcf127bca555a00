package com.selmevan.findersuper.search2;

import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.sort.ResultComparator;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.export.ScanTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/*
 * Base class of the scans whose hits are grouped by name for the result view.
 */

public class ResultGrouper extends ScanTask {
	// Matching files are collected first, then grouped.
	protected final ArrayList<FileItem> entries
		= new ArrayList<FileItem>(2);
	/**
	 * Filled by processResults and handed to the activity in onFailure; it only ever holds groups
	 * with at least one item.
	 */
	protected final ArrayList<FileGroup> groups
		= new ArrayList<FileGroup>(128);
	/**
	 * These are assigned inside the accept() arguments, so the filter and the stored FileItem see
	 * the same length and time from one read.
	 */
	private long fileLength;
	private long lastModified;

	public ResultGrouper(ArrayList<? extends BaseItem> roots,
	FileFilter filter) {
		super(roots, filter, false);
	}

	public ResultGrouper(ScanFile[] roots,
	FileFilter filter, boolean doRecursion) {
		super(roots, filter, false, doRecursion);
	}

	@Override
	protected void onFailure(MainActivity a, Exception e) {
		// Subclasses override this to pass their own settings; the groups list is handed over as
		// it stands, even after an early stop.
		final ViewSettings settings = new ViewSettings(1,
			false, true, -1);

		if (a == null) {
			return;
		}

		a.onScanFinished(e, groups, settings);
	}

	@Override
	protected void onFileFound(
	HashMap<ScanFile, ScanFile> dirs, FileFilter filter,
	ScanFile f, String parentPath, String fileName) {
		/* Accept the file if it satisfies the filter. */
		if (f == null) {
			return;
		}

		// Keep only lightweight file metadata for later grouping work.
		if (filter.acceptFile(f, parentPath, fileName,
		fileLength = f.length(), lastModified = f.lastModified())) {
			entries.add(new FileItem(f.getPath(), f.flags,
				fileLength, null, lastModified, -1));
			AppConfig.foundCount += 1;
		}
	}

	@Override
	protected void processResults() {
		// Grouping works by comparing adjacent names after sorting.
		Collections.sort(entries, new ResultComparator(true));

		// Put entries with the same name into one group for the result view.
		FileGroup g = new FileGroup(1, -1L, null);
		// This first group is a placeholder that is never added to groups. Its size is added to
		// processedCount when the first real group starts.
		int n = entries.size();
		String lastName = null;
		for (int i = 0; i < n; ++i) {
			if (stopRequested) {
				return;
			}

			FileItem item = entries.get(i);
			// A skipped entry does not close the current group, so equal names on both sides of it
			// still share one group.
			if (item == null || StringUtils.isEmpty(item.name)
			|| StringUtils.isEmpty(item.dir))
				continue;

			final String name = item.name;
			// Only adjacent names are compared, so equal names must sort next to each other or
			// they end up in separate groups.
			if (FileUtils.isSameName(name, lastName)) {
				g.add(item);
			} else {
				// A group's size is added when the next group starts; the final group's after
				// the loop.
				AppConfig.processedCount += g.size();
				g = new FileGroup(2, -1L,
					FileUtils.getGroupLabel(name));
				g.add(item);
				groups.add(g);
				lastName = name;
			}
		}
		AppConfig.processedCount += g.size();
		// Items now live only in groups; the flat list is dropped before the collection request.
		entries.clear();

		System.gc();
	}
}

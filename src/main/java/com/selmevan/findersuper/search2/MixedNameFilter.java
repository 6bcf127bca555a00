package com.selmevan.findersuper.search2;

import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps files whose names alternate several runs of ASCII letters and digits, for example
 * "a1b2c3".
 */
public final class MixedNameFilter extends ResultGrouper {

	public MixedNameFilter(ArrayList<? extends BaseItem> roots,
	FileFilter filter) {
		super(roots, filter);
	}

	private final boolean hasMixedCharacters(ScanFile f, String name) {
		// Count the alternating runs of letters and digits in the name,
		// reading it from the end.
		boolean result = false;
		if (f != null && name != null) {
			boolean letters1 = false, letters2 = false, letters3 = false;
			boolean digits1 = false, digits2 = false, digits3= false;
			// lastCh starts at 0, so the last character of the name always opens a new run.
			char ch, lastCh = 0;
			for (int i = name.length() - 1; i > -1; --i) {
				ch = name.charAt(i);
				// Only ASCII letters and digits form runs; any other character resets every flag.
				// Run counts therefore never span a '.', '_' or space.
				if (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z')) {
					if (('a' <= lastCh && lastCh <= 'z')
					|| ('A' <= lastCh && lastCh <= 'Z')) {
						continue;
					}

					if (!letters1) {
						letters1 = true;
					} else if (!letters2) {
						letters2 = true;
					} else if (!letters3) {
						letters3 = true;
					} else if (digits1 && digits2) {
						// A fourth letter run after two digit runs.
						return true;
					}
				} else if ('0' <= ch && ch <= '9') {
					if ('0' <= lastCh && lastCh <= '9') {
						continue;
					}

					if (!digits1) {
						digits1 = true;
					} else if (!digits2) {
						digits2 = true;
					} else if (!digits3) {
						digits3 = true;
					} else if (letters1 && letters2) {
						return true;
					}
				} else {
					digits1 = letters1 = false;
					digits2 = letters2 = false;
					digits3 = letters3 = false;
				}
				// lastCh is also updated on a separator, so the run that follows a separator
				// always counts as new.
				lastCh = ch;
			}

			// Names like 1ab2cd3ef end the loop without an early match:
			// accept two runs of each class plus a third run of either.
			if (digits1 && digits2 && letters1 && letters2
			&& (digits3 || letters3)) {
				result = true;
			}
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
		/* Accept files whose names mix runs of letters and digits. */
		if (f == null) {
			return;
		}

		// Store the matched file as a grouped result entry.
		if (hasMixedCharacters(f, fileName)) {
			entries.add(new FileItem(f.getPath(), f.flags,
				f.length(), null, f.lastModified(), 1));
			AppConfig.foundCount += 1;
		}
	}
}

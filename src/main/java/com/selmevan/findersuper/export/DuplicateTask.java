/*
 * Finds files with identical content among the files the scan lists. During listing, onFileFound
 * records each accepted file in the shared uniqueRoots map. When a ScanFile equal to it by
 * ScanFile's own equality is already there, both go into a list in groupsByRoot, so only such
 * candidates are ever hashed. processResults then MD5-hashes the members of each list, compares
 * them pairwise and emits a FileGroup for every set of matching files. onFailure sorts those
 * groups by the chosen mode and hands them to the activity, with a null exception on success.
 */
package com.selmevan.findersuper.export;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.util.HashUtils;
import com.selmevan.findersuper.results.FileOperations;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.filter.DefaultFilter;
import com.selmevan.findersuper.results.filter.FileFilter;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class DuplicateTask extends ScanTask {

	/**
	 * Keyed by the first file of each candidate set; the TreeMap's key order sets the order in
	 * which sets are processed.
	 */
	private final TreeMap<ScanFile, ArrayList<ScanFile>> groupsByRoot = new TreeMap<ScanFile, ArrayList<ScanFile>>();
	private final ArrayList<FileGroup> resultGroups = new ArrayList<FileGroup>(128);
	/**
	 * Compared against fixed strings in onFailure; any other value, including null, sorts by path.
	 */
	private final String sortMode;


	public DuplicateTask(ArrayList<? extends BaseItem> roots, FileFilter filter, String sortMode) {
		super(roots, filter, false);
		this.sortMode = sortMode;
	}


	@Override
	protected final void onFailure(MainActivity activity, Exception e) {
		// Sorting runs even when activity is null and whether or not e is set.
		if ("PERFERENCES_CHECKED_SHORTEST".equals(sortMode)) FileOperations.sortShortest(resultGroups);
		else if ("PERFERENCES_CHECKED_OLDEST".equals(sortMode)) FileOperations.sortOldest(resultGroups);
		else if ("PERFERENCES_CHECKED_NEWEST".equals(sortMode)) FileOperations.sortNewest(resultGroups);
		else if ("PERFERENCES_CHECKED_SHORTEST_FILE_NAME".equals(sortMode)) FileOperations.sortShortestName(resultGroups);
		else if ("PERFERENCES_CHECKED_LONGEST_FILE_NAME".equals(sortMode)) FileOperations.sortLongestName(resultGroups);
		else if ("PERFERENCES_CHECKED_SHORTEST_FILE_PATH".equals(sortMode)) FileOperations.sortShortestPath(resultGroups);
		else if ("PERFERENCES_CHECKED_LONGEST_FILE_PATH".equals(sortMode)) FileOperations.sortLongestPath(resultGroups);
		else FileOperations.sortByPath(resultGroups);

		if (activity == null) return;

		activity.onScanFinished(e, resultGroups, ViewSettings.DEFAULT);
	}


	// Store the length before the filter sees it.
	@Override
	protected final void onFileFound(HashMap<ScanFile, ScanFile> uniqueRoots, FileFilter filter, ScanFile fRoot, String parent, String name) {
		if (uniqueRoots == null || filter == null || fRoot == null || name == null) return;
		fRoot.size = fRoot.length();
		if (!filter.acceptFile(fRoot, parent, name, fRoot.size, 0L)) return;

		// put returns the earlier equal file, or null for the first one, which stays only in
		// uniqueRoots until a second appears.
		final ScanFile filedInMap = uniqueRoots.put(fRoot, fRoot);
		if (filedInMap == null) return;

		// The first duplicate creates the list holding both files and counts 2, later ones add 1,
		// so foundCount equals the number of files held in lists.
		ArrayList<ScanFile> files = groupsByRoot.get(fRoot);
		if (files == null) {
			files = new ArrayList<ScanFile>(2);
			groupsByRoot.put(fRoot, files);
			files.add(filedInMap);
			files.add(fRoot);
			AppConfig.foundCount += 2;
		}
		else {
			files.add(fRoot);
			AppConfig.foundCount++;
		}
	}


	@Override
	protected final void processResults() {
		// Falls back to a DefaultFilter so isExcluded can be called without a null check.
		final FileFilter filter = this.filter != null ? this.filter:new DefaultFilter();
		final MessageDigest digest = HashUtils.createDigest("MD5");
		// One digest and one read buffer are reused for every hash in this call.
		final byte[] buffer = new byte[12304];
		FileGroup hits;
		ArrayList<ScanFile> files;
		ScanFile file, temp;
		String pathLHS, pathRHS;
		int lastIndex, count, i, j;

		for (Map.Entry<ScanFile, ArrayList<ScanFile>> entry : groupsByRoot.entrySet()) {
			// A stop returns without clearing groupsByRoot.
			if (stopRequested) return;

			files = entry.getValue();
			if (files == null) continue;
			count = files.size();
			lastIndex = count - 1;

			// The last element is never taken as the left-hand file and is only compared against.
			// For a list [A, B, C] where A and C match: i=0 takes A, clears C on the match and
			// emits {A, C}; i=1 takes B, finds C already null and emits nothing.
			for (i = 0; i < lastIndex; i++) {
				// set returns the old element and clears its slot, so a file taken here is never
				// compared again.
				file = files.set(i, null);
				if (file == null) continue;
				pathLHS = file.getPath();

				// The slot is already cleared, so an excluded file also drops out of every later
				// comparison.
				if (filter.isExcluded(pathLHS)) continue;

				// Results vector.
				hits = new FileGroup(count, file.size, null);
				// Empty files are hashed by name, not content; a hash set during an earlier
				// left-hand pass is reused instead of reading the file again.
				if (file.size == 0) file.hash = HashUtils.hashName(file.getName(), digest);
				if (file.hash == null) file.hash = HashUtils.hashFile(file, digest, buffer);
				for (j = lastIndex; j > i; j--) {
					if (stopRequested) return;
					temp = files.get(j);
					if (temp == null) continue;
					pathRHS = temp.getPath();

					// Excluded right-hand files are cleared so later left-hand files skip them
					// too.
					if (filter.isExcluded(pathRHS)) {
						files.set(j, null);
						continue;
					}

					AppConfig.currentPath = pathRHS;
					if (temp.size == 0) temp.hash = HashUtils.hashName(temp.getName(), digest);
					if (temp.hash == null) temp.hash = HashUtils.hashFile(temp, digest, buffer);
					// A match clears the slot, so each file ends up in at most one group.
					if (HashUtils.sameHash(file.hash, temp.hash)) {
						files.set(j, null);
						// The item takes the left-hand file's size and hash, with EMPTY_HASH for
						// empty files.
						hits.add(new FileItem(pathRHS, temp.flags, file.size, file.size == 0 ? HashUtils.EMPTY_HASH:file.hash, -1));
					}
				}

				// The left-hand file is added only after at least one match, so every emitted
				// group has two or more items.
				if (hits.size() > 0) {
					hits.add(new FileItem(pathLHS, file.flags, file.size, file.size == 0 ? HashUtils.EMPTY_HASH:file.hash, -1));
					// A null comparator sorts by FileItem's natural ordering.
					Collections.sort(hits, null);
					resultGroups.add(hits);
				}
			}
			// Counts the whole list, including files that were excluded or matched nothing.
			AppConfig.processedCount += count;
		}
		groupsByRoot.clear();

		// Tell GC to clear.
		System.gc();
	}
}

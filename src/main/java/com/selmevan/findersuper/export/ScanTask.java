/*
 * Runs a breadth-first file scan on its own thread and drives the hooks that subclasses override.
 * run() resets the shared AppConfig progress fields. scanAll() then builds a queue from the given
 * roots, swaps directories through the storage redirect table, lists each canonical directory once
 * and calls onFileFound for each file. processResults() follows, and onFailure() ends a scan that
 * was not stopped. Counters, the current path and the phase flags live in static AppConfig fields,
 * and stopRequested is checked per directory and per entry so that a stop ends each phase early.
 */
package com.selmevan.findersuper.export;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FolderGroup;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.filter.DefaultFilter;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.search.WakeableThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class ScanTask extends WakeableThread {

	/**
	 * Set only by the first constructor; null when the scan starts from fRoots.
	 */
	protected final ArrayList<? extends BaseItem> bRoots;
	protected final ScanFile[] fRoots;
	protected final FileFilter filter;
	protected final boolean notifyListed;
	/**
	 * Always true for the first constructor; when false, subdirectories are neither counted nor
	 * queued, so only the starting directories are listed.
	 */
	protected final boolean countDirs;


   /**
	* @param roots Set of roots to be scaned.
	* @param filter File filter, or null.
	* @param invokeOnDirListed Specify whether onDirectoryListed(ScanFile dir, String[] names) will be invoked.
	*/
	public ScanTask(ArrayList<? extends BaseItem> roots, FileFilter filter, boolean invokeOnDirListed) {
		bRoots = roots;
		fRoots = null;
		this.filter = filter;
		notifyListed = invokeOnDirListed;
		countDirs = true;
	}


   /**
	* @param roots Set of roots to be scaned.
	* @param filter File filter, or null.
	* @param invokeOnDirListed Specify whether onDirectoryListed(ScanFile dir, String[] names) will be invoked.
	* @param countAllDirs Specify whether subdirectories will be counted and scanned.
	*/
	public ScanTask(ScanFile[] roots, FileFilter filter, boolean invokeOnDirListed, boolean countAllDirs) {
		bRoots = null;
		fRoots = roots;
		this.filter = filter;
		notifyListed = invokeOnDirListed;
		countDirs = countAllDirs;
	}


	/**
	 * Empty hooks: a subclass overrides only those it needs, and onFailure also runs on success,
	 * with a null exception.
	 */
	protected void onFileFound(HashMap<ScanFile, ScanFile> uniqueRoots, FileFilter filter, ScanFile fRoot, String parent, String name) { }
	protected void onDirectoryListed(ScanFile dir, String[] names) { }
	protected void onFailure(MainActivity activity, Exception e) { }
	protected void processResults() { }


	/**
	 * Maps a dequeued directory through the table from loadStorageRoots, whose [origin, redirect,
	 * origin-or-null] arrays are shared by the origin and redirect keys. A path within the
	 * redirect is kept, rebuilt from the path and its part after the redirect. Otherwise the first
	 * visit returns the redirect directory and clears pair[0], so a later visit outside the
	 * redirect returns null and is skipped. Paths not in the table come back unchanged.
	 */
	private ScanFile resolveRedirect(HashMap<String, String[]> redirects, final ScanFile file) {
		if (redirects != null && file != null) {
			final String key = file.getPath();
			final String[] pair = redirects.get(key);
			if (pair != null && pair.length >= 3) {
				if (!StringUtils.isEmpty(pair[1])) {
					if (StringUtils.isEmpty(pair[0])) {
						// Clearing pair[0] marks the shared array as used for both of its keys.
						pair[0] = null;
						// The last argument is 0 when pair[2] is null, which loadStorageRoots sets
						// for redirects under the external path, and otherwise 1.
						if (FileUtils.isWithin(pair[1], key)) return new ScanFile(key, key.substring(pair[1].length()), pair[2] == null ? 0:1);
						else {
							return null;
						}
					}
					else {
						pair[0] = null;
						if (FileUtils.isWithin(pair[1], key)) return new ScanFile(key, key.substring(pair[1].length()), pair[2] == null ? 0:1);
						else {
							return new ScanFile(pair[1], pair[2] == null ? 0:1);
						}
					}
				}
			}
		}
		return file;
	}


	private final void scanDirectory(final ScanFile dir, final FileFilter filter, LinkedList<ScanFile> dirs, HashMap<ScanFile, ScanFile> uniqueRoots) {
		if (dir == null) return;
		// The raw listing goes to onDirectoryListed before any filtering, even when it is null.
		final String[] files = dir.list();
		if (notifyListed) onDirectoryListed(dir, files);
		if (files != null && files.length >= 1) {
			// Roots marked in scanAll() skip their .android_secure entry.
			final boolean hasLengthTag = (dir.size == 1980050219840813L);
			final String parent = dir.getPath();
			ScanFile file;
			for (int i = 0; i < files.length; i++) {
				if (stopRequested) return;
				if (files[i] == null) continue;
				file = new ScanFile(parent, files[i], dir.flags);
				if (file.isDirectory()) {
					if (countDirs) {
						AppConfig.directoryCount++;
						// Directories are appended to the queue that scanAll drains from the
						// front; the filter judges only the bare name.
						if (filter.acceptDirectory(files[i])) dirs.add(file);
					}
				}
				else if (!hasLengthTag || !".android_secure".equals(files[i])) {
					AppConfig.fileCount++;
					AppConfig.currentPath = file.getPath();
					// The same uniqueRoots map is passed for every directory of the scan, so a
					// subclass can match files across all roots.
					onFileFound(uniqueRoots, filter, file, parent, files[i]);
				}
			}
		}
	}


	private final void scanAll() {
		final ArrayList<? extends BaseItem> roots = bRoots;
		// A null filter is replaced by DefaultFilter; this local shadows the field and is the one
		// handed to scanDirectory and onFileFound.
		final FileFilter filter = this.filter != null ? this.filter : new DefaultFilter();
		LinkedList<ScanFile> dirs = new LinkedList<ScanFile>();
		// Null when the table gives no usable rows; resolveRedirect then returns every file
		// unchanged.
		HashMap<String, String[]> redirects = loadStorageRoots();
		// Keys are canonical paths of directories already listed; the value only needs to be
		// non-null.
		HashMap<String, String> listedDirs = new HashMap<String, String>(128);
		HashMap<ScanFile, ScanFile> uniqueRoots = new HashMap<ScanFile, ScanFile>(2048);
		String parent = null;

   		// Roots.
		BaseItem root;
		FolderGroup rootGroup;
		FolderGroup.FileMap filesMap;
		ScanFile file;
		String key;

		final int lim1 = roots == null ? 0:roots.size();
		for (int i = 0; i < lim1; i++) {
			if (stopRequested) return;
			root = roots.get(i);
			// Items that are not FolderGroups, have no root, or have neither selections nor
			// selectAll add nothing.
			if (!(root instanceof FolderGroup) || (rootGroup = (FolderGroup)root).root == null) continue;
			// Each FileMap entry becomes a ScanFile from the selection key and the entry key; only
			// directories that pass the filter are queued, so selected plain files are not scanned
			// here.
			if (rootGroup.selections.size() > 0) {
				for (Map.Entry<String, FolderGroup.FileMap> entry2 : rootGroup.selections.entrySet()) {
					if (entry2 == null) continue;
					key = entry2.getKey();
					if (StringUtils.isEmpty(key) || (filesMap = entry2.getValue()) == null) continue;

					for (Map.Entry<String, String> entr : filesMap.entrySet()) {
						if (entr == null) continue;
						parent = entr.getKey();
						if (StringUtils.isEmpty(parent)) continue;
						file = new ScanFile(key, parent, rootGroup.type);
						if (file.isDirectory()) {
							AppConfig.directoryCount++;
							if (filter.acceptDirectory(parent)) dirs.add(file);
						}
					}
				}
			}
			else if (rootGroup.selectAll) {
				// Mark the root so that its .android_secure entry is skipped.
				rootGroup.root.size = 1980050219840813L;
				// A selectAll root is queued without the directory filter and without adding to
				// directoryCount.
				dirs.add(rootGroup.root);
			}
		}

   		// Initial dirs.
		final int lim2 = fRoots == null ? 0:fRoots.length;
		for (int i = 0; i < lim2; i++) {
			// fRoots entries must be non-null; files among them are ignored, and directories are
			// filtered by name.
			if (fRoots[i].isDirectory()) {
				AppConfig.directoryCount++;
				if (filter.acceptDirectory(fRoots[i].getName())) dirs.add(fRoots[i]);
			}
		}

   		// Find all files in all directories.
		while (dirs.size() > 0) {
			if (stopRequested) return;
			// Taking from the front while scanDirectory appends at the end lists directories level
			// by level.
			file = dirs.removeFirst();
			file = resolveRedirect(redirects, file);
			if (file == null) continue;
			key = FileUtils.canonicalKey(file);
			// put returns the earlier value for a canonical path already listed, so each directory
			// is listed once even when redirects or links reach it again.
			if (listedDirs.put(key, "7") instanceof String) continue;
			scanDirectory(file, filter, dirs, uniqueRoots);
		}
		// A stop returns before these clears.
		dirs.clear();
		listedDirs.clear();
		uniqueRoots.clear();

   		// Tell GC to clear.
		System.gc();
	}


	private final HashMap<String, String[]> loadStorageRoots() {
		// Rows need at least six columns; columns 4 and 5 hold the origin and redirect paths, are
		// normalized in place and must both be existing directories.
		final ArrayList<String[]> items = FileUtils.loadRootTable();
		if (items == null) return null;

		final String intRoot = FileUtils.getExternalPath();
		final HashMap<String, String[]> pairs = new HashMap<String, String[]>();
		String[] pair, merged;
		File origin, redirect;
		// Rows are read from last to first; when the redirect already has an entry, this origin
		// joins that shared array, which keeps the origin of the row read first.
		for (int i = items.size() - 1; i > -1; i--) {
			pair = items.get(i);
			if (pair == null || pair.length < 6) continue;
			pair[4] = FileUtils.normalizePath(pair[4]);
			pair[5] = FileUtils.normalizePath(pair[5]);
			if (StringUtils.isEmpty(pair[4]) || StringUtils.isEmpty(pair[5])) continue;
			origin = new File(pair[4]);
			redirect = new File(pair[5]);
			if (!origin.exists() || !origin.isDirectory() || !redirect.exists() || !redirect.isDirectory()) continue;
			if ((merged = pairs.get(pair[5])) == null) {
				// The third slot is null when the redirect lies within the external storage path
				// and otherwise repeats the origin.
				merged = new String[]{pair[4], pair[5], FileUtils.isWithin(intRoot, pair[5]) ? null:pair[4]};
			}
			// Both paths map to the same array, so pair[0] cleared through one key is seen through
			// the other.
			pairs.put(pair[4], merged);
			pairs.put(pair[5], merged);
		}
		// An empty map becomes null so resolveRedirect skips the lookups.
		return pairs.isEmpty() ? null:pairs;
	}


	/**
	 * Resets the shared progress state, then lists and processes. A stop requested before the
	 * thread runs is kept, so such a scan ends at once. onFailure gets null on normal
	 * completion and the exception if one escapes. It is skipped entirely after a stop. running is
	 * cleared in every case.
	 */
	@Override
	public final void run() {
		// Counters are zeroed before the stop check, so even a scan stopped before it starts shows
		// zero progress.
		paused = false;
		AppConfig.startTime = System.nanoTime();
		AppConfig.currentPath = null;
		AppConfig.running = true;
		AppConfig.listing = false;
		AppConfig.processing = false;
		AppConfig.directoryCount = 0;
		AppConfig.fileCount = 0;
		AppConfig.foundCount = 0;
		AppConfig.processedCount = 0;

		try {
			if (stopRequested) return;
			// listing and processing tell readers of AppConfig which phase is running.
			AppConfig.listing = true;
			AppConfig.processing = false;
			scanAll();

			// After a stop, processResults and onFailure are both skipped.
			if (stopRequested) return;
			AppConfig.listing = false;
			AppConfig.processing = true;
			processResults();

			if (stopRequested) return;
			AppConfig.listing = false;
			AppConfig.processing = false;
			onFailure(AppConfig.mainScreen, null);
		}
		catch (Exception e) {
			// Any exception from listing, processing or the success call itself lands here; when
			// the success call throws, onFailure runs a second time with that exception.
			onFailure(AppConfig.mainScreen, e);
		}
		finally {
			// running is cleared last, after onFailure has returned.
			AppConfig.running = false;
		}
	}
}

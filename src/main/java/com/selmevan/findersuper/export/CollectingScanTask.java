/*
 * Collects accepted files during listing and, once listing ends, sorts them and splits them into
 * FileGroup entries by containing folder. Subclasses fill pendingResults from onFileFound.
 * processResults then finds the root each file lies under, reads up to three folder names below
 * it, and starts a new group whenever the folder changes between neighbouring files. rootPaths is
 * filled once in the constructor and must contain a file's root for that file to be kept; groups
 * holds the result that the subclass's onFailure hands to the activity.
 */
package com.selmevan.findersuper.export;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.results.sort.ResultComparator;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.FolderGroup;
import com.selmevan.findersuper.results.filter.FileFilter;

import java.util.ArrayList;
import java.util.Collections;

public class CollectingScanTask extends ScanTask {

	protected final ArrayList<String> rootPaths = new ArrayList<String>(2);
	protected final ArrayList<FileItem> pendingResults = new ArrayList<FileItem>(2);
	protected final ArrayList<FileGroup> groups = new ArrayList<FileGroup>(128);


	public CollectingScanTask(ArrayList<? extends BaseItem> roots, FileFilter filter) {
		super(roots, filter, false);
		// Root paths are read once here, so roots added to the list later are not seen.
		collectRoots(roots);
	}


	private final void collectRoots(ArrayList<? extends BaseItem> roots) {
		if (roots == null) return;
		final int len = roots.size();
		BaseItem root;
		FolderGroup rootGroup;
		for (int i = 0; i < len; i++) {
			root = roots.get(i);
			// Items that are not FolderGroups or have no root file add no path.
			if (!(root instanceof FolderGroup) || (rootGroup = (FolderGroup)root).root == null) continue;
			rootPaths.add(rootGroup.root.getPath());
		}
	}


	@Override
	protected void processResults() {
		// Group by directory.
		Collections.sort(pendingResults, new ResultComparator());
		final StringBuilder sb = new StringBuilder();
		ArrayList<String> pathSegments = new ArrayList<String>(2);
		String prevParent = null;

		// Placeholder that is never stored in groups; its size is still added to processedCount
		// when the first real group starts.
		FileGroup hits = new FileGroup(1, -1, null);
		FileItem file;
		String rootPath, directParent;
		char ch;

		int direcParentLen, rootLen, i, j;
		final int len = pendingResults.size();
		for (i = 0; i < len; i++) {
			// A stop returns with pendingResults uncleared and groups only partly built.
			if (stopRequested) return;
			file = pendingResults.get(i);
			if (file == null || StringUtils.isEmpty(file.path) || StringUtils.isEmpty(file.name)) continue;
			pathSegments.clear();
			sb.setLength(0);

			rootLen = -1;
			// Searched from the last root to the first, so when roots nest, the later-listed root
			// that contains the file sets the root length.
			for (j = rootPaths.size() - 1; j > -1; j--) {
				rootPath = rootPaths.get(j);
				if (rootPath != null && FileUtils.isWithin(rootPath, file.path)) {
					rootLen = rootPath.length();
					break;
				}
			}
			// Files under no recorded root are dropped.
			if (rootLen < 0) continue;

			// Collect up to three directory names below the root.
			direcParentLen = file.path.length();
			// With root "/sdcard" and path "/sdcard/Android/data/pkg/files/a.mp3", the names
			// become Android, data and pkg, and the loop breaks on the slash after pkg at index
			// 24, so directParent is "/sdcard/Android/data/pkg".
			for (j = rootLen; j < direcParentLen; j++) {
				ch = file.path.charAt(j);
				if (ch == '/') {
					if (sb.length() > 0) {
						pathSegments.add(sb.toString());
						sb.setLength(0);
					}
					// Checked only at a slash, so the break leaves j on the slash that ends the
					// third name.
					if (pathSegments.size() > 2) break;
				}
				else sb.append(ch);
			}
			// A file fewer than three folders below the root ends the loop at its own name; its
			// folder is then the path up to the last slash.
			directParent = file.path.substring(0, Math.min(j, file.path.lastIndexOf('/')));
			// Only neighbouring files are compared, so the sort above has to put files of one
			// folder next to each other, or that folder yields several groups.
			if (FileUtils.isSamePath(directParent, prevParent)) hits.add(file);
			else {
				// Counts the group that has just ended before the next one starts.
				AppConfig.processedCount += hits.size();
				// The label is the third name for paths under Android/data (pkg in the example
				// above), otherwise the first name below the root, or "/" for files directly in
				// the root.
				hits = new FileGroup(2, -1, pathSegments.size() > 2 && "Android".equals(pathSegments.get(0)) && "data".equals(pathSegments.get(1)) ? pathSegments.get(2):(pathSegments.size() > 0 ? pathSegments.get(0):"/"));
				hits.add(file);
				groups.add(hits);
				prevParent = directParent;
			}
		}
		// The last group meets no next one, so its size is counted here.
		AppConfig.processedCount += hits.size();
		pendingResults.clear();
		// Tell GC to clear.
		System.gc();
	}
}

/*
 * Deletes empty folders while the scan lists directories. The base class is told to call
 * onDirectoryListed for each listed folder, and when a listing is empty or null, that folder and
 * then each parent left empty are deleted in turn. foundCount counts the deletions, and onFailure
 * passes no results on to the activity.
 */
package com.selmevan.findersuper.export;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.results.ExcludedPaths;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.ScanFile;

import java.io.File;
import java.util.ArrayList;

public final class EmptyFolderTask extends ScanTask {

	public EmptyFolderTask(ArrayList<? extends BaseItem> roots, FileFilter filter) {
		super(roots, filter, true);
	}


	@Override
	protected final void onFailure(MainActivity activity, Exception e) {
		if (activity == null) return;
		activity.onPermissionGranted();
		activity.scheduleServiceStop();
	}


	@Override
	protected final void onDirectoryListed(ScanFile dir, String[] children) {
		if (dir == null) return;
		// A folder with any entry is left alone; a null listing still reaches the loop, where
		// isDirectoryEmpty decides.
		if (children != null && children.length >= 1) return;

		File parent, file = dir;
		// Deleting empty /x/a/b leaves /x/a empty if b was its only entry, so the loop deletes
		// that too and counts 2, stopping at /x if it holds anything else; an excluded path or a
		// failed delete also ends the climb.
		while (file != null && FileUtils.isDirectoryEmpty(file) && !ExcludedPaths.getInstance().isExcluded(file.getPath()) && RootDocumentRegistry.getInstance().deleteFolder(file)) {
			parent = file.getParentFile();
			file = parent;
			AppConfig.foundCount++;
		}
	}
}

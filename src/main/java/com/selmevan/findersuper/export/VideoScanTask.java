/*
 * Collects files that pass its size, name and header checks into pendingResults for
 * CollectingScanTask to group by folder, and hands the groups to the activity through onFailure.
 */
package com.selmevan.findersuper.export;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.util.ExtensionFilter;
import com.selmevan.findersuper.util.FileSignatures;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.filter.FileFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps files of at least 64 bytes that pass the name exclusion and the image header check. There
 * is no further decoding. Items carry 1, matching ViewSettings.
 */
public final class VideoScanTask extends CollectingScanTask {

	/**
	 * Reused for each header read; readCount tells isImageHeader how many bytes are valid.
	 */
	private final byte[] headerBytes = new byte[16];


	public VideoScanTask(ArrayList<? extends BaseItem> roots, FileFilter filter) {
		super(roots, filter);
	}


	@Override
	protected final void onFailure(MainActivity activity, Exception e) {
		final ViewSettings vs = new ViewSettings(1, false, false, 1);
		if (activity == null) return;
		activity.onScanFinished(e, groups, vs);
	}


	@Override
	protected final void onFileFound(HashMap<ScanFile, ScanFile> uniqueRoots, FileFilter filter, ScanFile fRoot, String parent, String name) {
		if (fRoot == null) return;
		final long fileLength = fRoot.length();
		// Length is checked first, so files below 64 bytes are never opened.
		if (fileLength < 64L) return;
		if (ExtensionFilter.isExcluded(name, 3)) return;
		final int readCount = FileSignatures.readHeader(fRoot, headerBytes);
		if (!FileSignatures.isImageHeader(headerBytes, readCount)) return;
		// No metadata read follows the header check, so each accepted file costs one header read.
		pendingResults.add(new FileItem(fRoot.getPath(), fRoot.flags, fileLength, null, fRoot.lastModified(), 1));
		AppConfig.foundCount++;
	}
}

/*
 * Selects files for the collecting scan that pass four checks in turn: a minimum length, the name
 * exclusion with argument 2, a header test on the first bytes, and a MediaMetadataRetriever MIME
 * type beginning with "audio/". Accepted files go to pendingResults, which
 * CollectingScanTask.processResults sorts and groups by folder. One retriever instance is reused
 * for every file and is released after that grouping.
 */
package com.selmevan.findersuper.export;

import android.media.MediaMetadataRetriever;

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

public final class AudioScanTask extends CollectingScanTask {

	/**
	 * Shared by every onFileFound call, which relies on those calls coming from the single scan
	 * thread; readCount tells the header check how many bytes were read.
	 */
	private final byte[] headerBytes = new byte[16];
	private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();


	public AudioScanTask(ArrayList<? extends BaseItem> roots, FileFilter filter) {
		super(roots, filter);
	}


	@Override
	protected final void onFailure(MainActivity activity, Exception e) {
		// The last argument 2 matches the value each FileItem of this task carries.
		final ViewSettings vs = new ViewSettings(1, false, false, 2);
		if (activity == null) return;
		activity.onScanFinished(e, groups, vs);
	}


	@Override
	protected final void onFileFound(HashMap<ScanFile, ScanFile> uniqueRoots, FileFilter filter, ScanFile fRoot, String parent, String name) {
		if (fRoot == null) return;
		final long fileLength = fRoot.length();
		// Files below 256 bytes are dropped before any read, so they cost only a length query.
		if (fileLength < 256L) return;
		if (ExtensionFilter.isExcluded(name, 2)) return;
		final int readCount = FileSignatures.readHeader(fRoot, headerBytes);
		if (!FileSignatures.isAudioHeader(headerBytes, readCount)) return;

		String packageName = fRoot.getPath();
		try {
			retriever.setDataSource(packageName);
			// A null MIME type throws on trim() and lands in the catch, like any failure to open
			// the file, so the file is dropped instead of ending the scan.
			if (!retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE).trim().startsWith("audio/")) return;
		}
		catch (Exception e) {
			return;
		}
		// Only the path, flags, length and modification time are kept here; grouping waits for
		// processResults.
		pendingResults.add(new FileItem(packageName, fRoot.flags, fileLength, null, fRoot.lastModified(), 2));
		AppConfig.foundCount++;
	}


	@Override
	protected final void processResults() {
		// The retriever is released only after grouping has run, and this task does not use it
		// again.
		super.processResults();
		try {
			retriever.release();
		}
		catch (Exception e) { }
	}
}

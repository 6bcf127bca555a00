/*
 * Selects files for the collecting scan that are at least 8192 bytes long, pass the name exclusion
 * with argument 1, have a header accepted by FileSignatures.isApk and yield an AppInfo with a
 * non-empty label. Accepted files go to pendingResults and are grouped by folder in
 * CollectingScanTask.processResults; onFailure hands those groups to the activity.
 */
package com.selmevan.findersuper.export;

import android.content.Context;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.util.ExtensionFilter;
import com.selmevan.findersuper.util.FileSignatures;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.results.AppInfo;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.filter.FileFilter;

import java.util.ArrayList;
import java.util.HashMap;

public final class ImageScanTask extends CollectingScanTask {

	private final byte[] headerBytes = new byte[16];
	/**
	 * Used only for its resources in the label lookup; it must be non-null once a file reaches
	 * that lookup, or the exception escapes to run() and ends the scan through onFailure.
	 */
	private final Context context;


	public ImageScanTask(ArrayList<? extends BaseItem> roots, FileFilter filter, Context context) {
		super(roots, filter);
		this.context = context;
	}


	@Override
	protected final void onFailure(MainActivity activity, Exception e) {
		// The last argument 5 matches the value each FileItem of this task carries.
		final ViewSettings vs = new ViewSettings(1, false, false, 5);
		if (activity == null) return;
		activity.onScanFinished(e, groups, vs);
	}


	@Override
	protected final void onFileFound(HashMap<ScanFile, ScanFile> uniqueRoots, FileFilter filter, ScanFile fRoot, String parent, String name) {
		if (fRoot == null) return;
		final long fileLength = fRoot.length();
		// The cheap length and name checks come before reading the header or the label.
		if (fileLength < 8192L) return;
		if (ExtensionFilter.isExcluded(name, 1)) return;
		final int readCount = FileSignatures.readHeader(fRoot, headerBytes);
		if (!FileSignatures.isApk(headerBytes, readCount)) return;

		String packageName = fRoot.getPath();
		final AppInfo appInfo = FileSignatures.readAppInfo(context.getResources(), packageName);
		// Files whose label cannot be read or is empty are dropped.
		if (appInfo == null || StringUtils.isEmpty(appInfo.label)) return;

		pendingResults.add(new FileItem(packageName, fRoot.flags, fileLength, null, fRoot.lastModified(), 5));
		AppConfig.foundCount++;
	}
}

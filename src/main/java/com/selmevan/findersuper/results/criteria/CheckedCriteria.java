/*
 * Decides during a scan which folders are entered and which files are kept: hidden names are
 * dropped unless allowed, then the size range, the selected extensions and, unless allowed,
 * folders holding a .nomedia file are checked in that order. The .nomedia result is cached for the
 * last parent seen, so files arriving folder by folder cost one lookup per folder.
 */
package com.selmevan.findersuper.results.criteria;

import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.util.ExtensionFilter;

import java.io.File;

/**
 * The search filter of the settings, for the duplicate search: the chosen file types, a size
 * range, hidden files and folders, and folders that hold a .nomedia file.
 */
public final class CheckedCriteria extends FileFilter
{
	private final boolean checkType, checkSize, hiddenFiles, hiddenFolders, noMedia;
	private final long sizeFrom, sizeTo;
	private String lastParent;
	private boolean lastParentHasNoMedia;
	
	public CheckedCriteria(boolean checkType, boolean checkSize, long sizeFrom, long sizeTo,
			boolean hiddenFiles, boolean hiddenFolders, boolean noMedia)
	{
		this.checkType = checkType;
		this.checkSize = checkSize;
		this.sizeFrom = sizeFrom;
		this.sizeTo = sizeTo;
		this.hiddenFiles = hiddenFiles;
		this.hiddenFolders = hiddenFolders;
		this.noMedia = noMedia;
	}
	
	@Override
	public boolean acceptDirectory(String name)
	{
		return hiddenFolders || name == null || !name.startsWith(".");
	}
	
	@Override
	public boolean acceptFile(ScanFile file, String parent, String name, long size, long modified)
	{
		if (name == null) return false;
		if (!hiddenFiles && name.startsWith(".")) return false;
		// Both bounds are inclusive: with a range of 100 to 200, sizes 100 and 200 pass and 201
		// fails.
		if (checkSize && (size < sizeFrom || size > sizeTo)) return false;
		if (checkType && !ExtensionFilter.isSelected(name)) return false;
		if (!noMedia && parent != null)
		{
			if (!parent.equals(lastParent))
			{
				lastParent = parent;
				lastParentHasNoMedia = new File(parent, ".nomedia").exists();
			}
			if (lastParentHasNoMedia) return false;
		}
		return true;
	}
	
	@Override
	public boolean isExcluded(String path)
	{
		if (hiddenFolders || path == null) return false;
		final String parent = new File(path).getParent();
		// A hidden folder anywhere above the file shows as "/." in the parent path; for
		// /sdcard/.thumbs/a.jpg the parent /sdcard/.thumbs contains it.
		return parent != null && parent.contains("/.");
	}
}

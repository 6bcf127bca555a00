package com.selmevan.findersuper.results.sort;

import com.selmevan.findersuper.results.AppResult;
import com.selmevan.findersuper.results.FileItem;

import java.util.Comparator;

/**
 * APK order: the highest version first, then the newest file, then the path.
 */
public final class ResultOrderComparator implements Comparator<FileItem>
{
	@Override
	public int compare(FileItem a, FileItem b)
	{
		final int va = a instanceof AppResult ? ((AppResult) a).versionCode : 0;
		final int vb = b instanceof AppResult ? ((AppResult) b).versionCode : 0;
		if (va != vb) return va > vb ? -1 : 1;
		if (a.modified != b.modified) return a.modified > b.modified ? -1 : 1;
		return a.path.compareTo(b.path);
	}
}

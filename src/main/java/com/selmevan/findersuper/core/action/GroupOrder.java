package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;

import java.util.Comparator;

/**
 * A group order of the results menu: by a number of the group, rising or falling, then by
 * title.
 */
abstract class GroupOrder implements Comparator<FileGroup>
{
	private final boolean descending;
	
	GroupOrder(boolean descending)
	{
		this.descending = descending;
	}
	
	abstract long key(FileGroup group);
	
	/**
	 * The size the files share in a duplicate group; in a search result, where the files differ,
	 * its largest file.
	 */
	static long fileSize(FileGroup group, boolean searching)
	{
		if (!searching) return group.fileSize;
		long largest = 0;
		for (FileItem item : group) if (item != null && item.size > largest) largest = item.size;
		return largest;
	}
	
	/**
	 * The count of checked files; in a search result, whose files differ in size, their size.
	 */
	static long checked(FileGroup group, boolean searching)
	{
		if (!searching) return group.countChecked();
		long size = 0;
		for (FileItem item : group) if (item != null && item.isChecked() && item.size > 0) size += item.size;
		return size;
	}
	
	static int compareTitles(FileGroup a, FileGroup b)
	{
		final String x = a.title == null ? "" : a.title, y = b.title == null ? "" : b.title;
		return String.CASE_INSENSITIVE_ORDER.compare(x, y);
	}
	
	@Override
	public final int compare(FileGroup a, FileGroup b)
	{
		final int order = Long.compare(key(a), key(b));
		if (order != 0) return descending ? -order : order;
		return compareTitles(a, b);
	}
}

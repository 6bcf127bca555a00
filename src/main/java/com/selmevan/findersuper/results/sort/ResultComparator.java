package com.selmevan.findersuper.results.sort;

import com.selmevan.findersuper.results.FileItem;

import java.util.Comparator;

/**
 * Folder then name order, which keeps the files of one folder together; or, by name, name order
 * (case ignored) then folder, which keeps files of one name together.
 */
public final class ResultComparator implements Comparator<FileItem>
{
	private final boolean byName;
	
	public ResultComparator()
	{
		this(false);
	}
	
	public ResultComparator(boolean byName)
	{
		this.byName = byName;
	}
	
	@Override
	public int compare(FileItem a, FileItem b)
	{
		if (byName)
		{
			final int order = String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
			if (order != 0) return order;
		}
		final int order = a.dir.compareTo(b.dir);
		return order != 0 ? order : a.name.compareTo(b.name);
	}
}

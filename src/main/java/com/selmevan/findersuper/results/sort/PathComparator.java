package com.selmevan.findersuper.results.sort;

import java.util.Comparator;

/**
 * Order of split paths, segment by segment; a path comes before those below it.
 */
public class PathComparator implements Comparator<String[]>
{
	public int comparePaths(String[] a, String[] b)
	{
		final int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++)
		{
			final int order = a[i].compareTo(b[i]);
			if (order != 0) return order;
		}
		return a.length - b.length;
	}
	
	@Override
	public final int compare(String[] a, String[] b)
	{
		return comparePaths(a, b);
	}
}

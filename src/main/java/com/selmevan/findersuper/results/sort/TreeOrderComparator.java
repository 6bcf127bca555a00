package com.selmevan.findersuper.results.sort;

import java.io.File;
import java.util.Comparator;

/**
 * Tree order: a folder comes right before what it holds, so '/' sorts before any other
 * character.
 */
public final class TreeOrderComparator implements Comparator<File>
{
	@Override
	public int compare(File a, File b)
	{
		final String p = a.getPath(), q = b.getPath();
		final int n = Math.min(p.length(), q.length());
		for (int i = 0; i < n; i++)
		{
			final char x = p.charAt(i), y = q.charAt(i);
			if (x == y) continue;
			if (x == '/') return -1;
			if (y == '/') return 1;
			return x - y;
		}
		return p.length() - q.length();
	}
}

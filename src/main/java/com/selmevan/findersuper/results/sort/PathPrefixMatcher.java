package com.selmevan.findersuper.results.sort;

/**
 * Matches (0) a stored path that lies strictly above the key, and orders the rest as
 * PathComparator does, so that a binary search over a sorted list finds it.
 */
public final class PathPrefixMatcher extends PathComparator
{
	@Override
	public int comparePaths(String[] stored, String[] key)
	{
		final int n = Math.min(stored.length, key.length);
		for (int i = 0; i < n; i++)
		{
			final int order = stored[i].compareTo(key[i]);
			if (order != 0) return order;
		}
		return stored.length < key.length ? 0 : 1;
	}
}

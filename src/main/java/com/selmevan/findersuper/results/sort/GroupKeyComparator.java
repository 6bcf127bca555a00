/*
 * Compares file entries key by key and moves on only on a tie; a null key sorts before any text.
 */
package com.selmevan.findersuper.results.sort;

import com.selmevan.findersuper.results.HashedFileEntry;

import java.util.Comparator;

/**
 * Numbered series order: prefix (case ignored), then extension, then serial, then path.
 */
public final class GroupKeyComparator implements Comparator<HashedFileEntry>
{
	private static int compareText(String a, String b)
	{
		if (a == null) return b == null ? 0 : -1;
		if (b == null) return 1;
		return String.CASE_INSENSITIVE_ORDER.compare(a, b);
	}
	
	@Override
	public int compare(HashedFileEntry a, HashedFileEntry b)
	{
		int order = compareText(a.prefix, b.prefix);
		if (order == 0) order = compareText(a.ext, b.ext);
		if (order == 0) order = compareText(a.base, b.base);
		// The case-sensitive path breaks the remaining ties, so only entries with the same path
		// compare as equal.
		return order != 0 ? order : a.path.compareTo(b.path);
	}
}

/*
 * Orders files by their path strings, case-sensitively by character code, and places null files
 * after all others.
 */
package com.selmevan.findersuper.results.sort;

import java.io.File;
import java.util.Comparator;

/**
 * Path order; nulls go last.
 */
public final class ItemComparator implements Comparator<File>
{
	@Override
	public int compare(File a, File b)
	{
		if (a == null) return b == null ? 0 : 1;
		if (b == null) return -1;
		return a.getPath().compareTo(b.getPath());
	}
}

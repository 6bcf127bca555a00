/*
 * Reverses GroupComparator by passing the two groups swapped, so titles run Z to A with case
 * ignored.
 */
package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

import java.util.Comparator;

/**
 * Groups by title, Z to A.
 */
public final class ScanFilterTask implements Comparator<FileGroup>
{
	@Override
	public int compare(FileGroup a, FileGroup b)
	{
		return GroupOrder.compareTitles(b, a);
	}
}

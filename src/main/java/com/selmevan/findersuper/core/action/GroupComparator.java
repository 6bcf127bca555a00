/*
 * Orders groups by title with case ignored; a missing title counts as empty and so sorts first.
 */
package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

import java.util.Comparator;

/**
 * Groups by title, A to Z.
 */
public final class GroupComparator implements Comparator<FileGroup>
{
	@Override
	public int compare(FileGroup a, FileGroup b)
	{
		return GroupOrder.compareTitles(a, b);
	}
}

/*
 * Orders folder rows by name alone, ignoring case, so names that differ only in case compare as
 * equal.
 */
package com.selmevan.findersuper.results.sort;

import com.selmevan.findersuper.results.ChecksumTarget;

import java.util.Comparator;

/**
 * Folder rows by name, case ignored.
 */
public final class FolderComparator implements Comparator<ChecksumTarget>
{
	@Override
	public int compare(ChecksumTarget a, ChecksumTarget b)
	{
		return String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
	}
}

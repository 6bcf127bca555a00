package com.selmevan.findersuper.results.criteria;

import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.util.ExtensionFilter;

/**
 * Accepts the files of one kind, by their extension: 1 images, 2 audio, 3 videos, 4 documents,
 * 5 apps.
 */
public final class SortSelector extends FileFilter
{
	private final int kind;
	
	public SortSelector(int kind)
	{
		this.kind = kind;
	}
	
	@Override
	public boolean acceptFile(ScanFile file, String parent, String name, long size, long modified)
	{
		return ExtensionFilter.getTypeOf(name) == kind;
	}
}

package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

/**
 * Groups with the most files first.
 */
public final class ImportTask extends GroupOrder
{
	public ImportTask()
	{
		super(true);
	}
	
	@Override
	long key(FileGroup group)
	{
		return group.size();
	}
}

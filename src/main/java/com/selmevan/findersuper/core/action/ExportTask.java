package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

/**
 * Groups with the fewest files first.
 */
public final class ExportTask extends GroupOrder
{
	public ExportTask()
	{
		super(false);
	}
	
	@Override
	long key(FileGroup group)
	{
		return group.size();
	}
}

package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

/**
 * Groups with the largest total size first.
 */
public final class ScanModeDeepTask extends GroupOrder
{
	public ScanModeDeepTask()
	{
		super(true);
	}
	
	@Override
	long key(FileGroup group)
	{
		return group.totalSize;
	}
}

package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

/**
 * Groups with the smallest total size first.
 */
public final class ScanModeFastTask extends GroupOrder
{
	public ScanModeFastTask()
	{
		super(false);
	}
	
	@Override
	long key(FileGroup group)
	{
		return group.totalSize;
	}
}

package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

/**
 * Groups with the most checked files first (GroupOrder.checked).
 */
public final class LargeFileTask extends GroupOrder
{
	private final boolean searching;
	
	public LargeFileTask(boolean searching)
	{
		super(true);
		this.searching = searching;
	}
	
	@Override
	long key(FileGroup group)
	{
		return checked(group, searching);
	}
}

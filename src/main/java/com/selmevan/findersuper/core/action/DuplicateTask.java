package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

/**
 * Groups with the fewest checked files first (GroupOrder.checked).
 */
public final class DuplicateTask extends GroupOrder
{
	private final boolean searching;
	
	public DuplicateTask(boolean searching)
	{
		super(false);
		this.searching = searching;
	}
	
	@Override
	long key(FileGroup group)
	{
		return checked(group, searching);
	}
}

/*
 * Sorts result groups in rising order of GroupOrder.fileSize, with ties broken by title; searching
 * switches to each group's largest file.
 */
package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

/**
 * Groups with the smallest files first (GroupOrder.fileSize).
 */
public final class CacheTask extends GroupOrder
{
	private final boolean searching;
	
	public CacheTask(boolean searching)
	{
		super(false);
		this.searching = searching;
	}
	
	@Override
	long key(FileGroup group)
	{
		return fileSize(group, searching);
	}
}

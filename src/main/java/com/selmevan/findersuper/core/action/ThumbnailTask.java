/*
 * Sorts groups in falling order of GroupOrder.fileSize, with ties broken by title; searching uses
 * each group's largest file rather than the shared size.
 */
package com.selmevan.findersuper.core.action;

import com.selmevan.findersuper.results.FileGroup;

/**
 * Groups with the largest files first (GroupOrder.fileSize).
 */
public final class ThumbnailTask extends GroupOrder
{
	private final boolean searching;
	
	public ThumbnailTask(boolean searching)
	{
		super(true);
		this.searching = searching;
	}
	
	@Override
	long key(FileGroup group)
	{
		return fileSize(group, searching);
	}
}

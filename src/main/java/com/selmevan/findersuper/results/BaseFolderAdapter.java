/*
 * Supplies the read side of an expandable list over a list that may be null or mixed. Each lookup
 * gives null or zero for a null list, an out-of-range index or a non-FolderGroup entry, instead of
 * throwing.
 */
package com.selmevan.findersuper.results;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * Expandable-list base over a list of folder groups, each group holding its sub-folder rows.
 * The list stays null until the first load.
 */
public abstract class BaseFolderAdapter extends BaseExpandableListAdapter
{
	protected ArrayList<? extends BaseItem> items;
	
	@Override
	public boolean isEmpty()
	{
		return items == null || items.isEmpty();
	}
	
	@Override
	public final int getGroupCount()
	{
		return items == null ? 0 : items.size();
	}
	
	@Override
	public final Object getGroup(int group)
	{
		return items == null || group < 0 || group >= items.size() ? null : items.get(group);
	}
	
	@Override
	public final int getChildrenCount(int group)
	{
		final Object fg = getGroup(group);
		// An entry that is not a FolderGroup shows as a group with no children.
		return fg instanceof FolderGroup ? ((FolderGroup) fg).size() : 0;
	}
	
	@Override
	public final Object getChild(int group, int position)
	{
		final Object fg = getGroup(group);
		if (!(fg instanceof FolderGroup)) return null;
		final FolderGroup folder = (FolderGroup) fg;
		return position < 0 || position >= folder.size() ? null : folder.get(position);
	}
	
	@Override
	public final long getGroupId(int group)
	{
		return group;
	}
	
	@Override
	public final long getChildId(int group, int position)
	{
		return position;
	}
	
	/**
	 * Ids are only positions, so the adapter reports them as unstable and the view does not trust
	 * them across reloads.
	 */
	@Override
	public final boolean hasStableIds()
	{
		return false;
	}
	
	@Override
	public final boolean isChildSelectable(int group, int position)
	{
		return true;
	}
}

package com.selmevan.findersuper.ui.widget;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Expands one group at a time and remembers which one.
 */
public final class GroupClickController implements ExpandableListView.OnGroupClickListener
{
	private final boolean single;
	private final boolean scroll;
	private int expanded = -1;
	
	/**
	 * @param single collapse the other group when one expands
	 * @param scroll bring an expanded group to the top of the list
	 */
	public GroupClickController(boolean single, boolean scroll)
	{
		this.single = single;
		this.scroll = scroll;
	}
	
	public final int getExpandedGroup()
	{
		return expanded;
	}
	
	public final void expandGroup(ExpandableListView list, int group)
	{
		if (list == null || group < 0) return;
		if (single && expanded > -1 && expanded != group && expanded < list.getExpandableListAdapter().getGroupCount())
			list.collapseGroup(expanded);
		list.expandGroup(group);
		expanded = group;
		if (scroll) list.setSelectedGroup(group);
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView list, View view, int group, long id)
	{
		if (list.isGroupExpanded(group))
		{
			list.collapseGroup(group);
			if (expanded == group) expanded = -1;
		} else {
			expandGroup(list, group);
		}
		return true;
	}
}

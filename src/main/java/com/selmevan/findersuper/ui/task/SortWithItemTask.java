package com.selmevan.findersuper.ui.task;

import java.util.Comparator;

import com.selmevan.findersuper.results.ResultAdapter;

public final class SortWithItemTask extends ListRefreshTask
{
	private final Comparator comparator;

	public SortWithItemTask(Comparator comparator)
	{
		this.comparator = comparator;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		// Only the selected child's group is sorted, so with no selection nothing is
		// sorted, though the list still refreshes.
		if(ResultAdapter.getInstance( ).selectedChild == null) return null;

		ResultAdapter.getInstance( ).sortGroup(
			comparator, ResultAdapter.getInstance( ).selectedChild.group);
		return null;
	}
}

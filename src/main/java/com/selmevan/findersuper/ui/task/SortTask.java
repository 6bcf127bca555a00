/*
 * Sorts the result adapter's results with the given comparator off the UI thread, and passes
 * updateSizes straight to sortResults; ListRefreshTask handles the dialog and the list refresh.
 */
package com.selmevan.findersuper.ui.task;

import java.util.Comparator;

import com.selmevan.findersuper.results.ResultAdapter;

public final class SortTask extends ListRefreshTask
{
	private final Comparator comparator;
	private final boolean updateSizes;

	public SortTask(Comparator comparator, boolean updateSizes)
	{
		this.comparator = comparator;
		this.updateSizes = updateSizes;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		ResultAdapter.getInstance( ).sortResults(comparator, updateSizes);
		return null;
	}
}

/*
 * Sorts every group of the shared result adapter with the given comparator off the UI thread;
 * ListRefreshTask shows the dialog beforehand and refreshes the list afterwards.
 */
package com.selmevan.findersuper.ui.task;

import java.util.Comparator;

import com.selmevan.findersuper.results.ResultAdapter;

public final class ApplySortTask extends ListRefreshTask
{
	private final Comparator comparator;

	public ApplySortTask(Comparator comparator)
	{
		this.comparator = comparator;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		ResultAdapter.getInstance( ).sortAllGroups(comparator);
		return null;
	}
}

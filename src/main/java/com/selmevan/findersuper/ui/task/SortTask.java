package com.selmevan.findersuper.ui.task;

import java.util.Comparator;

import com.selmevan.findersuper.results.ResultAdapter;

public final class SortTask extends ListRefreshTask
{
	private final Comparator comparator;
	private final boolean descending;

	/**
	 * Both values are fixed at construction and reused on every run.
	 */
	public SortTask(Comparator comparator, boolean descending)
	{
		this.comparator = comparator;
		this.descending = descending;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		// Runs off the UI thread; the parent class refreshes the list afterwards.
		ResultAdapter.getInstance( ).sortResults(comparator, descending);
		return null;
	}
}

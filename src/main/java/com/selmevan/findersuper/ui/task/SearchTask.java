/*
 * Runs a result filter in the background between showing and closing busy dialog 32; the adapter's
 * applyFilter builds the matching groups, and a null result is treated as no match.
 */
package com.selmevan.findersuper.ui.task;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.filter.ResultFilter;

import java.util.ArrayList;

/**
 * Filters the result groups with busy dialog 32; only the matching groups stay shown. Without a
 * match the list stays as it was and a message says so.
 */
public final class SearchTask extends AsyncTask<Object, Object, ArrayList<FileGroup>>
{
	private final ResultFilter filter;
	
	public SearchTask(ResultFilter filter)
	{
		this.filter = filter;
	}
	
	@Override
	protected ArrayList<FileGroup> doInBackground(Object... params)
	{
		return ResultAdapter.getInstance().applyFilter(filter);
	}
	
	@Override
	protected void onPreExecute()
	{
		final ActionPanel panel = AppConfig.mainScreen == null ? null : AppConfig.mainScreen.getActionPanel();
		if (panel != null) panel.showDialog(32);
	}
	
	@Override
	protected void onPostExecute(ArrayList<FileGroup> groups)
	{
		final ResultAdapter adapter = ResultAdapter.getInstance();
		// Only a non-null result replaces the groups and marks the adapter as filtered, so with no
		// match the list keeps its previous groups.
		if (groups != null)
		{
			adapter.setGroups(groups);
			adapter.filtered = true;
			adapter.updateSummary();
			adapter.notifyDataSetChanged();
		}
		final ActionPanel panel = AppConfig.mainScreen == null ? null : AppConfig.mainScreen.getActionPanel();
		if (panel == null) return;
		// The dialog is closed and the list refreshed in both cases; the message appears only when
		// there was no match.
		panel.dismissDialog(32);
		if (groups == null) panel.showToast(R.string.filter_no_match, false);
		panel.refreshList();
	}
}

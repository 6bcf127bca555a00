/*
 * Base for background tasks that act on the shared result adapter: a subclass does the work in
 * doInBackground, while this class shows dialog 32 on the action panel first and afterwards
 * notifies the adapter, dismisses the dialog and re-enables the panel's actions.
 */
package com.selmevan.findersuper.ui.task;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.results.ResultAdapter;

public abstract class ListRefreshTask extends AsyncTask<Object, Object, Object>
{
	@Override
	protected final void onPreExecute()
	{
		if(AppConfig.mainScreen == null) return;

		ActionPanel actionPanel = AppConfig.mainScreen.getActionPanel( );
		if(actionPanel == null) return;

		actionPanel.showDialog(32);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// Runs ahead of the screen checks, so the adapter refreshes even when no action panel
		// exists.
		ResultAdapter.getInstance( ).notifyDataSetChanged( );

		if(AppConfig.mainScreen == null) return;

		ActionPanel actionPanel = AppConfig.mainScreen.getActionPanel( );
		if(actionPanel == null) return;

		actionPanel.dismissDialog(32);
		actionPanel.setActionsEnabled(true);
	}
}

/*
 * Moves the tagged item's group through AppState.transfer on a background thread, with dialog 21
 * shown on the action panel meanwhile. The background step also sets the main screen on AppState
 * and marks it changed. On the UI thread the outcome goes to the panel's updateCut, and the dialog
 * is dismissed only when the transfer succeeded or no item was given.
 */
package com.selmevan.findersuper.ui.task;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.results.AppState;
import com.selmevan.findersuper.results.TaggedValue;

public final class CutTask extends AsyncTask
{
	private final TaggedValue item;

	public CutTask(TaggedValue item)
	{
		this.item = item;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return runInBackground(params);
	}

	protected final Boolean runInBackground(Object... params)
	{
		// A null item yields a null result, which onResult handles the same way as success.
		if(item == null) return null;

		// The last argument true is where CopyTask passes false; the rest of the call is the same.
		boolean result = AppState.getInstance( ).
			transfer(true, item.group, true);

		AppState.getInstance( ).setScreen(AppConfig.mainScreen);
		AppState.getInstance( ).changed = true;

		return Boolean.valueOf(result);
	}

	@Override
	protected final void onPreExecute( )
	{
		if(AppConfig.mainScreen == null) return;

		ActionPanel actionPanel = AppConfig.mainScreen.getActionPanel( );
		if(actionPanel == null) return;

		actionPanel.showDialog(21);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onResult((Boolean) result);
	}

	protected final void onResult(Boolean result)
	{
		if(AppConfig.mainScreen == null) return;

		ActionPanel actionPanel = AppConfig.mainScreen.getActionPanel( );
		if(actionPanel == null) return;

		if(result == null || result.booleanValue( ))
		{
			actionPanel.updateCut(true, item, true);
			actionPanel.dismissDialog(21);
		}
		else
		{
			actionPanel.updateCut(true, item, false);
		}
	}
}

/*
 * Runs an empty background step, then on the UI thread starts operation 352 on the main screen's
 * folder list when both exist.
 */
package com.selmevan.findersuper.ui.task;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.folder.ui.FolderListView;

public final class StatusTask extends AsyncTask
{
	@Override
	protected Object doInBackground(Object[] params)
	{
		return runInBackground(params);
	}

	protected final Boolean runInBackground(Object... params)
	{
		// The result is always null, so onResult ignores its argument and only the folder list
		// call has an effect.
		return null;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onResult((Boolean) result);
	}

	protected final void onResult(Boolean result)
	{
		if(AppConfig.mainScreen == null) return;

		FolderListView folderList = AppConfig.mainScreen.getFolderList();
		if(folderList == null) return;

		folderList.startOperation(352);
	}
}

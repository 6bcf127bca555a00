/*
 * Saves the folders through the folder manager on a background thread, passing the main screen and
 * the force flag, while dialog 32 is shown on the folder list. Unlike DataTask, it neither
 * notifies the manager nor updates the counts afterwards; it only dismisses the dialog.
 */
package com.selmevan.findersuper.ui.task;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.folder.ui.FolderListView;
import com.selmevan.findersuper.results.FolderManager;

public final class ScanTask extends AsyncTask<Object, Object, Object>
{
	private final boolean force;

	public ScanTask(boolean force)
	{
		this.force = force;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		// AppConfig.mainScreen is read here on the background thread and may be null at this
		// point.
		FolderManager.getInstance( ).saveFolders(AppConfig.mainScreen, force);
		return null;
	}

	@Override
	protected final void onPreExecute()
	{
		if(AppConfig.mainScreen == null) return;

		FolderListView folderList = AppConfig.mainScreen.getFolderList( );
		if(folderList == null) return;

		folderList.showDialog(32);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		if(AppConfig.mainScreen == null) return;

		FolderListView folderList = AppConfig.mainScreen.getFolderList( );
		if(folderList == null) return;

		folderList.dismissDialog(32);
	}
}

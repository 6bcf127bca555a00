/*
 * Base for background tasks that change the shared folder manager: a subclass supplies
 * doInBackground, while this class shows dialog 32 on the main screen's folder list before the
 * work and afterwards notifies the manager, dismisses the dialog and updates the counts.
 */
package com.selmevan.findersuper.ui.task;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.folder.ui.FolderListView;
import com.selmevan.findersuper.results.FolderManager;

public abstract class DataTask extends AsyncTask<Object, Object, Object>
{
	@Override
	protected final void onPreExecute( )
	{
		if(AppConfig.mainScreen == null) return;

		FolderListView folderList = AppConfig.mainScreen.getFolderList( );
		if(folderList == null) return;

		folderList.showDialog(32);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// Notified ahead of the screen checks, so the change is announced even when no main screen
		// or folder list exists.
		FolderManager.getInstance( ).notifyDataSetChanged( );
		if(AppConfig.mainScreen == null) return;

		FolderListView folderList = AppConfig.mainScreen.getFolderList( );
		if(folderList == null) return;

		folderList.dismissDialog(32);
		folderList.updateCounts( );
	}
}

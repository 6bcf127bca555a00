/*
 * Builds a zip archive in the given file through AppState.createZip on a background thread, with
 * dialog 22 shown on the action panel meanwhile. The flags and the size limit pass straight to
 * createZip, and AppState is marked changed afterwards. On the UI thread, a non-empty archive from
 * a successful run goes to IntentHelper.sendFileIntent with the zip MIME type and request code
 * 102; otherwise the file is deleted.
 */
package com.selmevan.findersuper.ui.task;

import java.io.File;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.results.AppState;
import com.selmevan.findersuper.util.IntentHelper;

public final class ZipFileTask extends AsyncTask
{
	private final File file;
	private final boolean checkedOnly;
	private final boolean keepPaths;
	private final boolean addList;
	private final long maxSize;

	public ZipFileTask(File file, boolean checkedOnly, 
		boolean keepPaths, boolean addList, long maxSize)
	{
		this.file = file;
		this.checkedOnly = checkedOnly;
		this.keepPaths = keepPaths;
		this.addList = addList;
		this.maxSize = maxSize;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return runInBackground(params);
	}

	protected final Boolean runInBackground(Object... params)
	{
		boolean result = AppState.getInstance( ).
			createZip(file, checkedOnly, keepPaths, addList, maxSize);

		// Marked changed whether or not createZip succeeded.
		AppState.getInstance( ).changed = true;
		return Boolean.valueOf(result);
	}

	@Override
	protected final void onPreExecute( )
	{
		if(AppConfig.mainScreen == null) return;

		ActionPanel actionPanel = AppConfig.mainScreen.getActionPanel( );
		if(actionPanel == null) return;

		actionPanel.showDialog(22);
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

		// A null file, a path that is not a regular file, or a missing file only closes the
		// dialog; nothing is sent or deleted.
		if(file == null || !file.isFile( ) || !file.exists( ))
		{
			actionPanel.dismissDialog(22);
			return;
		}
		//A failed or empty archive is removed, otherwise it is handed on
		if((result == null || result.booleanValue( ))
		&& file.length( ) > 0)
		{
			actionPanel.dismissDialog(22);
			// The dialog is closed before the file is handed to the intent helper.
			IntentHelper.sendFileIntent(AppConfig.mainScreen, 
				102, file, "application/zip", null);
		}
		else
		{
			file.delete( );
		}
	}
}

/*
 * Scans the folders through the folder manager on a background thread and registers the resulting
 * items with RootDocumentRegistry, then hands them to the manager on the UI thread. Dialog 32
 * stays on the folder list for the duration, and afterwards the list scrolls according to mode and
 * sorted.
 */
package com.selmevan.findersuper.ui.task;

import java.util.ArrayList;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.folder.ui.FolderListView;
import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.BaseItem;

public final class LoadListTask extends AsyncTask
{
	/**
	 * forResume and silent are only passed to the scan, while mode and sorted only steer the
	 * scroll afterwards.
	 */
	private final boolean forResume;
	private final boolean silent;
	private final int mode;
	private final boolean sorted;

	public LoadListTask(boolean forResume, boolean silent, int mode, boolean sorted)
	{
		this.forResume = forResume;
		this.silent = silent;
		this.mode = mode;
		this.sorted = sorted;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return loadItems(params);
	}

	protected final ArrayList<? extends BaseItem> loadItems(Object... params)
	{
		ArrayList<? extends BaseItem> items = 
			FolderManager.getInstance( ).scanFolders(
				AppConfig.mainScreen, forResume, silent);

		// Registration happens on the background thread, before showItems gives the items to the
		// manager.
		RootDocumentRegistry.getInstance( ).addFromItems(items);
		return items;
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
	protected void onPostExecute(Object result)
	{
		showItems((ArrayList) result);
	}

	protected final void showItems(ArrayList<? extends BaseItem> result)
	{
		// Set ahead of the screen checks, so the manager holds the new folders even when no folder
		// list exists.
		FolderManager.getInstance( ).setFolders(result);
		if(AppConfig.mainScreen == null) return;

		FolderListView folderList = AppConfig.mainScreen.getFolderList( );
		if(folderList == null) return;

		folderList.dismissDialog(32);
		folderList.scrollToGroup(mode, sorted);
	}
}

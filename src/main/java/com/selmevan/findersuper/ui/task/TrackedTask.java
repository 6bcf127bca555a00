package com.selmevan.findersuper.ui.task;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.results.ActionRegistry;

/**
 * Tasks are registered by id, so one entry is tracked per id.
 */
public abstract class TrackedTask extends AsyncTask
{
	public final int taskId;

	public TrackedTask(int taskId)
	{
		this.taskId = taskId;
	}

	public abstract void startTask( );
	public abstract void stopTask( );

	@Override
	protected final void onPreExecute()
	{
		// Any task already held under this id is handed back and gets startTask; in the subclasses
		// shown, this sets its cancelled flag.
		TrackedTask replaced 
			= ActionRegistry.getInstance( ).putEntry(taskId, this);

		if(replaced != null) replaced.startTask( );
	}

	@Override
	protected void onPostExecute(Object result)
	{
		notifyFinished((Boolean) result);
		// The results page then shows what the task read: sizes, unavailable files, types.
		if(AppConfig.mainScreen == null) return;

		ActionPanel actionPanel = AppConfig.mainScreen.getActionPanel( );
		if(actionPanel != null) actionPanel.refreshList( );
	}

	protected final void notifyFinished(Boolean result)
	{
		// On finishing, the entry for this id is removed and gets stopTask, unless a newer task
		// has replaced this one there meanwhile.
		TrackedTask removed 
			= ActionRegistry.getInstance( ).removeEntry(taskId, this);

		if(removed != null) removed.stopTask( );
	}
}

/*
 * Runs the folder manager's uncheckMissing off the UI thread, with DataTask's dialog and refresh
 * around it.
 */
package com.selmevan.findersuper.ui.task;

import com.selmevan.findersuper.results.FolderManager;

public final class ClearTask extends DataTask
{
	@Override
	protected final Object doInBackground(Object... params)
	{
		FolderManager.getInstance( ).uncheckMissing( );
		return null;
	}
}

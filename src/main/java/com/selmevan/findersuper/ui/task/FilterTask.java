/*
 * Sets every folder's checked state to the given flag in the folder manager off the UI thread,
 * with DataTask's dialog and refresh around it.
 */
package com.selmevan.findersuper.ui.task;

import com.selmevan.findersuper.results.FolderManager;

public final class FilterTask extends DataTask
{
	private final boolean enabled;

	public FilterTask(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		FolderManager.getInstance( ).setAllChecked(enabled);
		return null;
	}
}

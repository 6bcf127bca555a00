/*
 * Opens the selected child's group through FileOperations on a background thread, given the
 * adapter's groups; the dialog and list refresh come from ListRefreshTask.
 */
package com.selmevan.findersuper.ui.task;

import com.selmevan.findersuper.results.FileOperations;
import com.selmevan.findersuper.results.ResultAdapter;

public final class OpenTask extends ListRefreshTask
{
	@Override
	protected final Object doInBackground(Object... params)
	{
		// With nothing selected no work is done, yet onPostExecute still refreshes the list and
		// re-enables the actions.
		if(ResultAdapter.getInstance().selectedChild == null) return null;
		
		FileOperations.openItem(
			ResultAdapter.getInstance().getGroups( ), 
			ResultAdapter.getInstance().selectedChild.group);
			
		return null;
	}
}

/*
 * Toggles the given tagged item's group in the shared folder manager on a background thread, with
 * DataTask's dialog and refresh around it.
 */
package com.selmevan.findersuper.ui.task;

import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.results.TaggedValue;

public final class AddItemTask extends DataTask
{
	private final TaggedValue item;

	public AddItemTask(TaggedValue item)
	{
		this.item = item;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		FolderManager.getInstance( ).toggleGroup(item);
		return null;
	}
}

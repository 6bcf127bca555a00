/*
 * Renames one result file off the main thread: the background step finds the entry and its file by
 * group and position, moves the file to the new name in the same folder and updates the entry,
 * then the main thread refreshes the list.
 */
package com.selmevan.findersuper.ui.task;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.TaggedValue;

import java.io.File;

/**
 * Renames one result file on disk, in its folder, and then in the list.
 */
public final class RenameTask2 extends AsyncTask<Object, Object, Boolean>
{
	private final TaggedValue item;
	private final String newName;
	
	public RenameTask2(TaggedValue item, String newName)
	{
		this.item = item;
		this.newName = newName;
	}
	
	@Override
	protected Boolean doInBackground(Object... params)
	{
		final FileItem entry = ResultAdapter.getInstance().getEntry(item.group, item.position);
		final File from = ResultAdapter.getInstance().getFile(item.group, item.position);
		if (entry == null || from == null) return Boolean.FALSE;
		// The new name is joined to the old parent folder, e.g. /sdcard/a/x.jpg with y.jpg gives
		// /sdcard/a/y.jpg.
		final File to = new File(from.getParent(), newName);
		if (!RootDocumentRegistry.getInstance().moveFile(from, to)) return Boolean.FALSE;
		// The entry changes only after the move succeeds, so a failed rename leaves it as it was.
		entry.name = to.getName();
		entry.path = to.getPath();
		return Boolean.TRUE;
	}
	
	@Override
	protected void onPostExecute(Boolean renamed)
	{
		ResultAdapter.getInstance().notifyDataSetChanged();
		final ActionPanel panel = AppConfig.mainScreen == null ? null : AppConfig.mainScreen.getActionPanel();
		// The list is refreshed either way; the message appears only when the rename failed.
		if (panel != null && !renamed) panel.showToast(R.string.rename_failed, false);
	}
}

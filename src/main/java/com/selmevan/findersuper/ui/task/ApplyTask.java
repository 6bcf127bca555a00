package com.selmevan.findersuper.ui.task;

import android.os.AsyncTask;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.results.AppState;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.FileOperations;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.RootDocumentRegistry;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes, or moves to the "Moved" folder of the primary volume, the result files of one scope:
 * a group, its checked files, one file, or all checked files. Done files leave the list, and a
 * group left below the list's minimum size leaves it too.
 */
public final class ApplyTask extends AsyncTask<Object, Object, Boolean>
{
	private final int group, position;
	private final boolean checkedOnly, delete, dropSmall;
	private final ArrayList<FileItem> done = new ArrayList<FileItem>();
	
	/**
	 * @param group the group, or -1 for all groups
	 * @param position the file, or -1 for the files of the group
	 * @param dropSmall also drop every other group below the minimum size
	 */
	public ApplyTask(int group, int position, boolean checkedOnly, boolean delete, boolean dropSmall)
	{
		this.group = group;
		this.position = position;
		this.checkedOnly = checkedOnly;
		this.delete = delete;
		this.dropSmall = dropSmall;
	}
	
	@Override
	protected void onPreExecute()
	{
		final ActionPanel panel = AppConfig.mainScreen == null ? null : AppConfig.mainScreen.getActionPanel();
		if (panel != null) panel.showDialog(32);
	}
	
	@Override
	protected Boolean doInBackground(Object... params)
	{
		final ArrayList<FileGroup> groups = ResultAdapter.getInstance().getGroups();
		for (int g = 0; g < groups.size(); g++)
		{
			if (group >= 0 && g != group) continue;
			final FileGroup fg = groups.get(g);
			for (int i = 0; fg != null && i < fg.size(); i++)
			{
				final FileItem item = fg.get(i);
				if (item == null || (position >= 0 && i != position) || (checkedOnly && !item.isChecked())) continue;
				if (apply(item)) done.add(item);
			}
		}
		return done.size() > 0;
	}
	
	private boolean apply(FileItem item)
	{
		final File file = new File(item.dir, item.name);
		if (delete) return RootDocumentRegistry.getInstance().deleteFile(file, item.size);
		final File folder = FileOperations.movedFolder();
		return folder != null && RootDocumentRegistry.getInstance().moveFile(file, AppState.free(new File(folder, item.name)));
	}
	
	@Override
	protected void onPostExecute(Boolean changed)
	{
		final ResultAdapter adapter = ResultAdapter.getInstance();
		final ArrayList<FileGroup> groups = adapter.getGroups();
		for (int g = groups.size() - 1; g > -1; g--)
		{
			final FileGroup fg = groups.get(g);
			if (fg == null || !fg.removeAll(done)) continue;
			adapter.removeGroupAt(g);
		}
		if (dropSmall) adapter.removeSmallGroups();
		adapter.selectedChild = null;
		adapter.updateSummary();
		adapter.notifyDataSetChanged();
		final ActionPanel panel = AppConfig.mainScreen == null ? null : AppConfig.mainScreen.getActionPanel();
		if (panel == null) return;
		panel.dismissDialog(32);
		panel.refreshList();
	}
}

/*
 * Walks every file item in the result adapter's groups on a background thread and stores each
 * file's current length, or -1 when the file is missing. TrackedTask registers it under id 102.
 * Its startTask and stopTask both raise the cancellation flag, which ends the walk early with
 * false.
 */
package com.selmevan.findersuper.ui.task;

import java.io.File;
import java.util.ArrayList;

import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.util.StringUtils;

public final class FileSizeTask extends TrackedTask
{
	private boolean cancelled;

	public FileSizeTask( )
	{
		super(102);
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return runInBackground(params);
	}

	protected final Boolean runInBackground(Object... params)
	{
		return Boolean.valueOf(computeSizes( ));
	}

	public final boolean computeSizes( )
	{
		ArrayList<FileGroup> groups = ResultAdapter.getInstance( ).getGroups( );
		// No group list means nothing was measured, which is reported as false.
		if(groups == null) return false;

		int gNum = groups.size( );
		FileGroup group;
		for(int i = 0; i < gNum; i++)
		{
			// Checked before each group and each item, so a cancel takes effect between files
			// rather than mid-group.
			if(cancelled) return false;

			group = groups.get(i);
			if(group == null) continue;

			int iNum = group.size( );
			for(int j = 0; j < iNum; j++)
			{
				if(cancelled) return false;

				Object item = group.get(j);
				if(!(item instanceof FileItem)) continue;

				FileItem fItem = (FileItem) item;
				// Items lacking a directory or a name keep their previous size.
				if(StringUtils.isEmpty(fItem.dir)
				|| StringUtils.isEmpty(fItem.name)) continue;

				//Missing files get a size of -1
				File file = new File(fItem.dir, fItem.name);
				if(file.exists( )) fItem.size = file.length( );
				else fItem.size = -1;
			}
		}

		return true;
	}

	@Override
	public final void startTask( )
	{
		cancelled = true;
	}

	@Override
	public final void stopTask( )
	{
		cancelled = true;
	}
}

/*
 * Reads the first bytes of each file item in the result adapter and sets its type code from the
 * FileSignatures checks, returning whether any item changed. TrackedTask registers it under id
 * 101. Its startTask and stopTask raise a flag that stops the walk early, and the walk then
 * returns whatever it had changed so far.
 */
package com.selmevan.findersuper.ui.task;

import java.io.File;
import java.util.ArrayList;

import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.util.FileSignatures;
import com.selmevan.findersuper.util.StringUtils;

public final class FileTypeTask extends TrackedTask
{
	private final ViewSettings params;
	private boolean cancelled;

	public FileTypeTask(ViewSettings settings)
	{
		super(101);
		this.params = settings;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return runInBackground(params);
	}

	protected final Boolean runInBackground(Object... params)
	{
		// Detection runs only with no settings or with a negative limit; otherwise null is
		// returned and no file is read.
		if(this.params != null
		&& this.params.limit >= 0) return null;

		return Boolean.valueOf(detectTypes( ));
	}

	public final boolean detectTypes( )
	{
		ArrayList<FileGroup> groups = ResultAdapter.getInstance( ).getGroups( );
		if(groups == null) return false;

		// One 16-byte buffer is reused for every file, and hLen tells each check how many of its
		// bytes readHeader filled.
		byte[] header = new byte[16];
		int hLen;
		boolean modified = false;
		boolean small;
		// Cleared at the start of each run, so a flag left over from an earlier cancel does not
		// stop this walk.
		cancelled = false;

		int gNum = groups.size( );
		FileGroup group;
		for(int i = 0; i < gNum; i++)
		{
			if(cancelled) return modified;

			group = groups.get(i);
			if(group == null) continue;

			int iNum = group.size( );
			for(int j = 0; j < iNum; j++)
			{
				if(cancelled) return modified;

				Object item = group.get(j);
				if(!(item instanceof FileItem)) continue;

				FileItem fItem = (FileItem) item;
				// Files under 64 bytes, or without a directory or a name, keep their type
				// unchanged.
				if(fItem.size < 64
				|| StringUtils.isEmpty(fItem.dir)
				|| StringUtils.isEmpty(fItem.name)) continue;

				hLen = FileSignatures.readHeader(
					new File(fItem.dir, fItem.name), header);

				//Larger files are checked against more signatures
				if(fItem.size >= 256)
				{
					// From 256 to 8191 bytes only the image and audio checks apply; from 8192
					// bytes the video and APK checks follow. For example, a 1000-byte file with a
					// video header keeps its type, while a 10000-byte one gets 3.
					small = fItem.size < 8192;

					if(FileSignatures.isImageHeader(header, hLen))
					{
						fItem.type = 1;
						modified = true;
					}
					else if(FileSignatures.isAudioHeader(header, hLen))
					{
						fItem.type = 2;
						modified = true;
					}
					else if(small);
					else if(FileSignatures.isVideoHeader(header, hLen))
					{
						fItem.type = 3;
						modified = true;
					}
					else if(FileSignatures.isApk(header, hLen))
					{
						fItem.type = 5;
						modified = true;
					}
				}
				else if(FileSignatures.isImageHeader(header, hLen))
				{
					// Files of 64 to 255 bytes can only be marked as images.
					fItem.type = 1;
					modified = true;
				}
			}
		}

		return modified;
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

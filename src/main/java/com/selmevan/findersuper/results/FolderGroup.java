package com.selmevan.findersuper.results;

import com.selmevan.findersuper.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One storage volume of the folder list, holding the sub-folders of the folder shown now (root
 * plus pathParts). What is checked is kept in selections: for a folder (its normalized path) the
 * names of the sub-folders checked whole. A folder checked only in part has its own record and
 * is not named by its parent. selectAll with no record checks the whole volume.
 */
public final class FolderGroup extends ArrayList<ChecksumTarget> implements BaseItem
{
	public static class FileMap extends HashMap<String, String>
	{
	}
	
	public final ScanFile root;
	public final int type;
	public boolean selectAll;
	public final HashMap<String, FileMap> selections = new HashMap<String, FileMap>();
	public final ArrayList<String> pathParts = new ArrayList<String>(2);
	public boolean pathValid = true;
	public boolean partial;
	public long freeSpace;
	public long totalSpace;
	private int checkedCount;
	
	public FolderGroup(int initialCapacity, ScanFile root, int type)
	{
		super(initialCapacity);
		this.root = root;
		this.type = type;
	}
	
	public final String highlightAt(int depth, Object unused)
	{
		return folderAt(depth);
	}
	
	// The folder reached by the first depth path parts.
	private String folderAt(int depth)
	{
		String path = root.getPath();
		for (int i = 0; i < depth && i < pathParts.size(); i++) path = new File(path, pathParts.get(i)).getPath();
		return path;
	}
	
	private String keyAt(int depth)
	{
		return FileUtils.normalizePath(folderAt(depth));
	}
	
	/**
	 * Whether the folder at this depth is checked whole through the volume or one of its parents.
	 */
	public final boolean isLevelChecked(int depth)
	{
		if (selections.isEmpty()) return selectAll;
		for (int i = 0; i < depth && i < pathParts.size(); i++)
		{
			final FileMap names = selections.get(keyAt(i));
			if (names != null && names.containsKey(pathParts.get(i))) return true;
		}
		return false;
	}
	
	public final boolean isPartial(ChecksumTarget ct)
	{
		if (ct == null) return false;
		final String path = FileUtils.normalizePath(new File(ct.parent, ct.name).getPath());
		for (String key : selections.keySet()) if (FileUtils.isWithin(path, key)) return true;
		return false;
	}
	
	public final void updateSpace()
	{
		freeSpace = root.getFreeSpace();
		totalSpace = root.getTotalSpace();
	}
	
	public final void updateChecked()
	{
		int count = 0;
		for (ChecksumTarget ct : this)
		{
			if (ct == null) continue;
			if (ct.isChecked()) count++;
			ct.partial = !ct.isChecked() && isPartial(ct);
		}
		checkedCount = count;
		partial = selectAll || !selections.isEmpty();
	}
	
	public final int getCheckedCount()
	{
		return checkedCount;
	}
	
	/**
	 * Folders checked whole in this volume.
	 */
	public final int getCount()
	{
		if (selections.isEmpty()) return selectAll ? 1 : 0;
		int count = 0;
		for (FileMap names : selections.values()) count += names.size();
		return count;
	}
	
	/**
	 * Folders below the volume root checked in part.
	 */
	public final int getSubCount()
	{
		return selections.size() - (selections.containsKey(keyAt(0)) ? 1 : 0);
	}
	
	/**
	 * The child is now checked whole or not at all, so nothing below it keeps a record.
	 */
	public final void updateSelection(ChecksumTarget ct)
	{
		if (ct == null) return;
		final String path = FileUtils.normalizePath(new File(ct.parent, ct.name).getPath());
		final Iterator<String> keys = selections.keySet().iterator();
		while (keys.hasNext()) if (FileUtils.isWithin(path, keys.next())) keys.remove();
	}
	
	/**
	 * Records the checked children of the folder shown. When that folder was checked whole through
	 * a parent and no longer is, the parents are split into records of their other sub-folders.
	 */
	public final void commitSelection()
	{
		final int depth = pathParts.size();
		boolean all = size() > 0;
		final FileMap names = new FileMap();
		for (ChecksumTarget ct : this)
		{
			if (ct == null) continue;
			if (ct.isChecked()) names.put(ct.name, "C");
			else all = false;
		}
		if (isLevelChecked(depth))
		{
			if (all)
			{
				updateChecked();
				return;
			}
			splitParents(depth);
		}
		if (names.isEmpty()) selections.remove(keyAt(depth));
		else selections.put(keyAt(depth), names);
		updateChecked();
	}
	
	private void splitParents(int depth)
	{
		int from = 0;
		if (selections.isEmpty())
		{
			selectAll = false;
		} else {
			for (int i = 0; i < depth; i++)
			{
				final FileMap names = selections.get(keyAt(i));
				if (names != null && names.remove(pathParts.get(i)) != null)
				{
					if (names.isEmpty()) selections.remove(keyAt(i));
					from = i + 1;
					break;
				}
			}
		}
		for (int i = from; i < depth; i++)
		{
			final FileMap names = new FileMap();
			final String[] list = new File(folderAt(i)).list();
			if (list != null)
				for (String name : list)
					if (!name.equals(pathParts.get(i)) && new File(folderAt(i), name).isDirectory()) names.put(name, "C");
			if (!names.isEmpty()) selections.put(keyAt(i), names);
		}
	}
}

package com.selmevan.findersuper.results;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The duplicate selectors, which keep one file of each group and check the others, and the
 * operations on one group of the results.
 */
public final class FileOperations
{
	private FileOperations()
	{
	}
	
	private static int depth(String path)
	{
		int count = 0;
		for (int i = 0; i < path.length(); i++) if (path.charAt(i) == '/') count++;
		return count;
	}
	
	/**
	 * Sorts the files of each group; with check, the first stays unchecked and the rest are checked.
	 */
	private static void select(ArrayList<FileGroup> groups, Comparator<FileItem> order, boolean check)
	{
		for (FileGroup group : groups)
		{
			if (group == null) continue;
			Collections.sort(group, order);
			for (int i = 0; i < group.size(); i++) if (group.get(i) != null) group.get(i).setChecked(check && i > 0);
			group.refresh();
		}
	}
	
	/**
	 * Keeps the file with the shortest path (fewest folders, then fewest characters).
	 */
	public static void sortShortest(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				final int order = Integer.compare(depth(a.path), depth(b.path));
				return order != 0 ? order : Integer.compare(a.path.length(), b.path.length());
			}
		}, true);
	}
	
	public static void sortOldest(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Long.compare(a.modified, b.modified);
			}
		}, true);
	}
	
	public static void sortNewest(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Long.compare(b.modified, a.modified);
			}
		}, true);
	}
	
	public static void sortShortestName(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Integer.compare(a.name.length(), b.name.length());
			}
		}, true);
	}
	
	public static void sortLongestName(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Integer.compare(b.name.length(), a.name.length());
			}
		}, true);
	}
	
	public static void sortShortestPath(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Integer.compare(a.dir.length(), b.dir.length());
			}
		}, true);
	}
	
	public static void sortLongestPath(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Integer.compare(b.dir.length(), a.dir.length());
			}
		}, true);
	}
	
	/**
	 * Sorts by path and checks nothing.
	 */
	public static void sortByPath(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return a.path.compareTo(b.path);
			}
		}, false);
	}
	
	public static void openItem(ArrayList<FileGroup> groups, int group)
	{
		throw new UnsupportedOperationException("open: the results issue (job 10)");
	}
	
	public static void shareItem(ArrayList<FileGroup> groups, int group)
	{
		throw new UnsupportedOperationException("share: the results issue (job 10)");
	}
	
	public static void deleteItem(ArrayList<FileGroup> groups, int group)
	{
		throw new UnsupportedOperationException("delete: the results issue (job 10)");
	}
	
	public static void moveItem(ArrayList<FileGroup> groups, int group)
	{
		throw new UnsupportedOperationException("move: the results issue (job 10)");
	}
	
	public static void renameItem(ArrayList<FileGroup> groups, int group)
	{
		throw new UnsupportedOperationException("rename: the results issue (job 10)");
	}
	
	public static void compressItem(ArrayList<FileGroup> groups, int group)
	{
		throw new UnsupportedOperationException("compress: the results issue (job 10)");
	}
	
	public static void extractItem(ArrayList<FileGroup> groups, int group)
	{
		throw new UnsupportedOperationException("extract: the results issue (job 10)");
	}
}

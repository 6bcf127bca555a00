/*
 * Keeps an in-memory list of folder paths, each stored as its split segments and sorted by
 * PathComparator so binary searches can test membership. Paths arrive through addPath or
 * loadPaths, which parses a '|'-separated preference string, and leave through removePath,
 * savePaths, listPaths and getPathItems. All of this class's accesses to the list happen under the
 * instance lock, and additions stop at getLimit() entries.
 */
package com.selmevan.findersuper.results;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.results.sort.ItemComparator;
import com.selmevan.findersuper.results.sort.NameComparator;
import com.selmevan.findersuper.results.sort.PathComparator;
import com.selmevan.findersuper.results.sort.PathMatcher;
import com.selmevan.findersuper.results.sort.PathPrefixMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public abstract class PathHistory
{
		
	protected static final PathComparator pathOrder = new PathComparator();
	protected static final PathMatcher pathMatch = new PathMatcher();
	protected static final PathPrefixMatcher prefixMatch = new PathPrefixMatcher();
	
	/**
	 * Entries are segment arrays rather than joined strings, and the list must stay sorted by
	 * pathOrder for the binary searches below.
	 */
	protected final ArrayList<String[]> paths = new ArrayList<String[]>(2);
	protected final Object lock = new Object();
	
	
	public static String joinPath(String[] dirs)
	{
		
		if(dirs == null)
			return null;
		
		StringBuilder sb = new StringBuilder();
		
		// Slashes go before and after every segment, so ["sdcard","DCIM"] becomes "/sdcard/DCIM/"
		// and an empty array becomes "/".
		sb.append('/');
		
		for(String dir : dirs)
			sb.append(dir).append('/');
		
		String result = sb.toString();
		
		return result;
		
	}
	
	/**
	 * Empty segments are dropped, so "//sdcard/DCIM/" and "sdcard/DCIM" both give
	 * ["sdcard","DCIM"]; null or "" gives an empty array.
	 */
	public static String[] splitPath(String path)
	{
		
		if(path == null || path.length() == 0)
			return new String[0];
		
		ArrayList<String> list = new ArrayList<String>();
		
		StringBuilder sb = new StringBuilder();
		String aux;
		final int length = path.length();
		for(int i = 0; i < length; ++i)
		{
			
			final char ch = path.charAt(i);
			
			if(ch == '/')
			{
				
				if(sb.length() > 0)
				{
					
					aux = sb.toString();
					
					list.add(aux);
					
					sb.setLength(0);
					
				}
				
			}
			else
				sb.append(ch);
			
		}
		
		if(sb.length() > 0)
			list.add(sb.toString());
		
		final String[] result = new String[list.size()];
		list.toArray(result);
		
		return result;
		
	}
	
	/**
	 * Relies on paths already being sorted by order; an equal entry already present leaves the
	 * list unchanged, and nothing is added once it holds max entries.
	 */
	public static void insertPath(ArrayList<String[]> paths, String path, int max, Comparator order)
	{
		
		if(paths == null || path == null || order == null)
			return;
		
		if(paths.size() >= max)
			return;
		
		int index;
		String[] value = splitPath(path);
		
		if(value == null)
			return;
		
		index = Collections.binarySearch(paths, value, order);
		
		// An absent value gives -(insertion point) - 1; for [["a"],["c"]] and ["b"] that is -2, so
		// ["b"] goes in at index 1.
		if(index < 0)
			paths.add(-index - 1, value);
		
		return;
		
	}
	
	public final boolean containsPath(String targetDir)
	{
		
		boolean res;
		
		synchronized(lock)
		{
			
			res = Collections.binarySearch(paths, splitPath(targetDir), pathOrder) > -1;
			
		}
		
		return res;
		
	}
	
	public final boolean containsChild(String targetDir)
	{
		
		boolean res;
		
		synchronized(lock)
		{
			
			// The list is sorted by pathOrder but searched with pathMatch here (and prefixMatch in
			// containsAncestor), so results depend on those comparators ranking paths consistently
			// with that order.
			res = Collections.binarySearch(paths, splitPath(targetDir), pathMatch) > -1;
			
		}
		
		return res;
		
	}
	
	public final boolean containsAncestor(String targetDir)
	{
		
		boolean res;
		
		synchronized(lock)
		{
			
			res = Collections.binarySearch(paths, splitPath(targetDir), prefixMatch) > -1;
			
		}
		
		return res;
		
	}
	
	public final int getCount()
	{
		
		synchronized(lock)
		{
			
			return paths.size();
			
		}
		
	}
	
	public final int getLimit()
	{
		
		return 128;
		
	}
	
	public final void addPath(String targetDir)
	{
		
		String[] path = splitPath(targetDir);
		
		if(path == null)
			return;
		
		synchronized(lock)
		{
			
			String[] aux;
			// Walks backwards so removing index i doesn't shift unvisited entries; every entry
			// pathMatch equates with the new path is dropped before it is appended.
			for(int i = paths.size() - 1; -1 < i; --i)
			{
				
				aux = paths.get(i);
				
				if(aux != null)
					if(pathMatch.comparePaths(path, aux) == 0)
						paths.remove(i);
				
			}
			
			// If the list is still full after those removals, the new path is discarded.
			if(paths.size() < getLimit())
				paths.add(path);
			
			// Appending put the path at the end, so re-sorting restores the order the binary
			// searches need.
			Collections.sort(paths, pathOrder);
			
		}
		
		return;
		
	}
	
	public final void removePath(String targetDir)
	{
		
		String[] path = splitPath(targetDir);
		
		if(path == null)
			return;
		
		synchronized(lock)
		{
			
			String[] aux;
			for(int i = paths.size() - 1; -1 < i; --i)
			{
				
				aux = paths.get(i);
				
				if(aux != null)
					if(pathMatch.comparePaths(path, aux) == 0)
						paths.remove(i);
				
			}
			
		}
		
		return;
		
	}
	
	public final SharedPreferences loadPaths(Context context, SharedPreferences prefs, String key)
	{
		
		if(context == null || StringUtils.isBlank(key))
			return prefs;
		
		// Without a preferences object, the string is read from the private "perferences_folder"
		// file that savePaths writes.
		SharedPreferences source = prefs == null ? context.getSharedPreferences("perferences_folder", Context.MODE_PRIVATE) : prefs;
		
		String buffer = source.getString(key, "");
		
		// A blank stored value returns before the clear, so the current list is kept.
		if(StringUtils.isBlank(buffer))
			return prefs;
		
		synchronized(lock)
		{
			
			paths.clear();
			
			char ch;
			String aux;
			int start = 0;
			int limit = buffer.length();
			// Each '|'-delimited piece is trimmed and inserted in sorted position, empty pieces
			// skipped; "/a/|/b/|" yields ["a"] and ["b"].
			for(int i = 0; i < limit; ++i)
			{
				
				ch = buffer.charAt(i);
				
				if(ch == '|')
				{
					
					if(start < i)
					{
						
						aux = buffer.substring(start, i).trim();
						
						insertPath(paths, aux, getLimit(), pathOrder);
						
					}
					
					start = i + 1;
					
				}
				
			}
			
			if(start < limit)
			{
				
				aux = buffer.substring(start, limit).trim();
				
				insertPath(paths, aux, getLimit(), pathOrder);
				
			}
			
			Collections.sort(paths, pathOrder);
			
		}
		
		// Returns the prefs argument unchanged, not any preferences object opened above.
		return prefs;
		
	}
	
	public final void savePaths(Context context, String key)
	{
		
		if(context == null || StringUtils.isBlank(key))
			return;
		
		StringBuilder sb = new StringBuilder();
		synchronized(lock)
		{
			
			String aux;
			for(int i = 0, n = paths.size(); i < n; ++i)
			{
				
				aux = joinPath(paths.get(i));
				
				// Every path is followed by '|', e.g. "/a/|/b/|", the form loadPaths reads back;
				// an empty list stores "".
				if(!StringUtils.isBlank(aux))
					sb.append(aux).append('|');
				
			}
			
		}
		
		PreferenceStore.putString(context, "perferences_folder", key, sb.toString());
		
		return;
		
	}
	
	public final ArrayList<ClickableItem> listPaths(String curDir, int icon)
	{
		
		String[] cur = splitPath(curDir);
		
		if(cur == null)
			return null;
		
		ScanFile matched = null;
		ArrayList<ClickableItem> result = new ArrayList<ClickableItem>(2);
		
		ScanFile file;
		String[] dirs;
		
		synchronized(lock)
		{
			
			String path;
			for(int i = paths.size() - 1; -1 < i; --i)
			{
				
				dirs = paths.get(i);
				
				if(dirs == null)
					continue;
				
				path = joinPath(dirs);
				
				if(StringUtils.isBlank(path))
					continue;
				
				file = new ScanFile(path, -1);
				
				// The entry equal to curDir under pathMatch is held back and put first after the
				// others are sorted by name; if several match, only the last one visited, at the
				// lowest index, is kept.
				if(pathMatch.comparePaths(dirs, cur) == 0)
					matched = file;
				else
					result.add(new ClickableItem(0, icon, file.getName(), file.getParent(), null));
				
			}
			
			Collections.sort(result, new NameComparator());
			
			if(matched != null)
				result.add(0, new ClickableItem(0, icon, matched.getName(), matched.getParent(), null));
			
		}
		
		return result;
		
	}
	
	public final ScanFile[] getPathItems()
	{
		
		ScanFile[] result;
		
		String[] fullPath = splitPath(FileUtils.getExternalPath());
		
		synchronized(lock)
		{
			
			int count = 0;
			result = new ScanFile[paths.size()];
			String aux;
			String[] dirs;
			for(int i = paths.size() - 1; -1 < i; --i)
			{
				
				dirs = paths.get(i);
				
				if(dirs == null)
					continue;
				
				aux = joinPath(dirs);
				
				if(StringUtils.isBlank(aux))
					continue;
				
				// The entry matching the external storage path gets 0 as the second ScanFile
				// argument, all others 1, before ItemComparator sorts them.
				if(pathMatch.comparePaths(fullPath, dirs) == 0)
					result[count++] = new ScanFile(aux, 0);
				else
					result[count++] = new ScanFile(aux, 1);
				
			}
			
			// Skipped entries would leave nulls at the end, so the array is cut to its count.
			result = Arrays.copyOf(result, count);
			Arrays.sort(result, new ItemComparator());
			
		}
		
		return result;
		
	}
	
}

/*
 * Keeps one shared set of root paths: addRoot stores each path normalized and isExcluded
 * normalizes its argument before the lookup, so both sides go through FileUtils.normalizePath. All
 * three instance methods lock on the one instance, and null paths are ignored or reported as not
 * excluded.
 */
package com.selmevan.findersuper.results;

import com.selmevan.findersuper.util.FileUtils;

import java.util.HashSet;

/**
 * The storage roots of the folder list: they are never deleted nor flagged.
 */
public final class ExcludedPaths
{
	private static final ExcludedPaths instance = new ExcludedPaths();
	private final HashSet<String> roots = new HashSet<String>();
	
	private ExcludedPaths()
	{
	}
	
	public static ExcludedPaths getInstance()
	{
		return instance;
	}
	
	public final synchronized void reset()
	{
		roots.clear();
	}
	
	public final synchronized void addRoot(String path)
	{
		if (path != null) roots.add(FileUtils.normalizePath(path));
	}
	
	public final synchronized boolean isExcluded(String path)
	{
		return path != null && roots.contains(FileUtils.normalizePath(path));
	}
}

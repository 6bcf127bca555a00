package com.selmevan.findersuper.results.filter;

import com.selmevan.findersuper.results.ScanFile;

/**
 * Decides what a scan looks at. By default everything is accepted and nothing excluded.
 */
public abstract class FileFilter
{
	/**
	 * @param name the folder's name
	 */
	public boolean acceptDirectory(String name)
	{
		return true;
	}
	
	public boolean acceptFile(ScanFile file, String parent, String name, long size, long modified)
	{
		return true;
	}
	
	public boolean isExcluded(String path)
	{
		return false;
	}
}

package com.selmevan.findersuper.results;

import java.io.File;

/**
 * A file met during a scan. Two ScanFiles are equal, and ordered, by their size alone: the
 * duplicate search meets its candidates through a HashMap and a TreeMap keyed by ScanFile.
 */
public class ScanFile extends File
{
	/**
	 * Storage kind: 0 the primary volume, 1 another volume, -1 unknown.
	 */
	public int flags;
	public long size;
	public byte[] hash;
	public int childCount;
	
	public ScanFile(String path, int flags)
	{
		super(path);
		this.flags = flags;
	}
	
	public ScanFile(String parent, String name, int flags)
	{
		super(parent, name);
		this.flags = flags;
	}
	
	@Override
	public int compareTo(File other)
	{
		if (!(other instanceof ScanFile)) return super.compareTo(other);
		return Long.compare(size, ((ScanFile) other).size);
	}
	
	@Override
	public boolean equals(Object other)
	{
		return other instanceof ScanFile && ((ScanFile) other).size == size;
	}
	
	@Override
	public int hashCode()
	{
		return Long.hashCode(size);
	}
}

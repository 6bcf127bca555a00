package com.selmevan.findersuper.results;

import com.selmevan.findersuper.util.FormatUtils;

import java.io.File;

/**
 * One file of a result group. A negative size marks a file that is no longer available, a
 * negative type one whose kind is taken from its name. Items order by their path.
 */
public class FileItem implements BaseItem, Comparable<FileItem>
{
	public String path;
	public String dir;
	public String name;
	public long size;
	public long modified;
	public byte[] checksum;
	public int type;
	/**
	 * 1 when the file lies outside the primary volume, else 0.
	 */
	public int outside;
	private boolean checked;
	
	public FileItem(String path, int outside, long size, byte[] checksum, long modified, int type)
	{
		this.path = path;
		final File file = new File(path);
		this.dir = file.getParent();
		this.name = file.getName();
		this.outside = outside;
		this.size = size;
		this.checksum = checksum;
		this.modified = modified;
		this.type = type;
	}
	
	public FileItem(String path, int outside, long size, byte[] checksum, int type)
	{
		this(path, outside, size, checksum, new File(path).lastModified(), type);
	}
	
	public final boolean isChecked()
	{
		return checked;
	}
	
	public final void setChecked(boolean checked)
	{
		this.checked = checked;
	}
	
	public final void toggle()
	{
		checked = !checked;
	}
	
	/**
	 * The size line of a row. A duplicate group shares one size, so its rows show the date only.
	 */
	public CharSequence describe(boolean duplicates, int sizeFormat)
	{
		if (size < 0) return "";
		final CharSequence time = FormatUtils.formatTime(modified);
		if (duplicates) return time;
		return FormatUtils.join(FormatUtils.formatSize(size, sizeFormat != 0), time, "  \u00b7  ");
	}
	
	@Override
	public int compareTo(FileItem other)
	{
		return path.compareTo(other.path);
	}
}

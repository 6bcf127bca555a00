package com.selmevan.findersuper.results;

/**
 * A file of a numbered series: the name before the serial, the extension with its dot, and the
 * serial zero-padded to 32 digits.
 */
public final class HashedFileEntry extends FileItem
{
	public final String prefix;
	public final String ext;
	public final String base;
	
	public HashedFileEntry(String path, int flags, long size, byte[] checksum, long modified,
			String prefix, String ext, String base)
	{
		super(path, flags, size, checksum, modified, -1);
		this.prefix = prefix;
		this.ext = ext;
		this.base = base;
	}
}

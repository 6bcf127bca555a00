package com.selmevan.findersuper.util.probe.content;

import com.selmevan.findersuper.results.ScanFile;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Tells a blank file: one whose whole content is a single byte value repeated, as a download or
 * copy that never got its data leaves behind. With zerosOnly the byte must be 0.
 */
public final class ContentProbe
{
	private final ScanFile file;
	private final boolean zerosOnly;
	
	public ContentProbe(ScanFile file, boolean zerosOnly)
	{
		this.file = file;
		this.zerosOnly = zerosOnly;
	}
	
	public final boolean matches()
	{
		final byte[] buffer = new byte[16384];
		int first = -1;
		try (InputStream in = new FileInputStream(file))
		{
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				for (int i = 0; i < n; i++)
				{
					if (first < 0) first = buffer[i] & 0xff;
					if ((buffer[i] & 0xff) != first) return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return first >= 0 && (!zerosOnly || first == 0);
	}
}

package com.selmevan.findersuper.util;

/**
 * Splits records "path.id|path.id|" into their two parts. The id starts with '/', so a record
 * splits at its first separator followed by '/', and a path may hold the separator itself.
 */
public final class PathSplitter
{
	public interface PathCallback
	{
		void onEntry(String path, String aux);
	}
	
	private final PathCallback callback;
	
	public PathSplitter(PathCallback callback)
	{
		this.callback = callback;
	}
	
	public final void split(String text, char separator, char end)
	{
		if (text == null || callback == null) return;
		int start = 0;
		for (int i = text.indexOf(end); i >= 0; start = i + 1, i = text.indexOf(end, start))
		{
			final String record = text.substring(start, i);
			final int cut = record.indexOf(separator + "/");
			if (cut > 0) callback.onEntry(record.substring(0, cut), record.substring(cut + 1));
		}
	}
}

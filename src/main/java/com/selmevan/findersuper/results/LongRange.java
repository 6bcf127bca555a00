package com.selmevan.findersuper.results;

/**
 * A named range of sizes offered in a pick list.
 */
public final class LongRange
{
	public final String title;
	public final CharSequence text;
	public final long min;
	public final long max;
	
	public LongRange(String title, CharSequence text, long min, long max)
	{
		this.title = title;
		this.text = text;
		this.min = min;
		this.max = max;
	}
}

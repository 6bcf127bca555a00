package com.selmevan.findersuper.results.filter;

import java.util.regex.Matcher;

/**
 * Filters the groups of the results page: a group stays when one of its files matches, or the
 * group itself does.
 */
public interface ResultFilter
{
	boolean matchesFile(String dir, String name, long size, long modified, boolean checked);
	
	boolean matchesGroup(long fileSize, String title, int count);
	
	/**
	 * Whether the filter looks for a text that the rows can highlight.
	 */
	boolean hasKeyword();
	
	/**
	 * Whether that text is looked for in the folder rather than the name.
	 */
	boolean matchesPath();
	
	/**
	 * A matcher of the keyword over the text, or null without one.
	 */
	Matcher matcher(CharSequence text);
}

/*
 * Builds one compiled pattern from the search options and tests it with find(), so a match
 * anywhere in the text counts; file tests look at the folder or at the name, and group tests look
 * at the title.
 */
package com.selmevan.findersuper.results.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the groups whose title, or one of whose file names (or folders), holds a text or matches
 * a regular expression.
 */
public final class PatternOptions implements ResultFilter
{
	private final Pattern pattern;
	private final boolean inPath;
	
	public PatternOptions(String text, boolean ignoreCase, boolean regex, boolean word, boolean inPath)
	{
		// Without regex the text is quoted so it matches literally; a null text becomes the empty
		// pattern, which finds a match in every string.
		String source = regex ? text : Pattern.quote(text == null ? "" : text);
		if (word) source = "\\b(?:" + source + ")\\b";
		this.pattern = Pattern.compile(source, ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
		this.inPath = inPath;
	}
	
	@Override
	public boolean matchesFile(String dir, String name, long size, long modified, boolean checked)
	{
		final String text = inPath ? dir : name;
		return text != null && pattern.matcher(text).find();
	}
	
	@Override
	public boolean matchesGroup(long fileSize, String title, int count)
	{
		return title != null && pattern.matcher(title).find();
	}
	
	@Override
	public boolean hasKeyword()
	{
		return true;
	}
	
	@Override
	public boolean matchesPath()
	{
		return inPath;
	}
	
	@Override
	public Matcher matcher(CharSequence text)
	{
		return text == null ? null : pattern.matcher(text);
	}
}

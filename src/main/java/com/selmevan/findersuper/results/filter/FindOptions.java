package com.selmevan.findersuper.results.filter;

import java.util.regex.Matcher;

/**
 * Keeps the groups that hold a checked file, or an unchecked one, or whose file count lies in a
 * range, or that hold a file whose size in KB lies in a range. A bound of -1 is open.
 */
public final class FindOptions implements ResultFilter
{
	private final boolean withChecked, withUnchecked, countRange, sizeRange;
	private final int countMin, countMax, sizeMin, sizeMax;
	
	public FindOptions(boolean withChecked, boolean withUnchecked, boolean countRange, boolean sizeRange,
			int countMin, int countMax, int sizeMin, int sizeMax)
	{
		this.withChecked = withChecked;
		this.withUnchecked = withUnchecked;
		this.countRange = countRange;
		this.sizeRange = sizeRange;
		this.countMin = countMin;
		this.countMax = countMax;
		this.sizeMin = sizeMin;
		this.sizeMax = sizeMax;
	}
	
	private static boolean inRange(long value, int min, int max)
	{
		return (min < 0 || value >= min) && (max < 0 || value <= max);
	}
	
	@Override
	public boolean matchesFile(String dir, String name, long size, long modified, boolean checked)
	{
		if (withChecked && checked) return true;
		if (withUnchecked && !checked) return true;
		return sizeRange && size >= 0 && inRange(size / 1024, sizeMin, sizeMax);
	}
	
	@Override
	public boolean matchesGroup(long fileSize, String title, int count)
	{
		return countRange && inRange(count, countMin, countMax);
	}
	
	@Override
	public boolean hasKeyword()
	{
		return false;
	}
	
	@Override
	public boolean matchesPath()
	{
		return false;
	}
	
	@Override
	public Matcher matcher(CharSequence text)
	{
		return null;
	}
}

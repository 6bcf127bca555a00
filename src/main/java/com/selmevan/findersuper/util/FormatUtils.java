package com.selmevan.findersuper.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for sizes, times, counts and joined lines.
 */
public final class FormatUtils
{
	static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
	
	private FormatUtils()
	{
	}
	
	public static CharSequence formatSize(long size)
	{
		return formatSize(size, false);
	}
	
	/**
	 * "1.5 MB", or with exact every byte: "1,572,864 B".
	 */
	public static CharSequence formatSize(long size, boolean exact)
	{
		if (size < 0) size = 0;
		if (exact) return new DecimalFormat("#,##0").format(size) + " B";
		int unit = 0;
		double value = size;
		while (value >= 1024 && unit < UNITS.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return (unit == 0 ? Long.toString(size) : new DecimalFormat("0.#").format(value)) + " " + UNITS[unit];
	}
	
	/**
	 * "a / b", after the label and a space when there is one.
	 */
	public static CharSequence formatRatio(CharSequence label, long a, long b, String separator)
	{
		final String ratio = a + separator + b;
		return label == null ? ratio : label + " " + ratio;
	}
	
	public static CharSequence join(CharSequence a, CharSequence b, String separator)
	{
		return new StringBuilder().append(a).append(separator).append(b);
	}
	
	/**
	 * One text per line.
	 */
	public static CharSequence join(CharSequence[] lines)
	{
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++)
		{
			if (i > 0) sb.append('\n');
			sb.append(lines[i]);
		}
		return sb;
	}
	
	/**
	 * Seconds as "m:ss", or "h:mm:ss" from an hour on.
	 */
	public static CharSequence formatDuration(long seconds)
	{
		if (seconds < 0) seconds = 0;
		final long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%d:%02d", m, s);
	}
	
	public static CharSequence formatTime(long millis)
	{
		return formatDateTime(millis, false);
	}
	
	public static CharSequence formatDateTime(long millis, boolean dateOnly)
	{
		return new SimpleDateFormat(dateOnly ? DATE_PATTERN : DATE_PATTERN + " HH:mm", Locale.ROOT).format(new Date(millis));
	}
	
	/**
	 * The day, as StringUtils.parseDate reads it back.
	 */
	public static String formatDate(long millis)
	{
		return new SimpleDateFormat(DATE_PATTERN, Locale.ROOT).format(new Date(millis));
	}
	
	public static String format(String pattern, Object[] args)
	{
		return String.format(Locale.getDefault(), pattern, args);
	}
	
	/**
	 * "40 %", with the second share in brackets while there is one; nothing before any total.
	 */
	public static CharSequence formatProgressText(float percent, int total, float secondary)
	{
		if (total <= 0) return "";
		return secondary > 0 ? String.format(Locale.ROOT, "%d %% (%d %%)", (int) percent, (int) secondary)
				: String.format(Locale.ROOT, "%d %%", (int) percent);
	}
}

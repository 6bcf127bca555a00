/*
 * Text helpers that accept null: number and date parsing that falls back to a caller's value, hex
 * encoding and decoding, percent-escaping for XML attributes, file-name checks, and the pattern a
 * tag is matched with. escape and decode are a pair. escape writes each flagged character as '%'
 * and two uppercase hex digits, and decode turns such sequences back into characters.
 */
package com.selmevan.findersuper.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers; every one takes null.
 */
public final class StringUtils
{
	/**
	 * Characters a file name may not hold.
	 */
	public static final char[] INVALID_CHARS = {'/', '\\', ':', '*', '?', '"', '<', '>', '|'};
	
	/**
	 * Indexed by a 4-bit nibble. Both hex and escape use it, so their digits are always uppercase.
	 */
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	
	private StringUtils()
	{
	}
	
	public static boolean isEmpty(CharSequence text)
	{
		return text == null || text.length() == 0;
	}
	
	public static boolean isBlank(CharSequence text)
	{
		if (text == null) return true;
		for (int i = 0; i < text.length(); i++) if (!Character.isWhitespace(text.charAt(i))) return false;
		return true;
	}
	
	public static String trim(String text)
	{
		return text == null ? null : text.trim();
	}
	
	public static int parseInt(String text, int fallback)
	{
		try
		{
			// The text is trimmed first, so " 42 " gives 42. Text such as "4x" throws
			// NumberFormatException and yields the fallback.
			return text == null ? fallback : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
	
	public static long parseLong(String text, long fallback)
	{
		try
		{
			return text == null ? fallback : Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
	
	/**
	 * Reads a date written by FormatUtils.formatDate, as local midnight in milliseconds.
	 */
	public static long parseDate(String text, long fallback)
	{
		if (isBlank(text)) return fallback;
		try
		{
			// A new SimpleDateFormat is built on each call, because instances of that class must
			// not be shared between threads.
			return new SimpleDateFormat(FormatUtils.DATE_PATTERN, Locale.ROOT).parse(text.trim()).getTime();
		} catch (ParseException e) {
			return fallback;
		}
	}
	
	/**
	 * Local midnight of a day; month counts from 0.
	 */
	public static long toDate(int year, int month, int day, long fallback)
	{
		// The day is only checked against 1 to 31. Calendar is lenient by default, so month 1 with
		// day 31 rolls into March.
		if (year < 1 || month < 0 || month > 11 || day < 1 || day > 31) return fallback;
		final Calendar calendar = Calendar.getInstance();
		// clear() zeroes the hour, minute, second and millisecond, so the result is local midnight
		// and not the current time of day.
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}
	
	public static String toHex(long value)
	{
		// Pads to at least eight digits, so 255 gives "000000FF"; larger values print in full.
		return String.format(Locale.ROOT, "%08X", value);
	}
	
	public static String toHex(byte[] bytes)
	{
		return bytes == null ? "" : hex(bytes, 0, bytes.length, "");
	}
	
	/**
	 * Hex pairs separated by a space.
	 */
	public static String toHex(byte[] bytes, int offset, int length)
	{
		return bytes == null ? "" : hex(bytes, offset, length, " ");
	}
	
	private static String hex(byte[] bytes, int offset, int length, String separator)
	{
		// Three characters per byte fit two digits and a one-character separator. Math.max keeps a
		// negative length from failing the allocation.
		final StringBuilder sb = new StringBuilder(Math.max(length, 0) * 3);
		// The loop also stops at the array's end, so an offset plus length past the end yields
		// fewer pairs instead of throwing.
		for (int i = offset; i < offset + length && i < bytes.length; i++)
		{
			if (i > offset) sb.append(separator);
			// The mask after the shift drops sign extension, so the byte -1 gives "FF"; {0x0A, -1}
			// with " " gives "0A FF".
			sb.append(HEX[(bytes[i] >> 4) & 15]).append(HEX[bytes[i] & 15]);
		}
		return sb.toString();
	}
	
	/**
	 * The bytes of a hex text, or null when it is not one.
	 */
	public static byte[] decodeBytes(String hex)
	{
		// An odd length cannot make whole bytes. "" yields an empty array, not null.
		if (hex == null || hex.length() % 2 != 0) return null;
		final byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// Character.digit accepts either case and returns -1 for a non-hex character, so "ab"
			// and "AB" both give 0xAB.
			final int hi = Character.digit(hex.charAt(i * 2), 16), lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) return null;
			bytes[i] = (byte) (hi << 4 | lo);
		}
		return bytes;
	}
	
	/**
	 * Whether the text needs escape() to sit in an XML attribute.
	 */
	public static boolean needsEscape(String text)
	{
		if (text == null) return false;
		for (int i = 0; i < text.length(); i++)
		{
			final char ch = text.charAt(i);
			// This set must match escape's set. '%' is included so that decode never mistakes a
			// literal percent sign for an escape.
			if (ch < ' ' || ch == '&' || ch == '<' || ch == '>' || ch == '"' || ch == '\'' || ch == '%') return true;
		}
		return false;
	}
	
	/**
	 * Percent-escapes the characters that needsEscape finds; decode reverses it.
	 */
	public static String escape(String text)
	{
		if (text == null) return "";
		final StringBuilder sb = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++)
		{
			final char ch = text.charAt(i);
			// For example, '&' (0x26) becomes "%26" and a newline becomes "%0A".
			if (ch < ' ' || ch == '&' || ch == '<' || ch == '>' || ch == '"' || ch == '\'' || ch == '%')
				sb.append('%').append(HEX[(ch >> 4) & 15]).append(HEX[ch & 15]);
			else sb.append(ch);
		}
		return sb.toString();
	}
	
	public static String decode(String text)
	{
		// Text without a '%' comes back as the same instance.
		if (text == null || text.indexOf('%') < 0) return text;
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			final char ch = text.charAt(i);
			if (ch == '%' && i + 2 < text.length())
			{
				final int hi = Character.digit(text.charAt(i + 1), 16), lo = Character.digit(text.charAt(i + 2), 16);
				// A '%' that is not followed by two hex digits is copied as it is.
				if (hi >= 0 && lo >= 0)
				{
					sb.append((char) (hi << 4 | lo));
					i += 2;
					continue;
				}
			}
			sb.append(ch);
		}
		return sb.toString();
	}
	
	public static String escapeXml(String text)
	{
		if (text == null) return "";
		// '&' is replaced first, so the entities added afterwards are not escaped a second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	public static String removeChar(String text, char ch)
	{
		return text == null ? null : text.replace(String.valueOf(ch), "");
	}
	
	public static int lastIndexOf(String text, char ch)
	{
		return text == null ? -1 : text.lastIndexOf(ch);
	}
	
	public static boolean isInvalidName(String name)
	{
		// Null counts as invalid, so callers need no separate null check.
		if (name == null) return true;
		for (char ch : INVALID_CHARS) if (name.indexOf(ch) >= 0) return true;
		return false;
	}
	
	/**
	 * The pattern a tag is matched with: one that matches anything when the text is blank, the
	 * text itself as a regular expression, or null to match it as plain text.
	 */
	public static Pattern toPattern(String text, boolean regex, boolean caseSensitive)
	{
		// An empty pattern finds a match in any text.
		if (isBlank(text)) return Pattern.compile("");
		final int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		// For plain text the result is null, and the caller then matches the text itself.
		// UNICODE_CASE extends case-insensitive matching beyond ASCII.
		return regex ? Pattern.compile(text, flags) : null;
	}
}

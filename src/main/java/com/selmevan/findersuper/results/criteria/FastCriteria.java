/*
 * Tests each scanned file against the enabled parts, cheapest first: the name or path text, then
 * type, size and time ranges, and last the content bytes, which need the file opened. The hex
 * patterns are parsed once into int arrays where -1 matches any byte; the header is read at its
 * offset from the start, the trailer so it ends trailerOffset bytes before the end.
 */
package com.selmevan.findersuper.results.criteria;

import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.util.ExtensionFilter;
import com.selmevan.findersuper.util.StringUtils;

import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The custom search: a name (or path) holding a text or matching a regular expression, file
 * types, a size range, a modification range, and bytes at an offset from the start or the end
 * (hex pairs, ?? for any byte). Each part counts only when it is switched on.
 */
public final class FastCriteria extends FileFilter
{
	private final String search;
	private final Pattern pattern;
	private final boolean matchPath, caseSensitive;
	private final boolean checkType, image, audio, video, document, app, custom;
	private final String include, exclude;
	private final boolean checkSize, checkTime, checkContent;
	private final long sizeFrom, sizeTo, timeFrom, timeTo;
	private final int[] header, trailer;
	private final int headerOffset, trailerOffset;
	
	public FastCriteria(String search, boolean matchPath, boolean regex, boolean caseSensitive,
			boolean checkType, boolean image, boolean audio, boolean video, boolean document, boolean app,
			boolean custom, String include, String exclude,
			boolean checkSize, long sizeFrom, long sizeTo,
			boolean checkTime, long timeFrom, long timeTo,
			boolean checkContent, String hexHeader, String hexTrailer, int headerOffset, int trailerOffset)
	{
		this.matchPath = matchPath;
		this.caseSensitive = caseSensitive;
		// The search text is lowered once here when case is ignored, so acceptFile lowers only the
		// file's text; an empty search turns the name test off.
		this.search = StringUtils.isEmpty(search) ? null : (caseSensitive ? search : search.toLowerCase(Locale.ROOT));
		this.pattern = regex && !StringUtils.isEmpty(search)
				? Pattern.compile(search, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE) : null;
		this.checkType = checkType;
		this.image = image;
		this.audio = audio;
		this.video = video;
		this.document = document;
		this.app = app;
		this.custom = custom;
		this.include = include;
		this.exclude = exclude;
		this.checkSize = checkSize;
		this.sizeFrom = sizeFrom;
		this.sizeTo = sizeTo;
		this.checkTime = checkTime;
		this.timeFrom = timeFrom;
		this.timeTo = timeTo;
		this.checkContent = checkContent;
		this.header = parseHex(hexHeader);
		this.trailer = parseHex(hexTrailer);
		this.headerOffset = headerOffset;
		this.trailerOffset = trailerOffset;
	}
	
	// Hex pairs to byte values, -1 for "??".
	private static int[] parseHex(String hex)
	{
		if (StringUtils.isBlank(hex)) return new int[0];
		final String text = hex.replaceAll("\\s", "");
		// An odd trailing character is dropped: "4A5" gives one byte, 0x4A.
		final int[] bytes = new int[text.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			final String pair = text.substring(i * 2, i * 2 + 2);
			// Any other pair must be hex, or parseInt throws NumberFormatException out of the
			// constructor.
			bytes[i] = "??".equals(pair) ? -1 : Integer.parseInt(pair, 16);
		}
		return bytes;
	}
	
	@Override
	public boolean acceptFile(ScanFile file, String parent, String name, long size, long modified)
	{
		if (name == null) return false;
		if (search != null)
		{
			final String text = matchPath ? file.getPath() : name;
			if (pattern != null)
			{
				// find accepts a match anywhere in the text, not only the whole text.
				if (!pattern.matcher(text).find()) return false;
			} else if (!(caseSensitive ? text : text.toLowerCase(Locale.ROOT)).contains(search)) return false;
		}
		if (checkType && !ExtensionFilter.matches(name, image, audio, video, document, app, custom, include, exclude)) return false;
		if (checkSize && (size < sizeFrom || size > sizeTo)) return false;
		if (checkTime && (modified < timeFrom || modified > timeTo)) return false;
		return !checkContent || matchesContent(file, size);
	}
	
	private boolean matchesContent(ScanFile file, long size)
	{
		// Files too short for either pattern fail without being opened; the long casts keep offset
		// plus length from overflowing int.
		if (size < (long) headerOffset + header.length || size < (long) trailerOffset + trailer.length) return false;
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
		{
			// With size 100, trailerOffset 2 and a 4-byte trailer, the trailer is read at bytes 94
			// to 97.
			return matchesAt(raf, headerOffset, header) && matchesAt(raf, size - trailerOffset - trailer.length, trailer);
		} catch (Exception e) {
			// Any read failure counts as no match.
			return false;
		}
	}
	
	private static boolean matchesAt(RandomAccessFile raf, long offset, int[] bytes) throws java.io.IOException
	{
		if (bytes.length == 0) return true;
		final byte[] data = new byte[bytes.length];
		raf.seek(offset);
		raf.readFully(data);
		// The mask turns the signed byte into 0 to 255 to compare with the parsed values; -1
		// entries are skipped.
		for (int i = 0; i < bytes.length; i++) if (bytes[i] >= 0 && (data[i] & 0xff) != bytes[i]) return false;
		return true;
	}
}

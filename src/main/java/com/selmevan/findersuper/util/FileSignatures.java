/*
 * Recognises file kinds by comparing their first bytes with fixed signatures, and reads image
 * sizes and APK manifest fields directly from raw bytes. Callers fill a header buffer with
 * readHeader, which relies on read, then pass that buffer and its filled count n to the
 * is...Header tests. All of those tests go through the at helpers, so none of them looks past n.
 * readImageInfo tops up the same buffer from a stream before parsing it. readAppInfo copies the
 * manifest out of the zip, and readManifest walks its chunks, building the string and id tables
 * that string and readStrings resolve against.
 */
package com.selmevan.findersuper.util;

import android.content.res.Resources;

import com.selmevan.findersuper.results.AppInfo;
import com.selmevan.findersuper.results.ImageInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File kinds told by their first bytes, and what image headers and APK manifests say.
 */
public final class FileSignatures
{
	private FileSignatures()
	{
	}
	
	/**
	 * Reads the first bytes of a file; the count read, or -1.
	 */
	public static int readHeader(File file, byte[] header)
	{
		// Any failure, including a missing or unreadable file, gives -1; try-with-resources closes
		// the stream on every path.
		try (InputStream in = new FileInputStream(file))
		{
			return read(in, header, 0, header.length);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Reads until length bytes are in or the stream ends; -1 without a stream.
	 */
	public static int read(InputStream in, byte[] buffer, int offset, int length)
	{
		if (in == null) return -1;
		int total = 0;
		try
		{
			while (total < length)
			{
				// A single read may return fewer bytes than asked for, so the loop keeps going
				// until length bytes arrive or the stream ends, and the result can be below
				// length.
				final int n = in.read(buffer, offset + total, length - total);
				if (n < 0) break;
				total += n;
			}
		} catch (Exception e) {
			// An error after some bytes have arrived still reports them, so a partly read header
			// stays usable; -1 means nothing was read at all.
			return total == 0 ? -1 : total;
		}
		return total;
	}
	
	private static boolean at(byte[] b, int n, int offset, String ascii)
	{
		// The bound is n rather than b.length, so bytes beyond what was actually read never match,
		// even if the buffer holds leftovers there.
		if (offset + ascii.length() > n) return false;
		for (int i = 0; i < ascii.length(); i++) if (b[offset + i] != (byte) ascii.charAt(i)) return false;
		return true;
	}
	
	private static boolean at(byte[] b, int n, int offset, int... bytes)
	{
		if (offset + bytes.length > n) return false;
		// Masking with 0xff turns the signed byte into 0..255, so that a value such as 0xFF
		// compares equal to the int 0xFF.
		for (int i = 0; i < bytes.length; i++) if ((b[offset + i] & 0xff) != bytes[i]) return false;
		return true;
	}
	
	public static boolean isImageHeader(byte[] b, int n)
	{
		return at(b, n, 0, 0xFF, 0xD8, 0xFF) || at(b, n, 0, 0x89, 'P', 'N', 'G') || at(b, n, 0, "GIF8")
				|| (at(b, n, 0, "RIFF") && at(b, n, 8, "WEBP")) || (at(b, n, 0, "BM") && n >= 14);
	}
	
	public static boolean isAudioHeader(byte[] b, int n)
	{
		// The last test needs 0xFF followed by a byte whose top three bits are set. A JPEG start
		// does not pass it: 0xD8 & 0xE0 is 0xC0, not 0xE0.
		return at(b, n, 0, "ID3") || at(b, n, 0, "fLaC") || at(b, n, 0, "OggS") || at(b, n, 0, "#!AMR")
				|| (at(b, n, 0, "RIFF") && at(b, n, 8, "WAVE")) || (at(b, n, 4, "ftyp") && at(b, n, 8, "M4A"))
				|| (n >= 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xE0) == 0xE0);
	}
	
	public static boolean isVideoHeader(byte[] b, int n)
	{
		// An ftyp box counts as video unless the brand at offset 8 starts with M4A, which
		// isAudioHeader claims, so the two tests do not both accept that case.
		return (at(b, n, 4, "ftyp") && !at(b, n, 8, "M4A")) || at(b, n, 0, 0x1A, 0x45, 0xDF, 0xA3)
				|| (at(b, n, 0, "RIFF") && at(b, n, 8, "AVI ")) || at(b, n, 0, "FLV") || at(b, n, 0, 0, 0, 1, 0xBA)
				|| at(b, n, 0, 0x30, 0x26, 0xB2, 0x75);
	}
	
	public static boolean isApk(byte[] b, int n)
	{
		return at(b, n, 0, 'P', 'K', 3, 4);
	}
	
	/**
	 * Whether the first 8 KB hold a zero byte or many control bytes. Closes the file.
	 */
	public static boolean isBinary(RandomAccessFile file) throws java.io.IOException
	{
		try
		{
			final byte[] buffer = new byte[8192];
			// A single read can fill less than 8192 bytes. At end of file it returns -1, the loop
			// does not run, and n > 0 makes the result false.
			final int n = file.read(buffer);
			int control = 0;
			for (int i = 0; i < n; i++)
			{
				final int ch = buffer[i] & 0xff;
				if (ch == 0) return true;
				// Tab through carriage return (0x09 to 0x0D) are not counted as control bytes.
				if (ch < 0x09 || (ch > 0x0D && ch < 0x20)) control++;
			}
			// More than a tenth must be control bytes: with n = 100, 11 gives 110 > 100 and the
			// file is binary, while 10 gives 100 and it is not.
			return n > 0 && control * 10 > n;
		} finally {
			file.close();
		}
	}
	
	/**
	 * Size and type of an image from its header, whose first n bytes are in header and the rest
	 * in the stream. The flags ask whether a PNG, GIF or WebP is animated, which needs a deeper
	 * look. Null for another kind of file. Closes the stream.
	 */
	public static ImageInfo readImageInfo(File file, InputStream stream, byte[] header, int n,
			boolean pngAnimation, boolean gifAnimation, boolean webpAnimation)
	{
		try (InputStream in = stream)
		{
			if (n <= 0 || in == null) return null;
			// Parsing can see only header.length bytes, so the PNG chunk walk and the GIF frame
			// count stop at the end of the buffer.
			final int more = read(in, header, n, header.length - n);
			if (more > 0) n += more;
			// PNG stores its fields big-endian, while GIF, WebP and BMP store theirs
			// little-endian; both views cover the same n bytes.
			final ByteBuffer le = ByteBuffer.wrap(header, 0, n).order(ByteOrder.LITTLE_ENDIAN);
			final ByteBuffer be = ByteBuffer.wrap(header, 0, n).order(ByteOrder.BIG_ENDIAN);
			final ImageInfo info = new ImageInfo();
			if (at(header, n, 0, 0x89, 'P', 'N', 'G'))
			{
				if (n < 24) return null;
				info.mimeType = "image/png";
				info.width = be.getInt(16);
				info.height = be.getInt(20);
				if (pngAnimation)
				{
					// Each chunk is a 4-byte length, a 4-byte type, its data and a 4-byte CRC, so
					// the next chunk starts 12 + length bytes later. A negative length would move
					// pos backwards, so it ends the walk.
					for (int pos = 8; pos + 8 <= n; pos += 12 + be.getInt(pos))
					{
						if (at(header, n, pos + 4, "IDAT") || be.getInt(pos) < 0) break;
						if (at(header, n, pos + 4, "acTL")) info.pngAlpha = true;
					}
				}
			} else if (at(header, n, 0, "GIF8")) {
				if (n < 10) return null;
				info.mimeType = "image/gif";
				info.width = le.getShort(6) & 0xffff;
				info.height = le.getShort(8) & 0xffff;
				if (gifAnimation)
				{
					int frames = 0;
					// This counts 0x21 0xF9 byte pairs among the buffered bytes only. More than
					// one such pair, or the NETSCAPE2.0 text anywhere in the buffer, sets
					// gifTransparent.
					for (int i = 10; i + 1 < n; i++) if ((header[i] & 0xff) == 0x21 && (header[i + 1] & 0xff) == 0xF9) frames++;
					info.gifTransparent = frames > 1 || indexOf(header, n, "NETSCAPE2.0") >= 0;
				}
			} else if (at(header, n, 0, "RIFF") && at(header, n, 8, "WEBP")) {
				if (n < 30) return null;
				info.mimeType = "image/webp";
				if (at(header, n, 12, "VP8X"))
				{
					info.webpAlpha = webpAnimation && (header[20] & 0x02) != 0;
					info.width = 1 + (le.getInt(24) & 0xffffff);
					// Width and height are 24-bit values stored minus one, in bytes 24 to 26 and
					// 27 to 29. The int read at 26, shifted right by 8, drops byte 26 and keeps 27
					// to 29.
					info.height = 1 + ((le.getInt(26) >>> 8) & 0xffffff);
				} else if (at(header, n, 12, "VP8L")) {
					final int b0 = header[21] & 0xff, b1 = header[22] & 0xff, b2 = header[23] & 0xff, b3 = header[24] & 0xff;
					// These are 14-bit fields packed across bytes 21 to 24. For example, b0 = 0x3F
					// and b1 = 0x01 give 1 + ((1 << 8) | 63) = 320.
					info.width = 1 + (((b1 & 0x3F) << 8) | b0);
					info.height = 1 + (((b3 & 0x0F) << 10) | (b2 << 2) | ((b1 & 0xC0) >> 6));
				} else if (at(header, n, 12, "VP8 ")) {
					// The mask keeps 14 bits of each value and drops the top two bits.
					info.width = le.getShort(26) & 0x3fff;
					info.height = le.getShort(28) & 0x3fff;
				} else return null;
			} else if (at(header, n, 0, "BM")) {
				if (n < 26) return null;
				info.mimeType = "image/bmp";
				info.width = le.getInt(18);
				// The height can be stored negative, so its absolute value is taken.
				info.height = Math.abs(le.getInt(22));
			} else if (at(header, n, 0, 0xFF, 0xD8, 0xFF)) {
				info.mimeType = "image/jpeg";
				// Reading starts just after the two-byte start marker and continues seamlessly
				// into the stream, so segments beyond the buffer can still be reached.
				if (!readJpegSize(new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(header, 2, n - 2), in)), info)) return null;
			} else return null;
			return info;
		} catch (Exception e) {
			return null;
		}
	}
	
	private static int indexOf(byte[] b, int n, String ascii)
	{
		for (int i = 0; i + ascii.length() <= n; i++) if (at(b, n, i, ascii)) return i;
		return -1;
	}
	
	// Walks the JPEG segments to the frame header.
	private static boolean readJpegSize(DataInputStream in, ImageInfo info) throws java.io.IOException
	{
		while (true)
		{
			if (in.readUnsignedByte() != 0xFF) return false;
			int marker = in.readUnsignedByte();
			while (marker == 0xFF) marker = in.readUnsignedByte();
			// Marker 0x01 and markers 0xD0 to 0xD8 carry no length field, so the loop goes
			// straight on to the next marker.
			if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD8)) continue;
			// End of image or start of scan reached before any frame header means no size can be
			// found.
			if (marker == 0xD9 || marker == 0xDA) return false;
			final int length = in.readUnsignedShort();
			// C0 to CF, except C4, C8 and CC, are taken as frame headers. After the length come a
			// one-byte precision, then the height, then the width.
			if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
			{
				in.readUnsignedByte();
				info.height = in.readUnsignedShort();
				info.width = in.readUnsignedShort();
				return true;
			}
			// The segment length includes its own two bytes. skipBytes may skip fewer bytes than
			// asked, and 0 means the stream ended.
			for (int left = length - 2; left > 0; )
			{
				final int skipped = in.skipBytes(left);
				if (skipped <= 0) return false;
				left -= skipped;
			}
		}
	}
	
	/**
	 * Package, version and label of an APK from its binary manifest. The label is the manifest's
	 * own text, or else the APK's string resource when the resources can be loaded. Null when the
	 * file holds no readable manifest.
	 */
	public static AppInfo readAppInfo(Resources resources, String path)
	{
		final byte[] xml;
		// The whole manifest is copied into memory because the parser jumps to absolute offsets
		// within it.
		try (ZipFile zip = new ZipFile(path))
		{
			final ZipEntry entry = zip.getEntry("AndroidManifest.xml");
			if (entry == null) return null;
			try (InputStream in = zip.getInputStream(entry))
			{
				final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				final byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
				xml = out.toByteArray();
			}
		} catch (Exception e) {
			return null;
		}
		final AppInfo info = new AppInfo();
		final File file = new File(path);
		info.sourceDir = file.getParent();
		info.fileName = file.getName();
		try
		{
			readManifest(ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN), info);
		} catch (Exception e) {
			return null;
		}
		// labelRes is set only when the application's label attribute was a reference rather than
		// inline text.
		if (info.label == null && info.labelRes != 0 && resources != null)
		{
			try
			{
				info.label = ResourceUtils.loadPackageResources(resources, path).getText(info.labelRes).toString();
			} catch (Exception e) {
				// the label stays unknown
			}
		}
		return info;
	}
	
	// The manifest's package and version and the application's label, from the binary XML.
	private static void readManifest(ByteBuffer b, AppInfo info)
	{
		String[] strings = new String[0];
		int[] ids = new int[0];
		// The header size at offset 2 gives the first chunk, and the declared total size at offset
		// 4 is capped at the real buffer length.
		for (int pos = b.getShort(2) & 0xffff, end = Math.min(b.getInt(4), b.limit()); pos + 8 <= end; )
		{
			final int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
			// A size of zero or less would never move pos forward, so the walk stops there.
			if (size <= 0) break;
			if (type == 0x0001) strings = readStrings(b, pos);
			else if (type == 0x0180)
			{
				// ids[i] holds the resource id for string i, which lets attributes match by id
				// even when their name string differs.
				ids = new int[(size - 8) / 4];
				for (int i = 0; i < ids.length; i++) ids[i] = b.getInt(pos + 8 + i * 4);
			} else if (type == 0x0102) {
				final String element = string(strings, b.getInt(pos + 20));
				// The attribute array starts at the offset the element header gives and advances
				// by step bytes per attribute. Within each one, the name sits at +4, the raw
				// string at +8, the value type at +15 and the data at +16.
				final int start = pos + 16 + (b.getShort(pos + 24) & 0xffff), step = b.getShort(pos + 26) & 0xffff;
				final int count = b.getShort(pos + 28) & 0xffff;
				for (int i = 0; i < count; i++)
				{
					final int at = start + i * step, nameIndex = b.getInt(at + 4), raw = b.getInt(at + 8);
					final int dataType = b.get(at + 15) & 0xff, data = b.getInt(at + 16);
					final int id = nameIndex >= 0 && nameIndex < ids.length ? ids[nameIndex] : 0;
					final String name = string(strings, nameIndex);
					if ("manifest".equals(element))
					{
						if ("package".equals(name)) info.packageName = string(strings, raw);
						else if (id == android.R.attr.versionCode || "versionCode".equals(name)) info.versionCode = data;
					} else if ("application".equals(element) && (id == android.R.attr.label || "label".equals(name))) {
						// Value type 0x03 stores the label as pool text, and type 0x01 keeps its
						// data for the resource lookup in readAppInfo.
						if (dataType == 0x03) info.label = string(strings, raw);
						else if (dataType == 0x01) info.labelRes = data;
					}
				}
			}
			pos += size;
		}
	}
	
	private static String string(String[] strings, int index)
	{
		// Any index outside the table, including -1, yields null.
		return index >= 0 && index < strings.length ? strings[index] : null;
	}
	
	private static String[] readStrings(ByteBuffer b, int pos)
	{
		final int count = b.getInt(pos + 8), flags = b.getInt(pos + 16), start = pos + b.getInt(pos + 20);
		// Flag 0x100 marks the pool as UTF-8; otherwise its entries are UTF-16LE.
		final boolean utf8 = (flags & 0x100) != 0;
		final String[] strings = new String[count];
		for (int i = 0; i < count; i++)
		{
			int at = start + b.getInt(pos + 28 + i * 4);
			if (utf8)
			{
				// A UTF-8 entry first gives its character count in one or two bytes, which is
				// skipped. Next comes the byte length, which uses a second byte when its high bit
				// is set.
				at += (b.get(at) & 0x80) != 0 ? 2 : 1;
				int length = b.get(at) & 0xff;
				if ((length & 0x80) != 0) length = ((length & 0x7f) << 8) | (b.get(++at) & 0xff);
				strings[i] = new String(b.array(), at + 1, length, StandardCharsets.UTF_8);
			} else {
				int length = b.getShort(at) & 0xffff;
				if ((length & 0x8000) != 0)
				{
					// With the high bit set, the length spans two shorts and reaches 31 bits.
					// Since the count is in 16-bit units, the string takes length * 2 bytes.
					length = ((length & 0x7fff) << 16) | (b.getShort(at + 2) & 0xffff);
					at += 2;
				}
				strings[i] = new String(b.array(), at + 2, length * 2, StandardCharsets.UTF_16LE);
			}
		}
		return strings;
	}
}

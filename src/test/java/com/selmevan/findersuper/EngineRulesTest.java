/*
 * Checks the scan engine's file rules on small inputs. Image headers go through
 * FileSignatures.read and readImageInfo, and APK details through readAppInfo. ScanFile equality
 * and order are tested by size, and FastCriteria's byte-pattern search runs against a file made
 * with the file() helper. Each test builds its own input.
 */
package com.selmevan.findersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmevan.findersuper.results.AppInfo;
import com.selmevan.findersuper.results.ImageInfo;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.criteria.FastCriteria;
import com.selmevan.findersuper.util.FileSignatures;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;

public class EngineRulesTest extends AppTestCase
{
	/**
	 * Turns the ints into bytes, where values over 127 wrap to negative bytes with the same bits.
	 * It reads up to 16 of them into a 10240-byte buffer, then passes readImageInfo the rest of
	 * the stream and the count actually read.
	 */
	private static ImageInfo info(int... head)
	{
		final byte[] header = new byte[10240];
		final byte[] data = new byte[head.length];
		for (int i = 0; i < head.length; i++) data[i] = (byte) head[i];
		final ByteArrayInputStream in = new ByteArrayInputStream(data);
		final int n = FileSignatures.read(in, header, 0, 16);
		return FileSignatures.readImageInfo(null, in, header, n, true, true, true);
	}
	
	@Test
	public void imageHeadersGiveSizeTypeAndAnimation()
	{
		final ImageInfo gif = info('G', 'I', 'F', '8', '9', 'a', 0x40, 1, 0xF0, 0, 0, 0, 0, 0x21, 0xFF, 11,
				'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0');
		assertEquals("image/gif", gif.mimeType);
		assertEquals(320, gif.width);
		assertEquals(240, gif.height);
		assertTrue(gif.gifTransparent);
		final ImageInfo webp = info('R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'E', 'B', 'P', 'V', 'P', '8', 'X', 10, 0, 0, 0,
				0x02, 0, 0, 0, 0x7F, 0x07, 0, 0x37, 0x04, 0);
		assertEquals(1920, webp.width);
		assertEquals(1080, webp.height);
		assertTrue(webp.webpAlpha);
		final ImageInfo bmp = info('B', 'M', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 0, 0, 0, 100, 0, 0, 0, 0x9C, 0xFF, 0xFF, 0xFF);
		assertEquals(100, bmp.width);
		assertEquals(100, bmp.height);
		// A "PK" signature is no image, so the reader returns null rather than an ImageInfo.
		assertNull(info('P', 'K', 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
	}
	
	@Test
	public void apkManifestGivesPackageVersionAndLabel()
	{
		// Needs target/sample.apk relative to the working directory; pom.xml is no APK and must
		// give null, not an exception.
		final AppInfo app = FileSignatures.readAppInfo(null, new File("target/sample.apk").getAbsolutePath());
		assertEquals("org.example.sample", app.packageName);
		assertEquals(3, app.versionCode);
		assertEquals("Sample Notes", app.label);
		assertNull(FileSignatures.readAppInfo(null, "pom.xml"));
	}
	
	@Test
	public void scanFilesMeetBySize()
	{
		// The paths differ, yet a and b, both of size 5, are equal and hash alike, while c, one
		// byte bigger, sorts after a.
		final ScanFile a = new ScanFile("/a/x", 0), b = new ScanFile("/b/y", 0), c = new ScanFile("/c/z", 0);
		a.size = 5;
		b.size = 5;
		c.size = 6;
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, c);
		assertTrue(a.compareTo(c) < 0);
	}
	
	@Test
	public void customSearchMatchesBytesAtTheirOffsets() throws Exception
	{
		// The file holds the first pattern at byte 0, its four ?? bytes taking the 1 2 3 4, and 0A
		// 0B at bytes 13 and 14.
		final File file = file("x.bin", new byte[] {0x52, 0x49, 0x46, 0x46, 1, 2, 3, 4, 0x57, 0x45, 0x42, 0x50, 9, 0x0A, 0x0B, 9});
		final FastCriteria riff = new FastCriteria(null, false, false, false, false, false, false, false, false, false,
				false, null, null, false, 0, 0, false, 0, 0, true, "52 49 46 46 ?? ?? ?? ?? 57 45 42 50", "0A 0B", 0, 1);
		assertTrue(riff.acceptFile(new ScanFile(file.getPath(), 0), null, "x.bin", file.length(), 0));
		// Apart from the shorter first pattern, only the value before the last changes, from 0 to
		// 1; bytes 1 and 2 hold 49 46, not 52 49, so the file is rejected.
		final FastCriteria shifted = new FastCriteria(null, false, false, false, false, false, false, false, false, false,
				false, null, null, false, 0, 0, false, 0, 0, true, "52 49", "0A 0B", 1, 1);
		assertFalse(shifted.acceptFile(new ScanFile(file.getPath(), 0), null, "x.bin", file.length(), 0));
	}
}

package com.selmevan.findersuper.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.selmevan.findersuper.results.ImageResult;

/**
 * A 64-bit average hash of a picture: the 8x8 grey thumbnail, one bit per pixel brighter than
 * the mean. Its bit count is the score; similar pictures differ in few bits.
 */
public final class ImageHashUtils
{
	private ImageHashUtils()
	{
	}
	
	/**
	 * The picture scaled down to at most maxPixels pixels, or null.
	 */
	public static Bitmap decode(String path, int maxPixels)
	{
		try
		{
			final BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
			int sample = 1;
			while ((long) (bounds.outWidth / sample) * (bounds.outHeight / sample) > maxPixels) sample *= 2;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			return null;
		}
	}
	
	public static ImageResult create(String path, int flags, Bitmap bitmap)
	{
		if (bitmap == null) return null;
		final Bitmap small = Bitmap.createScaledBitmap(bitmap, 8, 8, true);
		final int[] grey = new int[64];
		long sum = 0;
		for (int i = 0; i < 64; i++)
		{
			final int c = small.getPixel(i % 8, i / 8);
			grey[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
			sum += grey[i];
		}
		final long mean = sum / 64;
		long bits = 0;
		for (int i = 0; i < 64; i++) if (grey[i] > mean) bits |= 1L << i;
		final ImageResult result = new ImageResult(path, flags);
		result.score = Long.bitCount(bits);
		result.hash = new byte[8];
		for (int i = 0; i < 8; i++) result.hash[i] = (byte) (bits >>> (i * 8));
		return result;
	}
	
	/**
	 * The count of differing bits.
	 */
	public static int distance(byte[] a, byte[] b)
	{
		int count = 0;
		for (int i = 0; i < a.length && i < b.length; i++) count += Integer.bitCount((a[i] ^ b[i]) & 0xff);
		return count;
	}
}

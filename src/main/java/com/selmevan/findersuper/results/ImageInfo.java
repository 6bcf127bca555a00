package com.selmevan.findersuper.results;

/**
 * What an image header tells: size, type, and whether the picture is animated.
 */
public final class ImageInfo
{
	public int width = -1;
	public int height = -1;
	public String mimeType;
	public boolean pngAlpha;
	public boolean gifTransparent;
	public boolean webpAlpha;
}

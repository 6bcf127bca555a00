/*
 * Selects image files by format, pixel size and, for PNG, GIF and WebP, an optional alpha or
 * transparency requirement, as a scan built on ResultGrouper. Each file passes a size floor, then
 * a header parse, then range and format checks, in that order. Files that pass become FileItem
 * entries, which the inherited processResults groups by name, and onFailure hands those groups to
 * the activity.
 */
package com.selmevan.findersuper.search2;

import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.ImageInfo;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.util.FileSignatures;
import com.selmevan.findersuper.AppConfig;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class ImageHeaderFilter extends ResultGrouper {

	/**
	 * Shared by all calls, so files are handled one at a time; onFileFound fills only the first 16
	 * bytes before readImageInfo takes over.
	 */
	private final byte[] header = new byte[10240];
	private final int minWidth, maxWidth, minHeight, maxHeight;
	private final boolean allowJpeg, allowPng, allowGif, allowWebp, allowBmp;
	private final boolean needPngAlpha, needGifTransparency, needWebpAlpha;

	public ImageHeaderFilter(ArrayList<? extends BaseItem> roots,
	FileFilter filter, int minWidth, int maxWidth, int minHeight, int maxHeight,
	boolean allowJpeg, boolean allowPng, boolean needPngAlpha,
	boolean allowGif, boolean needGifTransparency,
	boolean allowWebp, boolean needWebpAlpha, boolean allowBmp) {
		super(roots, filter);

		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;

		this.allowJpeg = allowJpeg;
		this.allowPng = allowPng;
		this.needPngAlpha = needPngAlpha;
		this.allowGif = allowGif;
		this.needGifTransparency = needGifTransparency;
		this.allowWebp = allowWebp;
		this.needWebpAlpha = needWebpAlpha;
		this.allowBmp = allowBmp;
	}

	@Override
	protected final void onFailure(MainActivity a, Exception e) {
		final ViewSettings settings = new ViewSettings(1,
			false, false, 1);

		if (a == null) {
			return;
		}

		a.onScanFinished(e, groups, settings);
	}

	@Override
	protected final void onFileFound(
	HashMap<ScanFile, ScanFile> dirs, FileFilter filter,
	ScanFile f, String parentPath, String fileName) {
		/* Keep image files satisfying the conditions specified. */
		if (f == null) {
			return;
		}

		// Ignore anything too small to be a realistic image.
		boolean qualified = false;
		long length = f.length();
		qualified = (length >= 64L);
		if (!qualified) return;

		// Read the header bytes and parse the image properties from them.
		FileInputStream s = null;
		String originPath = f.getPath();
		try {
			// If opening fails, the exception is dropped and s stays null, and that null stream is
			// still passed to the reads below.
			s = new FileInputStream(originPath);
		} catch (Exception ignored) {}
		int headerBytesRead = FileSignatures.read(s, header, 0, 16);
		ImageInfo info = FileSignatures.readImageInfo(f, s, header, headerBytesRead,
			needPngAlpha, needGifTransparency, needWebpAlpha);
		// A null result rejects the file before any dimension is looked at.
		if (info == null) return;

		// Negative dimensions are rejected here even when the configured minimums are negative, so
		// unknown sizes never reach the range test.
		qualified = (info.width >= 0 && info.height >= 0);
		if (!qualified) return;

		// Both bounds are inclusive: with minWidth 100 and maxWidth 2000, a width of 2000 passes
		// and 2001 fails.
		qualified = (info.width >= minWidth && info.width <= maxWidth
			&& info.height >= minHeight && info.height <= maxHeight);
		if (!qualified) return;

		// Because && binds tighter than ||, each line is one format clause, and any single match
		// is enough. Example: a PNG whose pngAlpha is false passes only when needPngAlpha is
		// false, even with allowPng set.
		qualified = (allowJpeg && "image/jpeg".equals(info.mimeType)
			|| (allowPng && "image/png".equals(info.mimeType) && (!needPngAlpha || info.pngAlpha))
			|| (allowGif && "image/gif".equals(info.mimeType) && (!needGifTransparency || info.gifTransparent))
			|| (allowWebp && "image/webp".equals(info.mimeType) && (!needWebpAlpha || info.webpAlpha))
			|| (allowBmp && "image/bmp".equals(info.mimeType)));
		if (!qualified) return;

		entries.add(new FileItem(originPath, f.flags,
			length, null, f.lastModified(), 1));
		AppConfig.foundCount += 1;
	}
}

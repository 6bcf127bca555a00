package com.selmevan.findersuper.search2;

import android.media.MediaMetadataRetriever;

import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.util.FileSignatures;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps video files whose duration, width and height all lie within inclusive ranges.
 */
public final class VideoMetadataFilter extends ResultGrouper {
	private final int minSeconds, maxSeconds;
	private final int minWidth, maxWidth, minHeight, maxHeight;
	/**
	 * The header buffer and retriever are reused across onFileFound calls, so those calls must not
	 * overlap.
	 */
	private final byte[] header = new byte[16];
	private final MediaMetadataRetriever retriever
		 = new MediaMetadataRetriever();

	public VideoMetadataFilter(ArrayList<? extends BaseItem> roots,
	FileFilter filter, int minSeconds, int maxSeconds,
	int minWidth, int maxWidth, int minHeight, int maxHeight) {
		super(roots, filter);

		this.minSeconds = minSeconds;
		this.maxSeconds = maxSeconds;
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
	}

	@Override
	protected final void onFailure(MainActivity a, Exception e) {
		try {
			// The retriever is released before the activity check; no file can be inspected with
			// it after this.
			retriever.release();
		} catch (Exception ignored) {}

		final ViewSettings settings = new ViewSettings(1,
			false, false, 3);

		if (a == null) {
			return;
		}

		a.onScanFinished(e, groups, settings);
	}

	@Override
	protected final void onFileFound(
	HashMap<ScanFile, ScanFile> dirs, FileFilter filter,
	ScanFile f, String parentPath, String fileName) {
		/* Filter video files such that their length and resolution belong to the ranges */
		if (f == null) {
			return;
		}

		// Ignore tiny files before any metadata retriever is involved.
		long length = f.length();
		// Files under 8192 bytes are rejected before the header read.
		boolean qualified = (length >= 8192L);
		if (!qualified) return;

		// A bounded signature read checks whether the file is likely
		// a video container prior to media metadata extracts.
		int read = FileSignatures.readHeader(f, header);
		// The signature check comes before setDataSource, so the retriever only opens likely video
		// containers.
		qualified = FileSignatures.isVideoHeader(header, read);
		if (!qualified) return;

		// Extract only the media properties required by the configured ranges.
		String s, originPath = f.getPath();
		int width, height, ms, seconds;
		try {
			retriever.setDataSource(originPath);

			// Reject matches whose metadata mime type is not video.
			s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			// Leading whitespace is trimmed before the "video/" prefix test; a missing mime type
			// rejects the file.
			qualified = (s == null ? false : s.trim().startsWith("video/"));
			if (!qualified) return;

			// Apply duration filtering from the parsed media metadata.
			s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			ms = StringUtils.parseInt(s, -1);
			// Integer division truncates: 5999 ms counts as 5 s, so a minSeconds of 6 rejects it.
			seconds = (ms < 0 ? -1 : (ms / 1000));
			qualified = (seconds >= 0 && seconds >= minSeconds && seconds <= maxSeconds);
			if (!qualified) return;

			// Apply width and height limits.
			s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			width = StringUtils.parseInt(s, -1);
			// A negative width fails even when minWidth is negative; the same holds for height
			// below.
			qualified = (width >= 0 && width >= minWidth && width <= maxWidth);
			if (!qualified) return;

			s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			height = StringUtils.parseInt(s, -1);
			qualified = (height >= 0 && height >= minHeight && height <= maxHeight);
			if (!qualified) return;
		} catch (Exception e) {
			// Any retriever exception drops just this file; the scan goes on.
			return;  // Error occurs, ignore this file
		}

		entries.add(new FileItem(originPath, f.flags,
			length, null, f.lastModified(), 3));
		AppConfig.foundCount += 1;
	}
}

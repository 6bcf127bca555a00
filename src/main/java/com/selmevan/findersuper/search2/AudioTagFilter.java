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
import java.util.regex.Pattern;

/**
 * Keeps audio files whose duration lies in range and whose artist, album and title tags all match.
 */
public final class AudioTagFilter extends ResultGrouper {
	private final int minSeconds, maxSeconds;
	private final String artistText, albumText, titleText;
	private final Pattern artistPattern, albumPattern, titlePattern;
	/**
	 * The header buffer and retriever are reused across onFileFound calls, so those calls must not
	 * overlap.
	 */
	private final byte[] header = new byte[16];
	private final MediaMetadataRetriever retriever
		= new MediaMetadataRetriever();

	public AudioTagFilter(ArrayList<? extends BaseItem> roots,
	FileFilter filter, int minSeconds, int maxSeconds,
	String artist, String album, String title) {
		super(roots, filter);
		this.minSeconds = minSeconds;
		this.maxSeconds = maxSeconds;
		// Lower-cased copies serve the substring test used whenever toPattern returns null.
		this.artistText = artist == null ? null : artist.toLowerCase();
		this.albumText = album == null ? null : album.toLowerCase();
		this.titleText = title == null ? null : title.toLowerCase();
		this.artistPattern = StringUtils.toPattern(artist, false, false);
		this.albumPattern = StringUtils.toPattern(album, false, false);
		this.titlePattern = StringUtils.toPattern(title, false, false);
	}

	@Override
	protected final void onFailure(MainActivity a, Exception e) {
		try {
			// The retriever is released before the activity check, so this happens even when there
			// is no activity. It cannot be used after this.
			retriever.release();
		} catch (Exception ignored) {}

		final ViewSettings settings = new ViewSettings(1,
			false, false, 2);

		if (a == null) {
			return;
		}

		a.onScanFinished(e, groups, settings);
	}

	@Override
	protected final void onFileFound(
	HashMap<ScanFile, ScanFile> dirs, FileFilter filter,
	ScanFile f, String parentPath, String fileName) {
		/* Filter audio files such that their artist, album and title contain specified strings. */
		if (f == null) {
			return;
		}

		// Ignore extremely small files because audio containers need a minimum size.
		long length = f.length();
		// Files under 256 bytes are rejected before any bytes are read.
		boolean qualified = (length >= 256L);
		if (!qualified) return;

		// MediaMetadataRetriever is used for deeper inspection only after the
		// file clears the cheap header check.
		int read = FileSignatures.readHeader(f, header);
		// The header check comes before setDataSource, so the retriever only opens files whose
		// header already looks like audio.
		qualified = FileSignatures.isAudioHeader(header, read);
		if (!qualified) return;

		String originPath = f.getPath();
		try {
			retriever.setDataSource(originPath);

			// Reject matches whose metadata mime type is not audio.
			String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			// Leading whitespace is trimmed before the "audio/" prefix test; a missing mime type
			// rejects the file.
			qualified = (s == null ? false : s.trim().startsWith("audio/"));
			if (!qualified) return;

			// Apply duration filtering from the parsed audio metadata.
			s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int ms = StringUtils.parseInt(s, -1);
			// Integer division truncates: 61500 ms counts as 61 s, so a maxSeconds of 61 still
			// accepts it.
			int seconds = (ms < 0 ? -1 : (ms / 1000));
			qualified = (seconds >= 0 && seconds >= minSeconds && seconds <= maxSeconds);
			if (!qualified) return;

			// Apply artist filtering from the parsed audio metadata.
			s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			// A missing or blank tag rejects the file when a text is asked for it; the same holds
			// for album and title below. An unset text matches any tag, or none.
			qualified = StringUtils.isBlank(artistText) || !StringUtils.isBlank(s);
			if (!qualified) return;
			// Without a pattern, both sides are lower-cased, so the substring test ignores case.
			qualified = (artistPattern == null ? (s.toLowerCase().indexOf(artistText) >= 0)
				: artistPattern.matcher(s == null ? "" : s).find());
			if (!qualified) return;

			// Apply album filtering from the parsed audio metadata.
			s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			qualified = StringUtils.isBlank(albumText) || !StringUtils.isBlank(s);
			if (!qualified) return;
			qualified = (albumPattern == null ? (s.toLowerCase().indexOf(albumText) >= 0)
				: albumPattern.matcher(s == null ? "" : s).find());
			if (!qualified) return;

			// Apply title filtering from the parsed audio metadata.
			s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			qualified = StringUtils.isBlank(titleText) || !StringUtils.isBlank(s);
			if (!qualified) return;
			qualified = (titlePattern == null ? (s.toLowerCase().indexOf(titleText) >= 0)
				: titlePattern.matcher(s == null ? "" : s).find());
			if (!qualified) return;
		} catch (Exception e) {
			return;  // Ignore the file
		}

		entries.add(new FileItem(originPath, f.flags,
			length, null, f.lastModified(), 2));
		AppConfig.foundCount += 1;
	}
}

/*
 * Reads and writes the app's settings through Android SharedPreferences: the app settings file and
 * the per-scan options file named by the constants below. Each dialog calls a paired load and save
 * method. A load fills the given views from stored values or from defaults matched by position,
 * and a save writes the values back under the same prefix and keys, so each key array, its
 * defaults array and the method's argument order must stay in step. resolve and apply copy stored
 * app settings into ExtensionFilter and AppConfig. The similar-image helpers turn seek bar
 * positions into the numbers a scan compares with.
 */
package com.selmevan.findersuper;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.selmevan.findersuper.util.ExtensionFilter;

/**
 * The stored settings: "perferences" holds the app settings, "perferences_fast" the options of
 * each scan, "perferences_folder" the flagged folders. The keys of the scan options are those
 * SearchFactory reads.
 */
public final class PreferenceStore
{
	/**
	 * Name of the app settings file; load falls back to it only when no SharedPreferences object
	 * is passed in.
	 */
	private static final String APP = "perferences";
	/**
	 * Name of the per-scan options file, which every scan-option method below opens through fast.
	 */
	private static final String FAST = "perferences_fast";
	
	/**
	 * Suffixes after PERFERENCES_FAST_SEARCH_ for loadFilter and saveFilter. Entry i pairs with
	 * the i-th view or value in their argument lists, so a new field must go into this array and
	 * into both lists at the same place.
	 */
	private static final String[] FILTER_KEYS = {"ENTER_NAME_SEARCH_STRING", "CHECK_FILE_PATH", "CHECK_REGULAR_EXPRESSION",
		"CHECK_CASE_SENSITIVE", "CHECK_TYPE_SPECIFY", "CHECK_IMAGE", "CHECK_AUDIO", "CHECK_VIDEO", "CHECK_DOCUMENT", "CHECK_APP",
		"CHECK_CUSTOM", "ENTER_TYPE_INCLUDE", "ENTER_TYPE_EXCLUDE", "CHECK_SIZE_SPECIFY", "ENTER_SIZE_MIN", "ENTER_SIZE_MAX",
		"CHECK_TIME_SPECIFY", "ENTER_TIME_FROM", "ENTER_TIME_TO", "CHECK_CONTENT_SPECIFY", "ENTER_CONTENT_HEADER",
		"ENTER_CONTENT_TRAILER", "ENTER_CONTENT_HEADER_JUMP", "ENTER_CONTENT_TRAILER_JUMP"};
	/**
	 * Checksum option keys, read and written after the PERFERENCES_FAST_CHECKSUM_ prefix, for
	 * example PERFERENCES_FAST_CHECKSUM_SHA1.
	 */
	private static final String[] CHECKSUM_KEYS = {"CRC32", "MD5", "SHA1", "HEADER32", "SUBFOLDER"};
	/**
	 * Matches CHECKSUM_KEYS by index, so only the SHA1 box starts checked.
	 */
	private static final boolean[] CHECKSUM_DEFAULTS = {false, false, true, false, false};
	private static final String[] TREE_KEYS = {"SIZE", "DATE", "NUMBER", "SUBFOLDER", "FOLDER", "NAME"};
	/**
	 * Matches TREE_KEYS by index: SUBFOLDER and NAME start checked, the other four start
	 * unchecked.
	 */
	private static final boolean[] TREE_DEFAULTS = {false, false, false, true, false, true};
	private static final String[] AUDIO_KEYS = {"DURATION_MIN", "DURATION_MAX", "ARTIST", "ALBUM", "TITLE"};
	/**
	 * Duration bounds default to 10 and 10800; the three tag fields default to null, so they start
	 * without stored text.
	 */
	private static final String[] AUDIO_DEFAULTS = {"10", "10800", null, null, null};
	private static final String[] VIDEO_KEYS = {"DURATION_MIN", "DURATION_MAX", "WIDTH_MIN", "WIDTH_MAX", "HEIGHT_MIN", "HEIGHT_MAX"};
	private static final String[] VIDEO_DEFAULTS = {"10", "10800", "128", "4096", "128", "4096"};
	private static final String[] IMAGE_SIZE_KEYS = {"WIDTH_MIN", "WIDTH_MAX", "HEIGHT_MIN", "HEIGHT_MAX"};
	/**
	 * Image width and height bounds both default to the range 768 to 5120.
	 */
	private static final String[] IMAGE_SIZE_DEFAULTS = {"768", "5120", "768", "5120"};
	/**
	 * These are full key names, not suffixes, so loadSettings and saveSettings pass an empty
	 * prefix for them.
	 */
	private static final String[] IMAGE_TYPE_KEYS = {"PERFERENCES_FAST_BY_RESOLUTION_CHECK_JPEG", "PERFERENCES_FAST_BY_RESOLUTION_CHECK_PNG",
		"PERFERENCES_FAST_IMAGE_BY_RESOLUTION_CHECK_APNG", "PERFERENCES_FAST_BY_RESOLUTION_CHECK_GIF",
		"PERFERENCES_FAST_IMAGE_BY_RESOLUTION_CHECK_AGIF", "PERFERENCES_FAST_BY_RESOLUTION_CHECK_WEBP",
		"PERFERENCES_FAST_IMAGE_BY_RESOLUTION_CHECK_AWEBP", "PERFERENCES_FAST_BY_RESOLUTION_CHECK_BMP"};
	/**
	 * Matches IMAGE_TYPE_KEYS by index: JPEG, PNG, GIF, WEBP and BMP start checked, the three
	 * animated kinds start unchecked.
	 */
	private static final boolean[] IMAGE_TYPE_DEFAULTS = {true, true, false, true, false, true, false, true};
	private static final String[] COMPRESS_KEYS = {"CHECKED_ONLY", "KEEP_PATHS", "ADD_LIST"};
	/**
	 * Only the checked-only box starts checked when compressing results.
	 */
	private static final boolean[] COMPRESS_DEFAULTS = {true, false, false};
	
	private PreferenceStore()
	{
	}
	
	/**
	 * Opens the per-scan options file privately. Unlike the generic helpers below it has no
	 * null-context check, so its callers need a real context.
	 */
	private static SharedPreferences fast(Context context)
	{
		return context.getSharedPreferences(FAST, Context.MODE_PRIVATE);
	}
	
	/**
	 * Generic read from any named file. A null context returns fallback without touching storage.
	 */
	public static String getString(Context context, String file, String key, String fallback)
	{
		return context == null ? fallback : context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, fallback);
	}
	
	/**
	 * Generic write. It is skipped on a null context, and it goes through apply, so the value
	 * changes in memory at once and reaches disk asynchronously.
	 */
	public static void putString(Context context, String file, String key, String value)
	{
		if (context != null) context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
	
	public static int getInt(Context context, String file, String key, int fallback)
	{
		// Same null-context rule as getString, for int values.
		return context == null ? fallback : context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, fallback);
	}
	
	public static void putInt(Context context, String file, String key, int value)
	{
		// Same null-context rule and asynchronous apply as putString.
		if (context != null) context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}
	
	/**
	 * The app settings: the given ones, or the stored file.
	 */
	public static SharedPreferences load(Context context, SharedPreferences prefs)
	{
		// A passed-in object wins, so context is used, and must be non-null, only when prefs is
		// null.
		return prefs != null ? prefs : context.getSharedPreferences(APP, Context.MODE_PRIVATE);
	}
	
	/**
	 * Puts the file types of the search filter in force.
	 */
	public static SharedPreferences resolve(Context context, SharedPreferences prefs)
	{
		final SharedPreferences p = load(context, prefs);
		// The image type defaults to on and the other five type boxes to off; the include and
		// exclude lists default to null.
		ExtensionFilter.setFilter(p.getBoolean("PERFERENCES_CHECKED_SEARCH_IMAGE", true),
				p.getBoolean("PERFERENCES_CHECKED_SEARCH_AUDIO", false), p.getBoolean("PERFERENCES_CHECKED_SEARCH_VIDEO", false),
				p.getBoolean("PERFERENCES_CHECKED_SEARCH_DOCUMENT", false), p.getBoolean("PERFERENCES_CHECKED_SEARCH_APP", false),
				p.getBoolean("PERFERENCES_CHECKED_SEARCH_CUSTOM", false), p.getString("PERFERENCES_FILE_TYPE_INCLUDE", null),
				p.getString("PERFERENCES_FILE_TYPE_EXCLUDE", null));
		// Returns the object it read from, so the caller can keep reading the same settings.
		return p;
	}
	
	/**
	 * Puts the general settings in force.
	 */
	public static void apply(Context context, SharedPreferences prefs)
	{
		// With no context the AppConfig fields keep whatever values they already hold.
		if (context == null) return;
		final SharedPreferences p = load(context, prefs);
		AppConfig.darkTheme = p.getBoolean("PERFERENCES_CHECKED_NIGHT_THEME", false);
		AppConfig.restoreFolders = p.getBoolean("PERFERENCES_CHECKED_AUTO_RESTORE_FOLDER", false);
		AppConfig.skipMissing = p.getBoolean("PERFERENCES_CHECKED_IGNORE_INACCESSIBLE", false);
		// Inverted, so compactSize is true unless the verbose flag is stored as true; a fresh
		// install shows compact sizes.
		AppConfig.compactSize = !p.getBoolean("PERFERENCES_CHECKED_SHOW_VERBOSE", false);
		// Auto collapse, auto scroll and share-or-open all default to on.
		AppConfig.autoCollapse = p.getBoolean("PERFERENCES_CHECKED_AUTO_COLLAPSE", true);
		AppConfig.autoScroll = p.getBoolean("PERFERENCES_CHECKED_AUTO_SCROLL", true);
		AppConfig.shareOrOpen = p.getBoolean("PERFERENCES_CHECKED_SHARE_OR_OPEN", true);
	}
	
	/**
	 * Whether the results page may take the screen: right after a scan that ends in the
	 * foreground, or on the first return after one that ended in the background.
	 */
	public static boolean checkReady(Context context, boolean afterScan, boolean foreground)
	{
		// A single flag in the per-scan file records that finished results are still waiting to be
		// shown.
		final String key = "PERFERENCES_FAST_RESULTS_WAITING";
		final SharedPreferences p = fast(context);
		// Trace: a scan ending in the background stores true and returns false; the next call with
		// afterScan false and foreground true finds true, clears it and returns true; a further
		// call returns false, so the page opens once.
		if (afterScan)
		{
			// commit writes synchronously, so a check made soon afterwards reads the new flag.
			p.edit().putBoolean(key, !foreground).commit();
			return foreground;
		}
		// While in the background nothing is consumed; the flag survives for a later return to the
		// foreground.
		if (!foreground || !p.getBoolean(key, false)) return false;
		p.edit().putBoolean(key, false).commit();
		return true;
	}
	
	private static void load(SharedPreferences p, String prefix, String[] keys, boolean[] defaults, CheckBox... boxes)
	{
		// The loop runs over the views, and a null view is skipped but still uses its index, so
		// later views keep their own keys and defaults.
		for (int i = 0; i < boxes.length; i++) if (boxes[i] != null) boxes[i].setChecked(p.getBoolean(prefix + keys[i], defaults[i]));
	}
	
	private static void save(SharedPreferences p, String prefix, String[] keys, boolean... values)
	{
		final SharedPreferences.Editor e = p.edit();
		// Unlike the loader, every value is written, and the whole batch is stored by one
		// synchronous commit.
		for (int i = 0; i < values.length; i++) e.putBoolean(prefix + keys[i], values[i]);
		e.commit();
	}
	
	private static void load(SharedPreferences p, String prefix, String[] keys, String[] defaults, EditText... edits)
	{
		// Same index rule as the check box loader; a null default leaves the field without stored
		// text.
		for (int i = 0; i < edits.length; i++) if (edits[i] != null) edits[i].setText(p.getString(prefix + keys[i], defaults[i]));
	}
	
	private static void save(SharedPreferences p, String prefix, String[] keys, String... values)
	{
		final SharedPreferences.Editor e = p.edit();
		// Strings are written as given; in SharedPreferences a null value removes the key, so the
		// next load shows the default again.
		for (int i = 0; i < values.length; i++) e.putString(prefix + keys[i], values[i]);
		e.commit();
	}
	
	public static void loadSearchOptions(Context context, CheckBox crc32, CheckBox md5, CheckBox sha1, CheckBox header, CheckBox subfolders)
	{
		// The arguments follow CHECKSUM_KEYS order, so crc32 maps to CRC32 and subfolders to
		// SUBFOLDER.
		load(fast(context), "PERFERENCES_FAST_CHECKSUM_", CHECKSUM_KEYS, CHECKSUM_DEFAULTS, crc32, md5, sha1, header, subfolders);
	}
	
	public static void saveSearchOptions(Context context, boolean crc32, boolean md5, boolean sha1, boolean header, boolean subfolders)
	{
		save(fast(context), "PERFERENCES_FAST_CHECKSUM_", CHECKSUM_KEYS, crc32, md5, sha1, header, subfolders);
	}
	
	public static void loadAdvancedOptions(Context context, CheckBox size, CheckBox date, CheckBox number, CheckBox subfolders,
			CheckBox folders, CheckBox names)
	{
		// The arguments follow TREE_KEYS order under the PERFERENCES_FAST_FILE_TREE_ prefix.
		load(fast(context), "PERFERENCES_FAST_FILE_TREE_", TREE_KEYS, TREE_DEFAULTS, size, date, number, subfolders, folders, names);
	}
	
	public static void saveAdvancedOptions(Context context, boolean size, boolean date, boolean number, boolean subfolders,
			boolean folders, boolean names)
	{
		save(fast(context), "PERFERENCES_FAST_FILE_TREE_", TREE_KEYS, size, date, number, subfolders, folders, names);
	}
	
	/**
	 * The custom search (351), in the order of FILTER_KEYS.
	 */
	public static void loadFilter(Context context, EditText name, CheckBox path, CheckBox regex, CheckBox caseSensitive,
			CheckBox type, CheckBox image, CheckBox audio, CheckBox video, CheckBox document, CheckBox app, CheckBox custom,
			EditText include, EditText exclude, CheckBox size, EditText sizeMin, EditText sizeMax, CheckBox time,
			EditText timeFrom, EditText timeTo, CheckBox content, EditText header, EditText trailer, EditText headerJump,
			EditText trailerJump)
	{
		final SharedPreferences p = fast(context);
		// This literal must list the views in FILTER_KEYS order. A null entry fails both
		// instanceof tests and is skipped.
		final Object[] views = {name, path, regex, caseSensitive, type, image, audio, video, document, app, custom, include,
			exclude, size, sizeMin, sizeMax, time, timeFrom, timeTo, content, header, trailer, headerJump, trailerJump};
		for (int i = 0; i < views.length; i++)
		{
			final String key = "PERFERENCES_FAST_SEARCH_" + FILTER_KEYS[i];
			// Here every box defaults to unchecked and every text field to null, unlike the
			// dialogs that have default arrays.
			if (views[i] instanceof CheckBox) ((CheckBox) views[i]).setChecked(p.getBoolean(key, false));
			else if (views[i] instanceof EditText) ((EditText) views[i]).setText(p.getString(key, null));
		}
	}
	
	public static void saveFilter(Context context, String name, boolean path, boolean regex, boolean caseSensitive,
			boolean type, boolean image, boolean audio, boolean video, boolean document, boolean app, boolean custom,
			String include, String exclude, boolean size, String sizeMin, String sizeMax, boolean time,
			String timeFrom, String timeTo, boolean content, String header, String trailer, String headerJump,
			String trailerJump)
	{
		// Booleans are boxed into this array, which is how the loop tells box values from text.
		// Any other entry, including a null string, is cast to String and stored as text.
		final Object[] values = {name, path, regex, caseSensitive, type, image, audio, video, document, app, custom, include,
			exclude, size, sizeMin, sizeMax, time, timeFrom, timeTo, content, header, trailer, headerJump, trailerJump};
		final SharedPreferences.Editor e = fast(context).edit();
		for (int i = 0; i < values.length; i++)
		{
			final String key = "PERFERENCES_FAST_SEARCH_" + FILTER_KEYS[i];
			if (values[i] instanceof Boolean) e.putBoolean(key, (Boolean) values[i]);
			else e.putString(key, (String) values[i]);
		}
		// All twenty-four keys are stored by one commit.
		e.commit();
	}
	
	/**
	 * Audio by duration and tags (355).
	 */
	public static void loadInto(Context context, EditText durationMin, EditText durationMax, EditText artist,
			EditText album, EditText title)
	{
		// Keys come out as PERFERENCES_FAST_AUDIO_BY_DURATION_ plus each AUDIO_KEYS entry, for
		// example PERFERENCES_FAST_AUDIO_BY_DURATION_ARTIST.
		load(fast(context), "PERFERENCES_FAST_AUDIO_BY_DURATION_", AUDIO_KEYS, AUDIO_DEFAULTS, durationMin, durationMax,
				artist, album, title);
	}
	
	public static void save(Context context, String durationMin, String durationMax, String artist, String album, String title)
	{
		save(fast(context), "PERFERENCES_FAST_AUDIO_BY_DURATION_", AUDIO_KEYS, durationMin, durationMax, artist, album, title);
	}
	
	/**
	 * Video by duration and size (356).
	 */
	public static void loadSettings(Context context, EditText durationMin, EditText durationMax, EditText widthMin,
			EditText widthMax, EditText heightMin, EditText heightMax)
	{
		// The video keys share the PERFERENCES_FAST_VIDEO_BY_DURATION_ prefix and default to
		// durations 10 to 10800 and sides 128 to 4096.
		load(fast(context), "PERFERENCES_FAST_VIDEO_BY_DURATION_", VIDEO_KEYS, VIDEO_DEFAULTS, durationMin, durationMax,
				widthMin, widthMax, heightMin, heightMax);
	}
	
	public static void saveSettings(Context context, String durationMin, String durationMax, String widthMin,
			String widthMax, String heightMin, String heightMax)
	{
		save(fast(context), "PERFERENCES_FAST_VIDEO_BY_DURATION_", VIDEO_KEYS, durationMin, durationMax, widthMin, widthMax,
				heightMin, heightMax);
	}
	
	/**
	 * Images by resolution and format (359).
	 */
	public static void loadSettings(Context context, EditText widthMin, EditText widthMax, EditText heightMin,
			EditText heightMax, CheckBox jpeg, CheckBox png, CheckBox apng, CheckBox gif, CheckBox agif, CheckBox webp,
			CheckBox awebp, CheckBox bmp)
	{
		final SharedPreferences p = fast(context);
		// The size fields go under the PERFERENCES_FAST_BY_RESOLUTION_ prefix.
		load(p, "PERFERENCES_FAST_BY_RESOLUTION_", IMAGE_SIZE_KEYS, IMAGE_SIZE_DEFAULTS, widthMin, widthMax, heightMin, heightMax);
		// The format boxes use their full key names with an empty prefix, in the same file.
		load(p, "", IMAGE_TYPE_KEYS, IMAGE_TYPE_DEFAULTS, jpeg, png, apng, gif, agif, webp, awebp, bmp);
	}
	
	public static void saveSettings(Context context, String widthMin, String widthMax, String heightMin, String heightMax,
			boolean jpeg, boolean png, boolean apng, boolean gif, boolean agif, boolean webp, boolean awebp, boolean bmp)
	{
		final SharedPreferences p = fast(context);
		// Sizes and formats are written in two separate commits.
		save(p, "PERFERENCES_FAST_BY_RESOLUTION_", IMAGE_SIZE_KEYS, widthMin, widthMax, heightMin, heightMax);
		save(p, "", IMAGE_TYPE_KEYS, jpeg, png, apng, gif, agif, webp, awebp, bmp);
	}
	
	/**
	 * Similar images (251): quality and scale, as seek bar positions.
	 */
	public static void loadSettings(Context context, SeekBar quality, SeekBar scale)
	{
		final SharedPreferences p = fast(context);
		// Quality defaults to 7 and scale to 5; readStrictThreshold and readLooseThreshold turn
		// these into 7 bits and a picture 1024 pixels on a side.
		quality.setProgress(p.getInt("PERFERENCES_FAST_SIMILAR_IMAGE_QUALITY", 7));
		scale.setProgress(p.getInt("PERFERENCES_FAST_SIMILAR_IMAGE_SCALE", 5));
	}
	
	public static void saveSettings(Context context, int quality, int scale)
	{
		// Both seek bar positions are stored by one editor and one commit.
		fast(context).edit().putInt("PERFERENCES_FAST_SIMILAR_IMAGE_QUALITY", quality)
				.putInt("PERFERENCES_FAST_SIMILAR_IMAGE_SCALE", scale).commit();
	}
	
	public static int toPercent(int max, int progress)
	{
		// Integer percent of a seek bar position: max 10 and progress 7 give 70. A max of zero or
		// less gives 0 instead of dividing by zero.
		return max <= 0 ? 0 : progress * 100 / max;
	}
	
	/**
	 * The side in pixels of the pictures compared: 32 doubled once per step.
	 */
	public static int toScale(int progress)
	{
		// Progress is clamped to 0..10 before the shift: 0 gives 32, 5 gives 1024, 10 gives 32768,
		// and any higher value still gives 32768; a negative value gives 32.
		return 32 << Math.max(0, Math.min(progress, 10));
	}
	
	/**
	 * The bits two similar pictures may differ in: 14 at the lowest quality, 1 at the highest.
	 */
	public static int readStrictThreshold(Context context, SharedPreferences prefs)
	{
		// It reads from prefs and does not use context. It computes 14 minus the stored quality
		// with no clamp: quality 7 gives 7, quality 0 gives 14.
		return 14 - prefs.getInt("PERFERENCES_FAST_SIMILAR_IMAGE_QUALITY", 7);
	}
	
	/**
	 * The most pixels a picture is decoded with.
	 */
	public static int readLooseThreshold(Context context, SharedPreferences prefs)
	{
		// With scale 5 the side is 1024, giving 1,048,576 pixels. The clamp in toScale caps the
		// side at 32768, whose square, 1,073,741,824, still fits in an int.
		final int side = toScale(prefs.getInt("PERFERENCES_FAST_SIMILAR_IMAGE_SCALE", 5));
		return side * side;
	}
	
	/**
	 * Compressing results (171).
	 */
	public static void loadSettings(Context context, CheckBox checkedOnly, CheckBox keepPaths, CheckBox addList)
	{
		// The compress keys sit under the PERFERENCES_FAST_COMPRESS_ prefix; only the checked-only
		// box starts checked.
		load(fast(context), "PERFERENCES_FAST_COMPRESS_", COMPRESS_KEYS, COMPRESS_DEFAULTS, checkedOnly, keepPaths, addList);
	}
	
	public static void saveSettings(Context context, boolean checkedOnly, boolean keepPaths, boolean addList)
	{
		save(fast(context), "PERFERENCES_FAST_COMPRESS_", COMPRESS_KEYS, checkedOnly, keepPaths, addList);
	}
	
	/**
	 * The box and bound suffixes for the group filter, both stored under
	 * PERFERENCES_FAST_GROUP_FILTER_.
	 */
	private static final String[] GROUP_FILTER_BOXES = {"CHECKED", "UNCHECKED", "COUNT", "SIZE"};
	private static final String[] GROUP_FILTER_BOUNDS = {"COUNT_MIN", "COUNT_MAX", "SIZE_MIN", "SIZE_MAX"};
	
	/**
	 * The group filter of the results (282).
	 */
	public static void restoreState(Context context, CheckBox checked, CheckBox unchecked, CheckBox count, CheckBox size,
			EditText countMin, EditText countMax, EditText sizeMin, EditText sizeMax)
	{
		final SharedPreferences p = fast(context);
		// The fresh arrays supply the defaults: all four boxes unchecked.
		load(p, "PERFERENCES_FAST_GROUP_FILTER_", GROUP_FILTER_BOXES, new boolean[4], checked, unchecked, count, size);
		// The fresh array leaves all four bounds at a null default, so they start without stored
		// text.
		load(p, "PERFERENCES_FAST_GROUP_FILTER_", GROUP_FILTER_BOUNDS, new String[4], countMin, countMax, sizeMin, sizeMax);
	}
	
	public static void saveState(Context context, boolean checked, boolean unchecked, boolean count, boolean size,
			String countMin, String countMax, String sizeMin, String sizeMax)
	{
		final SharedPreferences p = fast(context);
		// The boxes and the bounds are stored in two separate commits.
		save(p, "PERFERENCES_FAST_GROUP_FILTER_", GROUP_FILTER_BOXES, checked, unchecked, count, size);
		save(p, "PERFERENCES_FAST_GROUP_FILTER_", GROUP_FILTER_BOUNDS, countMin, countMax, sizeMin, sizeMax);
	}
	
	private static final String[] TEXT_FILTER_KEYS = {"IGNORE_CASE", "REGULAR_EXPRESSION", "WHOLE_WORD"};
	
	/**
	 * The text filter of the results (281).
	 */
	public static void restoreState(Context context, EditText pattern, CheckBox ignoreCase, CheckBox regex, CheckBox word)
	{
		final SharedPreferences p = fast(context);
		// The pattern has its own key outside TEXT_FILTER_KEYS, and a null field is skipped.
		if (pattern != null) pattern.setText(p.getString("PERFERENCES_FAST_TEXT_FILTER_PATTERN", null));
		// Ignore case defaults to on; regular expression and whole word default to off.
		load(p, "PERFERENCES_FAST_TEXT_FILTER_", TEXT_FILTER_KEYS, new boolean[] {true, false, false}, ignoreCase, regex, word);
	}
	
	public static void saveState(Context context, String pattern, boolean ignoreCase, boolean regex, boolean word)
	{
		final SharedPreferences p = fast(context);
		// The pattern is committed on its own, before the three boxes.
		p.edit().putString("PERFERENCES_FAST_TEXT_FILTER_PATTERN", pattern).commit();
		save(p, "PERFERENCES_FAST_TEXT_FILTER_", TEXT_FILTER_KEYS, ignoreCase, regex, word);
	}
}

/*
 * Sorts file names into kinds by the lower-cased text after their last dot, and holds the search
 * filter's choices in static fields: the setters store them, isSelected() and isExcluded() read
 * them, and matches() applies any set of choices passed in.
 */
package com.selmevan.findersuper.util;

import com.selmevan.findersuper.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * File kinds by extension (1 image, 2 audio, 3 video, 4 document, 5 app, 0 other), and the file
 * types chosen in the search filter of the settings.
 */
public final class ExtensionFilter
{
	/**
	 * Fixed extension sets, in lower case without dots, built by splitting on single spaces; the
	 * five kind sets share no extension, while TEXT overlaps DOCUMENT.
	 */
	private static final HashSet<String> IMAGE = set("jpg jpeg png gif webp bmp heic heif tif tiff ico svg");
	private static final HashSet<String> AUDIO = set("mp3 wav flac aac m4a ogg oga opus wma amr mid midi ape");
	private static final HashSet<String> VIDEO = set("mp4 mkv avi mov wmv flv webm 3gp m4v mpg mpeg ts rmvb");
	private static final HashSet<String> DOCUMENT = set("txt pdf doc docx xls xlsx ppt pptx odt ods odp rtf csv epub md html htm xml json log");
	private static final HashSet<String> APP = set("apk apks xapk aab");
	private static final HashSet<String> TEXT = set("txt csv md xml json log ini cfg conf html htm css js java c h cpp py sh srt");
	
	/**
	 * Volatile, so a value set on one thread is seen by scans on other threads; only images are
	 * chosen until a setter runs, and include and exclude start null, which parse() treats as an
	 * empty list.
	 */
	private static volatile boolean image = true, audio, video, document, app, custom;
	private static volatile String include, exclude;
	
	private ExtensionFilter()
	{
	}
	
	private static HashSet<String> set(String list)
	{
		return new HashSet<String>(Arrays.asList(list.split(" ")));
	}
	
	/**
	 * Extensions of a list typed as "jpg, png .gif".
	 */
	private static HashSet<String> parse(String list)
	{
		final HashSet<String> result = new HashSet<String>();
		if (list != null)
			for (String ext : list.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!ext.isEmpty()) result.add(ext);
		return result;
	}
	
	private static String extensionOf(String name)
	{
		final int dot = name == null ? -1 : name.lastIndexOf('.');
		// Only the text after the last dot counts: "a.tar.GZ" gives "gz", while a name without a
		// dot, or a null name, gives the empty string, which no set holds.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}
	
	public static int getTypeOf(String name)
	{
		final String ext = extensionOf(name);
		if (IMAGE.contains(ext)) return 1;
		if (AUDIO.contains(ext)) return 2;
		if (VIDEO.contains(ext)) return 3;
		if (DOCUMENT.contains(ext)) return 4;
		if (APP.contains(ext)) return 5;
		return 0;
	}
	
	public static int getIconRes(int type)
	{
		switch (type)
		{
			case 1: return R.drawable.type_image;
			case 2: return R.drawable.type_audio;
			case 3: return R.drawable.type_video;
			case 5: return R.drawable.type_app;
			// Type 4 and unknown types share the generic icon.
			default: return R.drawable.type_file;
		}
	}
	
	public static void setImage(boolean on)
	{
		image = on;
	}
	
	public static void setAudio(boolean on)
	{
		audio = on;
	}
	
	public static void setVideo(boolean on)
	{
		video = on;
	}
	
	public static void setDocument(boolean on)
	{
		document = on;
	}
	
	public static void setApp(boolean on)
	{
		app = on;
	}
	
	public static void setFilter(boolean image, boolean audio, boolean video, boolean document, boolean app,
			boolean custom, String include, String exclude)
	{
		ExtensionFilter.image = image;
		ExtensionFilter.audio = audio;
		ExtensionFilter.video = video;
		ExtensionFilter.document = document;
		ExtensionFilter.app = app;
		ExtensionFilter.custom = custom;
		ExtensionFilter.include = include;
		ExtensionFilter.exclude = exclude;
	}
	
	/**
	 * Whether a name is of a chosen kind or a chosen extension, and not of an excluded one.
	 */
	public static boolean matches(String name, boolean image, boolean audio, boolean video, boolean document,
			boolean app, boolean custom, String include, String exclude)
	{
		final String ext = extensionOf(name);
		// Exclusion is checked first, so an excluded extension loses even when its kind is chosen;
		// e.g. custom with exclude "gif" rejects a.gif even with images on.
		if (custom && parse(exclude).contains(ext)) return false;
		switch (getTypeOf(name))
		{
			case 1: if (image) return true; break;
			case 2: if (audio) return true; break;
			case 3: if (video) return true; break;
			case 4: if (document) return true; break;
			case 5: if (app) return true; break;
			default: break;
		}
		// A name of no chosen kind passes only through the custom include list; parse() runs again
		// on each call.
		return custom && parse(include).contains(ext);
	}
	
	/**
	 * matches() with the types chosen in the settings.
	 */
	public static boolean isSelected(String name)
	{
		return matches(name, image, audio, video, document, app, custom, include, exclude);
	}
	
	/**
	 * Whether a media scan of this kind skips the name: its extension is excluded in the
	 * settings.
	 */
	public static boolean isExcluded(String name, int type)
	{
		return custom && parse(exclude).contains(extensionOf(name));
	}
	
	public static boolean isTextName(String name)
	{
		return TEXT.contains(extensionOf(name));
	}
}

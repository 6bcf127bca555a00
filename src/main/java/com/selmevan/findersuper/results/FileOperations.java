package com.selmevan.findersuper.results;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The duplicate selectors, which keep one file of each group and check the others, and the
 * operations on one group of the results, which run off the main thread.
 */
public final class FileOperations
{
	private FileOperations()
	{
	}
	
	private static int depth(String path)
	{
		int count = 0;
		for (int i = 0; i < path.length(); i++) if (path.charAt(i) == '/') count++;
		return count;
	}
	
	/**
	 * Sorts the files of each group; with check, the first stays unchecked and the rest are checked.
	 */
	private static void select(ArrayList<FileGroup> groups, Comparator<FileItem> order, boolean check)
	{
		for (FileGroup group : groups)
		{
			if (group == null) continue;
			Collections.sort(group, order);
			for (int i = 0; i < group.size(); i++) if (group.get(i) != null) group.get(i).setChecked(check && i > 0);
			group.refresh();
		}
	}
	
	/**
	 * Keeps the file with the shortest path (fewest folders, then fewest characters).
	 */
	public static void sortShortest(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				final int order = Integer.compare(depth(a.path), depth(b.path));
				return order != 0 ? order : Integer.compare(a.path.length(), b.path.length());
			}
		}, true);
	}
	
	public static void sortOldest(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Long.compare(a.modified, b.modified);
			}
		}, true);
	}
	
	public static void sortNewest(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Long.compare(b.modified, a.modified);
			}
		}, true);
	}
	
	public static void sortShortestName(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Integer.compare(a.name.length(), b.name.length());
			}
		}, true);
	}
	
	public static void sortLongestName(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Integer.compare(b.name.length(), a.name.length());
			}
		}, true);
	}
	
	public static void sortShortestPath(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Integer.compare(a.dir.length(), b.dir.length());
			}
		}, true);
	}
	
	public static void sortLongestPath(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return Integer.compare(b.dir.length(), a.dir.length());
			}
		}, true);
	}
	
	/**
	 * Sorts by path and checks nothing.
	 */
	public static void sortByPath(ArrayList<FileGroup> groups)
	{
		select(groups, new Comparator<FileItem>()
		{
			@Override
			public int compare(FileItem a, FileItem b)
			{
				return a.path.compareTo(b.path);
			}
		}, false);
	}
	
	private static FileGroup group(ArrayList<FileGroup> groups, int group)
	{
		return group < 0 || group >= groups.size() ? null : groups.get(group);
	}
	
	// The checked files of a group, or all of them when none is checked.
	static ArrayList<FileItem> picked(FileGroup group)
	{
		final ArrayList<FileItem> items = new ArrayList<FileItem>();
		if (group == null) return items;
		for (FileItem item : group) if (item != null && item.isChecked()) items.add(item);
		if (items.isEmpty()) for (FileItem item : group) if (item != null) items.add(item);
		return items;
	}
	
	private static void start(final Intent intent)
	{
		final MainActivity activity = AppConfig.mainScreen;
		if (activity == null) return;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// nothing on this device handles it
				}
			}
		});
	}
	
	private static String mimeOf(String name)
	{
		final int dot = name.lastIndexOf('.');
		final String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
		return mime == null ? "*/*" : mime;
	}
	
	/**
	 * Opens the first checked file of the group (or its first file) in a viewer, which the user
	 * chooses each time when the settings say so.
	 */
	public static void openItem(ArrayList<FileGroup> groups, int group)
	{
		final ArrayList<FileItem> items = picked(group(groups, group));
		if (items.isEmpty()) return;
		final FileItem item = items.get(0);
		final Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(item.path)), mimeOf(item.name));
		start(AppConfig.shareOrOpen ? Intent.createChooser(view, item.name) : view);
	}
	
	/**
	 * Shares the checked files of the group, or all of them.
	 */
	public static void shareItem(ArrayList<FileGroup> groups, int group)
	{
		final ArrayList<Uri> uris = new ArrayList<Uri>();
		for (FileItem item : picked(group(groups, group))) uris.add(Uri.fromFile(new File(item.path)));
		if (uris.isEmpty()) return;
		start(Intent.createChooser(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris), null));
	}
	
	/**
	 * Keeps the first file of the group and deletes the others.
	 */
	public static void deleteItem(ArrayList<FileGroup> groups, int group)
	{
		final FileGroup fg = group(groups, group);
		if (fg == null) return;
		final ArrayList<FileItem> done = new ArrayList<FileItem>();
		for (int i = fg.size() - 1; i > 0; i--)
		{
			final FileItem item = fg.get(i);
			if (item != null && RootDocumentRegistry.getInstance().deleteFile(new File(item.path), item.size)) done.add(item);
		}
		removeDone(fg, group, done);
	}
	
	/**
	 * Takes the done files out of their group, and the group out of the list once too small, on
	 * the main thread, where the list may change; this runs before the task's own refresh.
	 */
	private static void removeDone(final FileGroup fg, final int group, final ArrayList<FileItem> done)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				fg.removeAll(done);
				ResultAdapter.getInstance().removeGroupAt(group);
			}
		});
	}
	
	/**
	 * Keeps the first file of the group and moves the others to the "Moved" folder of the
	 * primary volume.
	 */
	public static void moveItem(ArrayList<FileGroup> groups, int group)
	{
		final FileGroup fg = group(groups, group);
		final File folder = movedFolder();
		if (fg == null || folder == null) return;
		final ArrayList<FileItem> done = new ArrayList<FileItem>();
		for (int i = fg.size() - 1; i > 0; i--)
		{
			final FileItem item = fg.get(i);
			if (item != null && RootDocumentRegistry.getInstance().moveFile(new File(item.path), AppState.free(new File(folder, item.name)))) done.add(item);
		}
		removeDone(fg, group, done);
	}
	
	/**
	 * The "Moved" folder of the primary volume, made when missing; null when it cannot be made.
	 */
	public static File movedFolder()
	{
		final File folder = new File(FileUtils.getExternalPath(), "Moved");
		return folder.isDirectory() || folder.mkdirs() ? folder : null;
	}
	
	/**
	 * Renames the backup files (.hwbk) of the group so the backup app no longer takes them.
	 */
	public static void renameItem(ArrayList<FileGroup> groups, int group)
	{
		final FileGroup fg = group(groups, group);
		if (fg == null) return;
		for (FileItem item : fg)
		{
			if (item == null) continue;
			final File renamed = RootDocumentRegistry.getInstance().renameIfBackup(new File(item.path), item.dir, item.name);
			item.path = renamed.getPath();
			item.name = renamed.getName();
		}
	}
	
	/**
	 * Zips the checked files of the group (or all of them) into the app's cache folder.
	 */
	public static void compressItem(ArrayList<FileGroup> groups, int group)
	{
		final MainActivity activity = AppConfig.mainScreen;
		final FileGroup fg = group(groups, group);
		if (activity == null || fg == null) return;
		final String title = fg.title == null ? "group" : fg.title.replaceAll("[^\\p{L}\\p{N}._-]", "_");
		final File file = AppState.free(new File(activity.getExternalCacheDir(), title + ".zip"));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			int n = 1;
			for (FileItem item : picked(fg))
			{
				zip.putNextEntry(new ZipEntry(n++ + "_" + item.name));
				Files.copy(new File(item.path).toPath(), zip);
				zip.closeEntry();
			}
		} catch (IOException e) {
			file.delete();
		}
	}
	
	/**
	 * Unpacks the zip files of the group, each into a folder beside it named after it.
	 */
	public static void extractItem(ArrayList<FileGroup> groups, int group)
	{
		final FileGroup fg = group(groups, group);
		if (fg == null) return;
		for (FileItem item : picked(fg))
		{
			if (!item.name.toLowerCase(Locale.ROOT).endsWith(".zip")) continue;
			final File folder = AppState.free(new File(item.dir, item.name.substring(0, item.name.length() - 4)));
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(item.path)))
			{
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
				{
					final File out = new File(folder, entry.getName());
					if (entry.isDirectory())
					{
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					Files.copy(zip, out.toPath());
				}
			} catch (IOException e) {
				// what was unpacked stays
			}
		}
	}
}

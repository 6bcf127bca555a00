package com.selmevan.findersuper.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Paths, storage volumes and the document (SAF) access of secondary volumes.
 */
public final class FileUtils
{
	private FileUtils()
	{
	}
	
	/**
	 * The path without doubled or trailing slashes, used as a lookup key.
	 */
	public static String normalizePath(String path)
	{
		if (path == null) return null;
		String result = path.replaceAll("/{2,}", "/");
		while (result.length() > 1 && result.endsWith("/")) result = result.substring(0, result.length() - 1);
		return result;
	}
	
	/**
	 * Whether path is root itself or lies below it.
	 */
	public static boolean isWithin(String root, String path)
	{
		if (root == null || path == null) return false;
		final String r = normalizePath(root), p = normalizePath(path);
		return p.equals(r) || p.startsWith(r.endsWith("/") ? r : r + "/");
	}
	
	/**
	 * Copies the rest of in to out.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		final byte[] buffer = new byte[65536];
		int n;
		while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
	}
	
	public static boolean isSamePath(String a, String b)
	{
		return a != null && b != null && normalizePath(a).equals(normalizePath(b));
	}
	
	/**
	 * Names are the same when they differ in case only.
	 */
	public static boolean isSameName(String a, String b)
	{
		return a != null && b != null && a.equalsIgnoreCase(b);
	}
	
	public static String canonicalKey(File file)
	{
		try
		{
			return file.getCanonicalPath();
		} catch (Exception e) {
			return normalizePath(file.getAbsolutePath());
		}
	}
	
	/**
	 * A group title from a name or name prefix: trimmed of spaces and of the separators it ends
	 * with.
	 */
	public static String getGroupLabel(String text)
	{
		if (text == null) return null;
		String label = text.trim();
		while (label.length() > 1 && "-_.([ ".indexOf(label.charAt(label.length() - 1)) >= 0)
			label = label.substring(0, label.length() - 1);
		return label.isEmpty() ? text : label;
	}
	
	/**
	 * Fills parts with the folder names of path below the first offset characters.
	 */
	public static void collectMatches(ArrayList<String> parts, String path, int offset)
	{
		if (parts == null || path == null || offset > path.length()) return;
		for (String part : path.substring(offset).split("/")) if (!part.isEmpty()) parts.add(part);
	}
	
	/**
	 * Names a folder walk does not follow.
	 */
	public static boolean isInvalidName(String name)
	{
		return name == null || name.isEmpty() || ".".equals(name) || "..".equals(name) || name.indexOf('/') >= 0;
	}
	
	/**
	 * Hidden folders and the system's own ones.
	 */
	public static boolean isIgnoredName(String name)
	{
		return name != null && (name.startsWith(".") || "Android".equals(name) || "LOST.DIR".equals(name));
	}
	
	public static boolean isInvalidPath(String path)
	{
		return path == null || path.trim().isEmpty() || !path.startsWith("/") || path.indexOf('\0') >= 0;
	}
	
	/**
	 * Control characters, which no file name should hold.
	 */
	public static boolean containsInvalidChars(String name)
	{
		if (name == null) return true;
		for (int i = 0; i < name.length(); i++) if (name.charAt(i) < ' ' || name.charAt(i) == 0x7f) return true;
		return false;
	}
	
	/**
	 * A folder that can be listed.
	 */
	public static boolean isFolder(File file)
	{
		return file != null && file.isDirectory() && file.list() != null;
	}
	
	public static boolean isDirectoryEmpty(File file)
	{
		final String[] list = file == null ? null : file.list();
		return list != null && list.length == 0;
	}
	
	/**
	 * Whether the app may not write the file directly: it says so, or it lies on a removable
	 * volume, which apps may write only through a document tree.
	 */
	public static boolean isReadOnly(File file)
	{
		if (file == null || !file.exists()) return false;
		if (!file.canWrite()) return true;
		for (File f = file; f != null; f = f.getParentFile())
		{
			try
			{
				if (Environment.isExternalStorageRemovable(f)) return true;
			} catch (IllegalArgumentException e) {
				// beyond the storage volumes
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Whether the app's files folder holds this file; unless allowEmpty, it must hold data.
	 */
	public static boolean fileExists(Context context, String name, boolean allowEmpty)
	{
		if (context == null || name == null) return false;
		final File file = new File(context.getFilesDir(), name);
		return file.isFile() && (allowEmpty || file.length() > 0);
	}
	
	public static boolean isStorageReady()
	{
		final String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	
	/**
	 * The primary storage volume.
	 */
	public static String getExternalPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * The primary volume first, then the other mounted volumes.
	 */
	public static String[] getStorageRoots(Context context)
	{
		final LinkedHashSet<String> roots = new LinkedHashSet<String>();
		roots.add(getExternalPath());
		if (context == null) return roots.toArray(new String[0]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			for (StorageVolume volume : sm.getStorageVolumes())
			{
				final File dir = volume.getDirectory();
				if (!volume.isPrimary() && dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())) roots.add(dir.getPath());
			}
		} else {
			for (File dir : context.getExternalFilesDirs(null))
			{
				final int cut = dir == null ? -1 : dir.getPath().indexOf("/Android/data/");
				if (cut > 0) roots.add(dir.getPath().substring(0, cut));
			}
		}
		return roots.toArray(new String[0]);
	}
	
	public static StatFs getStatFs(String path)
	{
		try
		{
			return new StatFs(path);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Folders of the storage volumes that the system mounts twice, from /proc/self/mountinfo:
	 * columns 4 and 5 of a row hold the folder as mounted and where the same folder lies under
	 * its other mount. Null without such folders.
	 */
	public static ArrayList<String[]> loadRootTable()
	{
		final ArrayList<String[]> mounts = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/mountinfo")))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				final String[] cols = line.split(" ");
				if (cols.length > 4 && (cols[4].startsWith("/storage/") || cols[4].startsWith("/mnt/") || cols[4].startsWith("/sdcard"))) mounts.add(cols);
			}
		} catch (Exception e) {
			return null;
		}
		final ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String[] bind : mounts)
		{
			for (String[] source : mounts)
			{
				if (bind == source || !bind[2].equals(source[2]) || bind[3].equals(source[3])) continue;
				if (!isWithin(source[3], bind[3])) continue;
				final String redirect = source[4] + bind[3].substring(normalizePath(source[3]).length());
				rows.add(new String[] {bind[0], bind[1], bind[2], bind[3], bind[4], normalizePath(redirect)});
			}
		}
		return rows.isEmpty() ? null : rows;
	}
	
	/**
	 * The document id of a tree Uri, such as "1234-5678:".
	 */
	public static String getDocumentPath(Uri uri)
	{
		try
		{
			return DocumentsContract.getTreeDocumentId(uri);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Whether the document is the tree of this volume root.
	 */
	public static boolean matchesDocument(DocumentFile document, File root)
	{
		if (document == null || root == null) return false;
		final String id = getDocumentPath(document.getUri());
		if (id == null || !id.endsWith(":")) return false;
		final String volume = id.substring(0, id.length() - 1);
		return "primary".equals(volume) ? isSamePath(root.getPath(), getExternalPath()) : volume.equals(root.getName());
	}
	
	// The document of a file below the tree's root, found one name at a time.
	private static DocumentFile findDocument(DocumentFile tree, File root, File target)
	{
		if (tree == null || root == null || target == null || !isWithin(root.getPath(), target.getPath())) return null;
		DocumentFile doc = tree;
		final String rest = normalizePath(target.getPath()).substring(normalizePath(root.getPath()).length());
		for (String name : rest.split("/"))
		{
			if (name.isEmpty()) continue;
			doc = doc.findFile(name);
			if (doc == null) return null;
		}
		return doc;
	}
	
	public static boolean deleteDocument(Context context, DocumentFile tree, File root, File target)
	{
		final DocumentFile doc = findDocument(tree, root, target);
		return doc != null && doc.delete();
	}
	
	/**
	 * Renames within one folder; a move to another folder is not possible this way.
	 */
	public static boolean renameDocument(Context context, DocumentFile tree, File root, File from, File to)
	{
		if (from == null || to == null || !isSamePath(from.getParent(), to.getParent())) return false;
		final DocumentFile doc = findDocument(tree, root, from);
		return doc != null && doc.renameTo(to.getName());
	}
}

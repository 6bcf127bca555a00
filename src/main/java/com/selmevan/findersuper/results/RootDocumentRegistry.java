/*
 * Tracks storage root folders as Entry objects, each with an optional DocumentFile tree grant and
 * a checked flag. Roots come from type-1 FolderGroup items through addFromItems and from saved
 * tree URIs through loadRoots and addRoot, and saveRoots persists those holding a document. The
 * check and mark methods clear every flag, then flag each existing root that contains an affected
 * file item, has no document and fails a direct-write test. runTask reads those flags to either
 * start the pending task or show a dialog, and the move and delete helpers fall back to document
 * operations when plain File calls fail.
 */
package com.selmevan.findersuper.results;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;

import androidx.documentfile.provider.DocumentFile;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.ui.widget.ColorSizeSpan;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.PathSplitter;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class RootDocumentRegistry
{
		
	/**
	 * file is the root and never changes; document stays null until a tree grant is attached;
	 * checked is set by the check passes and cleared by resetChecked.
	 */
	public static class Entry
	{
		
		public final File file;
		public DocumentFile document;
		public boolean checked;
		
		
		public Entry(File file)
		{
			
			this.file = file;
			
			return;
			
		}
		
	}
	
	private static final RootDocumentRegistry instance = new RootDocumentRegistry();
	
	private final ArrayList<Entry> entries = new ArrayList<RootDocumentRegistry.Entry>(2);
	
	
	private RootDocumentRegistry()
	{
		
		return;
		
	}
	
	public static RootDocumentRegistry getInstance()
	{
		
		return instance;
		
	}
	
	/**
	 * Returns the first entry whose root contains file and removes it from the given working list,
	 * so a root is flagged at most once per pass; null or fileless entries met before it are
	 * removed too. Callers pass the copy from getExistingEntries, so the registry's own list is
	 * untouched.
	 */
	private final Entry takeEntry(ArrayList<Entry> entries, File file)
	{
		
		if(entries == null || file == null)
			return null;
		
		Entry entry;
		final int n = entries.size();
		for(int i = 0; i < n; ++i)
		{
			
			entry = entries.get(i);
			if(entry == null || entry.file == null)
			{
				
				entries.remove(i);
				
				continue;
				
			}
			
			if(FileUtils.isWithin(entry.file.getPath(), file.getPath()))
			{
				
				entries.remove(i);
				
				return entry;
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Returns false when createNewFile made the probe, true when it returned false or threw; the
	 * probe is deleted in every case.
	 */
	private final boolean tryCreate(File file)
	{
		
		try
		{
			
			return!file.createNewFile();
			
		}
		catch(Exception e)
		{}
		finally
		{
			
			try
			{
				
				file.delete();
				
			}
			catch(Exception e)
			{}
			
		}
		
		return true;
		
	}
	
	/**
	 * Only FileItems with outside == 1 count, and with checkedOnly only those the user checked;
	 * the root containing dir/name is taken from the list and flagged when it has no document and
	 * the file is read-only, while a root with a document is left unflagged.
	 */
	private final void applyItem(ArrayList<Entry> entries, Object item, boolean checkedOnly)
	{
		
		if(item instanceof FileItem)
		{
			
			final FileItem fileItem = (FileItem)item;
			
			if(fileItem.outside == 1)
			{
				if(!checkedOnly || fileItem.isChecked())
				{
					
					String folder = fileItem.dir;
					if(StringUtils.isEmpty(folder))
						return;
					
					String name = fileItem.name;
					if(StringUtils.isEmpty(name))
						return;
					
					File file = new File(folder, name);
					
					Entry entry = takeEntry(entries, file);
					if(entry == null)
						return;
					
					entry.checked = entry.document == null ? FileUtils.isReadOnly(file) : false;
					
				}
			}
		}
		
		return;
		
	}
	
	// Files in Huawei backup folders get a random suffix so the backup app no longer picks them up.
	public final File renameIfBackup(File file, String folder, String name)
	{
		
		if(folder != null && name != null && name.toLowerCase().endsWith(".hwbk"))
		{
			
			// The Math.random() value is appended straight onto the name, e.g. "a.hwbk" becomes
			// "a.hwbk0.4213"; if renameTo fails the original File is returned.
			File renamed = new File(new StringBuilder(folder).append('/').append(name).append(Math.random()).toString());
			
			if(file.renameTo(renamed))
				file = renamed;
			
		}
		
		return file;
		
	}
	
	public final void refreshEntries()
	{
		
		resetChecked();
		
		ArrayList<?> folderItems = FolderManager.getInstance().getFolders();
		
		if(folderItems == null)
			return;
		
		ArrayList<Entry> entries = getExistingEntries();
		
		Object item;
		FolderGroup folder;
		File file;
		final int n = folderItems.size();
		for(int i = 0; i < n; ++i)
		{
			
			item = folderItems.get(i);
			if(!(item instanceof FolderGroup))
				continue;
			
			folder = (FolderGroup)item;
			// Only type-1 folders with a root and at least one selection, or selectAll set, are
			// probed.
			if(folder.root == null || folder.type != 1 || (folder.selections.size() < 1 && !folder.selectAll))
				continue;
			
			// The nanoTime suffix makes the probe name unique per call; if such a file does exist,
			// its read-only state is used instead of creating it.
			file = new File(folder.root, "SDF_CHECK_EXTERNAL_SDCARD_TEMP_FILE_" + System.nanoTime());
			
			Entry entry = takeEntry(entries, file);
			if(entry == null)
				continue;
			
			entry.checked = entry.document == null ? (file.exists() ? FileUtils.isReadOnly(file) : tryCreate(file)) : false;
			
		}
		
		return;
		
	}
	
	public final void checkFolderItem(int folderIndex)
	{
		
		resetChecked();
		
		ArrayList<FileGroup> groups = ResultAdapter.getInstance().getGroups();
		
		if(groups == null)
			return;
		
		ArrayList<Entry> entries = getExistingEntries();
		
		if(-1 < folderIndex && folderIndex < groups.size())
		{
			
			FileGroup group = groups.get(folderIndex);
			
			if(group == null)
				return;
			
			int n = group.size();
			for(int i = n - 1; -1 < i; --i)
			{
				
				// Once the working list is empty every root has been taken, so the scan stops
				// early.
				if(entries.isEmpty())
					return;
				
				applyItem(entries, group.get(i), true);
				
			}
			
		}
		
		return;
		
	}
	
	public final void checkAll()
	{
		
		resetChecked();
		
		ArrayList<FileGroup> groups = ResultAdapter.getInstance().getGroups();
		
		if(groups == null)
			return;
		
		ArrayList<Entry> entries = getExistingEntries();
		
		FileGroup group;
		int n, i;
		final int m = groups.size();
		// Same pass as checkFolderItem, but over every group, still counting only checked items.
		for(int j = 0; j < m; ++j)
		{
			
			group = groups.get(j);
			
			if(group == null)
				continue;
			
			n = group.size();
			for(i = n - 1; -1 < i; --i)
			{
				
				if(entries.isEmpty())
					return;
				
				applyItem(entries, group.get(i), true);
				
			}
			
		}
		
		return;
		
	}
	
	public final void markFolder(int folderIndex)
	{
		
		resetChecked();
		
		ArrayList<FileGroup> groups = ResultAdapter.getInstance().getGroups();
		
		if(groups == null)
			return;
		
		ArrayList<Entry> entries = getExistingEntries();
		
		if(-1 < folderIndex && folderIndex < groups.size())
		{
			
			FileGroup group = groups.get(folderIndex);
			
			if(group == null)
				return;
			
			int n = group.size();
			for(int i = n - 1; -1 < i; --i)
			{
				
				if(entries.isEmpty())
					return;
				
				// Unlike checkFolderItem, every file item in the group counts here, checked or
				// not.
				applyItem(entries, group.get(i), false);
				
			}
			
		}
		
		return;
		
	}
	
	public final void markItem(int folderIndex, int itemIndex)
	{
		
		resetChecked();
		
		ArrayList<FileGroup> groups = ResultAdapter.getInstance().getGroups();
		
		if(groups == null)
			return;
		
		ArrayList<Entry> entries = getExistingEntries();
		
		if(-1 < folderIndex && folderIndex < groups.size())
		{
			
			FileGroup group = groups.get(folderIndex);
			
			if(group == null)
				return;
			
			if(-1 < itemIndex && itemIndex < group.size())
			{
				
				if(entries.isEmpty())
					return;
				
				applyItem(entries, group.get(itemIndex), false);
				
			}
			
		}
		
		return;
		
	}
	
	public final synchronized void addFromItems(ArrayList<? extends BaseItem> items)
	{
		
		if(items == null)
			return;
		
		Object item;
		FolderGroup folder;
		final int n = items.size();
		for(int i = 0; i < n; ++i)
		{
			
			item = items.get(i);
			
			if(item instanceof FolderGroup)
			{
				
				folder = (FolderGroup)item;
				// A root already covered by an existing entry, per findParentEntry, is not added
				// again.
				if(folder.root != null && folder.type == 1)
					if(findParentEntry(folder.root) == null)
						entries.add(new Entry(folder.root));
				
			}
			
		}
		
		return;
		
	}
	
	public final synchronized void addRoot(Context context, String path, String rootID)
	{
		
		if(StringUtils.isBlank(path) || StringUtils.isBlank(rootID))
			return;
		
		File file = new File(path);
		
		DocumentFile document;
		try
		{
			
			// Builds a content tree URI under the external storage documents authority from the
			// already-encoded rootID; any exception leaves document null before the
			// matchesDocument check.
			document = DocumentFile.fromTreeUri(context, new Uri.Builder().scheme("content").authority("com.android.externalstorage.documents").appendEncodedPath(rootID).build());
			
		}
		catch(Exception e)
		{
			
			document = null;
			
		}
		
		if(!FileUtils.matchesDocument(document, file))
			return;
		
		// A new entry is added only when no entry already covers the path and the document's URI
		// maps to a non-blank path.
		if(findParentEntry(file) == null)
		{
			
			if(StringUtils.isBlank(FileUtils.getDocumentPath(document.getUri())))
				return;
			
			Entry item = new Entry(file);
			item.checked = false;
			item.document = document;
			
			entries.add(item);
			
		}
		
		return;
		
	}
	
	public final synchronized boolean attachDocument(DocumentFile document)
	{
		
		if(document == null)
			return false;
		
		Entry entry;
		final int n = entries.size();
		for(int i = 0; i < n; ++i)
		{
			
			entry = entries.get(i);
			
			// The first entry the document matches receives it and has its flag cleared; false
			// when none matches.
			if(entry != null && entry.file != null)
				if(FileUtils.matchesDocument(document, entry.file) && !StringUtils.isBlank(FileUtils.getDocumentPath(document.getUri())))
				{
					
					entry.checked = false;
					entry.document = document;
					
					return true;
					
				}
			
		}
		
		return false;
		
	}
	
	public final boolean moveFile(File from, File to)
	{
		
		try
		{
			
			// A plain rename is tried first; only if it fails is the document of an existing root
			// containing from used, and any exception gives false.
			if(from.exists())
				if(from.renameTo(to))
					return true;
				else
				{
					
					Entry entry = findEntry(from);
					
					if(entry != null)
						return FileUtils.renameDocument(AppConfig.mainScreen, entry.document, entry.file, from, to);
					
				}
			
		}
		catch(Exception e)
		{}
		
		return false;
		
	}
	
	public final boolean deleteFile(File file, long length)
	{
		
		try
		{
			
			if(file.exists() && file.isFile())
				if(file.length() == length)
					if(file.delete())
						return true;
					else
					{
						
						Entry entry = findEntry(file);
						
						if(entry != null)
							return FileUtils.deleteDocument(AppConfig.mainScreen, entry.document, entry.file, file);
						
					}
			
		}
		catch(Exception e)
		{}
		
		return false;
		
	}
	
	public final boolean deleteFolder(File folder)
	{
		
		try
		{
			
			if(folder.exists() && folder.isDirectory())
				if(folder.delete())
					return true;
				else
				{
					
					Entry entry = findEntry(folder);
					
					if(entry != null)
						return FileUtils.deleteDocument(AppConfig.mainScreen, entry.document, entry.file, folder);
					
				}
			
		}
		catch(Exception e)
		{}
		
		return false;
		
	}
	
	public final synchronized Entry findParentEntry(File file)
	{
		
		if(file == null)
			return null;
		
		Entry entry;
		final int n = entries.size();
		for(int i = 0; i < n; ++i)
		{
			
			entry = entries.get(i);
			
			if(entry != null && entry.file != null)
				if(FileUtils.isWithin(entry.file.getPath(), file.getPath()))
					return entry;
			
		}
		
		return null;
		
	}
	
	/**
	 * Same search as findParentEntry, except roots missing on disk are skipped.
	 */
	public final synchronized Entry findEntry(File file)
	{
		
		if(file == null)
			return null;
		
		Entry entry;
		final int n = entries.size();
		for(int i = 0; i < n; ++i)
		{
			
			entry = entries.get(i);
			
			if(entry != null && entry.file != null && entry.file.exists())
				if(FileUtils.isWithin(entry.file.getPath(), file.getPath()))
					return entry;
			
		}
		
		return null;
		
	}
	
	/**
	 * Reads volumes by reflection through the storage service's getVolumeList method and each
	 * volume's mPath and mDescription fields; any failure, including a null context, returns null.
	 * Volumes lacking either value are skipped, leaving null slots at the end of the array, which
	 * describeEntries skips.
	 */
	public final synchronized VolumeInfo[] getVolumes(Context context)
	{
		
		try
		{
			
			Object storageService = context == null ? null : context.getSystemService(Context.STORAGE_SERVICE);
			
			Class<?> clazz = storageService == null ? null : storageService.getClass();
			
			Method method = clazz.getDeclaredMethod("getVolumeList");
			
			method.setAccessible(true);
			
			Object volumeList = method.invoke(storageService);
			
			if(volumeList instanceof Object[])
			{
				
				Object[] array = (Object[])volumeList;
				
				if(array == null)
					return null;
				
				final int length = array.length;
				
				VolumeInfo[] result = new VolumeInfo[length];
				
				Class<?> volumeClazz;
				Field pathField;
				Object o;
				String path, description;
				int k = 0;
				for(int i = 0; i < length; ++i)
				{
					
					if(array[i] == null)
						continue;
					
					volumeClazz = array[i].getClass();
					
					pathField = volumeClazz.getDeclaredField("mPath");
					pathField.setAccessible(true);
					
					o = pathField.get(array[i]);
					
					path = o == null ? null : o.toString();
					
					if(StringUtils.isBlank(path))
						continue;
					
					pathField = volumeClazz.getDeclaredField("mDescription");
					pathField.setAccessible(true);
					
					o = pathField.get(array[i]);
					
					description = o == null ? null : o.toString();
					
					if(StringUtils.isBlank(description))
						continue;
					
					result[k++] = new VolumeInfo(path, description);
					
				}
				
				return result;
				
			}
			
		}
		catch(Exception e)
		{}
		
		return null;
		
	}
	
	public final synchronized void loadRoots(Context context)
	{
		
		final PathSplitter.PathCallback callback = new PathSplitter.PathCallback()
		{
			
			@Override
			public void onEntry(String path, String aux)
			{
				
				final String rootID = aux;
				
				addRoot(context, path, rootID);
				
				return;
				
			}
			
		};
		
		// Each pair saveRoots wrote, split on '.' and '|', is handed to addRoot, which checks it
		// against its document tree again.
		String buffer = PreferenceStore.getString(context, "perferences_fast", "PERFERENCES_FAST_ROOT_DOCUMENTS", "");
		
		new PathSplitter(callback).split(buffer, '.', '|');
		
		return;
		
	}
	
	/**
	 * Builds one line per existing flagged root: the path, then two spaces and the description of
	 * the first volume containing it in a ColorSizeSpan using R.color.d at 0.9 size, or the bare
	 * path when no volume contains it.
	 */
	public final synchronized CharSequence describeEntries(Context context)
	{
		
		VolumeInfo[] volumes = getVolumes(context);
		
		SpannableStringBuilder result = new SpannableStringBuilder();
		
		final int color = ViewUtils.getColor(context, R.color.d);
		
		final float relativeSize = 0.9f;
		
		Entry entry;
		String path, description;
		final int n = entries == null ? 0 : entries.size(), k = volumes == null ? 0 : volumes.length;
		for(int i = 0; i < n; ++i)
		{
			
			entry = entries.get(i);
			
			if(entry == null || entry.file == null || !entry.file.exists() || !entry.checked)
				continue;
			
			// Lines are separated, not ended, so skipped entries leave no stray line break.
			if(result.length() > 0)
				result.append('\n');
			
			path = entry.file.getPath();
			
			description = null;
			for(int j = 0; j < k; ++j)
			{
				
				if(volumes[j] == null)
					continue;
				
				if(FileUtils.isWithin(volumes[j].path, path))
				{
					
					description = volumes[j].description;
					
					break;
					
				}
				
			}
			
			if(StringUtils.isBlank(description))
				result.append(path);
			else
				ViewUtils.appendSpan(result.append(path).append("  "), description, new ColorSizeSpan(1, color, relativeSize));
			
		}
		
		return result;
		
	}
	
	/**
	 * Returns the first existing root flagged by the last check pass, or null.
	 */
	public final synchronized Entry findReadyEntry()
	{
		
		Entry entry;
		final int n = entries.size();
		for(int i = 0; i < n; ++i)
		{
			
			entry = entries.get(i);
			if(entry != null && entry.file != null && entry.file.exists() && entry.checked)
				return entry;
			
		}
		
		return null;
		
	}
	
	/**
	 * Returns a new list, so takeEntry can remove from it without changing the registry.
	 */
	public final synchronized ArrayList<Entry> getExistingEntries()
	{
		
		ArrayList<Entry> result = new ArrayList<RootDocumentRegistry.Entry>(2);
		
		Entry entry;
		final int n = entries.size();
		for(int i = 0; i < n; ++i)
		{
			
			entry = entries.get(i);
			if(entry != null && entry.file != null && entry.file.exists())
				result.add(entry);
			
		}
		
		return result;
		
	}
	
	public final synchronized void saveRoots(Context context)
	{
		
		StringBuilder buffer = new StringBuilder();
		
		Entry entry;
		String path;
		Uri document;
		String rootID;
		final int n = entries.size();
		for(int j = 0; j < n; ++j)
		{
			
			entry = entries.get(j);
			
			if(entry == null || entry.file == null || entry.document == null)
				continue;
			
			path = entry.file.getPath();
			if(StringUtils.isEmpty(path))
				continue;
			
			document = entry.document.getUri();
			if(document == null)
				continue;
			
			rootID = document.getEncodedPath();
			if(StringUtils.isEmpty(rootID))
				continue;
			
			// Each root is written as path, '.', the document URI's encoded path, then '|', the
			// separators loadRoots splits on.
			buffer.append(path).append('.').append(rootID).append('|');
			
		}
		
		PreferenceStore.putString(context, "perferences_fast", "PERFERENCES_FAST_ROOT_DOCUMENTS", buffer.toString());
		
		return;
		
	}
	
	public final synchronized void resetChecked()
	{
		
		Entry entry;
		final int n = entries.size();
		for(int i = 0; i < n; ++i)
		{
			
			entry = entries.get(i);
			if(entry != null && entry.file != null)
				entry.checked = false;
			
		}
		
		return;
		
	}
	
	public final void runTask(Activity activity, AsyncTask<Object, Object, Boolean> task)
	{
		
		Entry entry = findReadyEntry();
		
		// The task is always stored in TaskHolder; with no flagged root it starts at once,
		// otherwise dialog 273 appears when the root lacks a writable document or is flagged,
		// leaving the task stored for a later TaskHolder.execute().
		if(entry == null)
			TaskHolder.getInstance().setTask(task).execute();
		else
		{
			
			TaskHolder.getInstance().setTask(task);
			
			if(entry.document == null || entry.checked || !entry.document.canWrite())
				ViewUtils.showDialog(activity, 273);
			else
				TaskHolder.getInstance().setTask(task).execute();
			
		}
		
		return;
		
	}
	
}

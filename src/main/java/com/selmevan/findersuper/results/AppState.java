package com.selmevan.findersuper.results;

import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file job that runs with progress dialog 21 or 22: copying, moving, pasting or zipping.
 * The worker writes the counts, status and log; the dialog reads them and may cancel.
 */
public final class AppState
{
	private static final AppState instance = new AppState();
	
	public volatile boolean changed;
	public volatile boolean cancelled;
	public volatile boolean done;
	public volatile int total, progress, secondaryProgress;
	public volatile CharSequence statusText;
	public final List<CharSequence> logLines = Collections.synchronizedList(new ArrayList<CharSequence>());
	private volatile MainActivity screen;
	
	private AppState()
	{
	}
	
	public static AppState getInstance()
	{
		return instance;
	}
	
	public final void setScreen(MainActivity screen)
	{
		this.screen = screen;
	}
	
	/**
	 * The files waiting to be pasted, and whether they are to be moved.
	 */
	private final ArrayList<FileItem> clipboard = new ArrayList<FileItem>();
	private boolean clipboardMove;
	
	private void begin(int count)
	{
		release();
		total = count;
	}
	
	/**
	 * Puts the checked files of a group (all of them when none is checked) on the clipboard, to
	 * be copied, or moved, when pasted.
	 */
	public final synchronized boolean transfer(boolean progressShown, int group, boolean move)
	{
		final ArrayList<FileItem> items = FileOperations.picked(ResultAdapter.getInstance().getGroupAt(group));
		begin(items.size());
		clipboard.clear();
		clipboard.addAll(items);
		clipboardMove = move;
		for (FileItem item : items)
		{
			logLines.add(item.path);
			progress++;
		}
		done = true;
		return !items.isEmpty();
	}
	
	/**
	 * Pastes the clipboard into the folder of a result file: copies the files there, or moves
	 * them, and a moved file's row follows it.
	 */
	public final synchronized boolean transfer(boolean progressShown, int group, int position)
	{
		final FileItem target = ResultAdapter.getInstance().getEntry(group, position);
		if (target == null || clipboard.isEmpty()) return false;
		begin(clipboard.size());
		boolean all = true;
		for (FileItem item : new ArrayList<FileItem>(clipboard))
		{
			if (cancelled) return false;
			statusText = item.name;
			final File from = new File(item.path), to = free(new File(target.dir, item.name));
			final boolean ok = clipboardMove ? RootDocumentRegistry.getInstance().moveFile(from, to) : copy(from, to);
			if (ok && clipboardMove)
			{
				item.path = to.getPath();
				item.dir = to.getParent();
				item.name = to.getName();
				clipboard.remove(item);
			}
			logLines.add((ok ? "" : "\u2717 ") + to.getPath());
			all &= ok;
			progress++;
		}
		done = true;
		return all;
	}
	
	// The file, or the first "n_name" beside it that does not exist yet.
	public static File free(File file)
	{
		File target = file;
		for (int n = 2; target.exists(); n++) target = new File(file.getParent(), n + "_" + file.getName());
		return target;
	}
	
	private boolean copy(File from, File to)
	{
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to))
		{
			FileUtils.copy(in, out);
			if (cancelled) throw new IOException("cancelled");
			secondaryProgress = total == 0 ? 0 : (int) Math.min(total, (long) progress + 1);
			return true;
		} catch (IOException e) {
			to.delete();
			return false;
		}
	}
	
	/**
	 * Zips the checked result files (or all of them), by name or by their path on the volume,
	 * with the saved result list beside them when asked; stops before maxSize bytes.
	 */
	public final synchronized boolean createZip(File file, boolean checkedOnly, boolean keepPaths, boolean addList, long maxSize)
	{
		final ArrayList<FileItem> items = new ArrayList<FileItem>();
		for (FileGroup group : ResultAdapter.getInstance().getGroups())
			for (FileItem item : group) if (item != null && item.size >= 0 && (!checkedOnly || item.isChecked())) items.add(item);
		begin(items.size());
		final HashSet<String> names = new HashSet<String>();
		long size = 0;
		int added = 0;
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			for (FileItem item : items)
			{
				if (cancelled) return false;
				statusText = item.name;
				progress++;
				if (size + item.size > maxSize) break;
				String name = keepPaths ? item.path.replaceFirst("^/+", "") : item.name;
				for (int n = 2; !names.add(name); n++) name = n + "_" + item.name;
				zip.putNextEntry(new ZipEntry(name));
				try (InputStream in = new FileInputStream(item.path))
				{
					FileUtils.copy(in, zip);
					size += item.size;
					added++;
					logLines.add(name);
				} catch (IOException e) {
					logLines.add("\u2717 " + item.path);
				}
				zip.closeEntry();
			}
			if (addList)
			{
				zip.putNextEntry(new ZipEntry("results.xml"));
				ResultAdapter.getInstance().writeXml(zip);
				zip.closeEntry();
			}
		} catch (IOException e) {
			return false;
		} finally {
			done = true;
		}
		return added > 0;
	}
	
	/**
	 * Forgets the last job once its dialog closes.
	 */
	public final void release()
	{
		cancelled = false;
		done = false;
		total = progress = secondaryProgress = 0;
		statusText = null;
		logLines.clear();
	}
}

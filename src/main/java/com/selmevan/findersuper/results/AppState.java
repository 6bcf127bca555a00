package com.selmevan.findersuper.results;

import com.selmevan.findersuper.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
	 * Copies (move false) or cuts (move true) the checked files of a group to the clipboard.
	 */
	public final boolean transfer(boolean progressShown, int group, boolean move)
	{
		throw new UnsupportedOperationException("copy and cut: the results issue (job 9)");
	}
	
	/**
	 * Pastes the clipboard into the folder of a file.
	 */
	public final boolean transfer(boolean progressShown, int group, int position)
	{
		throw new UnsupportedOperationException("paste: the results issue (job 9)");
	}
	
	public final boolean createZip(File file, boolean checkedOnly, boolean keepPaths, boolean addList, long maxSize)
	{
		throw new UnsupportedOperationException("zip: the results issue (job 8)");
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

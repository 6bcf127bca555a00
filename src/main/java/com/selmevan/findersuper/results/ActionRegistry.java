/*
 * Keeps one process-wide map from integer message IDs to TrackedTask objects, with every read and
 * write done under one private lock so calls from different threads don't interleave.
 */
package com.selmevan.findersuper.results;

import com.selmevan.findersuper.ui.task.TrackedTask;

import java.util.HashMap;

public final class ActionRegistry
{
		
	private static final ActionRegistry instance = new ActionRegistry();
	
	private final HashMap<Integer, TrackedTask> entries = new HashMap<Integer, TrackedTask>();
	
	private final Object lock = new Object();
	
	
	private ActionRegistry()
	{
		
		return;
		
	}
	
	public static ActionRegistry getInstance()
	{
		
		return instance;
		
	}
	
	public final TrackedTask removeEntry(int messageID)
	{
		
		synchronized(lock)
		{
			
			// Returns the task that was registered under this ID, or null when none was.
			return entries.remove(messageID);
			
		}
		
	}
	
	/**
	 * Removes the entry only while it still holds this task, which it returns; otherwise null.
	 */
	public final TrackedTask removeEntry(int messageID, TrackedTask entry)
	{
		
		synchronized(lock)
		{
			
			return entries.remove(messageID, entry) ? entry : null;
			
		}
		
	}
	
	public final TrackedTask putEntry(int messageID , TrackedTask entry)
	{
		
		synchronized(lock)
		{
			
			// Returns the task this one replaces under the same ID, or null when the ID was free.
			return entries.put(messageID, entry);
			
		}
		
	}
	
}

package com.selmevan.findersuper.util;

/**
 * One-time setup before the first screen. AsyncTask is loaded here, on the main thread, so that
 * its result handler belongs to the main looper whatever thread starts a task first.
 */
public final class Initializer
{
	private static final Initializer instance = new Initializer();
	private boolean done;
	
	private Initializer()
	{
	}
	
	public static Initializer getInstance()
	{
		return instance;
	}
	
	public final synchronized void initialize()
	{
		if (done) return;
		try
		{
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			return;
		}
		done = true;
	}
}

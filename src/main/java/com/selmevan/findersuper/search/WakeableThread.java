/*
 * Base thread with a volatile stop flag and a pause flag. wakeUp clears the pause under a private
 * lock and notifies every thread waiting on that lock.
 */
package com.selmevan.findersuper.search;

public abstract class WakeableThread extends Thread
{
	private final Object lock;
	/**
	 * Volatile, so a stop requested from another thread is seen by the running thread without
	 * locking.
	 */
	protected volatile boolean stopRequested;
	/**
	 * Not volatile; wakeUp writes it while holding the lock.
	 */
	protected boolean paused;
	
	public WakeableThread() {
		super();
		lock = new Object();
	}
	
	
	// 唤醒线程
	public final void wakeUp()
	{
		synchronized(lock)
		{
			paused = false;
			lock.notifyAll();
		}
	}
	
	// 要求线程停止
	public final void requestStop() {
		stopRequested = true;
	}
	
	
	@Override
	public void run()
	{
		// Thread.run does nothing when no Runnable was given, so subclasses must supply the work.
		super.run();
	}
	
}

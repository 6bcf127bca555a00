/*
 * Runs a foreground service that hosts at most one search worker thread at a time. Each start
 * command asks SearchFactory for a new WakeableThread built from the intent, stops the previous
 * worker and starts the new one. onCreate promotes the service to the foreground with a
 * notification, and onDestroy stops the current worker before leaving the foreground. Binding is
 * not supported, since onBind returns null.
 */
package com.selmevan.findersuper;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.search.SearchFactory;
import com.selmevan.findersuper.search.WakeableThread;

public final class BackgroundService extends Service
{
	private WakeableThread worker;
	
	
	
	// 停止工作线程
	public final void stopWorker()
	{
		// Reads the field once into a local, so the null check and both calls act on the same
		// object.
		WakeableThread t = worker;
		if (null == t) return;
		
		t.requestStop();
		// requestStop only sets a flag; wakeUp clears the pause and notifies the lock, so a paused
		// worker gets to see that flag.
		t.wakeUp();
	}
	
	
	@Override
	public final IBinder onBind(Intent i) {
		return null;
	}
	
	@Override
	public final void onCreate()
	{
		super.onCreate();
		try {
			Context ctx = getApplicationContext();
			Notification n = ViewUtils.buildNotification(ctx, MainActivity.class,
				R.drawable.fl,  getString(R.string.g),
				getString(R.string.e), getString(R.string.g), false);
			// Any failure while building the notification or starting the foreground is swallowed,
			// and the service goes on without foreground status.
			startForeground(129001, n);
		}
		catch (Exception e) {}
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		stopWorker();
		try {
			stopForeground(true);
		}
		catch (Exception e) {}
	}
	
	@Override
	public final boolean onUnbind(Intent i) {
		return super.onUnbind(i);
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int id)
	{
		WakeableThread t = SearchFactory.create(getApplicationContext(), intent);
		// A new start command stops the thread it replaces, so no scan runs on out of reach.
		stopWorker();
		worker = t;
		// A null thread from the factory leaves no worker running, but the old one has still been
		// stopped.
		if (null != t) t.start(); // 启动工作线程
		
		return START_NOT_STICKY; // 不必重启
	}
	
}

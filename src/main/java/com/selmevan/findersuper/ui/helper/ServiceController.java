package com.selmevan.findersuper.ui.helper;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;

/**
 * Stops the running scan service before another operation starts.
 */
public final class ServiceController
{
	private ServiceController()
	{
	}
	
	public static void stop()
	{
		final MainActivity activity = AppConfig.mainScreen;
		if (activity != null) activity.scheduleServiceStop();
	}
}

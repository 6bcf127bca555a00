// Stand-in for the analytics service, which is not rebuilt here: it records nothing.
package com.selmevan.findersuper.ui.tracking;

import android.app.Activity;

public final class Tracker
{
	private static final Tracker instance = new Tracker();
	
	private Tracker()
	{
	}
	
	public static Tracker getInstance()
	{
		return instance;
	}
	
	public void onRateClick(Activity activity)
	{
	}
	
	public void onPageResume()
	{
	}
}

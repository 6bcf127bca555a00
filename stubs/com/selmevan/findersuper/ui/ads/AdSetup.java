// Stand-in for the ad service set-up, which is not rebuilt here: there is nothing to set up.
package com.selmevan.findersuper.ui.ads;

import android.app.Activity;

public final class AdSetup
{
	private AdSetup()
	{
	}
	
	public static void init(Activity activity)
	{
	}
}

// Stand-in for the full-screen ad service, which is not rebuilt here: it never shows an ad.
package com.selmevan.findersuper.ui.ads;

import android.app.Activity;

public final class AdPopup
{
	private static final AdPopup instance = new AdPopup();
	
	private AdPopup()
	{
	}
	
	public static AdPopup getInstance()
	{
		return instance;
	}
	
	public void prepare(Activity activity)
	{
	}
	
	public void refresh()
	{
	}
}

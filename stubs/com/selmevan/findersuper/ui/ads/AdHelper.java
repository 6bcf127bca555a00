// Stand-in for the ad banner service, which is not rebuilt here: it shows no ad and keeps the
// ad slots of the main screen empty.
package com.selmevan.findersuper.ui.ads;

import android.app.Activity;
import android.view.View;

public final class AdHelper
{
	public AdHelper(Activity activity, boolean autoRefresh)
	{
	}
	
	public void attach(Activity activity, View banner, View close)
	{
		if (banner != null) banner.setVisibility(View.GONE);
		if (close != null) close.setVisibility(View.GONE);
	}
	
	public void pause()
	{
	}
	
	public void resume()
	{
	}
	
	public void destroy()
	{
	}
}

// Stand-in for the ad slot of the scan progress dialog, which is not rebuilt here: it shows no
// ad and keeps the slot empty.
package com.selmevan.findersuper.ui.scanner;

import android.content.Context;
import android.view.View;

public final class ScannerEngine
{
	public ScannerEngine(Context context, boolean autoRefresh)
	{
	}
	
	public void bind(Context context, View banner, View close)
	{
		if (close != null) close.setVisibility(View.GONE);
	}
	
	public void release()
	{
	}
}

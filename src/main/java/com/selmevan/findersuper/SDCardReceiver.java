/*
 * Receives a broadcast and, only while AppConfig holds a main screen, calls that screen's
 * onPermissionGranted.
 */
package com.selmevan.findersuper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SDCardReceiver extends BroadcastReceiver
{

	@Override
	public final void onReceive(Context c, Intent i)
	{
		if (null == AppConfig.mainScreen) return;
		AppConfig.mainScreen.onPermissionGranted();
	}

}

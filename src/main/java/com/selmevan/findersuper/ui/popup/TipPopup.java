package com.selmevan.findersuper.ui.popup;

import android.widget.PopupWindow;

/**
 * A tip shown over the screen; while it shows, the menu key opens no menu.
 */
public final class TipPopup
{
	private static PopupWindow current;
	
	private TipPopup()
	{
	}
	
	public static boolean isShowing()
	{
		return current != null && current.isShowing();
	}
	
	public static void dismiss()
	{
		final PopupWindow popup = current;
		current = null;
		if (popup != null && popup.isShowing()) popup.dismiss();
	}
}

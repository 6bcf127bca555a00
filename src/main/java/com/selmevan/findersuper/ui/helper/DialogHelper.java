package com.selmevan.findersuper.ui.helper;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

/**
 * Shows title-bar items and labels buttons; every call takes null.
 */
public final class DialogHelper
{
	private DialogHelper()
	{
	}
	
	/**
	 * Shows and enables the view, or hides and disables it.
	 */
	public static void setVisible(View view, boolean visible)
	{
		if (view == null) return;
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		view.setEnabled(visible);
	}
	
	/**
	 * Names the view for accessibility; as a tooltip only, or also as the text of a button.
	 */
	public static void setTooltip(View view, CharSequence label, boolean tooltipOnly)
	{
		if (view == null) return;
		view.setContentDescription(label);
		if (!tooltipOnly && view instanceof TextView) ((TextView) view).setText(label);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) view.setTooltipText(label);
	}
}

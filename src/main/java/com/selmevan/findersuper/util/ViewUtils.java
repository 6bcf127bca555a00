package com.selmevan.findersuper.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.Toast;

/**
 * Small view helpers; every one takes null.
 */
public final class ViewUtils
{
	private ViewUtils()
	{
	}
	
	/**
	 * Gives a clickable row or button the theme's touch feedback.
	 */
	public static void applyTheme(View view)
	{
		if (view == null || !view.isClickable() || view.getBackground() != null) return;
		final TypedArray a = view.getContext().obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
		try
		{
			view.setBackground(a.getDrawable(0));
		} finally {
			a.recycle();
		}
	}
	
	public static void show(View view)
	{
		if (view != null) view.setVisibility(View.VISIBLE);
	}
	
	public static void hide(View view)
	{
		if (view != null) view.setVisibility(View.GONE);
	}
	
	public static void toast(Context context, CharSequence text, boolean longTime)
	{
		if (context == null || text == null) return;
		Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}

/*
 * Keeps at most one popup menu, held in a static field: show() first closes any open menu, lists
 * the items with the selected index passed to the adapter, and opens the menu at the anchor;
 * dismiss() and item clicks clear the field.
 */
package com.selmevan.findersuper.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.results.ClickableItem;
import com.selmevan.findersuper.results.ItemAdapter;

import java.util.ArrayList;

/**
 * The one menu popup of the app. A click closes it, then runs the item.
 */
public final class MenuPopup
{
	private static PopupWindow current;
	
	private MenuPopup()
	{
	}
	
	public static void show(Context context, View anchor, final ArrayList<ClickableItem> items, int selected, boolean below)
	{
		dismiss();
		if (context == null || anchor == null || items == null || items.isEmpty()) return;
		final ListView list = new ListView(context);
		list.setAdapter(new ItemAdapter(items, selected));
		// Converts 260 density-independent pixels to screen pixels, e.g. 520 at density 2.
		final int width = (int) (260 * context.getResources().getDisplayMetrics().density);
		final PopupWindow popup = new PopupWindow(list, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(AppConfig.darkTheme ? 0xFF303030 : 0xFFFAFAFA));
		popup.setElevation(8f);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Closing before running the item lets the item open a new popup without that
				// popup being closed again by this click.
				dismiss();
				if (position > -1 && position < items.size()) items.get(position).onClick();
			}
		});
		current = popup;
		if (below) popup.showAsDropDown(anchor);
		else popup.showAsDropDown(anchor, 0, 0, Gravity.END);
	}
	
	public static boolean isShowing()
	{
		return current != null && current.isShowing();
	}
	
	public static void dismiss()
	{
		final PopupWindow popup = current;
		// The field is cleared before dismissing, so isShowing() returns false from here on.
		current = null;
		if (popup != null && popup.isShowing()) popup.dismiss();
	}
}

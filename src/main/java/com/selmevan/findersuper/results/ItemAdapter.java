/*
 * Builds each list row in code. getView reads the item at a position and takes its icons and two
 * text lines according to its class, falling back to toString for any other object. The second
 * line is hidden when empty, and the first line is bold at the position given as selected.
 */
package com.selmevan.findersuper.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the list dialogs and menus: ClickableItem (icon, name, folder, second icon), OptionItem
 * (label and value) and LongRange (title and range). The row at the selected position is bold.
 */
public final class ItemAdapter extends BaseAdapter
{
	private final ArrayList<?> items;
	private final int selected;
	
	public ItemAdapter(ArrayList<?> items, int selected)
	{
		// A null list becomes an empty one, so getCount returns 0 and no row is ever built.
		this.items = items == null ? new ArrayList<Object>(0) : items;
		this.selected = selected;
	}
	
	public final void removeAt(int position)
	{
		// Positions out of range, including -1, are ignored instead of throwing.
		if (position > -1 && position < items.size()) items.remove(position);
	}
	
	@Override
	public final int getCount()
	{
		return items.size();
	}
	
	@Override
	public final Object getItem(int position)
	{
		// Returns null out of range; getView then leaves both text lines empty.
		return position > -1 && position < items.size() ? items.get(position) : null;
	}
	
	@Override
	public final long getItemId(int position)
	{
		// Ids are the positions themselves, so they shift after removeAt.
		return position;
	}
	
	@Override
	public final View getView(int position, View convert, ViewGroup parent)
	{
		// The convert view is not reused: each call builds a new row, so nothing from an earlier
		// row carries over into this one.
		final Context context = parent.getContext();
		// Converts dp sizes to pixels; at density 2 the 48 dp minimum height becomes 96 px.
		final float dp = context.getResources().getDisplayMetrics().density;
		final LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight((int) (48 * dp));
		row.setPadding((int) (12 * dp), (int) (6 * dp), (int) (12 * dp), (int) (6 * dp));
		final LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		final TextView first = new TextView(context);
		final TextView second = new TextView(context);
		second.setTextSize(12);
		texts.addView(first);
		texts.addView(second);
		
		final Object item = getItem(position);
		int icon = 0, endIcon = 0;
		CharSequence firstLine = null, secondLine = null;
		if (item instanceof ClickableItem)
		{
			final ClickableItem ci = (ClickableItem) item;
			icon = ci.icon;
			endIcon = ci.endIcon;
			firstLine = ci.name;
			secondLine = ci.folder;
		} else if (item instanceof OptionItem) {
			firstLine = ((OptionItem) item).mark;
			secondLine = ((OptionItem) item).value;
		} else if (item instanceof LongRange) {
			firstLine = ((LongRange) item).title;
			secondLine = ((LongRange) item).text;
		} else if (item != null) {
			firstLine = item.toString();
		}
		if (icon != 0) row.addView(icon(context, icon, dp));
		first.setText(firstLine);
		second.setText(secondLine);
		// An empty or null second line is set to GONE so it takes no space in the row.
		second.setVisibility(secondLine == null || secondLine.length() == 0 ? View.GONE : View.VISIBLE);
		if (position == selected) first.setTypeface(Typeface.DEFAULT_BOLD);
		// Width 0 with weight 1 lets the texts fill what the icons leave, which keeps the end icon
		// at the right edge.
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		if (endIcon != 0) row.addView(icon(context, endIcon, dp));
		return row;
	}
	
	private static ImageView icon(Context context, int res, float dp)
	{
		final ImageView view = new ImageView(context);
		view.setImageResource(res);
		// Icons are 24 dp square, with a 4 dp margin before and 12 dp after.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp));
		lp.setMargins((int) (4 * dp), 0, (int) (12 * dp), 0);
		view.setLayoutParams(lp);
		return view;
	}
}

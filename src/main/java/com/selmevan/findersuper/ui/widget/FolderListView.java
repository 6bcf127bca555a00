package com.selmevan.findersuper.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The path crumbs of a folder row: one view per folder name, scrolled sideways.
 */
public final class FolderListView extends HorizontalScrollView
{
	private final LinearLayout row;
	private final ArrayList<String> names = new ArrayList<String>(4);
	
	public FolderListView(Context context)
	{
		super(context);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}
	
	/**
	 * Whether it shows exactly these names already.
	 */
	public final boolean hasItems(ArrayList<String> parts)
	{
		return names.equals(parts);
	}
	
	public final void clearItems()
	{
		row.removeAllViews();
		names.clear();
	}
	
	public final void addItem(View view, String name)
	{
		row.addView(view);
		names.add(name);
	}
}

/*
 * Builds a list dialog of five preset size ranges, each shown with a title and formatted range,
 * and preselects the entry matching the given sizes.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.widget.AdapterView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.LongRange;
import com.selmevan.findersuper.util.FormatUtils;

import java.util.ArrayList;

/**
 * 文件尺寸范围快捷选择列表
 */
public final class SizeListDialog extends ContentDialog {

	/**
	 * Starts with capacity 2 but populate adds five entries; the list grows as needed.
	 */
	private final ArrayList<LongRange> items=new ArrayList<LongRange>(2);

	public SizeListDialog(Context context, long sizeSmall, long sizeLarge, AdapterView.OnItemClickListener listener) {
		super(context, -1, null);
		populate(context);
		// Example: sizeSmall 16384 and sizeLarge 0 match the second entry in either order, so
		// select is 1.
		int select=findIndex(sizeSmall,sizeLarge);
		setItems(items,select,listener);
	}

	//范围两端的顺序不限
	private final int findIndex(long small, long large) {
		int count=items.size();
		for (int i=0;i < count;++i) {
			LongRange range=items.get(i);
			if (range == null) continue;
			if ((range.min == small && range.max == large) || (range.min == large && range.max == small)) return i;
		}
		// No match returns -1, which is passed to setItems as the selection.
		return -1;
	}

	private final LongRange buildItem(String title, long min, long max, boolean single) {
		// When single is true, a single size is shown instead of "min - max".
		CharSequence range=single ? FormatUtils.formatSize(min) : FormatUtils.join(FormatUtils.formatSize(min),FormatUtils.formatSize(max)," - ");
		return new LongRange(title,range,min,max);
	}

	private final void populate(Context context) {
		if (context == null) return;
		items.clear();
		// 0 to 0 is the only entry shown as a single size rather than a range.
		items.add(buildItem(context.getString(R.string.nh),0,0,true));
		items.add(buildItem(context.getString(R.string.mh),0,16384,false));
		items.add(buildItem(context.getString(R.string.gh),16384,1048576,false));
		items.add(buildItem(context.getString(R.string.yh),1048576,67108864,false));
		items.add(buildItem(context.getString(R.string.ph),67108864,536870912,false));
	}

}

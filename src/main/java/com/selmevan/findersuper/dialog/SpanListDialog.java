package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.AdapterView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.OptionItem;
import com.selmevan.findersuper.ui.widget.ColorSizeSpan;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

import java.util.ArrayList;

/*
 * 单位选择列表
 * 附加值以着色文字显示在名称之后
 */
public final class SpanListDialog extends ContentDialog {

	private final ArrayList<OptionItem> items=new ArrayList<OptionItem>(2);

	public SpanListDialog(Context context, String[][] units, String mark, String option, AdapterView.OnItemClickListener listener) {
		super(context, -1, null);

		//设置列表数据
		populate(context,units);
		// Runs after populate because it searches the list that populate fills. It yields -1 when
		// no row matches.
		int select=findIndex(mark,option);
		setItems(items,select,listener);
	}

	private final int findIndex(String unitMark, String unitOption) {
		// The mark is trimmed and upper-cased and compared with each row's bytes (its name), as
		// stored. A row matches only if its bytes are already upper-case with no surrounding
		// spaces.
		String mark=StringUtils.isEmpty(unitMark) ? "" : unitMark.trim().toUpperCase();
		// An empty or unparsable option counts as 0, the same default used for each row. So "" and
		// "0" select the same row.
		int option=StringUtils.isEmpty(unitOption) ? 0 : StringUtils.parseInt(unitOption.trim(),0);
		int count=items.size();
		for (int i=0;i < count;++i) {
			OptionItem item=items.get(i);
			if (item == null) continue;
			if (mark.equals(item.name) && StringUtils.parseInt(item.option,0) == option) return i;
		}
		return -1;
	}

	private final OptionItem buildItem(String unitMark, String name, String option, int optionColor) {
		// Four spaces separate the name from the coloured option text. An empty option leaves just
		// the plain name.
		CharSequence value=StringUtils.isEmpty(option) ? name : ViewUtils.appendSpan(new SpannableStringBuilder().append(name).append("    "),option,new ColorSizeSpan(1,optionColor,1.0F));
		return new OptionItem(unitMark,value,name,option);
	}

	private final void populate(Context context, String[][] units) {
		// A null context or units array returns before clearing, so the list stays as it was.
		if (context == null || units == null) return;
		int optionColor=ViewUtils.getColor(context,R.color.d);
		items.clear();
		for (int i=0;i < units.length;++i) {
			// Rows need at least three cells. An empty mark or name skips the row, but an empty
			// option is allowed.
			if (units[i] == null || units[i].length < 3) continue;
			if (StringUtils.isEmpty(units[i][0]) || StringUtils.isEmpty(units[i][1])) continue;
			items.add(buildItem(units[i][0],units[i][1],units[i][2],optionColor));
		}
	}

}

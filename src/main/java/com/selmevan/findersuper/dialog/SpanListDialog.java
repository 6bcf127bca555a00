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

	public SpanListDialog(Context context, String[][] signatures, String hex, String offset, AdapterView.OnItemClickListener listener) {
		super(context, -1, null);

		//设置列表数据
		populate(context,signatures);
		// Runs after populate because it searches the list that populate fills. It yields -1 when
		// no row matches.
		int select=findIndex(hex,offset);
		setItems(items,select,listener);
	}

	private final int findIndex(String hexText, String offsetText) {
		// The hex is trimmed and upper-cased and compared with each row's bytes (its name), as
		// stored. A row matches only if its bytes are already upper-case with no surrounding
		// spaces.
		String hex=StringUtils.isEmpty(hexText) ? "" : hexText.trim().toUpperCase();
		// An empty or unparsable offset counts as 0, the same default used for each row. So "" and
		// "0" select the same row.
		int offset=StringUtils.isEmpty(offsetText) ? 0 : StringUtils.parseInt(offsetText.trim(),0);
		int count=items.size();
		for (int i=0;i < count;++i) {
			OptionItem item=items.get(i);
			if (item == null) continue;
			if (hex.equals(item.name) && StringUtils.parseInt(item.option,0) == offset) return i;
		}
		return -1;
	}

	private final OptionItem buildItem(String label, String hex, String offset, int offsetColor) {
		// Four spaces separate the hex from the coloured offset text. An empty offset leaves just
		// the plain hex.
		CharSequence value=StringUtils.isEmpty(offset) ? hex : ViewUtils.appendSpan(new SpannableStringBuilder().append(hex).append("    "),offset,new ColorSizeSpan(1,offsetColor,1.0F));
		return new OptionItem(label,value,hex,offset);
	}

	private final void populate(Context context, String[][] signatures) {
		// A null context or signatures array returns before clearing, so the list stays as it was.
		if (context == null || signatures == null) return;
		int offsetColor=ViewUtils.getColor(context,R.color.d);
		items.clear();
		for (int i=0;i < signatures.length;++i) {
			// Rows need at least three cells. An empty label or hex skips the row, but an empty
			// offset is allowed.
			if (signatures[i] == null || signatures[i].length < 3) continue;
			if (StringUtils.isEmpty(signatures[i][0]) || StringUtils.isEmpty(signatures[i][1])) continue;
			items.add(buildItem(signatures[i][0],signatures[i][1],signatures[i][2],offsetColor));
		}
	}

}

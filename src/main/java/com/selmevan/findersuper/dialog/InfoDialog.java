package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.ViewUtils;

/**
 * Shows fixed details of one entry: the name, path, size and last-modified text go into the
 * inflated layout, and contentSummary becomes the dialog message.
 */
public final class InfoDialog extends ContentDialog {
public InfoDialog(final Context context, int resultCode, boolean isDirectory, int titleId, CharSequence name, CharSequence path, CharSequence size, CharSequence lastModified, CharSequence contentSummary, final View.OnClickListener listener) {
super(context, resultCode, null);
// initialize views
View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fy, null, false);
TextView textView = (TextView) view.findViewById(R.id.lo);
textView.setText(name);
ViewUtils.applyTheme(textView);
((TextView) view.findViewById(R.id.cz)).setText(path);
ViewUtils.applyTheme(view.findViewById(R.id.sz));
((TextView) view.findViewById(R.id.zz)).setText(size);
ViewUtils.applyTheme(view.findViewById(R.id.yz));
((TextView) view.findViewById(R.id.jz)).setText(lastModified);
ViewUtils.applyTheme(view.findViewById(R.id.ez));
// init dialog
setTitle(context.getString(titleId));
setMessage(contentSummary, true, false, false);
setContent(view);
// Only this button forwards to the caller's listener. The positive button below gets null.
setNegativeButton(context.getString(R.string.vq), listener);
setPositiveButton(context.getString(R.string.dw), null);
}// constructor
}// InfoDialog

package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.ViewUtils;

/**
 * Asks before an operation on part of the results: the scope, its group, files and size go into
 * the inflated layout, and the warning becomes the dialog message.
 */
public final class InfoDialog extends ContentDialog {
public InfoDialog(final Context context, int resultCode, boolean deleting, int titleId, CharSequence scope, CharSequence group, CharSequence files, CharSequence size, CharSequence warning, final View.OnClickListener listener) {
super(context, resultCode, null);
// initialize views
View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fy, null, false);
TextView textView = (TextView) view.findViewById(R.id.lo);
textView.setText(scope);
ViewUtils.applyTheme(textView);
((TextView) view.findViewById(R.id.cz)).setText(group);
ViewUtils.applyTheme(view.findViewById(R.id.sz));
((TextView) view.findViewById(R.id.zz)).setText(files);
ViewUtils.applyTheme(view.findViewById(R.id.yz));
((TextView) view.findViewById(R.id.jz)).setText(size);
ViewUtils.applyTheme(view.findViewById(R.id.ez));
// init dialog
setTitle(context.getString(titleId));
setMessage(warning, true, false, false);
setContent(view);
// Only this button forwards to the caller's listener. The positive button below gets null.
setNegativeButton(context.getString(R.string.vq), listener);
setPositiveButton(context.getString(R.string.dw), null);
}// constructor
}// InfoDialog

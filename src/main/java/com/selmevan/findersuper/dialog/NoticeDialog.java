/*
 * Builds a dialog that shows two joined strings above a message listing the entries from
 * RootDocumentRegistry. The negative button asks the system folder picker for a document tree
 * under request code 1314 and leaves the dialog open. The positive button dismisses the dialog and
 * clears the task held by TaskHolder.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.TaskHolder;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.IntentHelper;
import com.selmevan.findersuper.util.PackageUtils;
import com.selmevan.findersuper.util.ViewUtils;

public final class NoticeDialog extends ContentDialog {
    public NoticeDialog(Context context) {
        super(context, 273, null);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.sy, null, false);

        TextView textView = content.findViewById(R.id.lo);
        ViewUtils.applyTheme(textView);
        textView.setText(FormatUtils.join(new CharSequence[]{
                context.getString(R.string.es), context.getString(R.string.ds)}));

        setTitle(context.getString(R.string.jf));
        setContent(content);

        // The message is read once at construction, so entries added while the dialog is open do
        // not appear until it is built again.
        setMessage(RootDocumentRegistry.getInstance().describeEntries(context), false, false, false);

        setNegativeButton(context.getString(R.string.cw), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Stops before launching the picker when the owner activity is gone, so nothing is
                // started for an activity that can no longer receive the result.
                if (PackageUtils.isActivityGone(getOwnerActivity())) {
                    return;
                }
                // The dialog stays open until the picked folder comes back (request 1314).
                IntentHelper.openDocumentTree(getOwnerActivity(), 1314);
                ViewUtils.toast(getContext(),
                        getContext().getString(R.string.fg), true);
            }
        });
        setPositiveButton(context.getString(R.string.iw), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
                // Clears the held task only on this button; picking a folder leaves it in place.
                TaskHolder.getInstance().setTask(null);
            }
        });
    }
}

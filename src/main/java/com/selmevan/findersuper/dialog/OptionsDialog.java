/*
 * Builds a menu of bulk actions on an ActionPanel, arranged as four on/off pairs: select, expand,
 * lock and visible. The constructor inflates the layout, finds one checkbox and ticks it, then
 * themes each entry and binds it. Each entry first closes the dialog and then, if a panel was
 * given, calls the matching panel setter with that same checkbox and true or false. All eight
 * handlers share the one checkbox reference, which they capture at build time.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.util.ViewUtils;

public final class OptionsDialog extends ContentDialog {

    public OptionsDialog(
            Context context,
            final ActionPanel panel
    ) {
        super(context, 169, null);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xy, null, false);
        // The box is final so every handler can capture it. If the layout lacks this id it is
        // null, it is not ticked, and null is what the panel receives.
        final CheckBox checkBox
                = ((CheckBox) view.findViewById(R.id.uwn));
        if (checkBox != null) {
            // The box starts ticked each time the dialog is built. The panel is handed the box
            // object itself, so it can read whatever state the user leaves before tapping an
            // entry.
            checkBox.setChecked(true);
        }
        // Only this text view is null-checked before theming; the other views are themed and wired
        // directly.
        TextView textView = (TextView) view.findViewById(R.id.lo);
        if (textView != null) {
            ViewUtils.applyTheme(textView);
        }
        ViewUtils.applyTheme(view.findViewById(R.id.fa));
        View viewSelectAll = view.findViewById(R.id.sa);
        ViewUtils.applyTheme(viewSelectAll);
        viewSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Closing comes first, so with a null panel a tap just dismisses the dialog.
                cancel();
                if (panel == null) return;
                // The second argument tells the pair apart: true here for select, false in the
                // next handler for deselect. The expand, lock and visible pairs follow the same
                // pattern.
                panel.setSelected(checkBox, true);
            }
        });
        View viewDeselectAll = view.findViewById(R.id.ga);
        ViewUtils.applyTheme(viewDeselectAll);
        viewDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                if (panel == null) return;
                panel.setSelected(checkBox, false);
            }
        });
        ViewUtils.applyTheme(view.findViewById(R.id.ca));
        View viewExpandAll = view.findViewById(R.id.za);
        ViewUtils.applyTheme(viewExpandAll);
        viewExpandAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                if (panel == null) return;
                panel.setExpanded(checkBox, true);
            }
        });
        View viewCollapseAll = view.findViewById(R.id.ea);
        ViewUtils.applyTheme(viewCollapseAll);
        viewCollapseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                if (panel == null) return;
                panel.setExpanded(checkBox, false);
            }
        });
        ViewUtils.applyTheme(view.findViewById(R.id.ka));
        View viewLockAll = view.findViewById(R.id.la);
        ViewUtils.applyTheme(viewLockAll);
        viewLockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                if (panel == null) return;
                panel.setLocked(checkBox, true);
            }
        });
        View viewUnlockAll = view.findViewById(R.id.ha);
        ViewUtils.applyTheme(viewUnlockAll);
        viewUnlockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                if (panel == null) return;
                panel.setLocked(checkBox, false);
            }
        });
        ViewUtils.applyTheme(view.findViewById(R.id.ua));
        View viewShowAll = view.findViewById(R.id.wk);
        ViewUtils.applyTheme(viewShowAll);
        viewShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                if (panel == null) return;
                panel.setVisible(checkBox, true);
            }
        });
        View viewHideAll = view.findViewById(R.id.nk);
        ViewUtils.applyTheme(viewHideAll);
        viewHideAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                if (panel == null) return;
                panel.setVisible(checkBox, false);
            }
        });
        // The title is set after all handlers are wired, then the finished view becomes the dialog
        // body.
        setTitle(context.getString(R.string.lu));
        setContent(view);
    }
}

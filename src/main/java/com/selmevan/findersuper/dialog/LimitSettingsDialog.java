/*
 * Builds a dialog that edits numeric search limits: minimum and maximum duration, width and
 * height. Each duration field has a LabelWatcher that rewrites its label as the fixed prefix
 * followed by the formatted value whenever the text changes. The reset action restores fixed
 * defaults. Confirming runs linkRanges on the three min/max pairs, saves the six strings through
 * PreferenceStore, sets AppConfig.searchType and sends message 356 to the handler from the
 * constructor. The confirm button is never disabled, so any text, including empty text, can be
 * saved.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

public final class LimitSettingsDialog extends ContentDialog {
    private EditText durationMinEdit;
    private EditText durationMaxEdit;
    private EditText widthMinEdit;
    private EditText widthMaxEdit;
    private EditText heightMinEdit;
    private EditText heightMaxEdit;

    private TextView durationMinLabel;
    private TextView durationMaxLabel;
    private TextView widthMinLabel;
    private TextView widthMaxLabel;
    private TextView heightMinLabel;
    private TextView heightMaxLabel;

    public LimitSettingsDialog(Context context, Handler resultHandler) {
        super(context, 134, resultHandler);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.iy, null, false);

        DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),
                true, R.drawable.wp, R.string.qi, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        resetDefaults();
                        updateState();
                    }
                }), true);

        durationMinLabel = content.findViewById(R.id.ui);
        ViewUtils.applyTheme(durationMinLabel);
        durationMinEdit = content.findViewById(R.id.nr);
        ViewUtils.setupEditText(durationMinEdit);
        // Attached before PreferenceStore.loadSettings, so any text loaded into the duration
        // fields also passes through updateLabel. Width and height fields have no watcher, and
        // their labels keep the layout text.
        durationMinEdit.addTextChangedListener(new LabelWatcher(durationMinLabel,
                context.getString(R.string.ql)));
        durationMaxLabel = content.findViewById(R.id.vr);
        ViewUtils.applyTheme(durationMaxLabel);
        durationMaxEdit = content.findViewById(R.id.mr);
        ViewUtils.setupEditText(durationMaxEdit);
        durationMaxEdit.addTextChangedListener(new LabelWatcher(durationMaxLabel,
                context.getString(R.string.wl)));
        ViewUtils.applyTheme(content.findViewById(R.id.ti));

        widthMinLabel = content.findViewById(R.id.jr);
        ViewUtils.applyTheme(widthMinLabel);
        widthMinEdit = content.findViewById(R.id.kr);
        ViewUtils.setupEditText(widthMinEdit);
        widthMaxLabel = content.findViewById(R.id.lr);
        ViewUtils.applyTheme(widthMaxLabel);
        widthMaxEdit = content.findViewById(R.id.hr);
        ViewUtils.setupEditText(widthMaxEdit);
        ViewUtils.applyTheme(content.findViewById(R.id.er));

        heightMinLabel = content.findViewById(R.id.nf);
        ViewUtils.applyTheme(heightMinLabel);
        heightMinEdit = content.findViewById(R.id.of);
        ViewUtils.setupEditText(heightMinEdit);
        heightMaxLabel = content.findViewById(R.id.mf);
        ViewUtils.applyTheme(heightMaxLabel);
        heightMaxEdit = content.findViewById(R.id.df);
        ViewUtils.setupEditText(heightMaxEdit);
        ViewUtils.applyTheme(content.findViewById(R.id.ur));

        // Only the text fields are loaded; the duration labels follow through their watchers.
        PreferenceStore.loadSettings(context, durationMinEdit, durationMaxEdit, widthMinEdit,
                widthMaxEdit, heightMinEdit, heightMaxEdit);

        // updateState only enables the confirm button; it is kept in the same order as in the
        // other settings dialogs.
        updateState();
        linkRanges();

        setTitle(context.getString(R.string.yi));
        setContent(content);

        setNegativeButton(context.getString(R.string.bw), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The dialog is dismissed before the null check, so a missing field closes it
                // without saving.
                ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
                if (durationMinEdit == null || durationMaxEdit == null || widthMinEdit == null
                        || widthMaxEdit == null || heightMinEdit == null || heightMaxEdit == null) {
                    return;
                }
                // Run again just before saving, so the saved strings are the ones after
                // ViewUtils.linkRange has processed each pair.
                linkRanges();
                PreferenceStore.saveSettings(getContext(),
                        durationMinEdit.getText().toString(), durationMaxEdit.getText().toString(),
                        widthMinEdit.getText().toString(), widthMaxEdit.getText().toString(),
                        heightMinEdit.getText().toString(), heightMaxEdit.getText().toString());
                // The shared static and the sent message carry the same code, so listeners on
                // either side see the same search type.
                AppConfig.searchType = 356;
                sendMessage(356, null);
            }
        });
        setPositiveButton(context.getString(R.string.iw), null);

        ViewUtils.setSelectionRange(durationMinEdit, -1, -1);
    }

    /**
     * Duration, width and height pairs are each passed to ViewUtils.linkRange in that order, at
     * setup and again on confirm.
     */
    private final void linkRanges() {
        ViewUtils.linkRange(durationMinEdit, durationMaxEdit);
        ViewUtils.linkRange(widthMinEdit, widthMaxEdit);
        ViewUtils.linkRange(heightMinEdit, heightMaxEdit);
    }

    /**
     * The label is rebuilt from the prefix each time rather than appended to, so repeated edits
     * never stack values.
     */
    private final void updateLabel(TextView label, Editable text, String prefix) {
        if (label == null || text == null) {
            return;
        }
        // Any parse result below zero, such as the -1 fallback, leaves the bare prefix. For
        // example, text 10800 gives the prefix, a space, and FormatUtils.formatDuration(10800).
        long seconds = StringUtils.parseLong(text.toString(), -1);
        CharSequence summary = prefix;
        if (seconds >= 0) {
            summary = FormatUtils.join(prefix, FormatUtils.formatDuration(seconds), " ");
        }
        label.setText(summary);
    }

    /**
     * No input is checked here, so the button stays enabled for every field content.
     */
    private final void updateState() {
        setNegativeEnabled(true);
    }

    /**
     * Defaults are 10 to 10800 for duration and 128 to 4096 for width and height. Setting the
     * duration texts fires the watchers, so their labels update too.
     */
    private final void resetDefaults() {
        if (durationMinEdit == null || durationMaxEdit == null || widthMinEdit == null
                || widthMaxEdit == null || heightMinEdit == null || heightMaxEdit == null) {
            return;
        }
        durationMinEdit.setText("10");
        durationMaxEdit.setText("10800");
        widthMinEdit.setText("128");
        widthMaxEdit.setText("4096");
        heightMinEdit.setText("128");
        heightMaxEdit.setText("4096");
    }

    /**
     * Holds one label and its prefix; only afterTextChanged does any work, and it sees the final
     * text of each edit.
     */
    private final class LabelWatcher implements TextWatcher {
        private final String prefix;

        private final TextView label;

        private LabelWatcher(TextView label, String prefix) {
            this.label = label;
            this.prefix = prefix;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            updateLabel(this.label, s, this.prefix);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
}

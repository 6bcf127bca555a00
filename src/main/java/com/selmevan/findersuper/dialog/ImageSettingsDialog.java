/*
 * Builds a dialog that edits image search filters: minimum and maximum width and height, plus
 * eight format checkboxes. Three of the boxes are rows for animated variants, shown only while
 * their base format (PNG, GIF, WebP) is checked. A single change listener on every box runs
 * updateState, which sets those rows' visibility and enables the confirm button only when a base
 * format is checked. Confirming pairs each min/max field through linkRanges, saves everything
 * through PreferenceStore, sets AppConfig.searchType and sends message 359 through the handler
 * from the constructor. The reset action restores fixed defaults and then reruns updateState.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.ui.listener.CheckBoxToggleListener;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.util.ViewUtils;

public final class ImageSettingsDialog extends ContentDialog {
    // Controllers
    private CheckBox jpegCheck;
    private CheckBox pngCheck;
    private CheckBox apngCheck;
    private CheckBox gifCheck;
    private CheckBox agifCheck;
    private CheckBox webpCheck;
    private CheckBox awebpCheck;
    private CheckBox bmpCheck;

    // Containers
    private View jpegRow;
    private View pngRow;
    private View apngRow;
    private View gifRow;
    private View agifRow;
    private View webpRow;
    private View awebpRow;
    private View bmpRow;

    /**
     * Text fields for the size limits; their content is saved as raw strings, and linkRanges is
     * the only check between min and max in this dialog.
     */
    private EditText widthMinInput;
    private EditText widthMaxInput;
    private EditText heightMinInput;
    private EditText heightMaxInput;

    /**
     * The labels are only looked up and themed; no code here changes their text.
     */
    private TextView widthMinLabel;
    private TextView widthMaxLabel;
    private TextView heightMinLabel;
    private TextView heightMaxLabel;

    public ImageSettingsDialog(Context context, Handler resultHandler) {
        super(context, 135, resultHandler);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.ny, null, false);

        // One instance serves all eight boxes, since each change only needs a full updateState.
        VisibilityChangeListener changeListener = new VisibilityChangeListener();
        // Looked up on the dialog, not the content. It calls updateState after resetting because
        // setChecked fires the listener only for boxes that actually change.
        DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),
                true, R.drawable.wp, R.string.qi, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        resetDefaults();
                        updateState();
                    }
                }), true);

        widthMinLabel = content.findViewById(R.id.jr);
        ViewUtils.applyTheme(widthMinLabel);
        widthMinInput = content.findViewById(R.id.kr);
        ViewUtils.setupEditText(widthMinInput);
        widthMaxLabel = content.findViewById(R.id.lr);
        ViewUtils.applyTheme(widthMaxLabel);
        widthMaxInput = content.findViewById(R.id.hr);
        ViewUtils.setupEditText(widthMaxInput);
        ViewUtils.applyTheme(content.findViewById(R.id.er));

        heightMinLabel = content.findViewById(R.id.nf);
        ViewUtils.applyTheme(heightMinLabel);
        heightMinInput = content.findViewById(R.id.of);
        ViewUtils.setupEditText(heightMinInput);
        heightMaxLabel = content.findViewById(R.id.mf);
        ViewUtils.applyTheme(heightMaxLabel);
        heightMaxInput = content.findViewById(R.id.df);
        ViewUtils.setupEditText(heightMaxInput);
        ViewUtils.applyTheme(content.findViewById(R.id.ur));

        // Each format follows the same pattern: the box gets the shared change listener, and its
        // row gets a CheckBoxToggleListener built from that box and the theme.
        jpegCheck = content.findViewById(R.id.rf);
        jpegCheck.setOnCheckedChangeListener(changeListener);
        jpegRow = content.findViewById(R.id.qf);
        jpegRow.setOnClickListener(new CheckBoxToggleListener(jpegCheck));
        ViewUtils.applyTheme(jpegRow);

        pngCheck = content.findViewById(R.id.gf);
        pngCheck.setOnCheckedChangeListener(changeListener);
        pngRow = content.findViewById(R.id.sf);
        pngRow.setOnClickListener(new CheckBoxToggleListener(pngCheck));
        ViewUtils.applyTheme(pngRow);

        // Animated rows are stored as fields because updateState hides and shows them; the other
        // rows are stored but never read after setup.
        apngCheck = content.findViewById(R.id.yf);
        apngCheck.setOnCheckedChangeListener(changeListener);
        apngRow = content.findViewById(R.id.cf);
        apngRow.setOnClickListener(new CheckBoxToggleListener(apngCheck));
        ViewUtils.applyTheme(apngRow);

        gifCheck = content.findViewById(R.id.bf);
        gifCheck.setOnCheckedChangeListener(changeListener);
        gifRow = content.findViewById(R.id.ef);
        gifRow.setOnClickListener(new CheckBoxToggleListener(gifCheck));
        ViewUtils.applyTheme(gifRow);

        agifCheck = content.findViewById(R.id.xf);
        agifCheck.setOnCheckedChangeListener(changeListener);
        agifRow = content.findViewById(R.id.af);
        agifRow.setOnClickListener(new CheckBoxToggleListener(agifCheck));
        ViewUtils.applyTheme(agifRow);

        webpCheck = content.findViewById(R.id.tf);
        webpCheck.setOnCheckedChangeListener(changeListener);
        webpRow = content.findViewById(R.id.lf);
        webpRow.setOnClickListener(new CheckBoxToggleListener(webpCheck));
        ViewUtils.applyTheme(webpRow);

        awebpCheck = content.findViewById(R.id.vs);
        awebpCheck.setOnCheckedChangeListener(changeListener);
        awebpRow = content.findViewById(R.id.ws);
        awebpRow.setOnClickListener(new CheckBoxToggleListener(awebpCheck));
        ViewUtils.applyTheme(awebpRow);

        bmpCheck = content.findViewById(R.id.ms);
        bmpCheck.setOnCheckedChangeListener(changeListener);
        bmpRow = content.findViewById(R.id.os);
        bmpRow.setOnClickListener(new CheckBoxToggleListener(bmpCheck));
        ViewUtils.applyTheme(bmpRow);

        // Runs after every box has its listener, so loaded states that flip a box already run
        // updateState. By then all rows are assigned, so the null guard there does not cut the
        // call short.
        PreferenceStore.loadSettings(context, widthMinInput, widthMaxInput, heightMinInput,
                heightMaxInput, jpegCheck, pngCheck, apngCheck, gifCheck,
                agifCheck, webpCheck, awebpCheck, bmpCheck);

        // Called explicitly so row visibility and the confirm button are right even when loading
        // changed no box.
        updateState();
        linkRanges();

        setTitle(context.getString(R.string.yi));
        setContent(content);

        // The negative button confirms. The dialog is dismissed before the fields are read.
        setNegativeButton(context.getString(R.string.bw), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
                if (widthMinInput == null || widthMaxInput == null || heightMinInput == null
                        || heightMaxInput == null || jpegCheck == null
                        || pngCheck == null || apngCheck == null
                        || gifCheck == null || agifCheck == null
                        || webpCheck == null || awebpCheck == null
                        || bmpCheck == null) {
                    return;
                }
                // Run again just before saving, so the stored strings are whatever the min/max
                // pairs hold after linkRange has handled them.
                linkRanges();
                // An animated box is saved as checked or not even while its row is hidden, because
                // unchecking a base format does not clear it.
                PreferenceStore.saveSettings(getContext(), widthMinInput.getText().toString(),
                        widthMaxInput.getText().toString(), heightMinInput.getText().toString(),
                        heightMaxInput.getText().toString(), jpegCheck.isChecked(),
                        pngCheck.isChecked(), apngCheck.isChecked(),
                        gifCheck.isChecked(), agifCheck.isChecked(),
                        webpCheck.isChecked(), awebpCheck.isChecked(),
                        bmpCheck.isChecked());
                // The shared static is set to the same code as the message, so code reading
                // AppConfig.searchType sees which settings dialog confirmed last.
                AppConfig.searchType = 359;
                sendMessage(359, null);
            }
        });
        setPositiveButton(context.getString(R.string.iw), null);

        ViewUtils.setSelectionRange(widthMinInput, -1, -1);
    }

    /**
     * Passes the width pair and then the height pair to ViewUtils.linkRange; it is called once at
     * setup and once on confirm.
     */
    private final void linkRanges() {
        ViewUtils.linkRange(widthMinInput, widthMaxInput);
        ViewUtils.linkRange(heightMinInput, heightMaxInput);
    }

    /**
     * The guard covers the three animated rows, not their boxes, because only the rows are touched
     * here.
     */
    private final void updateState() {
        if (jpegCheck == null || pngCheck == null
                || apngRow == null || gifCheck == null || agifRow == null
                || webpCheck == null || awebpRow == null
                || bmpCheck == null) {
            return;
        }
        // Hiding a row leaves its box unchecked or checked as it was; only the view disappears.
        apngRow.setVisibility(pngCheck.isChecked() ? View.VISIBLE : View.GONE);
        agifRow.setVisibility(gifCheck.isChecked() ? View.VISIBLE : View.GONE);
        awebpRow.setVisibility(webpCheck.isChecked() ? View.VISIBLE : View.GONE);

        // The animated boxes do not count. For example, with only the animated PNG box checked and
        // PNG unchecked, its row is hidden and the button is disabled.
        setNegativeEnabled(jpegCheck.isChecked()
                || pngCheck.isChecked() || gifCheck.isChecked() || webpCheck.isChecked()
                || bmpCheck.isChecked());
    }

    /**
     * Defaults are 768 to 5120 for both width and height, all five base formats on and all three
     * animated variants off. linkRanges is not called here.
     */
    private final void resetDefaults() {
        if (widthMinInput == null || widthMaxInput == null || heightMinInput == null
                || heightMaxInput == null || jpegCheck == null
                || pngCheck == null || apngCheck == null
                || gifCheck == null || agifCheck == null
                || webpCheck == null || awebpCheck == null
                || bmpCheck == null) {
            return;
        }
        widthMinInput.setText("768");
        widthMaxInput.setText("5120");
        heightMinInput.setText("768");
        heightMaxInput.setText("5120");
        jpegCheck.setChecked(true);
        pngCheck.setChecked(true);
        apngCheck.setChecked(false);
        gifCheck.setChecked(true);
        agifCheck.setChecked(false);
        webpCheck.setChecked(true);
        awebpCheck.setChecked(false);
        bmpCheck.setChecked(true);
    }

    /**
     * Ignores which box changed and recomputes everything.
     */
    private final class VisibilityChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateState();
        }
    }
}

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
    private CheckBox firstOptionCheck;
    private CheckBox secondOptionCheck;
    private CheckBox thirdOptionCheck;
    private CheckBox fourthOptionCheck;
    private CheckBox fifthOptionCheck;
    private CheckBox sixthOptionCheck;
    private CheckBox seventhOptionCheck;
    private CheckBox eighthOptionCheck;

    // Containers
    private View firstOptionRow;
    private View secondOptionRow;
    private View thirdOptionRow;
    private View fourthOptionRow;
    private View fifthOptionRow;
    private View sixthOptionRow;
    private View seventhOptionRow;
    private View eighthOptionRow;

    private EditText widthMinInput;
    private EditText widthMaxInput;
    private EditText heightMinInput;
    private EditText heightMaxInput;

    private TextView widthMinLabel;
    private TextView widthMaxLabel;
    private TextView heightMinLabel;
    private TextView heightMaxLabel;

    public ImageSettingsDialog(Context context, Handler resultHandler) {
        super(context, 135, resultHandler);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.ny, null, false);

        VisibilityChangeListener changeListener = new VisibilityChangeListener();
        DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),
                true, R.drawable.wp, R.string.qi, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        updateSummaryVisibility();
                        updateButtonsVisibility();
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

        firstOptionCheck = content.findViewById(R.id.rf);
        firstOptionCheck.setOnCheckedChangeListener(changeListener);
        firstOptionRow = content.findViewById(R.id.qf);
        firstOptionRow.setOnClickListener(new CheckBoxToggleListener(firstOptionCheck));
        ViewUtils.applyTheme(firstOptionRow);

        secondOptionCheck = content.findViewById(R.id.gf);
        secondOptionCheck.setOnCheckedChangeListener(changeListener);
        secondOptionRow = content.findViewById(R.id.sf);
        secondOptionRow.setOnClickListener(new CheckBoxToggleListener(secondOptionCheck));
        ViewUtils.applyTheme(secondOptionRow);

        thirdOptionCheck = content.findViewById(R.id.yf);
        thirdOptionCheck.setOnCheckedChangeListener(changeListener);
        thirdOptionRow = content.findViewById(R.id.cf);
        thirdOptionRow.setOnClickListener(new CheckBoxToggleListener(thirdOptionCheck));
        ViewUtils.applyTheme(thirdOptionRow);

        fourthOptionCheck = content.findViewById(R.id.bf);
        fourthOptionCheck.setOnCheckedChangeListener(changeListener);
        fourthOptionRow = content.findViewById(R.id.ef);
        fourthOptionRow.setOnClickListener(new CheckBoxToggleListener(fourthOptionCheck));
        ViewUtils.applyTheme(fourthOptionRow);

        fifthOptionCheck = content.findViewById(R.id.xf);
        fifthOptionCheck.setOnCheckedChangeListener(changeListener);
        fifthOptionRow = content.findViewById(R.id.af);
        fifthOptionRow.setOnClickListener(new CheckBoxToggleListener(fifthOptionCheck));
        ViewUtils.applyTheme(fifthOptionRow);

        sixthOptionCheck = content.findViewById(R.id.tf);
        sixthOptionCheck.setOnCheckedChangeListener(changeListener);
        sixthOptionRow = content.findViewById(R.id.lf);
        sixthOptionRow.setOnClickListener(new CheckBoxToggleListener(sixthOptionCheck));
        ViewUtils.applyTheme(sixthOptionRow);

        seventhOptionCheck = content.findViewById(R.id.vs);
        seventhOptionCheck.setOnCheckedChangeListener(changeListener);
        seventhOptionRow = content.findViewById(R.id.ws);
        seventhOptionRow.setOnClickListener(new CheckBoxToggleListener(seventhOptionCheck));
        ViewUtils.applyTheme(seventhOptionRow);

        eighthOptionCheck = content.findViewById(R.id.ms);
        eighthOptionCheck.setOnCheckedChangeListener(changeListener);
        eighthOptionRow = content.findViewById(R.id.os);
        eighthOptionRow.setOnClickListener(new CheckBoxToggleListener(eighthOptionCheck));
        ViewUtils.applyTheme(eighthOptionRow);

        PreferenceStore.loadSettings(context, widthMinInput, widthMaxInput, heightMinInput,
                heightMaxInput, firstOptionCheck, secondOptionCheck, thirdOptionCheck, fourthOptionCheck,
                fifthOptionCheck, sixthOptionCheck, seventhOptionCheck, eighthOptionCheck);

        updateButtonsVisibility();
        updateTitleVisibility();

        setTitle(context.getString(R.string.yi));
        setContent(content);

        setNegativeButton(context.getString(R.string.bw), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
                if (widthMinInput == null || widthMaxInput == null || heightMinInput == null
                        || heightMaxInput == null || firstOptionCheck == null
                        || secondOptionCheck == null || thirdOptionCheck == null
                        || fourthOptionCheck == null || fifthOptionCheck == null
                        || sixthOptionCheck == null || seventhOptionCheck == null
                        || eighthOptionCheck == null) {
                    return;
                }
                updateTitleVisibility();
                PreferenceStore.saveSettings(getContext(), widthMinInput.getText().toString(),
                        widthMaxInput.getText().toString(), heightMinInput.getText().toString(),
                        heightMaxInput.getText().toString(), firstOptionCheck.isChecked(),
                        secondOptionCheck.isChecked(), thirdOptionCheck.isChecked(),
                        fourthOptionCheck.isChecked(), fifthOptionCheck.isChecked(),
                        sixthOptionCheck.isChecked(), seventhOptionCheck.isChecked(),
                        eighthOptionCheck.isChecked());
                AppConfig.searchType = 359;
                sendMessage(359, null);
            }
        });
        setPositiveButton(context.getString(R.string.iw), null);

        ViewUtils.setSelectionRange(widthMinInput, -1, -1);
    }

    private final void updateTitleVisibility() {
        ViewUtils.linkRange(widthMinInput, widthMaxInput);
        ViewUtils.linkRange(heightMinInput, heightMaxInput);
    }

    private final void updateButtonsVisibility() {
        if (firstOptionCheck == null || secondOptionCheck == null
                || thirdOptionRow == null || fourthOptionCheck == null || fifthOptionRow == null
                || sixthOptionCheck == null || seventhOptionRow == null
                || eighthOptionCheck == null) {
            return;
        }
        thirdOptionRow.setVisibility(secondOptionCheck.isChecked() ? View.VISIBLE : View.GONE);
        fifthOptionRow.setVisibility(fourthOptionCheck.isChecked() ? View.VISIBLE : View.GONE);
        seventhOptionRow.setVisibility(sixthOptionCheck.isChecked() ? View.VISIBLE : View.GONE);

        setNegativeEnabled(firstOptionCheck.isChecked()
                || secondOptionCheck.isChecked() || fourthOptionCheck.isChecked() || sixthOptionCheck.isChecked()
                || eighthOptionCheck.isChecked());
    }

    private final void updateSummaryVisibility() {
        if (widthMinInput == null || widthMaxInput == null || heightMinInput == null
                || heightMaxInput == null || firstOptionCheck == null
                || secondOptionCheck == null || thirdOptionCheck == null
                || fourthOptionCheck == null || fifthOptionCheck == null
                || sixthOptionCheck == null || seventhOptionCheck == null
                || eighthOptionCheck == null) {
            return;
        }
        widthMinInput.setText("768");
        widthMaxInput.setText("5120");
        heightMinInput.setText("768");
        heightMaxInput.setText("5120");
        firstOptionCheck.setChecked(true);
        secondOptionCheck.setChecked(true);
        thirdOptionCheck.setChecked(false);
        fourthOptionCheck.setChecked(true);
        fifthOptionCheck.setChecked(false);
        sixthOptionCheck.setChecked(true);
        seventhOptionCheck.setChecked(false);
        eighthOptionCheck.setChecked(true);
    }

    private final class VisibilityChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateButtonsVisibility();
        }
    }
}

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
    private EditText inputFirst;
    private EditText inputSecond;
    private EditText inputThird;
    private EditText inputFourth;
    private EditText inputFifth;
    private EditText inputSixth;

    private TextView labelFirst;
    private TextView labelSecond;
    private TextView labelThird;
    private TextView labelFourth;
    private TextView labelFifth;
    private TextView labelSixth;

    public LimitSettingsDialog(Context context, Handler resultHandler) {
        super(context, 134, resultHandler);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.iy, null, false);

        DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),
                true, R.drawable.wp, R.string.qi, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        updateSummaryVisibility();
                        updateButtonsVisibility();
                    }
                }), true);

        labelFirst = content.findViewById(R.id.ui);
        ViewUtils.applyTheme(labelFirst);
        inputFirst = content.findViewById(R.id.nr);
        ViewUtils.setupEditText(inputFirst);
        inputFirst.addTextChangedListener(new LabelWatcher(labelFirst,
                context.getString(R.string.ql)));
        labelSecond = content.findViewById(R.id.vr);
        ViewUtils.applyTheme(labelSecond);
        inputSecond = content.findViewById(R.id.mr);
        ViewUtils.setupEditText(inputSecond);
        inputSecond.addTextChangedListener(new LabelWatcher(labelSecond,
                context.getString(R.string.wl)));
        ViewUtils.applyTheme(content.findViewById(R.id.ti));

        labelThird = content.findViewById(R.id.jr);
        ViewUtils.applyTheme(labelThird);
        inputThird = content.findViewById(R.id.kr);
        ViewUtils.setupEditText(inputThird);
        labelFourth = content.findViewById(R.id.lr);
        ViewUtils.applyTheme(labelFourth);
        inputFourth = content.findViewById(R.id.hr);
        ViewUtils.setupEditText(inputFourth);
        ViewUtils.applyTheme(content.findViewById(R.id.er));

        labelFifth = content.findViewById(R.id.nf);
        ViewUtils.applyTheme(labelFifth);
        inputFifth = content.findViewById(R.id.of);
        ViewUtils.setupEditText(inputFifth);
        labelSixth = content.findViewById(R.id.mf);
        ViewUtils.applyTheme(labelSixth);
        inputSixth = content.findViewById(R.id.df);
        ViewUtils.setupEditText(inputSixth);
        ViewUtils.applyTheme(content.findViewById(R.id.ur));

        PreferenceStore.loadSettings(context, inputFirst, inputSecond, inputThird,
                inputFourth, inputFifth, inputSixth);

        updateButtonsVisibility();
        updateTitleVisibility();

        setTitle(context.getString(R.string.yi));
        setContent(content);

        setNegativeButton(context.getString(R.string.bw), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
                if (inputFirst == null || inputSecond == null || inputThird == null
                        || inputFourth == null || inputFifth == null || inputSixth == null) {
                    return;
                }
                updateTitleVisibility();
                PreferenceStore.saveSettings(getContext(),
                        inputFirst.getText().toString(), inputSecond.getText().toString(),
                        inputThird.getText().toString(), inputFourth.getText().toString(),
                        inputFifth.getText().toString(), inputSixth.getText().toString());
                AppConfig.searchType = 356;
                sendMessage(356, null);
            }
        });
        setPositiveButton(context.getString(R.string.iw), null);

        ViewUtils.setSelectionRange(inputFirst, -1, -1);
    }

    private final void updateTitleVisibility() {
        ViewUtils.linkRange(inputFirst, inputSecond);
        ViewUtils.linkRange(inputThird, inputFourth);
        ViewUtils.linkRange(inputFifth, inputSixth);
    }

    private final void updateLabel(TextView label, Editable text, String prefix) {
        if (label == null || text == null) {
            return;
        }
        String input = text.toString();
        long sizeMax = StringUtils.parseLong(input, -1);
        CharSequence summary = prefix;
        if (sizeMax >= 0) {
            summary = FormatUtils.join(prefix, FormatUtils.formatValue(sizeMax), " ");
        }
        label.setText(summary);
    }

    private final void updateButtonsVisibility() {
        setNegativeEnabled(true);
    }

    private final void updateSummaryVisibility() {
        if (inputFirst == null || inputSecond == null || inputThird == null
                || inputFourth == null || inputFifth == null || inputSixth == null) {
            return;
        }
        inputFirst.setText("10");
        inputSecond.setText("10800");
        inputThird.setText("128");
        inputFourth.setText("4096");
        inputFifth.setText("128");
        inputSixth.setText("4096");
    }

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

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

// 设置对话框
public final class SettingsDialog2 extends ContentDialog {

	private EditText intervalEdit, durationEdit;
	private TextView intervalLabel, durationLabel;
	private EditText thresholdEdit, limitEdit, extraEdit;

	public SettingsDialog2(Context context, Handler handler) {
		super(context, 133, handler);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ly, null, false);
		// Looks up the view on the dialog itself, not on the inflated layout.
		View simpleTable = findViewById(R.id.om);
		// This item restores the default values and re-enables the negative button.
		View simpleText = ViewUtils.createActionButton(simpleTable, true, R.drawable.wp, R.string.qi, new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				updateSummaryVisibility();
				updateButtonsVisibility();
			}
		});
		DialogHelper.setVisible(simpleText, true);

		intervalLabel = (TextView) view.findViewById(R.id.ui);
		ViewUtils.applyTheme(intervalLabel);
		intervalEdit = (EditText) view.findViewById(R.id.nr);
		ViewUtils.setupEditText(intervalEdit);
		intervalEdit.addTextChangedListener(new NumberWatcher(intervalLabel, context.getString(R.string.ql)));
		durationLabel = (TextView) view.findViewById(R.id.vr);
		ViewUtils.applyTheme(durationLabel);
		durationEdit = (EditText) view.findViewById(R.id.mr);
		ViewUtils.setupEditText(durationEdit);
		durationEdit.addTextChangedListener(new NumberWatcher(durationLabel, context.getString(R.string.wl)));
		View thresholdLabel = view.findViewById(R.id.ti);
		ViewUtils.applyTheme(thresholdLabel);
		thresholdEdit = (EditText) view.findViewById(R.id.qr);
		ViewUtils.setupEditText(thresholdEdit);
		View limitLabel = view.findViewById(R.id.pr);
		ViewUtils.applyTheme(limitLabel);
		limitEdit = (EditText) view.findViewById(R.id.sr);
		ViewUtils.setupEditText(limitEdit);
		View extraLabel = view.findViewById(R.id.rr);
		ViewUtils.applyTheme(extraLabel);
		extraEdit = (EditText) view.findViewById(R.id.yr);
		ViewUtils.setupEditText(extraEdit);
		View flagsLabel = view.findViewById(R.id.gr);
		ViewUtils.applyTheme(flagsLabel);
		PreferenceStore.loadInto(context, intervalEdit, durationEdit, thresholdEdit, limitEdit, extraEdit);

		updateButtonsVisibility();
		updateTitleVisibility();
		setTitle(context.getString(R.string.yi));
		setContent(view);
		setNegativeButton(context.getString(R.string.bw), new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// The dialog is closed before the null check, so it closes even when the fields
				// are missing.
				ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
				if (intervalEdit == null || durationEdit == null
						|| thresholdEdit == null || limitEdit == null
						|| extraEdit == null) {
					return;
				}
				updateTitleVisibility();
				PreferenceStore.save(getContext(), intervalEdit.getText().toString(),
						durationEdit.getText().toString(), thresholdEdit.getText().toString(),
						limitEdit.getText().toString(), extraEdit.getText().toString());
				// searchType is set before the message with the same code 355 is sent.
				AppConfig.searchType = 355;
				sendMessage(355, null);
			}
		});
		// A null listener means this button gets no custom click action.
		setPositiveButton(context.getString(R.string.iw), null);
		ViewUtils.setSelectionRange(intervalEdit, -1, -1);
	}

	private final void updateTitleVisibility() {
		ViewUtils.linkRange(intervalEdit, durationEdit);
	}

	private final void updateLabel(TextView label, Editable value, String fallback) {
		if (label == null || value == null) {
			return;
		}
		// Empty or non-numeric text parses to -1, as does a negative number, and the label then
		// shows only the prefix. Text "300" shows the prefix, a space, then 300 formatted.
		long digits = StringUtils.parseLong(value.toString(), -1);
		label.setText((digits >= 0) ? FormatUtils.join(fallback, FormatUtils.formatValue(digits), " ")
				: fallback);
	}

	private final void updateButtonsVisibility() {
		setNegativeEnabled(true);
	}

	// Restores the default values
	private final void updateSummaryVisibility() {
		if (intervalEdit == null || durationEdit == null || thresholdEdit == null || limitEdit == null
				|| extraEdit == null) {
			return;
		}
		// Defaults are 10 and 10800. The other three fields are cleared to empty.
		intervalEdit.setText("10");
		durationEdit.setText("10800");
		thresholdEdit.setText(null);
		limitEdit.setText(null);
		extraEdit.setText(null);
	}

	/**
	 * Refreshes its label only after the text has changed. The other two callbacks do nothing.
	 */
	private final class NumberWatcher implements TextWatcher {
		private final String prefix;
		private final TextView label;

		private NumberWatcher(TextView label, String prefix) {
			this.label = label;
			this.prefix = prefix;
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public final void afterTextChanged(Editable e) {
			updateLabel(label, e, prefix);
		}
	}
}

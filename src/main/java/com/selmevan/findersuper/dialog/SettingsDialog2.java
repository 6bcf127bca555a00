/*
 * Edits a duration range in seconds and artist, album and title text, loaded from and saved to
 * PreferenceStore. A watcher on each duration field rewrites its label with the formatted duration
 * as the user types. The reset action fills in defaults. The negative button closes the dialog,
 * links the range, saves the fields, sets AppConfig.searchType to 355 and sends 355 through the
 * handler given to the constructor.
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

// 设置对话框
public final class SettingsDialog2 extends ContentDialog {

	private EditText durationMinEdit, durationMaxEdit;
	private TextView durationMinLabel, durationMaxLabel;
	private EditText artistEdit, albumEdit, titleEdit;

	public SettingsDialog2(Context context, Handler handler) {
		// Id 133 and the caller's handler go to the base dialog; sendMessage(355) below goes out
		// through that handler.
		super(context, 133, handler);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ly, null, false);
		// The title bar is looked up on the dialog itself, not on the inflated content view.
		View titleBar = findViewById(R.id.om);
		View resetButton = ViewUtils.createActionButton(titleBar, true, R.drawable.wp, R.string.qi, new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				resetDefaults();
				updateState();
			}
		});
		DialogHelper.setVisible(resetButton, true);

		durationMinLabel = (TextView) view.findViewById(R.id.ui);
		ViewUtils.applyTheme(durationMinLabel);
		durationMinEdit = (EditText) view.findViewById(R.id.nr);
		ViewUtils.setupEditText(durationMinEdit);
		// Each duration field gets its own watcher, bound to its label and the label's fixed
		// prefix text.
		durationMinEdit.addTextChangedListener(new NumberWatcher(durationMinLabel, context.getString(R.string.ql)));
		durationMaxLabel = (TextView) view.findViewById(R.id.vr);
		ViewUtils.applyTheme(durationMaxLabel);
		durationMaxEdit = (EditText) view.findViewById(R.id.mr);
		ViewUtils.setupEditText(durationMaxEdit);
		durationMaxEdit.addTextChangedListener(new NumberWatcher(durationMaxLabel, context.getString(R.string.wl)));
		View durationHeader = view.findViewById(R.id.ti);
		ViewUtils.applyTheme(durationHeader);
		artistEdit = (EditText) view.findViewById(R.id.qr);
		ViewUtils.setupEditText(artistEdit);
		View artistLabel = view.findViewById(R.id.pr);
		ViewUtils.applyTheme(artistLabel);
		albumEdit = (EditText) view.findViewById(R.id.sr);
		ViewUtils.setupEditText(albumEdit);
		View albumLabel = view.findViewById(R.id.rr);
		ViewUtils.applyTheme(albumLabel);
		titleEdit = (EditText) view.findViewById(R.id.yr);
		ViewUtils.setupEditText(titleEdit);
		View titleLabel = view.findViewById(R.id.gr);
		ViewUtils.applyTheme(titleLabel);
		// The watchers are already attached, so any text this load puts into the duration fields
		// also refreshes their labels.
		PreferenceStore.loadInto(context, durationMinEdit, durationMaxEdit, artistEdit, albumEdit, titleEdit);

		updateState();
		// Links the loaded min and max fields; the same link is applied again just before saving.
		linkRanges();
		setTitle(context.getString(R.string.yi));
		setContent(view);
		setNegativeButton(context.getString(R.string.bw), new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// The dialog is closed before the null check, so it closes even when the fields
				// are missing.
				ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
				if (durationMinEdit == null || durationMaxEdit == null
						|| artistEdit == null || albumEdit == null
						|| titleEdit == null) {
					return;
				}
				linkRanges();
				PreferenceStore.save(getContext(), durationMinEdit.getText().toString(),
						durationMaxEdit.getText().toString(), artistEdit.getText().toString(),
						albumEdit.getText().toString(), titleEdit.getText().toString());
				// searchType is set before the message with the same code 355 is sent.
				AppConfig.searchType = 355;
				sendMessage(355, null);
			}
		});
		setPositiveButton(context.getString(R.string.iw), null);
		// Called with -1 for both ends of the range on the minimum field once the dialog is built.
		ViewUtils.setSelectionRange(durationMinEdit, -1, -1);
	}

	private final void linkRanges() {
		ViewUtils.linkRange(durationMinEdit, durationMaxEdit);
	}

	private final void updateLabel(TextView label, Editable value, String prefix) {
		if (label == null || value == null) {
			return;
		}
		// Text that is empty or not a number gives -1. Example: "90" shows the prefix, a space and
		// formatDuration(90), while "-5" or "" shows the prefix alone.
		long seconds = StringUtils.parseLong(value.toString(), -1);
		label.setText((seconds >= 0) ? FormatUtils.join(prefix, FormatUtils.formatDuration(seconds), " ")
				: prefix);
	}

	private final void updateState() {
		// Only ever enables the negative (save) button; nothing here disables it.
		setNegativeEnabled(true);
	}

	// Restores the default values
	private final void resetDefaults() {
		if (durationMinEdit == null || durationMaxEdit == null || artistEdit == null || albumEdit == null
				|| titleEdit == null) {
			return;
		}
		// Defaults are 10 seconds and 10800 seconds (three hours); null clears the three text
		// fields.
		durationMinEdit.setText("10");
		durationMaxEdit.setText("10800");
		artistEdit.setText(null);
		albumEdit.setText(null);
		titleEdit.setText(null);
	}

	/**
	 * Only afterTextChanged does any work, so the label is rebuilt from the full text after each
	 * edit.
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

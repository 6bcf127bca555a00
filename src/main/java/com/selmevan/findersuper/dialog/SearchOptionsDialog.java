/*
 * Shows a search-mode dialog with a pattern field and five check boxes (crc32, md5, sha1, header,
 * subfolders), each with a row that toggles it when tapped. States are restored from
 * PreferenceStore on construction and can be reset by a title-area button. The negative button,
 * enabled only while at least one of the first four boxes is checked, dismisses the dialog, saves
 * the five states, sets AppConfig.searchType to 502 and sends message 502. Every box change and
 * text edit reruns updateState to refresh that enabled flag.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.ui.listener.CheckBoxToggleListener;
import com.selmevan.findersuper.util.ViewUtils;

/**
 * 搜索模式设置
 * 关键词输入，多选框。
 */
public final class SearchOptionsDialog extends ContentDialog {

	/**
	 * Watched only to rerun updateState; its text is not read or saved here.
	 */
	private EditText patternInput;

	/**
	 * Load and save take the boxes in this order: crc32, md5, sha1, header, subfolders. Keep both
	 * calls in step when changing the set.
	 */
	private CheckBox crc32Box;
	private CheckBox md5Box;
	private CheckBox sha1Box;
	private CheckBox headerBox;
	private CheckBox subfoldersBox;

	public SearchOptionsDialog(Context context, Handler handler) {
		super(context,122,handler);

		//内容 view
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView=inflater.inflate(R.layout.x,null,false);
		// Shared by all five boxes; any change rechecks whether the negative button may be
		// enabled.
		CheckChangeListener checkListener=new CheckChangeListener();

		//标题图标
		DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),true,R.drawable.wp,R.string.qi,new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// Resets to the defaults, which leave only the SHA-1 box checked. It then
				// recomputes whether the search button is enabled.
				resetDefaults();
				updateState();
			}

		}),true);

		//搜索内容设置
		this.patternInput=(EditText)contentView.findViewById(R.id.tm);
		ViewUtils.setupEditText(patternInput);
		this.patternInput.addTextChangedListener(new PatternWatcher());

		// Each box gets the shared listener, and its row gets a CheckBoxToggleListener so tapping
		// the row flips the box; the row is then themed.
		crc32Box=(CheckBox)contentView.findViewById(R.id.np);
		crc32Box.setOnCheckedChangeListener(checkListener);
		View crc32Row=contentView.findViewById(R.id.um);
		crc32Row.setOnClickListener(new CheckBoxToggleListener(crc32Box));
		ViewUtils.applyTheme(crc32Row);
		md5Box=(CheckBox)contentView.findViewById(R.id.mp);
		md5Box.setOnCheckedChangeListener(checkListener);
		View md5Row=contentView.findViewById(R.id.vp);
		md5Row.setOnClickListener(new CheckBoxToggleListener(md5Box));
		ViewUtils.applyTheme(md5Row);
		sha1Box=(CheckBox)contentView.findViewById(R.id.ip);
		sha1Box.setOnCheckedChangeListener(checkListener);
		View sha1Row=contentView.findViewById(R.id.dp);
		sha1Row.setOnClickListener(new CheckBoxToggleListener(sha1Box));
		ViewUtils.applyTheme(sha1Row);
		headerBox=(CheckBox)contentView.findViewById(R.id.sp);
		headerBox.setOnCheckedChangeListener(checkListener);
		View headerRow=contentView.findViewById(R.id.fp);
		headerRow.setOnClickListener(new CheckBoxToggleListener(headerBox));
		ViewUtils.applyTheme(headerRow);
		subfoldersBox=(CheckBox)contentView.findViewById(R.id.zp);
		subfoldersBox.setOnCheckedChangeListener(checkListener);
		View subfoldersRow=contentView.findViewById(R.id.cp);
		subfoldersRow.setOnClickListener(new CheckBoxToggleListener(subfoldersBox));
		ViewUtils.applyTheme(subfoldersRow);
		// Saved states load after the listeners are attached, so every restored box that changes
		// state calls updateState.
		PreferenceStore.loadSearchOptions(context,crc32Box,md5Box,sha1Box,headerBox,subfoldersBox);

		//标题
		setTitle(context.getString(R.string.wc));
		//内容
		setContent(contentView);
		//按钮
		setNegativeButton(context.getString(R.string.bc),new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// Dismissal happens before the null check, so the dialog is dismissed even if
				// saving and sending are skipped.
				ViewUtils.dismissDialog(getOwnerActivity(),resultCode);
				if (crc32Box == null || md5Box == null || sha1Box == null || headerBox == null || subfoldersBox == null) return;
				PreferenceStore.saveSearchOptions(getContext(),crc32Box.isChecked(),md5Box.isChecked(),sha1Box.isChecked(),headerBox.isChecked(),subfoldersBox.isChecked());
				// searchType is set before sendMessage, so the handler already sees 502 when it
				// runs.
				AppConfig.searchType=502;
				sendMessage(502,null);
			}

		});
		setPositiveButton(context.getString(R.string.iw),null);
		// Needed after loading: setChecked fires listeners only when a state changes, so restored
		// states that match the layout would otherwise leave the button state never computed.
		// Example: if the saved states leave all four match boxes cleared, this call disables the
		// button.
		updateState();
	}

	//根据当前状态启、停搜索按钮
	private final void updateState() {
		// Example: crc32 and md5 cleared with sha1 checked gives true, so the button is enabled;
		// all four cleared gives false.
		if (crc32Box == null || md5Box == null || sha1Box == null || headerBox == null) return;
		// subfoldersBox is left out, so checking it alone keeps the button disabled. The pattern text
		// does not affect the result either.
		setNegativeEnabled(crc32Box.isChecked() || md5Box.isChecked() || sha1Box.isChecked() || headerBox.isChecked());
	}

	private final void resetDefaults() {
		// Nothing is reset unless all five boxes exist. Each setChecked that changes a state fires
		// checkListener, so updateState may run several times before the explicit call in the
		// reset handler.
		if (crc32Box == null || md5Box == null || sha1Box == null || headerBox == null || subfoldersBox == null) return;
		crc32Box.setChecked(false);
		md5Box.setChecked(false);
		sha1Box.setChecked(true);
		headerBox.setChecked(false);
		subfoldersBox.setChecked(false);
	}

	private final class PatternWatcher implements TextWatcher {

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void afterTextChanged(Editable s) {
			updateState();
		}

	}

	private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
			updateState();
		}

	}

}

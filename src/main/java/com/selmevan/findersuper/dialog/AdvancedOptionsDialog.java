/*
 * Shows an options dialog with a pattern field and six check boxes, each paired with a row view
 * that toggles its box when tapped. Box states are restored from PreferenceStore when the dialog
 * is built, and a title-area button resets them to fixed defaults. The negative button calls
 * ViewUtils.dismissDialog, writes the six states back to PreferenceStore, sets
 * AppConfig.searchType to 503 and then sends message 503. Check and text listeners all route to
 * updateState.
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
 * 搜索选项设置
 * 关键词输入，多选框。
 */
public final class AdvancedOptionsDialog extends ContentDialog {

	/**
	 * Its text is never read or saved in this dialog; only a watcher is attached to it.
	 */
	private EditText patternInput;

	/**
	 * The six boxes are loaded by loadAdvancedOptions and saved by saveAdvancedOptions in the same
	 * order: size, date, number, subfolders, folders, names. Both argument lists must stay in step
	 * when a box is added or moved.
	 */
	private CheckBox sizeBox;
	private CheckBox dateBox;
	private CheckBox numberBox;
	private CheckBox subfoldersBox;
	private CheckBox foldersBox;
	private CheckBox namesBox;

	public AdvancedOptionsDialog(Context context, Handler handler) {
		// 123 and the handler are passed straight to ContentDialog; this class keeps no reference
		// to the handler itself.
		super(context,123,handler);

		//内容 view
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it is attached to the dialog later by setContent.
		View contentView=inflater.inflate(R.layout.r,null,false);
		// One listener instance is shared by all six boxes, since every change leads to the same
		// updateState call.
		CheckChangeListener checkListener=new CheckChangeListener();

		//标题图标
		DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),true,R.drawable.wp,R.string.qi,new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// Resets to the defaults, which leave subfolders and names checked and the
				// rest cleared. The following call has no effect in this dialog.
				resetDefaults();
				updateState();
			}

		}),true);

		//搜索内容设置
		this.patternInput=(EditText)contentView.findViewById(R.id.tm);
		ViewUtils.setupEditText(patternInput);
		this.patternInput.addTextChangedListener(new PatternWatcher());

		// Each box follows the same three steps: it gets the shared checked listener, its row gets
		// a CheckBoxToggleListener so a tap anywhere on the row flips the box, and the row is
		// themed.
		sizeBox=(CheckBox)contentView.findViewById(R.id.jp);
		sizeBox.setOnCheckedChangeListener(checkListener);
		View sizeRow=contentView.findViewById(R.id.ep);
		sizeRow.setOnClickListener(new CheckBoxToggleListener(sizeBox));
		ViewUtils.applyTheme(sizeRow);
		dateBox=(CheckBox)contentView.findViewById(R.id.lp);
		dateBox.setOnCheckedChangeListener(checkListener);
		View dateRow=contentView.findViewById(R.id.kp);
		dateRow.setOnClickListener(new CheckBoxToggleListener(dateBox));
		ViewUtils.applyTheme(dateRow);
		numberBox=(CheckBox)contentView.findViewById(R.id.wd);
		numberBox.setOnCheckedChangeListener(checkListener);
		View numberRow=contentView.findViewById(R.id.tp);
		numberRow.setOnClickListener(new CheckBoxToggleListener(numberBox));
		ViewUtils.applyTheme(numberRow);
		subfoldersBox=(CheckBox)contentView.findViewById(R.id.zp);
		subfoldersBox.setOnCheckedChangeListener(checkListener);
		View subfoldersRow=contentView.findViewById(R.id.cp);
		subfoldersRow.setOnClickListener(new CheckBoxToggleListener(subfoldersBox));
		ViewUtils.applyTheme(subfoldersRow);
		foldersBox=(CheckBox)contentView.findViewById(R.id.md);
		foldersBox.setOnCheckedChangeListener(checkListener);
		View foldersRow=contentView.findViewById(R.id.vd);
		foldersRow.setOnClickListener(new CheckBoxToggleListener(foldersBox));
		ViewUtils.applyTheme(foldersRow);
		namesBox=(CheckBox)contentView.findViewById(R.id.id);
		namesBox.setOnCheckedChangeListener(checkListener);
		View namesRow=contentView.findViewById(R.id.dd);
		namesRow.setOnClickListener(new CheckBoxToggleListener(namesBox));
		ViewUtils.applyTheme(namesRow);
		// Runs after every listener is attached, so a box whose restored state differs from its
		// layout state fires checkListener.
		PreferenceStore.loadAdvancedOptions(context,sizeBox,dateBox,numberBox,subfoldersBox,foldersBox,namesBox);

		//标题
		setTitle(context.getString(R.string.sc));
		//内容
		setContent(contentView);
		//按钮
		setNegativeButton(context.getString(R.string.bc),new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// Dismissal comes before the null check, so the dialog is dismissed even when
				// saving and sending are skipped.
				ViewUtils.dismissDialog(getOwnerActivity(),resultCode);
				if (sizeBox == null || dateBox == null || numberBox == null || subfoldersBox == null || foldersBox == null || namesBox == null) return;
				PreferenceStore.saveAdvancedOptions(getContext(),sizeBox.isChecked(),dateBox.isChecked(),numberBox.isChecked(),subfoldersBox.isChecked(),foldersBox.isChecked(),namesBox.isChecked());
				// searchType is set before sendMessage, so the handler already sees 503 when it
				// runs.
				AppConfig.searchType=503;
				sendMessage(503,null);
			}

		});
		// No listener is given for the positive button here.
		setPositiveButton(context.getString(R.string.iw),null);
		updateState();
	}

	private final void updateState() {}

	private final void resetDefaults() {
		// If any box is missing nothing is reset, so the six boxes are never left half-reset.
		if (sizeBox == null || dateBox == null || numberBox == null || subfoldersBox == null || foldersBox == null || namesBox == null) return;
		sizeBox.setChecked(false);
		dateBox.setChecked(false);
		numberBox.setChecked(false);
		subfoldersBox.setChecked(true);
		foldersBox.setChecked(false);
		// Two boxes end up checked: subfolders and names.
		namesBox.setChecked(true);
	}

	/**
	 * It only forwards to updateState, so text input has no visible effect in this
	 * dialog.
	 */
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

	/**
	 * Every box, including namesBox, goes through this same listener.
	 */
	private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
			updateState();
		}

	}

}

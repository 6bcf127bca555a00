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

	private EditText patternInput;

	private CheckBox nameBox;
	private CheckBox caseBox;
	private CheckBox regexBox;
	private CheckBox wordBox;
	private CheckBox fullBox;
	private CheckBox binaryBox;

	public AdvancedOptionsDialog(Context context, Handler handler) {
		super(context,123,handler);

		//内容 view
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView=inflater.inflate(R.layout.r,null,false);
		CheckChangeListener checkListener=new CheckChangeListener();

		//标题图标
		DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),true,R.drawable.wp,R.string.qi,new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// Resets to the defaults, which leave word and binary checked and the rest
				// cleared. The following call has no effect in this dialog.
				updateButtonsVisibility();
				updateTitleVisibility();
			}

		}),true);

		//搜索内容设置
		this.patternInput=(EditText)contentView.findViewById(R.id.tm);
		ViewUtils.setupEditText(patternInput);
		this.patternInput.addTextChangedListener(new PatternWatcher());

		nameBox=(CheckBox)contentView.findViewById(R.id.jp);
		nameBox.setOnCheckedChangeListener(checkListener);
		View nameView=contentView.findViewById(R.id.ep);
		nameView.setOnClickListener(new CheckBoxToggleListener(nameBox));
		ViewUtils.applyTheme(nameView);
		caseBox=(CheckBox)contentView.findViewById(R.id.lp);
		caseBox.setOnCheckedChangeListener(checkListener);
		View caseView=contentView.findViewById(R.id.kp);
		caseView.setOnClickListener(new CheckBoxToggleListener(caseBox));
		ViewUtils.applyTheme(caseView);
		regexBox=(CheckBox)contentView.findViewById(R.id.wd);
		regexBox.setOnCheckedChangeListener(checkListener);
		View regexView=contentView.findViewById(R.id.tp);
		regexView.setOnClickListener(new CheckBoxToggleListener(regexBox));
		ViewUtils.applyTheme(regexView);
		wordBox=(CheckBox)contentView.findViewById(R.id.zp);
		wordBox.setOnCheckedChangeListener(checkListener);
		View wordView=contentView.findViewById(R.id.cp);
		wordView.setOnClickListener(new CheckBoxToggleListener(wordBox));
		ViewUtils.applyTheme(wordView);
		fullBox=(CheckBox)contentView.findViewById(R.id.md);
		fullBox.setOnCheckedChangeListener(checkListener);
		View fullView=contentView.findViewById(R.id.vd);
		fullView.setOnClickListener(new CheckBoxToggleListener(fullBox));
		ViewUtils.applyTheme(fullView);
		binaryBox=(CheckBox)contentView.findViewById(R.id.id);
		binaryBox.setOnCheckedChangeListener(checkListener);
		View binaryView=contentView.findViewById(R.id.dd);
		binaryView.setOnClickListener(new CheckBoxToggleListener(binaryBox));
		ViewUtils.applyTheme(binaryView);
		// Six states are restored after the listeners are attached, so any change is routed
		// through checkListener.
		PreferenceStore.loadAdvancedOptions(context,nameBox,caseBox,regexBox,wordBox,fullBox,binaryBox);

		//标题
		setTitle(context.getString(R.string.sc));
		//内容
		setContent(contentView);
		//按钮
		setNegativeButton(context.getString(R.string.bc),new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				ViewUtils.dismissDialog(getOwnerActivity(),resultCode);
				// If any of the six boxes is missing, nothing is saved and no message is sent.
				if (nameBox == null || caseBox == null || regexBox == null || wordBox == null || fullBox == null || binaryBox == null) return;
				PreferenceStore.saveAdvancedOptions(getContext(),nameBox.isChecked(),caseBox.isChecked(),regexBox.isChecked(),wordBox.isChecked(),fullBox.isChecked(),binaryBox.isChecked());
				// searchType is set before sendMessage, so the handler already sees 503 when it
				// runs.
				AppConfig.searchType=503;
				sendMessage(503,null);
			}

		});
		setPositiveButton(context.getString(R.string.iw),null);
		updateTitleVisibility();
	}

	/**
	 * The body is empty, so text edits and box changes never enable or disable the negative button
	 * here. The watcher, the check listener, the title button and the constructor all end up
	 * calling this method. Code placed here applies to every one of those paths at once.
	 */
	private final void updateTitleVisibility() {}

	private final void updateButtonsVisibility() {
		if (nameBox == null || caseBox == null || regexBox == null || wordBox == null || fullBox == null || binaryBox == null) return;
		nameBox.setChecked(false);
		caseBox.setChecked(false);
		regexBox.setChecked(false);
		wordBox.setChecked(true);
		fullBox.setChecked(false);
		// Two boxes end up checked: word and binary.
		binaryBox.setChecked(true);
	}

	/**
	 * It only forwards to updateTitleVisibility, so text input has no visible effect in this
	 * dialog.
	 */
	private final class PatternWatcher implements TextWatcher {

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void afterTextChanged(Editable s) {
			updateTitleVisibility();
		}

	}

	/**
	 * Every box, including binaryBox, goes through this same listener.
	 */
	private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
			updateTitleVisibility();
		}

	}

}

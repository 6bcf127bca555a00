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

	private EditText patternInput;

	private CheckBox nameBox;
	private CheckBox caseBox;
	private CheckBox regexBox;
	private CheckBox wordBox;
	private CheckBox fullBox;

	public SearchOptionsDialog(Context context, Handler handler) {
		super(context,122,handler);

		//内容 view
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView=inflater.inflate(R.layout.x,null,false);
		CheckChangeListener checkListener=new CheckChangeListener();

		//标题图标
		DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),true,R.drawable.wp,R.string.qi,new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// Resets to the defaults, which leave only the regex box checked. It then
				// recomputes whether the search button is enabled.
				updateButtonsVisibility();
				updateTitleVisibility();
			}

		}),true);

		//搜索内容设置
		this.patternInput=(EditText)contentView.findViewById(R.id.tm);
		ViewUtils.setupEditText(patternInput);
		this.patternInput.addTextChangedListener(new PatternWatcher());

		nameBox=(CheckBox)contentView.findViewById(R.id.np);
		nameBox.setOnCheckedChangeListener(checkListener);
		View nameView=contentView.findViewById(R.id.um);
		nameView.setOnClickListener(new CheckBoxToggleListener(nameBox));
		ViewUtils.applyTheme(nameView);
		caseBox=(CheckBox)contentView.findViewById(R.id.mp);
		caseBox.setOnCheckedChangeListener(checkListener);
		View caseView=contentView.findViewById(R.id.vp);
		caseView.setOnClickListener(new CheckBoxToggleListener(caseBox));
		ViewUtils.applyTheme(caseView);
		regexBox=(CheckBox)contentView.findViewById(R.id.ip);
		regexBox.setOnCheckedChangeListener(checkListener);
		View regexView=contentView.findViewById(R.id.dp);
		regexView.setOnClickListener(new CheckBoxToggleListener(regexBox));
		ViewUtils.applyTheme(regexView);
		wordBox=(CheckBox)contentView.findViewById(R.id.sp);
		wordBox.setOnCheckedChangeListener(checkListener);
		View wordView=contentView.findViewById(R.id.fp);
		wordView.setOnClickListener(new CheckBoxToggleListener(wordBox));
		ViewUtils.applyTheme(wordView);
		fullBox=(CheckBox)contentView.findViewById(R.id.zp);
		fullBox.setOnCheckedChangeListener(checkListener);
		View fullView=contentView.findViewById(R.id.cp);
		fullView.setOnClickListener(new CheckBoxToggleListener(fullBox));
		ViewUtils.applyTheme(fullView);
		// Saved states load after the listeners are attached, so every restored box that changes
		// state calls updateTitleVisibility.
		PreferenceStore.loadSearchOptions(context,nameBox,caseBox,regexBox,wordBox,fullBox);

		//标题
		setTitle(context.getString(R.string.wc));
		//内容
		setContent(contentView);
		//按钮
		setNegativeButton(context.getString(R.string.bc),new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				ViewUtils.dismissDialog(getOwnerActivity(),resultCode);
				// If any box is missing, nothing is saved and no message is sent.
				if (nameBox == null || caseBox == null || regexBox == null || wordBox == null || fullBox == null) return;
				PreferenceStore.saveSearchOptions(getContext(),nameBox.isChecked(),caseBox.isChecked(),regexBox.isChecked(),wordBox.isChecked(),fullBox.isChecked());
				// searchType is set before sendMessage, so the handler already sees 502 when it
				// runs.
				AppConfig.searchType=502;
				sendMessage(502,null);
			}

		});
		setPositiveButton(context.getString(R.string.iw),null);
		// Initial check, because the loaded state may leave all four counted boxes unchecked.
		updateTitleVisibility();
	}

	//根据当前状态启、停搜索按钮
	private final void updateTitleVisibility() {
		if (nameBox == null || caseBox == null || regexBox == null || wordBox == null) return;
		// fullBox is left out, so checking it alone keeps the button disabled. The pattern text
		// does not affect the result either.
		boolean b=nameBox.isChecked() || caseBox.isChecked() || regexBox.isChecked() || wordBox.isChecked();
		setNegativeEnabled(b);
	}

	private final void updateButtonsVisibility() {
		if (nameBox == null || caseBox == null || regexBox == null || wordBox == null || fullBox == null) return;
		nameBox.setChecked(false);
		caseBox.setChecked(false);
		// Each setChecked that changes a state fires checkListener once.
		regexBox.setChecked(true);
		wordBox.setChecked(false);
		fullBox.setChecked(false);
	}

	private final class PatternWatcher implements TextWatcher {

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void afterTextChanged(Editable s) {
			// Re-evaluates on every edit, even though the result depends only on the boxes.
			updateTitleVisibility();
		}

	}

	private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
			updateTitleVisibility();
		}

	}

}

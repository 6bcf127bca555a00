/*
 * Shows a titled dialog of seven checkboxes backed by the private "perferences" store. initViews
 * binds each box and makes its row toggle it, the constructor loads stored values into the boxes,
 * and cancel writes them back and hands the store to PreferenceStore.apply before closing. The
 * reset button only changes the boxes, so defaults reach storage only when the dialog is later
 * cancelled. Tapping the night theme row cancels at once and recreates both the main screen and
 * the owner activity.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.ui.listener.CheckBoxToggleListener;

public final class SettingsDialog extends TitledDialog {
	private CheckBox restoreFolderBox, ignoreInaccessibleBox, autoCollapseBox,
			autoScrollBox, verboseBox, nightThemeBox, shareOrOpenBox;

	public SettingsDialog(Context context, int resultCode) {
		// The null handler means sendMessage does nothing for this dialog.
		super(context, R.layout.ey, context.getString(R.string.it), resultCode,
				null);

		// This fills the boxes only if initViews has already bound them by this point; otherwise
		// it returns null and the boxes keep their layout state.
		loadSettings();
	}

	/**
	 * @return 设置存储所在
	 */
	private final SharedPreferences saveSettings() {
		// If this returns null, nothing is written, and cancel still passes that null on to
		// PreferenceStore.apply.
		if (restoreFolderBox == null || ignoreInaccessibleBox == null
				|| autoCollapseBox == null || autoScrollBox == null
				|| verboseBox == null || nightThemeBox == null
				|| shareOrOpenBox == null)
			return null;

		Context context = getContext();
		if (context == null)
			return null;

		// The store name and every key must match loadSettings exactly, or the next load falls
		// back to its defaults.
		SharedPreferences perf = context.getSharedPreferences(
				"perferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = perf.edit();

		e.putBoolean("PERFERENCES_CHECKED_AUTO_RESTORE_FOLDER",
				restoreFolderBox.isChecked());
		e.putBoolean("PERFERENCES_CHECKED_IGNORE_INACCESSIBLE",
				ignoreInaccessibleBox.isChecked());
		e.putBoolean("PERFERENCES_CHECKED_AUTO_COLLAPSE",
				autoCollapseBox.isChecked());
		e.putBoolean("PERFERENCES_CHECKED_AUTO_SCROLL",
				autoScrollBox.isChecked());
		e.putBoolean("PERFERENCES_CHECKED_SHOW_VERBOSE",
				verboseBox.isChecked());
		e.putBoolean("PERFERENCES_CHECKED_NIGHT_THEME",
				nightThemeBox.isChecked());
		e.putBoolean("PERFERENCES_CHECKED_SHARE_OR_OPEN",
				shareOrOpenBox.isChecked());
		// commit writes synchronously, so PreferenceStore.apply and any activity recreate see the new
		// values.
		e.commit();

		return perf;
	}

	/**
	 * @return 设置所在
	 */
	private final SharedPreferences loadSettings() {
		if (restoreFolderBox == null || ignoreInaccessibleBox == null
				|| autoCollapseBox == null || autoScrollBox == null
				|| verboseBox == null || nightThemeBox == null
				|| shareOrOpenBox == null)
			return null;

		Context context = getContext();
		if (context == null)
			return null;

		SharedPreferences perf = context.getSharedPreferences(
				"perferences", Context.MODE_PRIVATE);

		// The getBoolean fallbacks are what an empty store shows: only auto collapse, auto scroll
		// and share-or-open start checked.
		restoreFolderBox
				.setChecked(perf.getBoolean(
						"PERFERENCES_CHECKED_AUTO_RESTORE_FOLDER",
						false));
		ignoreInaccessibleBox
				.setChecked(perf.getBoolean(
						"PERFERENCES_CHECKED_IGNORE_INACCESSIBLE",
						false));
		autoCollapseBox
				.setChecked(perf.getBoolean(
						"PERFERENCES_CHECKED_AUTO_COLLAPSE",
						true));
		autoScrollBox.setChecked(perf.getBoolean(
				"PERFERENCES_CHECKED_AUTO_SCROLL",
				true));
		verboseBox.setChecked(perf.getBoolean(
				"PERFERENCES_CHECKED_SHOW_VERBOSE",
				false));
		nightThemeBox
				.setChecked(perf.getBoolean(
						"PERFERENCES_CHECKED_NIGHT_THEME",
						false));
		shareOrOpenBox.setChecked(perf.getBoolean(
				"PERFERENCES_CHECKED_SHARE_OR_OPEN",
				true));

		return perf;
	}

	/**
	 * 恢复默认设置
	 */
	private final void resetDefaults() {
		// Nothing is written here; the reset values are stored only by the saveSettings call in
		// cancel.
		if (restoreFolderBox == null || ignoreInaccessibleBox == null
				|| autoCollapseBox == null || autoScrollBox == null
				|| verboseBox == null || nightThemeBox == null
				|| shareOrOpenBox == null)
			return;

		restoreFolderBox
				.setChecked(false);
		ignoreInaccessibleBox
				.setChecked(false);
		autoCollapseBox
				.setChecked(true);
		autoScrollBox
				.setChecked(true);
		verboseBox
				.setChecked(false);
		shareOrOpenBox
				.setChecked(true);
	}

	/**
	 * Each row view gets a listener that toggles its checkbox, so tapping anywhere on the row
	 * changes the setting; the boxes bound here are the fields read by load, save and reset.
	 */
	@Override
	public final void initViews(Context context) {
		// 恢复默认值按钮
		DialogHelper.setVisible(
				ViewUtils.createActionButton(findViewById(R.id.om), true,
						R.drawable.wl, R.string.qi,
						new View.OnClickListener() {
							@Override
							public final void onClick(View v) {
								resetDefaults();
							}
						}), true);

		ViewUtils.applyTheme(findViewById(R.id.jk));
		restoreFolderBox = (CheckBox) findViewById(R.id.lk);
		View view = findViewById(R.id.kk);
		view.setOnClickListener(new CheckBoxToggleListener(restoreFolderBox));
		ViewUtils.applyTheme(view);

		ViewUtils.applyTheme(findViewById(R.id.tk));
		ignoreInaccessibleBox = (CheckBox) findViewById(R.id.wx);
		view = findViewById(R.id.uk);
		view.setOnClickListener(new CheckBoxToggleListener(ignoreInaccessibleBox));
		ViewUtils.applyTheme(view);
		autoCollapseBox = (CheckBox) findViewById(R.id.ox);
		view = findViewById(R.id.nx);
		view.setOnClickListener(new CheckBoxToggleListener(autoCollapseBox));
		ViewUtils.applyTheme(view);
		autoScrollBox = (CheckBox) findViewById(R.id.qx);
		view = findViewById(R.id.px);
		view.setOnClickListener(new CheckBoxToggleListener(autoScrollBox));
		ViewUtils.applyTheme(view);
		verboseBox = (CheckBox) findViewById(R.id.fx);
		view = findViewById(R.id.ix);
		view.setOnClickListener(new CheckBoxToggleListener(verboseBox));
		ViewUtils.applyTheme(view);

		ViewUtils.applyTheme(findViewById(R.id.sx));
		nightThemeBox = (CheckBox) findViewById(R.id.yx);
		view = findViewById(R.id.cx);
		// The night theme row uses RestoreClickListener instead, because the new theme is applied
		// by rebuilding the screens.
		view.setOnClickListener(new RestoreClickListener(nightThemeBox));
		ViewUtils.applyTheme(view);
		shareOrOpenBox = (CheckBox) findViewById(R.id.bx);
		view = findViewById(R.id.ex);
		view.setOnClickListener(new CheckBoxToggleListener(shareOrOpenBox));
		ViewUtils.applyTheme(view);
	}

	@Override
	public final void cancel() {
		// Saving runs before super.cancel so the boxes' current states are committed before the
		// dialog is dismissed.
		PreferenceStore.apply(getContext(), saveSettings());
		super.cancel();
	}

	/**
	 * 切换后关闭对话框并重建界面
	 * 
	 */
	private final class RestoreClickListener extends CheckBoxToggleListener {
		public RestoreClickListener(CompoundButton view) {
			super(view);
		}

		public final void onClick(View v) {
			// The box is toggled first so the cancel that follows saves the new night theme value,
			// and the recreated activities then read it.
			super.onClick(v);
			cancel();

			// Each recreate is wrapped separately so an exception from one, such as a null
			// mainScreen or owner activity, does not stop the other; such exceptions are ignored.
			try {
				// 母窗口
				AppConfig.mainScreen.recreate();
			} catch (Exception e) {
			}
			try {
				// 当前窗口
				getOwnerActivity().recreate();
			} catch (Exception e) {
			}
		}
	}
}

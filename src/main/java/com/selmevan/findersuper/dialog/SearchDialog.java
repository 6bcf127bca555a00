package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.filter.FindOptions;
import com.selmevan.findersuper.results.filter.ResultFilter;
import com.selmevan.findersuper.ui.task.SearchTask;
import com.selmevan.findersuper.ui.listener.CheckBoxToggleListener;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

/**
 * 以四个复选框和四个数值输入构造 FindOptions 并执行查找任务的对话框
 */
public final class SearchDialog extends ContentDialog {
/**
 * pRow and rRow are shown only while rBox is checked. includeRow and excludeRow are shown only
 * while filterBox is checked.
 */
private CheckBox caseBox, wordBox, rBox, filterBox;
private EditText pEdit, tEdit, includeEdit, excludeEdit;
private View pRow, tRow, rRow, includeRow, excludeRow;// need to control the visibility
public SearchDialog(Context context) {
super(context, 282, null);
// initialize views
View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ty, null, false);
// caseBox and wordBox share this listener because they affect only whether the negative button is
// enabled.
RefreshListener listener = new RefreshListener();
caseBox = (CheckBox) view.findViewById(R.id.xz);
caseBox.setOnCheckedChangeListener(listener);
View row = view.findViewById(R.id.kz);
row.setOnClickListener(new CheckBoxToggleListener(caseBox));
ViewUtils.applyTheme(row);
wordBox = (CheckBox) view.findViewById(R.id.hz);
wordBox.setOnCheckedChangeListener(listener);
row = view.findViewById(R.id.lz);
row.setOnClickListener(new CheckBoxToggleListener(wordBox));
ViewUtils.applyTheme(row);
pEdit = (EditText) view.findViewById(R.id.pe);
ViewUtils.setupEditText(pEdit);
pRow = view.findViewById(R.id.oe);
ViewUtils.applyTheme(view.findViewById(R.id.me));
tEdit = (EditText) view.findViewById(R.id.fe);
ViewUtils.setupEditText(tEdit);
rRow = view.findViewById(R.id.de);
ViewUtils.applyTheme(view.findViewById(R.id.ie));
rBox = (CheckBox) view.findViewById(R.id.ne);
// rBox and filterBox get their own listeners because they also show or hide their pair of rows.
rBox.setOnCheckedChangeListener(new FirstGroupListener());
row = view.findViewById(R.id.uz);
row.setOnClickListener(new CheckBoxToggleListener(rBox));
ViewUtils.applyTheme(row);
includeEdit = (EditText) view.findViewById(R.id.ee);
ViewUtils.setupEditText(includeEdit);
includeRow = view.findViewById(R.id.ye);
ViewUtils.applyTheme(view.findViewById(R.id.ze));
excludeEdit = (EditText) view.findViewById(R.id.xe);
ViewUtils.setupEditText(excludeEdit);
excludeRow = view.findViewById(R.id.je);
ViewUtils.applyTheme(view.findViewById(R.id.ae));
filterBox = (CheckBox) view.findViewById(R.id.ce);
filterBox.setOnCheckedChangeListener(new FilterGroupListener());
row = view.findViewById(R.id.se);
row.setOnClickListener(new CheckBoxToggleListener(filterBox));
ViewUtils.applyTheme(row);
// restore state
PreferenceStore.restoreState(context, caseBox, wordBox, rBox, filterBox, pEdit, tEdit, includeEdit, excludeEdit);
// init dialog
setTitle(context.getString(R.string.dq));
setContent(view);
setNegativeButton(context.getString(R.string.zw), new View.OnClickListener() {
@Override
public void onClick(View v) {
// This runs first so that a group whose two fields are both empty is unchecked before the options
// are read. Unchecking also fires that group's listener.
updateTitleVisibility();
ResultFilter filter = bindViews(getContext());
// Null means the context or a view is missing. In that case the dialog stays open and no task starts.
if(filter == null) return;
// Ok to go
ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
new SearchTask(filter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
}// onClick
});// anonymous OnClickListener
setPositiveButton(context.getString(R.string.iw), null);
// update
updateTitleVisibility();
updateButtonsVisibility();
}// constructor
/**
 * 读取并保存选项，上下文或视图缺失时返回 null
 */
private ResultFilter bindViews(Context context) {
if(context == null || caseBox == null || wordBox == null
|| rBox == null || filterBox == null || pEdit == null
|| tEdit == null || includeEdit == null
|| excludeEdit == null) return null;
boolean isCaseChecked = caseBox.isChecked();
boolean isWordChecked = wordBox.isChecked();
boolean isRChecked = rBox.isChecked();
boolean isFilterChecked = filterBox.isChecked();
String pattern = pEdit.getText().toString();
String newName = tEdit.getText().toString();
String include = includeEdit.getText().toString();
String exclude = excludeEdit.getText().toString();
PreferenceStore.saveState(context, isCaseChecked, isWordChecked, isRChecked, isFilterChecked, pattern, newName, include, exclude);
// For example, "12" gives 12, while "" or "abc" gives -1.
return new FindOptions(isCaseChecked, isWordChecked, isRChecked, isFilterChecked, StringUtils.parseInt(pattern, -1), StringUtils.parseInt(newName, -1), StringUtils.parseInt(include, -1), StringUtils.parseInt(exclude, -1));
}// bindViews

private void updateTitleVisibility() {
ViewUtils.linkRange(pEdit, tEdit);
ViewUtils.linkRange(includeEdit, excludeEdit);
// automatically adjust check state
uncheckIfEmpty(pEdit, tEdit, rBox);
uncheckIfEmpty(includeEdit, excludeEdit, filterBox);
// group visibility
setGroupVisibility(rBox, pRow, rRow);
setGroupVisibility(filterBox, includeRow, excludeRow);
}// updateTitleVisibility

/**
 * row1/row2 的可见性由 box 的 checked 状态决定
 */
private void setGroupVisibility(CheckBox box, View row1, View row2) {
if(box == null || row1 == null || row2 == null) return;
boolean isChecked = box.isChecked();
int state = isChecked ? View.VISIBLE : View.GONE;
row1.setVisibility(state);
row2.setVisibility(state);
}// setGroupVisibility

/**
 * 当 edit1,edit2 都为空时，去除 box 的选择
 */
private void uncheckIfEmpty(EditText edit1, EditText edit2, CheckBox box) {
if(edit1 == null || edit2 == null || box == null) return;
String text1 = edit1.getText().toString();
String text2 = edit2.getText().toString();
if(StringUtils.isEmpty(text1) && StringUtils.isEmpty(text2)) {
	box.setChecked(false);
}// inner if
}// uncheckIfEmpty

/**
 * The negative button is enabled only while at least one of the four boxes is checked.
 */
private void updateButtonsVisibility() {
if(caseBox == null || wordBox == null || rBox == null
|| filterBox == null) return;
boolean caseState = caseBox.isChecked();
boolean wordState = wordBox.isChecked();
boolean rState = rBox.isChecked();
boolean filterState = filterBox.isChecked();
setNegativeEnabled(caseState || wordState || rState || filterState);
}// updateButtonsVisibility

private final class FirstGroupListener implements CompoundButton.OnCheckedChangeListener {
@Override
public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
setGroupVisibility(rBox, pRow, rRow);
updateButtonsVisibility();
}// onCheckedChanged
}// FirstGroupListener

private final class FilterGroupListener implements CompoundButton.OnCheckedChangeListener {
@Override
public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
setGroupVisibility(filterBox, includeRow, excludeRow);
updateButtonsVisibility();
}// onCheckedChanged
}// FilterGroupListener

private final class RefreshListener implements CompoundButton.OnCheckedChangeListener {
@Override
public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
updateButtonsVisibility();
}// onCheckedChanged
}// RefreshListener
}// SearchDialog

/*
 * Builds a FindOptions filter from four check boxes and two min/max pairs of numeric fields, then
 * runs it as a SearchTask. Values are restored from PreferenceStore when the dialog opens and
 * saved back when a search starts. Check-state listeners show each numeric pair only while its box
 * is checked, and enable the search button only while at least one box is checked. Before the
 * filter is read, updateGroups links each min/max pair and unchecks a box whose two fields are
 * both empty, so no count or size condition is sent with both bounds empty.
 */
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
 * countMinRow and countMaxRow are shown only while countBox is checked. sizeMinRow and sizeMaxRow
 * are shown only while sizeBox is checked.
 */
private CheckBox checkedBox, uncheckedBox, countBox, sizeBox;
private EditText countMinEdit, countMaxEdit, sizeMinEdit, sizeMaxEdit;
private View countMinRow, countMaxRow, sizeMinRow, sizeMaxRow;// need to control the visibility
public SearchDialog(Context context) {
// 282 is the result code handed to the base dialog and used again when dismissing.
super(context, 282, null);
// initialize views
View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ty, null, false);
// checkedBox and uncheckedBox share this listener because they affect only whether the negative
// button is enabled.
RefreshListener listener = new RefreshListener();
checkedBox = (CheckBox) view.findViewById(R.id.xz);
checkedBox.setOnCheckedChangeListener(listener);
View row = view.findViewById(R.id.kz);
// Tapping anywhere on the row toggles the box, which fires the box's listener just as tapping the
// box itself would.
row.setOnClickListener(new CheckBoxToggleListener(checkedBox));
ViewUtils.applyTheme(row);
uncheckedBox = (CheckBox) view.findViewById(R.id.hz);
uncheckedBox.setOnCheckedChangeListener(listener);
row = view.findViewById(R.id.lz);
row.setOnClickListener(new CheckBoxToggleListener(uncheckedBox));
ViewUtils.applyTheme(row);
countMinEdit = (EditText) view.findViewById(R.id.pe);
ViewUtils.setupEditText(countMinEdit);
countMinRow = view.findViewById(R.id.oe);
ViewUtils.applyTheme(view.findViewById(R.id.me));
countMaxEdit = (EditText) view.findViewById(R.id.fe);
ViewUtils.setupEditText(countMaxEdit);
countMaxRow = view.findViewById(R.id.de);
ViewUtils.applyTheme(view.findViewById(R.id.ie));
countBox = (CheckBox) view.findViewById(R.id.ne);
// countBox and sizeBox get their own listeners because they also show or hide their pair of rows.
countBox.setOnCheckedChangeListener(new CountGroupListener());
row = view.findViewById(R.id.uz);
row.setOnClickListener(new CheckBoxToggleListener(countBox));
ViewUtils.applyTheme(row);
sizeMinEdit = (EditText) view.findViewById(R.id.ee);
ViewUtils.setupEditText(sizeMinEdit);
sizeMinRow = view.findViewById(R.id.ye);
ViewUtils.applyTheme(view.findViewById(R.id.ze));
sizeMaxEdit = (EditText) view.findViewById(R.id.xe);
ViewUtils.setupEditText(sizeMaxEdit);
sizeMaxRow = view.findViewById(R.id.je);
ViewUtils.applyTheme(view.findViewById(R.id.ae));
sizeBox = (CheckBox) view.findViewById(R.id.ce);
sizeBox.setOnCheckedChangeListener(new SizeGroupListener());
row = view.findViewById(R.id.se);
row.setOnClickListener(new CheckBoxToggleListener(sizeBox));
ViewUtils.applyTheme(row);
// restore state
PreferenceStore.restoreState(context, checkedBox, uncheckedBox, countBox, sizeBox, countMinEdit, countMaxEdit, sizeMinEdit, sizeMaxEdit);
// init dialog
setTitle(context.getString(R.string.dq));
setContent(view);
setNegativeButton(context.getString(R.string.zw), new View.OnClickListener() {
@Override
public void onClick(View v) {
// Runs before readFilter so the empty-field rule applies to what is read; a checked sizeBox with
// both size fields empty is unchecked first, and the filter is built with size false.
updateGroups();
ResultFilter filter = readFilter(getContext());
// Null means the context or a view is missing. In that case the dialog stays open and no task starts.
if(filter == null) return;
// Ok to go
ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
// THREAD_POOL_EXECUTOR lets the search run in parallel with other AsyncTasks instead of queuing on
// the default serial executor.
new SearchTask(filter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
}// onClick
});// anonymous OnClickListener
setPositiveButton(context.getString(R.string.iw), null);
// update
updateGroups();
updateState();
}// constructor
/**
 * 读取并保存选项，上下文或视图缺失时返回 null
 */
private ResultFilter readFilter(Context context) {
if(context == null || checkedBox == null || uncheckedBox == null
|| countBox == null || sizeBox == null || countMinEdit == null
|| countMaxEdit == null || sizeMinEdit == null
|| sizeMaxEdit == null) return null;
boolean checked = checkedBox.isChecked();
boolean unchecked = uncheckedBox.isChecked();
boolean count = countBox.isChecked();
boolean size = sizeBox.isChecked();
String countMin = countMinEdit.getText().toString();
String countMax = countMaxEdit.getText().toString();
String sizeMin = sizeMinEdit.getText().toString();
String sizeMax = sizeMaxEdit.getText().toString();
// Saved as raw text, so an empty or malformed entry comes back exactly as typed on the next
// restore.
PreferenceStore.saveState(context, checked, unchecked, count, size, countMin, countMax, sizeMin, sizeMax);
// -1 is passed to StringUtils.parseInt as the fallback for each bound, for example when a field is
// empty.
return new FindOptions(checked, unchecked, count, size, StringUtils.parseInt(countMin, -1), StringUtils.parseInt(countMax, -1), StringUtils.parseInt(sizeMin, -1), StringUtils.parseInt(sizeMax, -1));
}// readFilter

private void updateGroups() {
ViewUtils.linkRange(countMinEdit, countMaxEdit);
ViewUtils.linkRange(sizeMinEdit, sizeMaxEdit);
// automatically adjust check state
uncheckIfEmpty(countMinEdit, countMaxEdit, countBox);
// Unchecking here fires CountGroupListener or SizeGroupListener, which hides the rows and can
// disable the search button.
uncheckIfEmpty(sizeMinEdit, sizeMaxEdit, sizeBox);
// group visibility
setGroupVisibility(countBox, countMinRow, countMaxRow);
setGroupVisibility(sizeBox, sizeMinRow, sizeMaxRow);
}// updateGroups

/**
 * minRow/maxRow 的可见性由 box 的 checked 状态决定
 */
private void setGroupVisibility(CheckBox box, View minRow, View maxRow) {
if(box == null || minRow == null || maxRow == null) return;
boolean isChecked = box.isChecked();
// GONE rather than INVISIBLE, so hidden rows take no space in the layout.
int state = isChecked ? View.VISIBLE : View.GONE;
minRow.setVisibility(state);
maxRow.setVisibility(state);
}// setGroupVisibility

/**
 * 当 minEdit,maxEdit 都为空时，去除 box 的选择
 */
private void uncheckIfEmpty(EditText minEdit, EditText maxEdit, CheckBox box) {
if(minEdit == null || maxEdit == null || box == null) return;
String minText = minEdit.getText().toString();
String maxText = maxEdit.getText().toString();
// The box is unchecked only when both fields are empty; a single filled bound, such as a minimum
// of 10 alone, keeps it checked.
if(StringUtils.isEmpty(minText) && StringUtils.isEmpty(maxText)) {
	box.setChecked(false);
}// inner if
}// uncheckIfEmpty

private void updateState() {
if(checkedBox == null || uncheckedBox == null || countBox == null
|| sizeBox == null) return;
// With all four boxes unchecked the search would have no condition, so the button is disabled.
setNegativeEnabled(checkedBox.isChecked() || uncheckedBox.isChecked() || countBox.isChecked()
|| sizeBox.isChecked());
}// updateState

private final class CountGroupListener implements CompoundButton.OnCheckedChangeListener {
@Override
public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
setGroupVisibility(countBox, countMinRow, countMaxRow);
updateState();
}// onCheckedChanged
}// CountGroupListener

private final class SizeGroupListener implements CompoundButton.OnCheckedChangeListener {
@Override
public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
setGroupVisibility(sizeBox, sizeMinRow, sizeMaxRow);
updateState();
}// onCheckedChanged
}// SizeGroupListener

private final class RefreshListener implements CompoundButton.OnCheckedChangeListener {
@Override
public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
updateState();
}// onCheckedChanged
}// RefreshListener
}// SearchDialog

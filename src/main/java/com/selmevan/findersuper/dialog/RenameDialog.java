/*
 * Renames the result item selected in ResultAdapter, pre-filling its current name and handing the
 * rename to RootDocumentRegistry as a RenameTask2. Each edit re-validates the name through
 * NameWatcher and updateState. The rename button is enabled only for a non-blank, changed name
 * without invalid characters. A clash with an existing file is checked only when the button is
 * pressed.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.TaggedValue;
import com.selmevan.findersuper.results.TaskHolder;
import com.selmevan.findersuper.ui.task.RenameTask2;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

import java.io.File;

/**
 * 重命名文件（夹）对话框
 */
public final class RenameDialog extends ContentDialog {
private File currentFile;
private EditText nameEdit;
public RenameDialog(Context context) {
super(context, 168, null);
TaggedValue tag = ResultAdapter.getInstance().selectedChild;
// With no selected child the dialog gets no content or buttons, and currentFile and nameEdit stay
// null, which is why the helpers below check for null.
if(tag == null) return;
currentFile = ResultAdapter.getInstance().getFile(tag.group, tag.position);
// initialize views
View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wy, null, false);
nameEdit = (EditText) view.findViewById(R.id.zb);
// The watcher is attached before setNameText, so filling in the old name already runs updateState.
nameEdit.addTextChangedListener(new NameWatcher());
// init dialog
setTitle(context.getString(R.string.du));
setContent(view);
setNegativeButton(context.getString(R.string.zw), new View.OnClickListener() {
@Override
public void onClick(View v) {
// Checked at click time rather than on every keystroke because it queries the file system; a clash
// shows a message and disables the button until the next edit runs updateState again.
if(nameExists()) {
	setMessage(getContext().getString(R.string.mx), true, true, false);
	setNegativeEnabled(false);
	return;
}// inner if
ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
ViewUtils.hideKeyboard(getContext(), nameEdit);
// selectedChild is read again at click time instead of reusing the tag from the constructor.
TaggedValue tag = ResultAdapter.getInstance().selectedChild;
if(tag == null) return;
// run task
final int group = tag.group;
final int position = tag.position;
RootDocumentRegistry.getInstance().markItem(group, position);
RootDocumentRegistry.getInstance().runTask(getOwnerActivity(),
	new RenameTask2(tag, getNewName()));
}// onClick
});// anonymous OnClickListener
setPositiveButton(context.getString(R.string.iw), new View.OnClickListener() {
@Override
public void onClick(View v) {
ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
ViewUtils.hideKeyboard(getContext(), nameEdit);
// clear task
TaskHolder.getInstance().setTask(null);
}// onClick
});// anonymous OnClickListener
String name = getOldName();
setNameText(name);
updateState();
// Selects the name up to its last dot, so typing replaces only the base name; "photo.jpg" gives
// the range 0 to 5, which selects "photo".
ViewUtils.setSelectionRange(nameEdit, 0, StringUtils.lastIndexOf(name, '.'));
}// constructor

private String getParentPath() {
return currentFile == null ? "" : currentFile.getParent();
}// getParentPath

private void setNameText(String name) {
if(nameEdit == null) return;
nameEdit.setText(name);
}// setNameText

private String getOldName() {
return currentFile == null ? "" : currentFile.getName();
}// getOldName

private String getNewName() {
return nameEdit == null ? "" : nameEdit.getText().toString().trim();
}// getNewName

private boolean nameExists() {
String dir = getParentPath();
String oldName = getOldName();
String newName = getNewName();
if(StringUtils.isBlank(dir) || StringUtils.isBlank(oldName)
|| StringUtils.isBlank(newName)) return false;
// A change of case only, such as "Photo.jpg" to "photo.JPG", is never reported as a clash, even
// where the file system would match the old file itself.
if(oldName.equalsIgnoreCase(newName)) return false;// only the case changes
return new File(dir, newName).exists();
}// nameExists

private void updateState() {
String newName = getNewName();
// equals is case-sensitive, so a rename that changes only case still counts as a change and keeps
// the button enabled.
boolean rejected = StringUtils.isBlank(newName)
|| FileUtils.containsInvalidChars(newName) || newName.equals(getOldName());
boolean invalidName = StringUtils.isInvalidName(newName);
// set information to the message area
setMessage(invalidName ? formatInvalidChars() : null,
	true, true, false);
setNegativeEnabled(!rejected && !invalidName);
}// updateState

/**
 * 返回不合法字符列表
 */
private String formatInvalidChars() {
StringBuilder sb = new StringBuilder();
int i = StringUtils.INVALID_CHARS.length - 1;
// Walks INVALID_CHARS from last to first, so an array {a, b, c} becomes "c  b  a  " with a
// trailing separator.
for(; i > -1; --i) {
	sb.append(StringUtils.INVALID_CHARS[i]).append("  ");// two white spaces
}// for
return sb.toString();
}// formatInvalidChars

private final class NameWatcher implements TextWatcher {
@Override
public void afterTextChanged(Editable s) {
updateState();
}// afterTextChanged
@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {}
}// NameWatcher
}// RenameDialog

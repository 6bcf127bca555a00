/*
 * Collects a text pattern and four matching options and runs them as a SearchTask. The search
 * button is enabled only while the pattern is not blank. When regexBox is checked, pressing the
 * button first compiles the pattern; on failure it shows an error and disables the button until
 * the pattern is edited. The pattern and three of the boxes are restored from and saved to
 * PreferenceStore, but multilineBox is not.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.filter.PatternOptions;
import com.selmevan.findersuper.ui.task.SearchTask;
import com.selmevan.findersuper.ui.listener.CheckBoxToggleListener;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

import java.util.regex.Pattern;

/**
 * 文本查找
 */
public final class TextSearchDialog extends ContentDialog {
private EditText patternEdit;
private CheckBox ignoreCaseBox, regexBox, wordBox, multilineBox;
public TextSearchDialog(Context context) {
// 281 is this dialog's result code, used again when dismissing.
super(context, 281, null);
// initialize views
View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.uy, null, false);
patternEdit = (EditText) view.findViewById(R.id.he);
ViewUtils.setupEditText(patternEdit);
patternEdit.addTextChangedListener(new PatternWatcher());
ignoreCaseBox = (CheckBox) view.findViewById(R.id.te);
View row = view.findViewById(R.id.cn);
row.setOnClickListener(new CheckBoxToggleListener(ignoreCaseBox));
ViewUtils.applyTheme(row);
regexBox = (CheckBox) view.findViewById(R.id.vb);
row = view.findViewById(R.id.wb);
row.setOnClickListener(new CheckBoxToggleListener(regexBox));
ViewUtils.applyTheme(row);
wordBox = (CheckBox) view.findViewById(R.id.mb);
row = view.findViewById(R.id.ob);
row.setOnClickListener(new CheckBoxToggleListener(wordBox));
ViewUtils.applyTheme(row);
multilineBox = (CheckBox) view.findViewById(R.id.ib);
row = view.findViewById(R.id.db);
row.setOnClickListener(new CheckBoxToggleListener(multilineBox));
ViewUtils.applyTheme(row);
// restore state
PreferenceStore.restoreState(context, patternEdit, ignoreCaseBox, regexBox, wordBox);
// init dialog
setTitle(context.getString(R.string.vb));
setContent(view);
setNegativeButton(context.getString(R.string.zw), new View.OnClickListener() {
@Override
public void onClick(View v) {
PatternOptions options = readOptions(getContext());
if(options != null) {
	ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
	ViewUtils.hideKeyboard(getContext(), patternEdit);
	new SearchTask(options).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
} else {
	// For a bad regex, readOptions has already set the error message; the button stays disabled
	// until PatternWatcher runs updateState on the next edit.
	setNegativeEnabled(false);
}// inner else
}// onClick
});// anonymous OnClickListener
setPositiveButton(context.getString(R.string.iw), new View.OnClickListener() {
@Override
public void onClick(View v) {
ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
ViewUtils.hideKeyboard(getContext(), patternEdit);
}// onClick
});// anonymous OnClickListener
updateState();
ViewUtils.setSelectionRange(patternEdit, -1, -1);
}// constructor

/**
 * 绑定数据，返回 null 说明条件无效
 */
private PatternOptions readOptions(Context context) {
if(context == null || patternEdit == null || ignoreCaseBox == null
|| regexBox == null || wordBox == null
|| multilineBox == null) return null;
// The text is read untrimmed, so surrounding spaces remain part of the pattern.
String pattern = patternEdit.getText().toString();
boolean ignoreCase = ignoreCaseBox.isChecked();
boolean regex = regexBox.isChecked();
boolean word = wordBox.isChecked();
boolean multiline = multilineBox.isChecked();
if(regex) {
	try {
	// Compiled with no flags, only to check the syntax; an unclosed group such as "a(" throws and
	// makes this method return null.
	Pattern.compile(pattern, 0);
	} catch(Exception error) {
		setMessage(context.getString(R.string.nx), true, false, false);
		return null;
	}// inner catch
}// inner if
// Reached only after the regex check passes, so an invalid regex is not stored here for the next
// restore.
PreferenceStore.saveState(context, pattern, ignoreCase, regex, word);
return new PatternOptions(pattern, ignoreCase, regex, word, multiline);
}// readOptions

private void updateState() {
if(patternEdit == null) return;
// Any regex error message is cleared as soon as the text changes.
setMessage(null, true, false, false);
setNegativeEnabled(!StringUtils.isBlank(patternEdit.getText()));
}// updateState

private final class PatternWatcher implements TextWatcher {
@Override
public void afterTextChanged(Editable s) {
updateState();
}// afterTextChanged
@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {}
}// PatternWatcher
}// TextSearchDialog

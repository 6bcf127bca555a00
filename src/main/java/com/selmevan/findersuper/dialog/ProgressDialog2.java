/*
 * Shows the live progress of a background task by polling the shared AppState singleton every 200
 * ms on a Handler, instead of receiving pushed updates. The constructor schedules the first poll
 * and each refresh schedules the next. Once AppState reports the task done, one last refresh runs
 * with done set and polling ends. Cancelling the dialog only raises AppState.cancelled and leaves
 * the task to notice it, while onStop drops pending polls and releases AppState.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.AppState;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.ViewUtils;

/**
 * 显示任务进度的对话框
 */
public final class ProgressDialog2 extends BaseDialog {
private TextView percentView, countView, statusView;
private ProgressBar progressBar;
private EditText logView;
private Button cancelButton;
/**
 * Count of AppState.logLines entries already appended to logView, so each refresh appends only the
 * new lines instead of rewriting the log.
 */
private int appendedCount;
private final Handler updateHandler = new RefreshHandler();
public ProgressDialog2(Context context, int resultCode, int titleId, Handler handler) {
super(context, AppConfig.darkTheme ? R.style.e : R.style.o, resultCode, handler);
setContentView(R.layout.vy);
initViews(context, titleId);
setCancelable(true);
setOnCancelListener(new DialogInterface.OnCancelListener() {
@Override
public void onCancel(DialogInterface dialog) {
AppState.getInstance().cancelled = true;
}// onCancel
});// anonymous OnCancelListener
sendMessage(711, null);
setKeepScreenOn(true);
// The first poll, where 1 means polling continues after this refresh.
updateHandler.sendEmptyMessageDelayed(1, 200);
}// constructor

private void initViews(Context context, int titleId) {
// message
TextView textView = (TextView) findViewById(R.id.vm);
textView.setVisibility(View.VISIBLE);
textView.setText(titleId);
ViewUtils.applyTheme(textView);
// fields
percentView = (TextView) findViewById(R.id.zo);
countView = (TextView) findViewById(R.id.jo);
progressBar = (ProgressBar) findViewById(R.id.sb);
statusView = (TextView) findViewById(R.id.ki);
logView = (EditText) findViewById(R.id.cb);
logView.setTextIsSelectable(true);
// cancel button
cancelButton = (Button) findViewById(R.id.li);
ViewUtils.applyTheme(cancelButton);
cancelButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
ProgressDialog2.this.onBackPressed();
}// onClick
});// anonymous OnClickListener
ViewUtils.applyWindowFlags(getWindow(), ViewUtils.getWindowFlags(context));
}// initViews

/**
 * 设置是否保持屏幕常亮
 */
private void setKeepScreenOn(boolean keepScreenOn) {
	View view = findViewById(R.id.fb);
	if(view == null) return;
	view.setKeepScreenOn(keepScreenOn);
}// setKeepScreenOn

private void refresh(boolean done) {
if(percentView == null || countView == null || progressBar == null
|| statusView == null || logView == null) return;
// total is a float divisor, so a total of 0 gives NaN or Infinity percentages rather than an
// exception; progress 30 of total 120 gives 25.0.
final int total = AppState.getInstance().total;
final int progress = AppState.getInstance().progress;
final int todo = AppState.getInstance().secondaryProgress;
percentView.setText(FormatUtils.formatProgressText(progress * 100f / total, total,
todo * 100f / total));
countView.setText(FormatUtils.formatRatio(null, progress, total, " / "));
// update progress
progressBar.setMax(total);
progressBar.setProgress(progress);
progressBar.setSecondaryProgress(todo);
// update status
statusView.setText(AppState.getInstance().statusText);
// add log
int size = AppState.getInstance().logLines.size();
if(size > 0) {
	StringBuilder sb = new StringBuilder();
	// Lines are numbered from 1, and every line but the first gets a blank line before it; with
	// appendedCount 2 and size 4 this adds "\n\n3  ..." and "\n\n4  ...".
	while(appendedCount < size) {
		sb.append(appendedCount == 0 ? "" : "\n\n").append(appendedCount + 1).append("  ")
		.append(AppState.getInstance().logLines.get(appendedCount));
		++appendedCount;
	}// while
	if(sb.length() > 0) logView.append(sb);
	logView.setVisibility(View.VISIBLE);
}// outer if
// keep updating
if(!done) {
	// Once AppState.done is seen, the next message is 2, which refreshes one final time with done
	// true and schedules nothing more.
	updateHandler.sendEmptyMessageDelayed(AppState.getInstance().done ? 2 : 1, 200);
}// outer if
}// refresh

@Override
protected void onStop() {
// Drops queued polls so that no refresh runs after AppState is released below.
updateHandler.removeCallbacksAndMessages(null);
sendMessage(712, null);
setKeepScreenOn(false);
AppState.getInstance().release();
super.onStop();
}// onStop

private final class RefreshHandler extends Handler {
@Override
public void handleMessage(Message msg) {
if(msg == null) return;
boolean done = true;
switch(msg.what) {
// Falls through into case 2 on purpose, so 1 refreshes with done false and 2 with done true.
case 1: done = false;
case 2: refresh(done); break;
default: break;
}// switch
}// handleMessage
}// RefreshHandler
}// ProgressDialog2

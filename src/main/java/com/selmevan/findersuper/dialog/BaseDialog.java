/*
 * Provides an untitled dialog that closes the managed dialog stored under its result code when
 * cancelled, can post messages to an optional Handler, and lets ViewUtils decide which keys to
 * swallow. Subclasses pass their result code and handler in; CancelListener routes clicks into
 * cancel() so any subclass override of cancel also runs.
 */
package com.selmevan.findersuper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.selmevan.findersuper.util.ViewUtils;

/**
 * 弹出框基类
 * 
 */
public class BaseDialog extends Dialog {
	/**
	 * 当前对话框的返回结果
	 */
	protected final int resultCode;
	/**
	 * 处理对话框消息
	 */
	protected final Handler handler;

	public BaseDialog(Context context, int theme, int resultCode, Handler handler) {
		super(context, theme);

		setTitle(null);// 无标题
		setCancelable(true);// 可关闭
		setCanceledOnTouchOutside(false); // 点击其他地方不关闭

		this.resultCode = resultCode;
		this.handler = handler;
	}

	/**
	 * 发送消息给当前对话框
	 */
	public final void sendMessage(int what, Object obj) {
		// With no handler the message is dropped silently, so dialogs built with a null handler
		// can still call this.
		if (handler == null)
			return;

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		// A zero delay still queues the message on the handler's looper instead of handling it
		// inline.
		handler.sendMessageDelayed(msg, 0);
	}

	public void cancel() {
		// The managed dialog of resultCode is closed and forgotten before the dialog cancels.
		ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
		super.cancel();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys that ViewUtils.shouldConsumeKey accepts are swallowed here and never reach the
		// default handling.
		if (ViewUtils.shouldConsumeKey(keyCode))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	public final class CancelListener implements View.OnClickListener {
		public final void onClick(View v) {
			cancel();
		}
	}
}

package com.selmevan.findersuper.folder.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

/**
 * Base for panels that post to a shared handler and show messages; each helper returns quietly
 * when context, resources or handler are absent.
 */
public abstract class BaseLinearLayout extends LinearLayout
{
	protected Handler mainHandler;

	public BaseLinearLayout(Context context)
	{
		super(context);
	}

	//Gets a string resource from current context.
	public final String getString(int id)
	{
		Resources resources = this.getResources();
		// A view without resources yields null rather than throwing.
		if(resources == null) return null;

		return resources.getString(id);
	}

	//Sends a message to the handler.
	public final void postMessage(int what, Object obj)
	{
		// Messages are dropped until setMainHandler has supplied a handler.
		if(mainHandler == null) return;

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		// A delay of 0 queues the message behind those already pending instead of handling it
		// inline.
		mainHandler.sendMessageDelayed(msg, 0);
	}

	//Shows a message with specified length.
	public final void showToast(int id, boolean longMsg)
	{
		Context context = this.getContext();
		if(context == null) return;

		ViewUtils.toast(context, context.getString(id), longMsg);
	}

	//Shows a message with specified length.
	public final void showMessage(CharSequence text, boolean longMsg)
	{
		Context context = this.getContext();
		// Blank text shows nothing.
		if(context == null || StringUtils.isBlank(text)) return;

		ViewUtils.toast(context, text, longMsg);
	}

	//Passes the id to the helper together with the parent activity.
	public final void showDialog(int id)
	{
		ViewUtils.showDialog(getActivity(), id);
	}

	//Passes the id to the helper together with the parent activity.
	public final void dismissDialog(int id)
	{
		ViewUtils.dismissDialog(getActivity(), id);
	}

	//Gets parent activity
	public final Activity getActivity()
	{
		Context context = this.getContext();
		// A view's context may wrap the activity, so the wrapper chain is walked down; null when
		// no activity is found.
		while(context instanceof ContextWrapper)
		{
			if(context instanceof Activity) return (Activity) context;
			ContextWrapper wrapper = (ContextWrapper) context;
			context = wrapper.getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	public final void setMainHandler(Handler handler)
	{
		this.mainHandler = handler;
	}
}

/*
 * Static view helpers that the screens share. Many of them ignore a null view or context. The
 * dialog builders assemble a ContentDialog for an activity-managed dialog id, and showDialog and
 * dismissDialog then open it and drop it through the activity. Notifications use one
 * low-importance channel, which is created each time one is built on Android O and later. The
 * input helpers adjust an EditText's selection, filters and min/max pairs, and highlight colours
 * the matches of a ResultFilter.
 */
package com.selmevan.findersuper.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.dialog.ContentDialog;
import com.selmevan.findersuper.results.ClickableItem;
import com.selmevan.findersuper.results.filter.ResultFilter;
import com.selmevan.findersuper.ui.popup.MenuPopup;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * View helpers: touch feedback, visibility and toasts (each takes null), managed dialogs,
 * notifications, title-bar buttons, popups and input fields.
 */
public final class ViewUtils
{
	/**
	 * This id is passed both to createNotificationChannel and to the builder, so the two always
	 * agree.
	 */
	private static final String CHANNEL = "scan";
	
	private ViewUtils()
	{
	}
	
	/**
	 * Gives a clickable row or button the theme's touch feedback.
	 */
	public static void applyTheme(View view)
	{
		// Skips non-clickable views and any view with a background of its own, so an explicit
		// background is never overwritten.
		if (view == null || !view.isClickable() || view.getBackground() != null) return;
		// The attribute is resolved from the view's own context theme, so the feedback follows
		// that theme.
		final TypedArray a = view.getContext().obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
		try
		{
			view.setBackground(a.getDrawable(0));
		} finally {
			// Recycling in finally returns the TypedArray even when getDrawable throws.
			a.recycle();
		}
	}
	
	public static void show(View view)
	{
		if (view != null) view.setVisibility(View.VISIBLE);
	}
	
	public static void hide(View view)
	{
		if (view != null) view.setVisibility(View.GONE);
	}
	
	public static void toast(Context context, CharSequence text, boolean longTime)
	{
		if (context == null || text == null) return;
		Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the activity's managed dialog of this id.
	 */
	public static void showDialog(Activity activity, int id)
	{
		// A negative id is ignored.
		if (activity == null || id < 0) return;
		activity.showDialog(id);
	}
	
	/**
	 * Closes the managed dialog of this id and forgets it, so that it is built anew next time.
	 */
	public static void dismissDialog(Activity activity, int id)
	{
		if (activity == null || id < 0) return;
		// removeDialog is used instead of dismissDialog, so the activity discards the instance and
		// onCreateDialog builds it again with current content.
		activity.removeDialog(id);
	}
	
	public static Dialog createListDialog(Activity activity, int id, CharSequence title, ArrayList<ClickableItem> items, View header)
	{
		final ContentDialog dialog = new ContentDialog(activity, id, null);
		dialog.setTitle(title);
		dialog.setContent(header);
		dialog.setItems(items, -1, null);
		return dialog;
	}
	
	/**
	 * A question with OK, which runs confirm, and Cancel.
	 */
	public static Dialog createConfirmDialog(Activity activity, int id, int title, CharSequence message,
			View.OnClickListener confirm, View.OnClickListener cancel)
	{
		final ContentDialog dialog = new ContentDialog(activity, id, null);
		dialog.setTitle(activity.getString(title));
		dialog.setMessage(message, true, false, false);
		dialog.setNegativeButton(activity.getString(R.string.zw), confirm);
		dialog.setPositiveButton(activity.getString(R.string.iw), cancel);
		return dialog;
	}
	
	/**
	 * A message and its detail; the action button carries the title.
	 */
	public static Dialog createOptionDialog(Activity activity, int id, int title, CharSequence message, CharSequence detail,
			boolean alert, View.OnClickListener action, View.OnClickListener cancel)
	{
		final ContentDialog dialog = new ContentDialog(activity, id, null);
		dialog.setTitle(activity.getString(title));
		dialog.setMessage(FormatUtils.join(new CharSequence[] {message, "", detail}), alert, false, false);
		dialog.setNegativeButton(activity.getString(title), action);
		dialog.setPositiveButton(activity.getString(R.string.iw), cancel);
		return dialog;
	}
	
	/**
	 * The first tips, shown once.
	 */
	public static Dialog createIntroDialog(Activity activity)
	{
		// 31 is the fixed managed-dialog id of the intro, and the busy dialog uses 32. Other
		// dialog ids must not reuse these numbers.
		final ContentDialog dialog = new ContentDialog(activity, 31, null);
		dialog.setTitle(activity.getString(R.string.e));
		dialog.setMessage(FormatUtils.join(new CharSequence[] {activity.getString(R.string.aa),
				activity.getString(R.string.xa), activity.getString(R.string.ga)}), false, false, false);
		dialog.setPositiveButton(activity.getString(R.string.zw), null);
		return dialog;
	}
	
	/**
	 * The busy dialog shown while a folder or list task runs; it cannot be cancelled.
	 */
	public static Dialog createBusyDialog(Activity activity)
	{
		final ContentDialog dialog = new ContentDialog(activity, 32, null);
		dialog.setTitle(activity.getString(R.string.busy));
		dialog.setContent(new ProgressBar(activity));
		// Both flags are needed: the first blocks the back key and the second blocks outside taps.
		// Only removing dialog 32 closes it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	public static Notification buildNotification(Context context, Class<?> target, int icon, CharSequence ticker,
			CharSequence title, CharSequence text, boolean autoCancel)
	{
		final Notification.Builder builder;
		// Notification channels exist only from Android O on. Creating a channel that already
		// exists again does nothing, so doing it on every build is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.e), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// A tap brings the running screen forward, with its results, instead of a second one.
		final PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, target)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Request code 0 with FLAG_UPDATE_CURRENT means every build reuses and updates one
		// PendingIntent per target activity.
		return builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(intent).setAutoCancel(autoCancel).build();
	}
	
	public static void showNotification(Context context, int id, Notification notification)
	{
		// A notification with an id already shown replaces it, and cancelNotification with the
		// same id removes it.
		if (context == null || notification == null) return;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
	
	public static void cancelNotification(Context context, int id)
	{
		if (context == null) return;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
	
	/**
	 * Appends text with the span over it alone.
	 */
	public static CharSequence appendSpan(SpannableStringBuilder sb, CharSequence text, Object span)
	{
		// The start is taken before the append, so the span covers only the new text.
		// EXCLUSIVE_EXCLUSIVE keeps text appended later outside the span.
		final int start = sb.length();
		sb.append(text);
		sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Returns the same builder, so calls can be chained.
		return sb;
	}
	
	public static int getColor(Context context, int res)
	{
		return context.getColor(res);
	}
	
	/**
	 * Colours what the filter's keyword matches.
	 */
	public static CharSequence highlight(CharSequence text, int color, ResultFilter filter)
	{
		final Matcher matcher = filter == null ? null : filter.matcher(text);
		// When the filter gives no matcher, the text is returned unchanged and without spans.
		if (matcher == null) return text;
		final SpannableString result = new SpannableString(text);
		while (matcher.find())
		{
			// Zero-length matches are skipped because a span over nothing colours nothing.
			// Matcher.find moves past them by itself, so the loop still ends.
			if (matcher.end() == matcher.start()) continue;
			result.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return result;
	}
	
	public static boolean isMenuKey(int keyCode)
	{
		return keyCode == KeyEvent.KEYCODE_MENU;
	}
	
	public static boolean isBackKey(int keyCode)
	{
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	public static boolean isFirstPress(KeyEvent event)
	{
		// A repeat count of 0 marks the first down event. A held key repeats with 1, 2 and so on,
		// so an action guarded by this fires once per press.
		return event != null && event.getRepeatCount() == 0;
	}
	
	/**
	 * Keys a dialog swallows: search and menu, which would act on the screen behind it.
	 */
	public static boolean shouldConsumeKey(int keyCode)
	{
		return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU;
	}
	
	public static boolean isDarkMode(Context context)
	{
		// The context is not consulted; the result comes only from AppConfig.darkTheme.
		return AppConfig.darkTheme;
	}
	
	public static void applyWindowTheme(Window window, boolean dark)
	{
		// The colours are opaque ARGB values: a dark grey and an off-white.
		if (window != null) window.setBackgroundDrawable(new ColorDrawable(dark ? 0xFF303030 : 0xFFFAFAFA));
	}
	
	/**
	 * Progress dialogs keep the screen on while their work runs.
	 */
	public static int getWindowFlags(Context context)
	{
		return WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	}
	
	public static void applyWindowFlags(Window window, int flags)
	{
		if (window != null) window.addFlags(flags);
	}
	
	/**
	 * An icon button in a title bar. Without iconOnly its label shows beside the icon.
	 */
	public static View createActionButton(View container, boolean iconOnly, int icon, int label, View.OnClickListener listener)
	{
		if (!(container instanceof ViewGroup)) return null;
		final Context context = container.getContext();
		// Converts 40 dp to pixels. At density 2.0 the size is 80 px, and the padding of size / 5
		// leaves 16 px on each side around a 48 px icon.
		final int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		final LinearLayout button = new LinearLayout(context);
		button.setGravity(android.view.Gravity.CENTER_VERTICAL);
		final ImageView image = new ImageView(context);
		image.setImageResource(icon);
		image.setPadding(size / 5, size / 5, size / 5, size / 5);
		button.addView(image, new LinearLayout.LayoutParams(size, size));
		if (!iconOnly)
		{
			final TextView text = new TextView(context);
			text.setText(label);
			button.addView(text);
		}
		// The description and, from Android O on, the tooltip come from label even when iconOnly
		// is set, so screen readers and a long press still name the button.
		button.setContentDescription(context.getString(label));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) button.setTooltipText(context.getString(label));
		button.setClickable(true);
		button.setOnClickListener(listener);
		// applyTheme only acts on clickable views, so it has to run after setClickable(true).
		ViewUtils.applyTheme(button);
		((ViewGroup) container).addView(button);
		return button;
	}
	
	public static void showPopup(Context context, View anchor, ArrayList<ClickableItem> items, int selected)
	{
		// The last argument tells MenuPopup whether to place the popup below the anchor;
		// showPopupBelow passes true.
		MenuPopup.show(context, anchor, items, selected, false);
	}
	
	public static void showPopupBelow(Context context, View anchor, ArrayList<ClickableItem> items, int selected)
	{
		MenuPopup.show(context, anchor, items, selected, true);
	}
	
	/**
	 * Selects the whole text when the field gets the focus.
	 */
	public static void setupEditText(EditText edit)
	{
		if (edit != null) edit.setSelectAllOnFocus(true);
	}
	
	public static void setInputFilter(EditText edit, InputFilter filter)
	{
		if (edit == null || filter == null) return;
		// The new filter is appended and the existing ones are kept. Calling this twice with the
		// same filter adds it twice.
		final InputFilter[] old = edit.getFilters();
		final InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		edit.setFilters(filters);
	}
	
	/**
	 * Focuses the field and selects start to end; -1 stands for the end of the text.
	 */
	public static void setSelectionRange(EditText edit, int start, int end)
	{
		if (edit == null) return;
		final int length = edit.length();
		// An index out of range, or -1, clamps to the length. For length 5, (-1, 2) becomes start
		// 5 and end 2, and the next line selects 2 to 5.
		start = start < 0 || start > length ? length : start;
		end = end < 0 || end > length ? length : end;
		edit.requestFocus();
		edit.setSelection(Math.min(start, end), Math.max(start, end));
	}
	
	/**
	 * Swaps a minimum and maximum that were typed the wrong way round.
	 */
	public static void linkRange(EditText min, EditText max)
	{
		if (min == null || max == null) return;
		// The fallback -1 marks a blank or non-numeric field, and such a pair is left alone; equal
		// values are left alone too.
		final long a = StringUtils.parseLong(min.getText().toString(), -1), b = StringUtils.parseLong(max.getText().toString(), -1);
		if (a < 0 || b < 0 || a <= b) return;
		// The minimum's text is copied before that field is overwritten.
		final CharSequence text = min.getText().toString();
		min.setText(max.getText().toString());
		max.setText(text);
	}
	
	public static void hideKeyboard(Context context, View view)
	{
		if (context == null || view == null) return;
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for the window the view belongs to. No input service means
		// nothing happens.
		if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

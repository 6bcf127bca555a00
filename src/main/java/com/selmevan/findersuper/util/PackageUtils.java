package com.selmevan.findersuper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.SettingActivity;

import java.io.File;

/**
 * API levels, the app's own package, and the system screens and links the app opens.
 */
public final class PackageUtils
{
	private PackageUtils()
	{
	}
	
	public static boolean isNewApiLevel()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
	
	public static boolean isAtLeastOreo()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}
	
	/**
	 * The tamper check the activities make too: a debugger is attached.
	 */
	public static boolean isUnlocked()
	{
		return Debug.isDebuggerConnected();
	}
	
	public static PackageInfo getPackageInfo(Context context, String packageName)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static boolean isActivityGone(Activity activity)
	{
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}
	
	/**
	 * Whether the system animates windows; then a list reload waits for the transition.
	 */
	public static boolean isAnimationEnabled()
	{
		return android.animation.ValueAnimator.areAnimatorsEnabled();
	}
	
	private static Intent viewFolder(File file)
	{
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "resource/folder")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	public static boolean hasFileViewer(Context context)
	{
		return context != null && !context.getPackageManager()
				.queryIntentActivities(viewFolder(new File("/")), 0).isEmpty();
	}
	
	public static void openFile(Context context, File file)
	{
		start(context, viewFolder(file));
	}
	
	/**
	 * Opens the settings screen of the app.
	 */
	public static void openSettings(Context context)
	{
		start(context, new Intent(context, SettingActivity.class));
	}
	
	/**
	 * The system page where the app may be given access to all files.
	 */
	public static void openStorageSettings(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			start(context, new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri(context)));
		else start(context, new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
	}
	
	/**
	 * The system page of the app, with its permissions.
	 */
	public static void openPermissionSettings(Context context)
	{
		start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context)));
	}
	
	/**
	 * The app's page in the market.
	 */
	public static void openMarket(Context context)
	{
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	}
	
	/**
	 * The app's page on the web.
	 */
	public static void openHomepage(Context context)
	{
		start(context, new Intent(Intent.ACTION_VIEW, webPage(context)));
	}
	
	/**
	 * A mail about the app, to whom the user chooses.
	 */
	public static void sendFeedback(Context context)
	{
		start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
				.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.e)));
	}
	
	public static void shareApp(Context context)
	{
		final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.e) + " " + webPage(context));
		start(context, Intent.createChooser(send, context.getString(R.string.e)));
	}
	
	private static Uri packageUri(Context context)
	{
		return Uri.fromParts("package", context.getPackageName(), null);
	}
	
	private static Uri webPage(Context context)
	{
		return Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
	}
	
	private static void start(Context context, Intent intent)
	{
		if (context == null) return;
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// nothing on this device handles it
		}
	}
}

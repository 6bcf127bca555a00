package com.selmevan.findersuper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a file of the app to the user: to view, to send, or to save where the user chooses.
 */
public final class IntentHelper
{
	private static File pendingCopy;
	
	private IntentHelper()
	{
	}
	
	public static void openFile(Activity activity, int request, File file, String mime, Object extra)
	{
		start(activity, request, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime));
	}
	
	public static void sendFileIntent(Activity activity, int request, File file, String mime, Object extra)
	{
		final Intent send = new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		start(activity, request, Intent.createChooser(send, file.getName()));
	}
	
	/**
	 * Asks where to save a copy of the file; copyTo writes it there when the answer comes.
	 */
	public static void startCreateDocument(Activity activity, int request, File file, String mime, Object extra)
	{
		pendingCopy = file;
		start(activity, request, new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
				.setType(mime).putExtra(Intent.EXTRA_TITLE, file.getName()));
	}
	
	/**
	 * Copies the file of startCreateDocument into the document the user chose.
	 */
	public static boolean copyTo(Activity activity, Uri target)
	{
		final File source = pendingCopy;
		pendingCopy = null;
		if (activity == null || source == null || target == null) return false;
		try (InputStream in = new FileInputStream(source); OutputStream out = activity.getContentResolver().openOutputStream(target))
		{
			FileUtils.copy(in, out);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Asks the user to pick a folder tree, such as the root of a volume, for write access.
	 */
	public static void openDocumentTree(Activity activity, int request)
	{
		start(activity, request, new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
	}
	
	private static void start(Activity activity, int request, Intent intent)
	{
		if (activity == null) return;
		try
		{
			activity.startActivityForResult(intent, request);
		} catch (ActivityNotFoundException e) {
			// nothing on this device handles it
		}
	}
}

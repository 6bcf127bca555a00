package com.selmevan.findersuper.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The storage permission, and the licence key check.
 */
public final class PermissionUtils
{
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	private PermissionUtils()
	{
	}
	
	/**
	 * Whether the storage permission is held; when it is not and request is set, asks for it
	 * (request code 101).
	 */
	public static boolean checkStoragePermission(Activity activity, boolean request)
	{
		if (activity == null) return false;
		for (String permission : STORAGE)
		{
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
			{
				if (request) activity.requestPermissions(STORAGE, 101);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The licence key check. The app gives no rule for a valid key, so no key passes.
	 */
	public static boolean verifyKey(String key, boolean strict)
	{
		return false;
	}
}

package com.selmevan.findersuper.util;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The resources of an APK file that is not installed.
 */
public final class ResourceUtils
{
	private ResourceUtils()
	{
	}
	
	/**
	 * Throws when the platform does not let an APK's assets be added.
	 */
	public static Resources loadPackageResources(Resources base, String apkPath) throws Exception
	{
		final AssetManager assets = AssetManager.class.getConstructor().newInstance();
		final Object cookie = AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apkPath);
		if (!(cookie instanceof Integer) || (Integer) cookie == 0) throw new IllegalArgumentException(apkPath);
		return new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
	}
}

package com.selmevan.findersuper.results;

/**
 * What an APK's manifest tells of its app.
 */
public final class AppInfo
{
	public String label;
	public String packageName;
	public String sourceDir;
	public String fileName;
	public int labelRes;
	public int versionCode;
}

/*
 * Holds one APK as a result row, built in one of two ways. A fresh scan also knows the source
 * folder and install state. Saved results bring back the icon index, version name and hidden-icon
 * flag.
 */
package com.selmevan.findersuper.results;

/**
 * An APK file with what its manifest tells: package, label, version.
 */
public final class AppResult extends FileItem
{
	public final String packageName;
	public int iconIndex;
	public int labelIndex;
	public String versionName;
	public int versionCode;
	public boolean hiddenIcon;
	public boolean installed;
	public String fileName;
	
	// As the APK scan finds it.
	public AppResult(String path, int flags, long size, byte[] checksum, long modified, String packageName,
			String sourceDir, String fileName, int labelIndex, int versionCode, boolean installed)
	{
		super(path, flags, size, checksum, modified, 5);
		this.packageName = packageName;
		// A null sourceDir keeps whatever dir the FileItem constructor set.
		if (sourceDir != null) this.dir = sourceDir;
		this.fileName = fileName;
		this.labelIndex = labelIndex;
		this.versionCode = versionCode;
		this.installed = installed;
	}
	
	// As saved results give it back.
	public AppResult(String path, int outside, long size, byte[] checksum, long modified, String packageName,
			int iconIndex, int labelIndex, String versionName, int versionCode, boolean hiddenIcon)
	{
		super(path, outside, size, checksum, modified, 5);
		this.packageName = packageName;
		// This path takes no separate file name, so it reuses the inherited name field, which
		// super has already set.
		this.fileName = name;
		this.iconIndex = iconIndex;
		this.labelIndex = labelIndex;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.hiddenIcon = hiddenIcon;
	}
}

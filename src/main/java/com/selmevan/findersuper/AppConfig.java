package com.selmevan.findersuper;

/**
 * App-wide state: the settings in force, the running scan's code and progress (written by the
 * worker thread, read by the progress dialog and the notification) and the main screen.
 */
public final class AppConfig
{
	/**
	 * The running or last started scan; SearchFactory builds the scan from it.
	 */
	public static volatile int searchType;
	public static volatile MainActivity mainScreen;
	public static volatile boolean serviceRunning;
	
	public static volatile long startTime;
	public static volatile String currentPath;
	public static volatile boolean running;
	public static volatile boolean listing;
	public static volatile boolean processing;
	public static volatile int directoryCount;
	public static volatile int fileCount;
	public static volatile int foundCount;
	public static volatile int processedCount;
	
	public static volatile boolean darkTheme;
	public static volatile boolean restoreFolders;
	public static volatile boolean skipMissing;
	public static volatile boolean compactSize;
	public static volatile boolean autoCollapse;
	public static volatile boolean autoScroll;
	public static volatile boolean shareOrOpen;
	public static volatile boolean limitedMode;
	public static volatile String licenseKey;
	
	private AppConfig()
	{
	}
}

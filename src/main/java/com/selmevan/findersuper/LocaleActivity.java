/*
 * Base activity that applies a language chosen by the user and keeps a fixed screen orientation.
 * resolveLocale maps a stored preference to a Locale. On newer API levels (per
 * PackageUtils.isNewApiLevel) the locale is applied by wrapping the base context in
 * attachBaseContext; on older ones applyLocale updates the resources configuration in onCreate.
 * The orientation is captured on first creation, saved in the instance state and requested again
 * on every resume as sensor portrait or sensor landscape. The static block runs the Initializer
 * when the class loads and, on newer API levels, resets the VM policy.
 */
package com.selmevan.findersuper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Debug;
import android.os.LocaleList;
import android.os.StrictMode;

import com.selmevan.findersuper.util.Initializer;
import com.selmevan.findersuper.util.PackageUtils;

import java.util.Locale;

public abstract class LocaleActivity extends Activity
{
	/**
	 * Holds a Configuration orientation value; it is captured or restored in onCreate, saved in
	 * onSaveInstanceState and applied in onResume.
	 */
	private int orientation;
	/**
	 * True from onPause until the next onResume; it is read through isPaused.
	 */
	private boolean paused;
	
	
	
	static {
		// 初始化
		Initializer.getInstance().initialize();
		
		// 新系统上重设 VM 策略
		if (PackageUtils.isNewApiLevel())
		{
			// A policy built with no detections replaces whatever VM policy was in place.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
	}
	
	
	public LocaleActivity() {
		super();
	}
	
	
	
	/**
	 * An item that is null (the default read here) or unknown falls through to the system locale.
	 * For example, the Traditional Chinese item gives zh_TW, while Simplified gives plain zh with
	 * no country.
	 */
	protected final Locale resolveLocale(Context c)
	{
		// 语言选项
		String item = PreferenceStore.getString(c, "perferences", "PERFERENCES_CHECKED_LANGUAGE_ITEM", null);
		Locale loc = null;
		if ("PERFERENCES_CHECKED_LANGUAGE_ARABIC".equals(item)) {
			loc = new Locale("ar", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_GERMAN".equals(item)) {
			loc = new Locale("de", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_ENGLISH".equals(item)) {
			loc = new Locale("en", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_SPANISH".equals(item)) {
			loc = new Locale("es", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_PERSIAN".equals(item)) {
			loc = new Locale("fa", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_FRENCH".equals(item)) {
			loc = new Locale("fr", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_HUNGARIAN".equals(item)) {
			loc = new Locale("hu", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_ITALIAN".equals(item)) {
			loc = new Locale("it", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_JAPANESE".equals(item)) {
			loc = new Locale("ja", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_KOREAN".equals(item)) {
			loc = new Locale("ko", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_RUSSIAN".equals(item)) {
			loc = new Locale("ru", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_TURKISH".equals(item)) {
			loc = new Locale("tr", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_UKRAINIAN".equals(item)) {
			loc = new Locale("uk", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_VIETNAM".equals(item)) {
			loc = new Locale("vi", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_CHINESE_SIMPLIFIED".equals(item)) {
			loc = new Locale("zh", "");
		}
		else if ("PERFERENCES_CHECKED_LANGUAGE_CHINESE_TRADITIONAL".equals(item)) {
			loc = new Locale("zh", "TW");
		}
		else {
			// The system's own language: the default one may still be a language chosen before.
			loc = Resources.getSystem().getConfiguration().locale;
		}
		return loc;
	}
	
	protected final void captureOrientation()
	{
		// 缺省为竖屏
		orientation = Configuration.ORIENTATION_PORTRAIT;
		
		Resources rs = getResources();
		// If the resources or the configuration is missing, the orientation stays portrait.
		if (null == rs) return;
		
		Configuration cfg = rs.getConfiguration();
		if (null == cfg) return;
		
		// 记录屏幕方向
		orientation = cfg.orientation;
	}
	
	@Override
	protected final void attachBaseContext(Context base)
	{
		// 优先使用带语言设置的上下文
		ContextWrapper cw = wrapWithLocale(base);
		// On older API levels wrapWithLocale returns null, so the base context is attached
		// unchanged and applyLocale handles the language later.
		super.attachBaseContext(null != cw ? cw : base);
	}
	
	// 返回包裹了的 Locale Context
	protected final ContextWrapper wrapWithLocale(Context c)
	{
		// Changes the base context's configuration object in place, then builds a configuration
		// context from it.
		if (PackageUtils.isNewApiLevel())
		{
			// 该环境不可用
			if (null == c) return null;
			
			Resources rs = c.getResources();
			if (null == rs) return null;
			Configuration cfg = rs.getConfiguration();
			if (null == cfg) return null;
			
			Locale loc = resolveLocale(c);
			LocaleList ll = new LocaleList(loc);
			cfg.setLocale(loc);
			cfg.setLocales(ll);
			// setDefault changes the default locale list for the whole process, not only for this
			// context.
			LocaleList.setDefault(ll);
			
			Context cc = c.createConfigurationContext(cfg);
			return new ContextWrapper(cc);
		}
		else return null;
	}
	
	protected final void applyOrientation()
	{
		// 恢复屏幕方向
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// Any other value, including undefined, gives sensor portrait; the sensor variants
			// still allow the reversed form of the chosen orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else // 竖屏
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	protected final void applyLocale()
	{
		// Only older API levels continue past here; newer ones already received the locale in
		// attachBaseContext.
		if (PackageUtils.isNewApiLevel()) return;
		
		Resources rs = getResources();
		if (null == rs) return;
		Configuration cfg = rs.getConfiguration();
		if (null == cfg) return;
		
		Locale loc = resolveLocale(this);
		cfg.locale = loc;
		rs.updateConfiguration(cfg, rs.getDisplayMetrics());
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 尽早设置主题
		super.setTheme(AppConfig.darkTheme ? R.style.t : R.style.l);
		
		// 继续创建窗口对象
		super.onCreate(savedInstanceState);
		
		// 连接调试器时结束进程
		if (Debug.isDebuggerConnected()) {
			// When a debugger is attached, the process is killed at once and nothing after this
			// line runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		// After recreation the orientation comes back from the saved state.
		if (null == savedInstanceState)
		{
			// 记录屏幕方向用于恢复
			captureOrientation();
		}
		else orientation = savedInstanceState.getInt("orientation", Configuration.ORIENTATION_PORTRAIT);
		
		// Runs after the orientation handling; on newer API levels it returns at once.
		applyLocale();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreate reads back after recreation.
		outState.putInt("orientation", orientation);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// 指示本页面暂时不可见
		paused = true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// 指示本页面回到可见
		paused = false;
		
		// Requested on every resume, so the activity stays locked to the orientation recorded at
		// first creation.
		applyOrientation();                                            
	}
	
}

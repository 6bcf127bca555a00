/*
 * Robolectric tests drive the settings screen through its dialogs and check both the stored
 * preferences and their effect on the app: scan filtering, duplicate selection, theme, language,
 * links and how saved values are shown. Most tests open SettingActivity with openSettings, open a
 * dialog with row, click its views and save, then read the preferences file or AppConfig back.
 * Several then start the main activity and run a duplicate scan to see the setting take hold. The
 * settings field is shared state set by openSettings or by the first test, and row needs it set
 * first.
 */
package com.selmevan.findersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.util.ExtensionFilter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SettingsTest extends AppTestCase
{
	/**
	 * Activity under test; each openSettings call replaces it with a freshly built one, so later
	 * row calls act on the newest screen.
	 */
	private SettingActivity settings;
	
	/**
	 * Opens the same preferences file name the app writes, so assertions see what the settings
	 * dialogs saved.
	 */
	private SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("perferences", Context.MODE_PRIVATE);
	}
	
	private SettingActivity openSettings()
	{
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		return settings;
	}
	
	/**
	 * Clicks a row of the current settings screen and returns the dialog the activity registered
	 * under the given id; settings must already be set, or findViewById is called on null.
	 */
	private Dialog row(int row, int dialog)
	{
		click(settings.findViewById(row));
		return shadowOf(settings).getDialogById(dialog);
	}
	
	/**
	 * A chosen option counts as marked only when its image is visible and also has a drawable.
	 */
	private static void assertMarked(ImageView mark)
	{
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertNotNull(mark.getDrawable());
	}
	
	@Test
	public void opensFromTheFolderPageAndCloses()
	{
		dir("DCIM");
		start();
		activity.getFolderList().showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.yi));
		// The menu choice is expected to start an activity; its intent is reused to build
		// SettingActivity the way the app launches it.
		final Intent open = shadowOf(activity).getNextStartedActivity();
		settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		click(settings.findViewById(R.id.to));
		assertTrue(settings.isFinishing());
	}
	
	@Test
	public void searchFilterIsSavedNormalisedAndUsedByTheDuplicateScan() throws Exception
	{
		openSettings();
		final Dialog filter = row(R.id.d, 400);
		click(filter.findViewById(R.id.wg));
		click(filter.findViewById(R.id.xx));
		click(filter.findViewById(R.id.pc));
		click(filter.findViewById(R.id.yc));
		// The preset list opens as a separate dialog, so it is taken from the latest shown dialog
		// rather than from filter.
		final ListView presets = ShadowDialog.getLatestDialog().findViewById(R.id.cm);
		choose(presets, settings.getString(R.string.gh));
		// Choosing the preset fills the upper size bound; it is then overwritten, so the saved
		// range is 100 to 900000.
		assertEquals("16384", ((EditText) filter.findViewById(R.id.cc)).getText().toString());
		((EditText) filter.findViewById(R.id.cc)).setText("900000");
		((EditText) filter.findViewById(R.id.bc)).setText("100");
		click(filter.findViewById(R.id.to));
		// Saving writes the typed bounds as strings and the checkbox states as booleans.
		assertTrue(prefs().getBoolean("PERFERENCES_CHECKED_SEARCH_TYPE_SPECIFY", false));
		assertEquals("100", prefs().getString("PERFERENCES_FILE_SIZE_FROM", null));
		assertEquals("900000", prefs().getString("PERFERENCES_FILE_SIZE_TO", null));
		assertFalse(prefs().getBoolean("PERFERENCES_CHECKED_SEARCH_HIDDEN_FILE", true));
		assertTrue(ExtensionFilter.isSelected("a.jpg"));
		assertFalse(ExtensionFilter.isSelected("a.mp3"));
		// The two x.jpg copies are equal and in range, the hidden copy must be skipped, and the
		// x.txt pair, though equal to each other, must be dropped by the extension filter, leaving
		// one group of two x.jpg.
		file("a/x.jpg", bytes(3000, 1));
		file("b/x.jpg", bytes(3000, 1));
		file("a/.hidden.jpg", bytes(3000, 1));
		file("a/x.txt", bytes(3000, 2));
		file("b/x.txt", bytes(3000, 2));
		freshApp();
		start();
		// The extension choice must still hold after freshApp.
		assertFalse(ExtensionFilter.isSelected("a.mp3"));
		FolderManager.getInstance().setAllChecked(true);
		click(activity.getFolderList().findViewById(R.id.znn));
		runScan();
		assertEquals("[[x.jpg, x.jpg]]", names());
	}
	
	@Test
	public void generalSettingsAreSavedAndPutInForce()
	{
		openSettings();
		final Dialog general = row(R.id.r, 500);
		assertTrue(((CheckBox) general.findViewById(R.id.ox)).isChecked());
		click(general.findViewById(R.id.kk));
		click(general.findViewById(R.id.ix));
		click(general.findViewById(R.id.nx));
		click(((android.view.ViewGroup) general.findViewById(R.id.om)).getChildAt(0));
		assertFalse(((CheckBox) general.findViewById(R.id.lk)).isChecked());
		assertTrue(((CheckBox) general.findViewById(R.id.ox)).isChecked());
		click(general.findViewById(R.id.kk));
		click(general.findViewById(R.id.ex));
		// After saving, AppConfig must already reflect the choices without a restart.
		click(general.findViewById(R.id.to));
		assertTrue(prefs().getBoolean("PERFERENCES_CHECKED_AUTO_RESTORE_FOLDER", false));
		assertTrue(AppConfig.autoCollapse && AppConfig.autoScroll);
		assertFalse(AppConfig.shareOrOpen);
		assertTrue(AppConfig.restoreFolders);
		assertTrue(AppConfig.compactSize);
		final Dialog again = row(R.id.r, 500);
		// This click takes effect at once: both AppConfig and the stored flag change without
		// pressing save.
		click(again.findViewById(R.id.cx));
		assertTrue(AppConfig.darkTheme);
		assertTrue(prefs().getBoolean("PERFERENCES_CHECKED_NIGHT_THEME", false));
		// A newly built activity must pick up the dark theme; isLightTheme resolves to data 0 when
		// the theme is not light.
		final SettingActivity night = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final android.util.TypedValue dark = new android.util.TypedValue();
		night.getTheme().resolveAttribute(android.R.attr.isLightTheme, dark, true);
		assertEquals(0, dark.data);
	}
	
	@Test
	public void duplicateSelectorDecidesWhichCopyStaysUnchecked() throws Exception
	{
		openSettings();
		final Dialog sort = row(R.id.g, 600);
		click(sort.findViewById(R.id.at));
		// Choosing the option stores the key of the chosen item, not an index.
		assertEquals("PERFERENCES_CHECKED_NEWEST", prefs().getString("PERFERENCES_CHECKED_SELECTOR_ITEM", null));
		assertMarked(row(R.id.g, 600).findViewById(R.id.kt));
		final File old = file("a/x.bin", bytes(3000, 1)), young = file("b/x.bin", bytes(3000, 1));
		// 1600000000000 ms is later than 1000000000000 ms, so young is the newer copy; with this
		// selector it is listed first and stays unchecked while old is checked.
		old.setLastModified(1000000000000L);
		young.setLastModified(1600000000000L);
		start();
		FolderManager.getInstance().setAllChecked(true);
		click(activity.getFolderList().findViewById(R.id.znn));
		runScan();
		assertEquals(young.getPath(), ResultAdapter.getInstance().getEntry(0, 0).path);
		assertFalse(ResultAdapter.getInstance().getEntry(0, 0).isChecked());
		assertTrue(ResultAdapter.getInstance().getEntry(0, 1).isChecked());
	}
	
	@Test
	public void languageIsSavedAndSystemBringsTheSystemOneBack()
	{
		// Captured before any language change, to compare against once the system option is
		// chosen.
		final String system = android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
		openSettings();
		click(row(R.id.z, 700).findViewById(R.id.hl));
		assertEquals("PERFERENCES_CHECKED_LANGUAGE_GERMAN", prefs().getString("PERFERENCES_CHECKED_LANGUAGE_ITEM", null));
		// openSettings builds a new activity, so the saved language applies on creation; the
		// German choice gives the language code de.
		assertEquals("de", openSettings().getResources().getConfiguration().getLocales().get(0).getLanguage());
		final Dialog again = row(R.id.z, 700);
		// Reopening the dialog shows the saved choice marked.
		assertMarked(again.findViewById(R.id.ul));
		click(again.findViewById(R.id.jl));
		assertEquals(system, openSettings().getResources().getConfiguration().getLocales().get(0).getLanguage());
	}
	
	@Test
	public void tipsAboutAndTheLinks()
	{
		openSettings();
		final Dialog tips = row(R.id.j, 800);
		assertTrue(((TextView) tips.findViewById(R.id.fl)).getText().toString().contains(settings.getString(R.string.xa)));
		final Dialog about = row(R.id.dn, 900);
		assertTrue(((TextView) about.findViewById(R.id.mk)).getText().toString().startsWith(settings.getString(R.string.e) + " v1.0"));
		click(about.findViewById(R.id.vk));
		assertTrue(shadowOf(settings).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
		click(about.findViewById(R.id.dk));
		assertEquals("https", shadowOf(settings).getNextStartedActivity().getData().getScheme());
		click(about.findViewById(R.id.sk));
		// This about-dialog link is expected to start no activity.
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
		click(settings.findViewById(R.id.u));
		assertEquals(Intent.ACTION_SENDTO, shadowOf(settings).getNextStartedActivity().getAction());
		click(settings.findViewById(R.id.l));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
		click(settings.findViewById(R.id.vn));
		assertNotNull(shadowOf(settings).getNextStartedActivity());
	}
	
	@Test
	public void freshInstallStaysOnTheFolderPage() throws Exception
	{
		start();
		// A pause and resume cycle on a fresh install must not move the pager off page 0.
		activity.onPause();
		activity.onResume();
		settle();
		assertEquals(0, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.w)).getCurrentItem());
		// checkReady gives false for these arguments and true once the first flag is true.
		assertFalse(PreferenceStore.checkReady(activity, false, true));
		assertTrue(PreferenceStore.checkReady(activity, true, true));
	}

	@Test
	public void dialogsShowWhatIsSaved()
	{
		// Fast-search preferences are written before start so the dialogs read them when first
		// shown; commit writes synchronously, so the values are in place before the activity
		// starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("perferences_fast", Context.MODE_PRIVATE).edit()
				.putInt("PERFERENCES_FAST_SIMILAR_IMAGE_SCALE", 0).putString("PERFERENCES_FAST_SEARCH_ENTER_CONTENT_HEADER", "89 50 4E 47 0D 0A 1A 0A").commit();
		dir("DCIM");
		start();
		activity.showDialog(131);
		// The stored scale 0 must show as a label ending in 32 x 32.
		assertTrue(((TextView) dialog(131).findViewById(R.id.rs)).getText().toString().endsWith("32 x 32"));
		activity.showDialog(132);
		click(dialog(132).findViewById(R.id.yy));
		final ListView presets = ShadowDialog.getLatestDialog().findViewById(R.id.cm);
		// Row 1 of the preset list is the preset that matches the saved header; its label sits two
		// view levels down and must use the bold default typeface, compared by identity.
		final TextView png = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) presets.getAdapter().getView(1, null, presets)).getChildAt(0)).getChildAt(0);
		assertTrue(png.getTypeface() == android.graphics.Typeface.DEFAULT_BOLD);
	}
}

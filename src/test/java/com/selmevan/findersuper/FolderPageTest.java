/*
 * Drives MainActivity's folder page under Robolectric. Each test lays out folders under the
 * emulated storage with dir(), may mount a removable card, starts the activity with start() and
 * then clicks rows, menus and dialogs. Results are read back from the FolderManager singleton, the
 * views, toasts and the intents or services the shadows record. Dialogs are reached by their
 * numeric ids through dialog() and dialogList(), popups through popupList(), and settle() lets
 * pending work finish before a check. The helpers here cover the steps tests repeat: fetching a
 * volume's FolderGroup, mounting a card, finding a row's crumb strip and opening a child folder.
 */
package com.selmevan.findersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selmevan.findersuper.dialog.ContentDialog;
import com.selmevan.findersuper.dialog.DirectoryPickerDialog;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.results.ClickableItem;
import com.selmevan.findersuper.results.FolderGroup;
import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.TaggedValue;
import com.selmevan.findersuper.results.TaskHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FolderPageTest extends AppTestCase
{
	/**
	 * Volumes are the FolderManager's groups in list order, and index 0 is the primary volume, as
	 * listsEveryVolumePrimaryFirst checks.
	 */
	private FolderGroup group(int index)
	{
		return (FolderGroup) FolderManager.getInstance().getGroup(index);
	}
	
	/**
	 * Makes a sibling of the primary storage folder holding a Music folder. It registers that
	 * folder with the shadow StorageManager as a mounted, removable, non-primary volume, so the
	 * app lists it after the primary one.
	 */
	private File addCard(String id)
	{
		final File card = new File(storage.getParentFile(), id);
		new File(card, "Music").mkdirs();
		final StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(id, card, "SD card", Process.myUserHandle(),
				Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
		return card;
	}
	
	/**
	 * The strip of path crumbs in a volume's row.
	 */
	private static LinearLayout crumbs(View row)
	{
		// The crumbs sit two levels inside vwn: vwn's first child holds, as its own first child,
		// the LinearLayout whose children are the crumbs, one per path part.
		return (LinearLayout) ((android.view.ViewGroup) ((LinearLayout) row.findViewById(R.id.vwn)).getChildAt(0)).getChildAt(0);
	}
	
	/**
	 * The group is expanded first so the child has a row and a flat position. Its packed position
	 * is then turned into the flat position performItemClick needs, and settle() lets the opened
	 * folder load.
	 */
	private void openChild(int group, int child)
	{
		final ExpandableListView list = folderList();
		list.expandGroup(group);
		final int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(childRow(list, group, child), flat, child);
		settle();
	}
	
	@Test
	public void listsEveryVolumePrimaryFirst()
	{
		dir("DCIM");
		final File card = addCard("ABCD-1234");
		start();
		final ViewPager pager = activity.findViewById(R.id.w);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(activity.getActionPanel() instanceof ActionPanel);
		assertEquals(2, FolderManager.getInstance().getGroupCount());
		final View primary = groupRow(folderList(), 0);
		assertEquals(activity.getString(R.string.u), ((TextView) primary.findViewById(R.id.ru)).getText().toString());
		assertEquals(storage.getPath(), ((TextView) primary.findViewById(R.id.uu)).getText().toString());
		// The jz text only has to be two non-empty parts joined by " / ", whatever figures the
		// volume reports.
		assertTrue(((TextView) primary.findViewById(R.id.jz)).getText().toString().matches(".+ / .+"));
		final View second = groupRow(folderList(), 1);
		assertEquals(activity.getString(R.string.q), ((TextView) second.findViewById(R.id.ru)).getText().toString());
		assertEquals(card.getPath(), ((TextView) second.findViewById(R.id.uu)).getText().toString());
	}
	
	@Test
	public void browsesIntoFoldersAndBack()
	{
		dir("DCIM/Camera/2024");
		dir("Music");
		addCard("ABCD-1234");
		start();
		// DCIM is the first folder at the root and Camera the first inside DCIM, so two
		// openChild(0, 0) calls reach DCIM/Camera.
		openChild(0, 0);
		assertEquals(Arrays.asList("DCIM"), group(0).pathParts);
		assertEquals("Camera", group(0).get(0).name);
		openChild(0, 0);
		assertEquals(Arrays.asList("DCIM", "Camera"), group(0).pathParts);
		// the crumb strip shows the path; its first crumb jumps back to DCIM
		final View row = groupRow(folderList(), 0);
		final LinearLayout crumbs = crumbs(row);
		assertEquals(2, crumbs.getChildCount());
		click(crumbs.getChildAt(0).findViewById(R.id.ru));
		assertEquals(Arrays.asList("DCIM"), group(0).pathParts);
		// the volume icon returns to the volume root
		click(groupRow(folderList(), 0).findViewById(R.id.own));
		assertTrue(group(0).pathParts.isEmpty());
		// Back goes up one level, and at the root lets the activity handle it
		openChild(0, 0);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle();
		assertTrue(group(0).pathParts.isEmpty());
		assertFalse(activity.getFolderList().removeLastChild());
		// a row recycled for the card, open at a folder of the same name, gets the card's crumbs
		openChild(0, 1);
		openChild(1, 0);
		assertEquals(group(0).pathParts, group(1).pathParts);
		final ExpandableListView list = folderList();
		final View recycled = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		list.getExpandableListAdapter().getGroupView(1, false, recycled, list);
		assertEquals(1, ((TaggedValue) crumbs(recycled).getChildAt(0).findViewById(R.id.ru).getTag()).group);
	}
	
	@Test
	public void checksFoldersAndVolumesForTheScan()
	{
		dir("DCIM/Camera");
		dir("DCIM/Screens");
		dir("Music");
		start();
		click(childRow(folderList(), 0, 0).findViewById(R.id.yu));
		assertTrue(group(0).get(0).isChecked());
		assertEquals(1, group(0).getCheckedCount());
		assertEquals("1", ((TextView) activity.getFolderList().findViewById(R.id.pnn)).getText().toString());
		// one folder inside DCIM unchecked: DCIM shows as partial, the scan gets Screens only
		openChild(0, 0);
		click(childRow(folderList(), 0, 0).findViewById(R.id.yu));
		assertFalse(group(0).get(0).isChecked());
		assertTrue(group(0).get(1).isChecked());
		// Going back to the volume root shows DCIM's entry as partial. The selection record under
		// DCIM's path holds only the still-checked Screens, not Camera.
		click(groupRow(folderList(), 0).findViewById(R.id.own));
		assertTrue(group(0).get(0).partial);
		final String dcim = new File(storage, "DCIM").getPath();
		assertEquals(1, group(0).selections.get(dcim).size());
		assertTrue(group(0).selections.get(dcim).containsKey("Screens"));
		// the volume's check area checks nothing when something is checked, then everything
		click(groupRow(folderList(), 0).findViewById(R.id.yu));
		assertFalse(FolderManager.getInstance().hasSelection());
		click(groupRow(folderList(), 0).findViewById(R.id.yu));
		assertTrue(group(0).selectAll);
		// Two, because selectAll covers the two root folders, DCIM and Music.
		assertEquals(2, group(0).getCheckedCount());
	}
	
	@Test
	public void overflowMenuChecksAndUnchecks() throws Exception
	{
		dir("DCIM");
		dir(".thumbnails");
		dir("Empty");
		new File(dir("Music"), "a.mp3").mkdirs();
		start();
		// bnn opens the overflow popup, and each choice is picked by its label string.
		click(activity.getFolderList().findViewById(R.id.bnn));
		choose(popupList(), activity.getString(R.string.vi));
		// All four root folders, .thumbnails and the empty one included, are checked. The busy
		// dialog 32 must not be showing by the time the check runs.
		assertEquals(4, group(0).getCheckedCount());
		assertNull(dialog(32) != null && dialog(32).isShowing() ? "busy dialog still open" : null);
		click(activity.getFolderList().findViewById(R.id.bnn));
		choose(popupList(), activity.getString(R.string.nb));
		assertFalse(group(0).get(0).isChecked());
		click(activity.getFolderList().findViewById(R.id.bnn));
		choose(popupList(), activity.getString(R.string.ab));
		// Music is the only folder with anything inside, a.mp3, which mkdirs made as a folder; the
		// ab choice leaves just Music checked.
		assertEquals(Arrays.asList("Music"), checkedNames());
		click(activity.getFolderList().findViewById(R.id.bnn));
		choose(popupList(), activity.getString(R.string.dc));
		assertEquals(0, group(0).getCheckedCount());
		// New is made after the list was loaded, so only the zc reload can bring it in.
		dir("New");
		click(activity.getFolderList().findViewById(R.id.bnn));
		final android.widget.ListView menu = popupList();
		for (int i = 0; i < menu.getCount(); i++)
			if (text(menu.getAdapter().getView(i, null, menu)).contains(activity.getString(R.string.zc))) menu.performItemClick(null, i, i);
		// Half a second of waiting alone still leaves four entries, and the fifth appears only
		// after settle(), so the reload's result reaches the group through work that settle()
		// runs.
		Thread.sleep(500);
		assertEquals(4, group(0).size());
		settle();
		assertEquals(5, group(0).size());
	}
	
	private java.util.List<String> checkedNames()
	{
		final java.util.ArrayList<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < group(0).size(); i++) if (group(0).get(i).isChecked()) names.add(group(0).get(i).name);
		return names;
	}
	
	@Test
	public void overflowMenuOnAnEmptyListSaysSo()
	{
		// With no dir() calls and no card the manager has no groups, and the overflow menu answers
		// with the rx toast.
		start();
		assertEquals(0, FolderManager.getInstance().getGroupCount());
		activity.getFolderList().showOverflowMenu(activity.getFolderList().findViewById(R.id.bnn));
		assertEquals(activity.getString(R.string.rx), ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void mainMenuSavesAndLoadsTheSelection()
	{
		dir("DCIM");
		dir("Music");
		start();
		// Checks Music, the second root folder. fi then writes the selection to folder.xml in the
		// files folder, and oi reads it back after Music is unchecked again.
		click(childRow(folderList(), 0, 1).findViewById(R.id.yu));
		activity.getFolderList().showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.fi));
		assertTrue(new File(activity.getFilesDir(), "folder.xml").length() > 0);
		click(childRow(folderList(), 0, 1).findViewById(R.id.yu));
		assertFalse(FolderManager.getInstance().hasSelection());
		activity.getFolderList().showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.oi));
		assertTrue(group(0).get(1).isChecked());
	}
	
	@Test
	public void mainMenuGoesToAPathOnlyWhenListed()
	{
		dir("DCIM/Camera");
		start();
		activity.getFolderList().showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.iu));
		// Dialog 136 takes a typed path, and lm confirms it. After a listed path the dialog is
		// gone and group 0 browses DCIM, the folder that contains Camera, so the target shows as a
		// row there.
		final EditText path = dialog(136).findViewById(R.id.fd);
		path.setText("/nowhere/at/all");
		click(dialog(136).findViewById(R.id.lm));
		assertTrue(dialog(136).isShowing());
		assertEquals(activity.getString(R.string.qx), ((TextView) dialog(136).findViewById(R.id.fo)).getText().toString());
		path.setText(new File(storage, "DCIM/Camera").getPath());
		click(dialog(136).findViewById(R.id.lm));
		assertNull(dialog(136));
		assertEquals(Arrays.asList("DCIM"), group(0).pathParts);
		// Without shared storage the system gives no cache folder, and the path starts empty.
		final DirectoryPickerDialog noStorage = new DirectoryPickerDialog(new ContextWrapper(activity)
		{
			@Override
			public File getExternalCacheDir()
			{
				return null;
			}
		}, null);
		assertEquals("", ((EditText) noStorage.findViewById(R.id.fd)).getText().toString());
	}
	
	@Test
	public void mainMenuOpensSettingsAndExits()
	{
		dir("DCIM");
		start();
		activity.getFolderList().showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.yi));
		// yi starts SettingActivity, checked by its component's class name; pi finishes the
		// activity.
		assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.getFolderList().showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.pi));
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void itemMenuFlagsFoldersAndScansTheFlagged()
	{
		dir("DCIM");
		dir("Music");
		start();
		final ExpandableListView list = folderList();
		list.expandGroup(0);
		// au on a folder row opens the item dialog 121. There, oc flags the folder: the history
		// holds its path and the perferences_folder preferences store it with a slash after Music.
		click(childRow(list, 0, 1).findViewById(R.id.au));
		choose(dialogList(121), activity.getString(R.string.oc));
		final String music = new File(storage, "Music").getPath();
		assertTrue(history().containsPath(music));
		assertTrue(activity.getSharedPreferences("perferences_folder", Context.MODE_PRIVATE)
				.getString("PERFERENCES_FOLDER_MARKED", "").contains("/Music/"));
		click(childRow(list, 0, 1).findViewById(R.id.au));
		// hb opens a list of flagged folders, here one row. Its am button starts the scan, setting
		// searchType to 511 and starting BackgroundService.
		choose(dialogList(121), activity.getString(R.string.hb));
		assertEquals(1, dialogList(127).getCount());
		click(dialog(127).findViewById(R.id.am));
		assertEquals(511, AppConfig.searchType);
		assertEquals(BackgroundService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
	
	@Test
	public void flaggedListRowUnflags()
	{
		dir("Music");
		start();
		history().addPath(new File(storage, "Music").getPath());
		// lastTag is set to group 0, child 0 before dialog 127 is shown; picking its Music row
		// takes the flag out of the history.
		FolderManager.getInstance().lastTag = new TaggedValue(0, 0, null);
		activity.showDialog(127);
		choose(dialogList(127), "Music");
		assertFalse(history().containsPath(new File(storage, "Music").getPath()));
		// A dialog with an empty list is asked to remove a row it does not hold; the test passes
		// as long as no exception is thrown.
		final ContentDialog empty = new ContentDialog(activity, 127, null);
		empty.setItems(new ArrayList<ClickableItem>(), -1, null);
		empty.removeItem(new ClickableItem(R.drawable.lr, "Music", null));
	}
	
	@Test
	public void itemMenuScansThisFolder()
	{
		dir("DCIM");
		start();
		folderList().expandGroup(0);
		click(childRow(folderList(), 0, 0).findViewById(R.id.au));
		// bc scans only the chosen folder: searchType becomes 501 and DCIM is kept as
		// selectedItem.
		choose(dialogList(121), activity.getString(R.string.bc));
		assertEquals(501, AppConfig.searchType);
		assertEquals("DCIM", FolderManager.getInstance().selectedItem.name);
	}
	
	@Test
	public void startScanNeedsACheckedFolder()
	{
		dir("DCIM");
		start();
		// With nothing checked, znn only shows the n toast; once DCIM is checked it sets
		// searchType 200 and starts a service.
		click(activity.getFolderList().findViewById(R.id.znn));
		assertEquals(activity.getString(R.string.n), ShadowToast.getTextOfLatestToast());
		click(childRow(folderList(), 0, 0).findViewById(R.id.yu));
		click(activity.getFolderList().findViewById(R.id.znn));
		assertEquals(200, AppConfig.searchType);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
	
	@Test
	public void permissionGrantAndCardBroadcastReloadTheList()
	{
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		dir("DCIM");
		start();
		// Storage read is denied at start, so the activity asks for it with request code 101.
		assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		dir("Music");
		// Both result arrays are empty, so the reload cannot rest on their contents; Music, made
		// after start, shows up once settle() has run.
		activity.onRequestPermissionsResult(101, new String[0], new int[0]);
		settle();
		assertEquals(2, group(0).size());
		dir("Video");
		// A media-mounted broadcast for the storage, sent straight to SDCardReceiver, reloads the
		// list again and brings in Video.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(storage))
				.setComponent(new android.content.ComponentName(activity, SDCardReceiver.class)));
		settle();
		assertEquals(3, group(0).size());
	}
	
	@Test
	public void refreshButtonStaysBehindTheLicenceCheck()
	{
		dir("DCIM");
		start();
		dir("Music");
		// With a licence key set, the refresh button ynn leaves the list as first loaded, without
		// Music; only onPermissionGranted reloads it.
		AppConfig.licenseKey = "any key";
		click(activity.getFolderList().findViewById(R.id.ynn));
		assertEquals(1, group(0).size());
		activity.onPermissionGranted();
		settle();
		assertEquals(2, group(0).size());
	}
	
	@Test
	public void keepsTheOpenVolumeAndTheSelectionOverARestart() throws Exception
	{
		dir("DCIM");
		dir("Music");
		// The auto-restore preference is committed before the first activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("perferences", Context.MODE_PRIVATE).edit()
				.putBoolean("PERFERENCES_CHECKED_AUTO_RESTORE_FOLDER", true).commit();
		final ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		activity = first.get();
		settle();
		folderList().expandGroup(0);
		click(childRow(folderList(), 0, 1).findViewById(R.id.yu));
		// The first activity is fully torn down before start() builds a second, which must show
		// group 0 expanded again. After freshApp() a third start must restore Music checked and
		// DCIM unchecked.
		first.pause().stop().destroy();
		start();
		assertTrue(folderList().isGroupExpanded(0));
		freshApp();
		start();
		assertTrue(group(0).get(1).isChecked());
		assertFalse(group(0).get(0).isChecked());
	}
	
	@Test
	public void itemMenuOpensTheFolderAndTheOptionDialogs()
	{
		dir("DCIM");
		// Registers an app for ACTION_VIEW on a folder URI of type resource/folder, so the cu
		// choice has something to start. The row's au icon is also expected to carry a drawable.
		final android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
		viewer.activityInfo = new android.content.pm.ActivityInfo();
		viewer.activityInfo.packageName = "files.app";
		viewer.activityInfo.name = "Browse";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/")), "resource/folder"), viewer);
		start();
		folderList().expandGroup(0);
		assertNotNull(((android.widget.ImageView) childRow(folderList(), 0, 0).findViewById(R.id.au)).getDrawable());
		click(childRow(folderList(), 0, 0).findViewById(R.id.au));
		// In dialog 121 both am and lm are hidden, so that dialog is used only through its list.
		assertEquals(View.GONE, dialog(121).findViewById(R.id.am).getVisibility());
		assertEquals(View.GONE, dialog(121).findViewById(R.id.lm).getVisibility());
		choose(dialogList(121), activity.getString(R.string.cu));
		final Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(new File(storage, "DCIM").getPath(), view.getData().getPath());
		click(childRow(folderList(), 0, 0).findViewById(R.id.au));
		choose(dialogList(121), activity.getString(R.string.wc));
		assertTrue(dialog(122).isShowing());
		click(childRow(folderList(), 0, 0).findViewById(R.id.au));
		choose(dialogList(121), activity.getString(R.string.sc));
		assertTrue(dialog(123).isShowing());
		click(childRow(folderList(), 0, 0).findViewById(R.id.au));
		// lc opens dialog 291, whose lm button opens the system screen for all-files access.
		choose(dialogList(121), activity.getString(R.string.lc));
		click(dialog(291).findViewById(R.id.lm));
		assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
				shadowOf(activity).getNextStartedActivity().getAction());
		// Dialog 32 is the busy dialog: its text holds the busy string and its im view is visible.
		activity.showDialog(32);
		assertTrue(text(dialog(32).getWindow().getDecorView()).contains(activity.getString(R.string.busy)));
		assertEquals(View.VISIBLE, dialog(32).findViewById(R.id.im).getVisibility());
	}
	
	/**
	 * A result file on a removable card, which the app may not write directly, being renamed.
	 */
	private File renameOnACardWithoutAccess() throws Exception
	{
		// The card gets a 300-byte song in Music and is marked removable. A result group holding
		// only that file becomes the adapter's source and is selected, then dialog 168 renames it
		// to tune.mp3 through lm.
		final File card = addCard("ABCD-1234");
		final File song = new File(card, "Music/song.mp3");
		java.nio.file.Files.write(song.toPath(), new byte[300]);
		ShadowEnvironment.setExternalStorageRemovable(card, true);
		start();
		final java.util.ArrayList<com.selmevan.findersuper.results.FileGroup> groups = new java.util.ArrayList<>();
		groups.add(new com.selmevan.findersuper.results.FileGroup(2, -1, "Music"));
		groups.get(0).add(new com.selmevan.findersuper.results.FileItem(song.getPath(), 1, 300, null, 0, 2));
		ResultAdapter.getInstance().setSourceGroups(groups, null);
		ResultAdapter.getInstance().selectedChild = new TaggedValue(0, 0, null);
		activity.showDialog(168);
		((EditText) dialog(168).findViewById(R.id.zb)).setText("tune.mp3");
		click(dialog(168).findViewById(R.id.lm));
		return card;
	}
	
	@Test
	public void cardWithoutWriteAccessAsksForItsTreeThenRunsTheTask() throws Exception
	{
		final File card = renameOnACardWithoutAccess();
		// The rename stops at dialog 273, which names the card; its lm button asks the system for
		// a document tree with request code 1314.
		assertTrue(dialog(273).isShowing());
		assertTrue(((TextView) dialog(273).findViewById(R.id.fo)).getText().toString().contains(card.getPath()));
		click(dialog(273).findViewById(R.id.lm));
		final org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
		assertEquals(1314, pick.requestCode);
		// The result carries a tree URI for the card with read and write grants. After settle()
		// the held rename has run and the dialog is closed, and the perferences_fast preferences
		// start with the card path followed by ./tree/.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(
				Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3A"))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		settle();
		assertNull(dialog(273));
		assertTrue(new File(card, "Music/tune.mp3").exists());
		assertTrue(activity.getSharedPreferences("perferences_fast", Context.MODE_PRIVATE)
				.getString("PERFERENCES_FAST_ROOT_DOCUMENTS", "").startsWith(card.getPath() + "./tree/"));
	}
	
	@Test
	public void cancellingTheAccessDropsTheTask() throws Exception
	{
		final File song = new File(renameOnACardWithoutAccess(), "Music/song.mp3");
		// The rename waits in TaskHolder while dialog 273 is open; am cancels it, which clears the
		// task and leaves song.mp3 where it was.
		assertNotNull(TaskHolder.getInstance().getTask());
		click(dialog(273).findViewById(R.id.am));
		assertNull(TaskHolder.getInstance().getTask());
		assertTrue(song.exists());
	}
}

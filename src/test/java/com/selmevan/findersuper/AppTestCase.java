/*
 * A Robolectric base class for the app's UI tests. Before each test it resets the non-final
 * AppConfig statics and the app's singletons by reflection, mounts the shadow external storage and
 * grants both storage permissions. Tests then call start to build MainActivity, write files under
 * storage, drive the screen through clicks, popups and managed dialogs, and run the scan service
 * until its worker thread ends. settle has to follow any action whose effect arrives through the
 * main looper, because posted work only runs while that looper is driven.
 */
package com.selmevan.findersuper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevan.findersuper.results.ActionRegistry;
import com.selmevan.findersuper.results.AppState;
import com.selmevan.findersuper.results.ExcludedPaths;
import com.selmevan.findersuper.results.FolderHistory;
import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.results.PathHistory;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.TaskHolder;
import com.selmevan.findersuper.ui.popup.MenuPopup;
import com.selmevan.findersuper.util.ExtensionFilter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Starts each test from a fresh app, as a new process would: the app's singletons are reset, the
 * storage is mounted and the storage permission granted, as a device and its user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	/**
	 * The shadow external storage directory, set anew before each test. dir and file resolve their
	 * paths against it.
	 */
	protected File storage;
	protected MainActivity activity;
	
	@Before
	public void freshApp() throws Exception
	{
		// AppConfig's non-final statics must be int, long, boolean or reference types. Any other
		// primitive would get null, and f.set would throw.
		for (Field f : AppConfig.class.getDeclaredFields())
		{
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
			f.setAccessible(true);
			f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == long.class ? (Object) 0L : f.getType() == boolean.class ? (Object) false : null);
		}
		// A field name found nowhere up the class chain is silently skipped. A renamed field
		// therefore stops being reset without failing any test.
		clear(FolderManager.getInstance(), "items", "lastTag", "selectedItem", "highlightPath");
		ResultAdapter.getInstance().setSourceGroups(null, null);
		ResultAdapter.getInstance().updateSummary();
		clear(FolderHistory.getInstance(), "paths");
		clear(RootDocumentRegistry.getInstance(), "entries");
		clear(ActionRegistry.getInstance(), "entries");
		TaskHolder.getInstance().setTask(null);
		ExcludedPaths.getInstance().reset();
		ExtensionFilter.setFilter(true, false, false, false, false, false, null, null);
		AppState.getInstance().release();
		MenuPopup.dismiss();
		// The storage has to be marked mounted before tests write to it or the app checks it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = Environment.getExternalStorageDirectory();
		// With both granted, PermissionUtils.checkStoragePermission returns true and never opens
		// the permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	// Empties collections and nulls the other fields, up the class chain.
	private static void clear(Object target, String... names) throws Exception
	{
		for (String name : names)
		{
			// getDeclaredField only sees fields of that exact class, hence the walk up the
			// superclasses. The break stops at the first match, so a same-named field higher up is
			// left untouched.
			for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			{
				try
				{
					final Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					final Object value = f.get(target);
					// Collections and maps are emptied in place, so objects that hold the same
					// instance see it empty. Any other value is set to null, which would throw for
					// a primitive field.
					if (value instanceof Collection) ((Collection<?>) value).clear();
					else if (value instanceof Map) ((Map<?, ?>) value).clear();
					else f.set(target, null);
					break;
				} catch (NoSuchFieldException e) {
					// declared higher up
				}
			}
		}
	}
	
	protected final MainActivity start()
	{
		// setup() takes the activity through create, start and resume before it is returned.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}
	
	/**
	 * Runs the main looper until the background tasks have delivered.
	 */
	protected static void settle()
	{
		// Thirty rounds of 20 ms of looper time plus 15 ms of real sleep, about 450 ms of wall
		// time, give real background threads time to post back. The final idle then runs whatever
		// is due.
		for (int i = 0; i < 30; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try
			{
				Thread.sleep(15);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and skips the final idle.
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	protected final File dir(String path)
	{
		final File dir = new File(storage, path);
		// The result of mkdirs is ignored, so a directory that already exists is fine.
		dir.mkdirs();
		return dir;
	}
	
	protected final File file(String path, byte[] content) throws Exception
	{
		final File file = new File(storage, path);
		// Missing parent directories are created, and an existing file is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(content);
		}
		return file;
	}
	
	protected final Dialog dialog(int id)
	{
		// Returns only dialogs opened through showDialog. After removeDialog it gives null.
		return shadowOf(activity).getDialogById(id);
	}
	
	protected final View click(View view)
	{
		view.performClick();
		settle();
		return view;
	}
	
	/**
	 * Clicks the row of the latest popup menu, or list dialog, whose text holds the label.
	 */
	protected static void choose(ListView list, String label)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// A null convertView makes the adapter build a fresh row, which may differ from the
			// row on screen.
			final View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(label))
			{
				// The position is also passed as the row id.
				list.performItemClick(row, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + label + " in " + list.getAdapter().getCount() + " rows");
	}
	
	protected static ListView popupList()
	{
		final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's content must be a ListView; anything else throws ClassCastException.
		return (ListView) popup.getContentView();
	}
	
	protected final ListView dialogList(int id)
	{
		return dialog(id).findViewById(R.id.cm);
	}
	
	/**
	 * All the text a view shows.
	 */
	protected static String text(View view)
	{
		final StringBuilder sb = new StringBuilder();
		// Visibility is checked only on each TextView itself, so the text of a visible TextView
		// inside a GONE layout is still included.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
	
	protected final ExpandableListView folderList()
	{
		return activity.getFolderList().findViewById(R.id.vnn);
	}
	
	protected final View groupRow(ExpandableListView list, int group)
	{
		return list.getExpandableListAdapter().getGroupView(group, list.isGroupExpanded(group), null, list);
	}
	
	protected final View childRow(ExpandableListView list, int group, int child)
	{
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}
	
	/**
	 * Runs the scan service the app started, as the system would, until its worker is done.
	 */
	protected final void runScan() throws Exception
	{
		settle();
		// getNextStartedService consumes the intent, so each started scan is run once, and the
		// next call needs a new start.
		final android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) throw new AssertionError("no scan was started");
		// Start flags 0 and start id 1 are what the system would pass for a first start.
		final BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
		final Field worker = BackgroundService.class.getDeclaredField("worker");
		worker.setAccessible(true);
		final Thread thread = (Thread) worker.get(service);
		// The worker thread is read by reflection and joined for at most 30 s; a timeout does not
		// fail the test. A null value means no worker was started.
		if (thread != null) thread.join(30000);
		settle();
	}
	
	/**
	 * Checks every folder, then starts a scan from the scan menu (dialog 110) by its row.
	 */
	protected final void scanFromMenu(int row) throws Exception
	{
		// Every folder is checked before the menu opens, so the scan covers them all.
		FolderManager.getInstance().setAllChecked(true);
		activity.getFolderList().showDialog(110);
		// row is a view id inside dialog 110, and click settles afterwards.
		click(dialog(110).findViewById(row));
	}
	
	protected static java.util.ArrayList<com.selmevan.findersuper.results.FileGroup> results()
	{
		return ResultAdapter.getInstance().getGroups();
	}
	
	/**
	 * The file names of each result group, each group sorted, for comparing.
	 */
	protected static String names()
	{
		final java.util.ArrayList<String> groups = new java.util.ArrayList<>();
		for (com.selmevan.findersuper.results.FileGroup group : results())
		{
			final java.util.ArrayList<String> names = new java.util.ArrayList<>();
			for (com.selmevan.findersuper.results.FileItem item : group) names.add(item.name);
			java.util.Collections.sort(names);
			groups.add(names.toString());
		}
		// Sorting inside each group and then sorting the groups makes the output independent of
		// scan order. [[b, a], [c]] and [[c], [a, b]] both give "[[a, b], [c]]".
		java.util.Collections.sort(groups);
		return groups.toString();
	}
	
	protected static byte[] bytes(int size, int seed)
	{
		final byte[] data = new byte[size];
		// A fixed seed gives the same bytes on every run, and different seeds give different
		// content.
		new java.util.Random(seed).nextBytes(data);
		return data;
	}
	
	/**
	 * A file that starts with the given header bytes, filled up to size.
	 */
	protected final File file(String path, int size, int... header) throws Exception
	{
		// The seed comes from the path's hash, so files of the same size and header differ when
		// their paths differ, and a given path always gets the same bytes. The header must not be
		// longer than size.
		final byte[] data = bytes(size, path.hashCode());
		// Each int is cast to a byte, so 0xFF is stored as -1.
		for (int i = 0; i < header.length; i++) data[i] = (byte) header[i];
		return file(path, data);
	}
	
	protected static PathHistory history()
	{
		// Returns the FolderHistory singleton through its PathHistory type.
		return FolderHistory.getInstance();
	}
}

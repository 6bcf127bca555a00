package com.selmevan.findersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.folder.ui.FolderListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsOnTheFolderPageWithThePrimaryVolume() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 50; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		final ViewPager pager = activity.findViewById(R.id.w);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		final FolderListView page = activity.getFolderList();
		assertTrue(activity.getActionPanel() instanceof ActionPanel);
		final ExpandableListView list = page.findViewById(R.id.vnn);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		final android.view.View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), ((TextView) row.findViewById(R.id.uu)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.jz)).getText().toString().contains(" / "));
	}
}

package com.selmevan.findersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selmevan.findersuper.folder.ui.ActionPanel;

import org.junit.Test;

public class StartTest extends AppTestCase
{
	@Test
	public void startsOnTheFolderPageWithThePrimaryVolume()
	{
		dir("DCIM");
		start();
		final ViewPager pager = activity.findViewById(R.id.w);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(activity.getActionPanel() instanceof ActionPanel);
		final ExpandableListView list = folderList();
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		final View row = groupRow(list, 0);
		assertEquals(storage.getPath(), ((TextView) row.findViewById(R.id.uu)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.jz)).getText().toString().matches(".+ / .+"));
	}
}

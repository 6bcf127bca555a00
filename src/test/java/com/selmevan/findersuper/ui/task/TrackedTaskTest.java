/*
 * Checks that when two FileTypeTask runs overlap, the older one finishing leaves the newer one
 * registered under key 101 in ActionRegistry.
 */
package com.selmevan.findersuper.ui.task;

import static org.junit.Assert.assertSame;

import com.selmevan.findersuper.results.ActionRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackedTaskTest
{
	@Test
	public void aFinishingTaskLeavesTheOneThatReplacedIt()
	{
		final FileTypeTask older = new FileTypeTask(null), newer = new FileTypeTask(null);
		older.onPreExecute();
		newer.onPreExecute();
		older.onPostExecute(Boolean.TRUE);
		assertSame(newer, ActionRegistry.getInstance().removeEntry(101));
	}
}

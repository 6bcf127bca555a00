/*
 * Tests folder-selection and flag rules without the page UI. They cover how a FolderGroup's
 * selectAll, selection records and partial state change as one folder is unchecked and checked
 * again. They also cover the history's exact-path and strict-ancestor matching, and the
 * RootDocumentRegistry notice for flagged removable volumes. Volumes and results are built by hand
 * and handed straight to the singletons.
 */
package com.selmevan.findersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmevan.findersuper.results.ChecksumTarget;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.FolderGroup;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.ScanFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

public class FolderRulesTest extends AppTestCase
{
	@Test
	public void uncheckingInsideACheckedVolumeKeepsTheRestChecked()
	{
		dir("A/x");
		dir("A/y");
		dir("B");
		// A volume that starts fully selected, browsed into A. Its x and y rows take their checked
		// state from isLevelChecked(1), which is true while selectAll holds.
		final FolderGroup fg = new FolderGroup(4, new ScanFile(storage.getPath(), 0), 0);
		fg.selectAll = true;
		fg.pathParts.add("A");
		for (String name : new String[] {"x", "y"})
		{
			final ChecksumTarget ct = new ChecksumTarget(new File(storage, "A/" + name).getPath(), 0);
			ct.setChecked(fg.isLevelChecked(1));
			fg.add(ct);
		}
		assertTrue(fg.get(0).isChecked());
		// updateSelection records the change and commitSelection applies it. selectAll gives way
		// to explicit records: B stays selected at the root, A leaves the root record and gets its
		// own holding only y, and level 1 is no longer wholly checked.
		fg.get(0).setChecked(false);
		fg.updateSelection(fg.get(0));
		fg.commitSelection();
		assertFalse(fg.selectAll);
		assertTrue(fg.selections.get(storage.getPath()).containsKey("B"));
		assertFalse(fg.selections.get(storage.getPath()).containsKey("A"));
		assertTrue(fg.selections.get(new File(storage, "A").getPath()).containsKey("y"));
		assertFalse(fg.isLevelChecked(1));
		assertTrue(fg.isPartial(new ChecksumTarget(new File(storage, "A").getPath(), 0)));
		// checking it again brings back a whole record, and nothing below it
		fg.get(0).setChecked(true);
		fg.updateSelection(fg.get(0));
		fg.commitSelection();
		assertEquals(2, fg.selections.get(new File(storage, "A").getPath()).size());
	}
	
	@Test
	public void flagsMatchStrictAncestorsOnly()
	{
		// containsPath ignores a trailing slash, while containsAncestor matches only a path
		// strictly below a flagged one, never the flagged path itself or its parent.
		history().addPath("/a/b");
		history().addPath("/c");
		assertTrue(history().containsPath("/a/b/"));
		assertTrue(history().containsAncestor("/a/b/c"));
		assertFalse(history().containsAncestor("/a/b"));
		assertFalse(history().containsAncestor("/a"));
		assertEquals(2, history().getPathItems().length);
	}
	
	@Test
	public void accessNoticeListsFlaggedVolumesOneALine() throws Exception
	{
		final File one = new File(storage.getParentFile(), "ONE"), two = new File(storage.getParentFile(), "TWO");
		new File(one, "m").mkdirs();
		new File(two, "m").mkdirs();
		final ArrayList<FolderGroup> roots = new ArrayList<>();
		roots.add(new FolderGroup(1, new ScanFile(one.getPath(), 1), 1));
		roots.add(new FolderGroup(1, new ScanFile(two.getPath(), 1), 1));
		// Both volumes are registered, but only ONE is removable and only its song is marked
		// (group 0, child 0). The notice is therefore ONE's path alone, with no line break.
		RootDocumentRegistry.getInstance().addFromItems(roots);
		ShadowEnvironment.setExternalStorageRemovable(one, true);
		final File song = new File(one, "m/a.mp3");
		song.createNewFile();
		final ArrayList<FileGroup> groups = new ArrayList<>();
		groups.add(new FileGroup(2, -1, "m"));
		groups.get(0).add(new FileItem(song.getPath(), 1, 0, null, 0, 2));
		ResultAdapter.getInstance().setSourceGroups(groups, null);
		RootDocumentRegistry.getInstance().markItem(0, 0);
		assertEquals(one.getPath(), RootDocumentRegistry.getInstance().describeEntries(start()).toString());
	}
}

/*
 * Drives the results panel end to end through the activity. A real duplicate scan over files under
 * storage fills the shared ResultAdapter. Each test then clicks rows, menus and numbered dialogs,
 * and checks the adapter, the expandable list, the summary text and the files on disk.
 * scanDuplicates sets up the usual state and stores the ActionPanel in panel, which list() and
 * summary() read, so it must run before either of them.
 */
package com.selmevan.findersuper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ResultAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

public class ResultsTest extends AppTestCase
{
	/**
	 * Set by scanDuplicates; it stays null in tests that never call it.
	 */
	private ActionPanel panel;
	
	/**
	 * Two duplicate groups from a real scan: one.dat in a/ and b/, two.dat in c/, d/ and e/.
	 */
	private void scanDuplicates() throws Exception
	{
		// The one.dat copies share one content and the two.dat copies share another. That gives 2
		// + 3 = 5 files and 4000 + 9000 = 13000 bytes.
		file("a/one.dat", bytes(2000, 1));
		file("b/one.dat", bytes(2000, 1));
		file("c/two.dat", bytes(3000, 2));
		file("d/two.dat", bytes(3000, 2));
		file("e/two.dat", bytes(3000, 2));
		start();
		// Checks every folder so the scan covers all of storage, starts it from the folder list's
		// znn button, and runs it before the panel is read.
		com.selmevan.findersuper.results.FolderManager.getInstance().setAllChecked(true);
		click(activity.getFolderList().findViewById(R.id.znn));
		runScan();
		panel = activity.getActionPanel();
	}
	
	private ExpandableListView list()
	{
		return panel.findViewById(R.id.vnn);
	}
	
	private ResultAdapter adapter()
	{
		return ResultAdapter.getInstance();
	}
	
	private String summary()
	{
		return ((TextView) panel.findViewById(R.id.pnn)).getText().toString();
	}
	
	@Test
	public void showsTheGroupsAndTheirFiles() throws Exception
	{
		scanDuplicates();
		// Group 0 is the one.dat pair, and group 1 is the two.dat triple.
		assertEquals(2, list().getExpandableListAdapter().getGroupCount());
		final String group = text(groupRow(list(), 0));
		// The row shows 1 checked of 2, both after the bd label and again split across lines. The
		// scan checks every file of a group except one.
		assertTrue(group, group.contains(activity.getString(R.string.bd) + " 1 / 2"));
		assertTrue(group, group.contains("1\n / \n2"));
		// Clicking yu on a group row expands it. Expanding group 1 collapses group 0, so only one
		// group is open at a time; group 0 is then reopened to reach its first child.
		click(groupRow(list(), 0).findViewById(R.id.yu));
		assertTrue(list().isGroupExpanded(0));
		click(groupRow(list(), 1).findViewById(R.id.yu));
		assertFalse(list().isGroupExpanded(0));
		click(groupRow(list(), 0).findViewById(R.id.yu));
		final String file = text(childRow(list(), 0, 0));
		assertTrue(file, file.contains("one.dat") && file.contains(new File(storage, "a").getPath()));
		// 13000 bytes shows as 12.7 KB (13000 / 1024 ≈ 12.69). The 3 checked files are 1 from the
		// pair plus 2 from the triple.
		assertTrue(summary(), summary().startsWith("2 groups, 5 files, 12.7 KB"));
		assertTrue(summary(), summary().contains("checked: 3 files"));
	}
	
	@Test
	public void exactSizesShowInTheSummaryAsInTheRows() throws Exception
	{
		// The preference is set before the scan, so sizes show as exact byte counts with
		// separators, in the rows and in the summary alike.
		RuntimeEnvironment.getApplication().getSharedPreferences("perferences", 0).edit()
				.putBoolean("PERFERENCES_CHECKED_SHOW_VERBOSE", true).commit();
		scanDuplicates();
		assertTrue(text(groupRow(list(), 0)).contains("2,000 B"));
		assertTrue(summary(), summary().startsWith("2 groups, 5 files, 13,000 B"));
	}
	
	@Test
	public void anEmptyScanShowsTheEmptyState() throws Exception
	{
		// A lone file has no duplicate, so the scan yields no group and the panel's nnn view is
		// shown.
		file("a/one.dat", bytes(2000, 1));
		start();
		com.selmevan.findersuper.results.FolderManager.getInstance().setAllChecked(true);
		click(activity.getFolderList().findViewById(R.id.znn));
		runScan();
		final TextView empty = activity.getActionPanel().findViewById(R.id.nnn);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertTrue(adapter().isEmpty());
	}
	
	@Test
	public void rowsAndMenusCheckFiles() throws Exception
	{
		scanDuplicates();
		// Clicking yu on the second one.dat, which the scan checked, unchecks it.
		click(childRow(list(), 0, 1).findViewById(R.id.yu));
		assertFalse(adapter().getEntry(0, 1).isChecked());
		click(groupRow(list(), 0).findViewById(R.id.yu));
		// After group 0 is expanded, pwn on its row leaves both of its files checked.
		click(groupRow(list(), 0).findViewById(R.id.pwn));
		assertEquals(2, adapter().getGroupAt(0).countChecked());
		// ynn opens check menu 112. dc clears every check, then invert_all checks all five files.
		click(panel.findViewById(R.id.ynn));
		choose(dialogList(112), activity.getString(R.string.dc));
		assertEquals(0, adapter().checkedFiles);
		click(panel.findViewById(R.id.ynn));
		choose(dialogList(112), activity.getString(R.string.invert_all));
		assertEquals(5, adapter().checkedFiles);
		// keep_oldest leaves 3 of the 5 files checked, one unchecked per group (5 - 2 = 3).
		panel.showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.bq));
		choose(dialogList(163), activity.getString(R.string.keep_oldest));
		assertEquals(3, adapter().checkedFiles);
		panel.showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.qq));
		// uncheck_group acts on group 0 alone.
		choose(dialogList(164), activity.getString(R.string.uncheck_group));
		assertEquals(0, adapter().getGroupAt(0).countChecked());
	}
	
	@Test
	public void checkRangesFillBetweenTheCheckedOnes() throws Exception
	{
		scanDuplicates();
		// With only the first and third files of group 1 checked, fill_range checks the one
		// between them.
		adapter().setAllChecked(false);
		adapter().getEntry(1, 0).setChecked(true);
		adapter().getEntry(1, 2).setChecked(true);
		click(groupRow(list(), 1).findViewById(R.id.yu));
		click(panel.findViewById(R.id.ynn));
		choose(dialogList(112), activity.getString(R.string.fill_range));
		assertTrue(adapter().getEntry(1, 1).isChecked());
	}
	
	@Test
	public void optionsApplyToTheListOrTheSelectedGroup() throws Exception
	{
		scanDuplicates();
		// Group 1 is selected before options dialog 169 opens. With uwn cleared, ga empties group
		// 1's checks, while group 0 keeps its single checked file.
		click(groupRow(list(), 1).findViewById(R.id.yu));
		activity.showDialog(169);
		((CheckBox) dialog(169).findViewById(R.id.uwn)).setChecked(false);
		click(dialog(169).findViewById(R.id.ga));
		assertEquals(0, adapter().getGroupAt(1).countChecked());
		assertEquals(1, adapter().getGroupAt(0).countChecked());
		activity.showDialog(169);
		// za expands every group at once.
		click(dialog(169).findViewById(R.id.za));
		assertTrue(list().isGroupExpanded(0) && list().isGroupExpanded(1));
		activity.showDialog(169);
		// After la, clicking the unchecked first file of group 0 leaves it unchecked.
		click(dialog(169).findViewById(R.id.la));
		click(childRow(list(), 0, 0).findViewById(R.id.yu));
		assertFalse(adapter().getEntry(0, 0).isChecked());
		click(groupRow(list(), 1).findViewById(R.id.yu));
		activity.showDialog(169);
		// nk narrows the list to group 1, now at index 0 with its three files, and sets filtered.
		// wk brings both groups back and clears filtered.
		click(dialog(169).findViewById(R.id.nk));
		assertEquals(1, adapter().getGroupCount());
		assertEquals(3, adapter().getGroupAt(0).size());
		assertTrue(adapter().filtered);
		activity.showDialog(169);
		click(dialog(169).findViewById(R.id.wk));
		assertEquals(2, adapter().getGroupCount());
		assertFalse(adapter().filtered);
	}
	
	@Test
	public void lockedGroupsKeepTheirChecksThroughTheCheckMenus() throws Exception
	{
		scanDuplicates();
		activity.showDialog(169);
		// With la applied, neither keep_newest, dc nor a row click changes the 3 checks the scan
		// made.
		click(dialog(169).findViewById(R.id.la));
		panel.showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.bq));
		choose(dialogList(163), activity.getString(R.string.keep_newest));
		click(panel.findViewById(R.id.ynn));
		choose(dialogList(112), activity.getString(R.string.dc));
		assertEquals(3, adapter().checkedFiles);
		click(childRow(list(), 1, 0).findViewById(R.id.yu));
		assertEquals(3, adapter().checkedFiles);
	}
	
	@Test
	public void sortsGroupsAndFiles() throws Exception
	{
		scanDuplicates();
		panel.showMainMenu(activity);
		// dj puts the three-file group first, and zj puts the two-file group first.
		choose(popupList(), activity.getString(R.string.sort_groups));
		click(dialog(170).findViewById(R.id.dj));
		assertEquals(3, adapter().getGroupAt(0).size());
		activity.showDialog(170);
		click(dialog(170).findViewById(R.id.zj));
		assertEquals(2, adapter().getGroupAt(0).size());
		click(groupRow(list(), 1).findViewById(R.id.yu));
		click(panel.findViewById(R.id.bnn));
		// Moves group 1's last file to the front, so sort_group has an order to restore;
		// afterwards c/two.dat leads again.
		adapter().getGroupAt(1).add(0, adapter().getGroupAt(1).remove(2));
		choose(dialogList(167), activity.getString(R.string.sort_group));
		assertEquals(new File(storage, "c/two.dat").getPath(), adapter().getEntry(1, 0).path);
	}
	
	@Test
	public void filtersByTextAndByGroup() throws Exception
	{
		scanDuplicates();
		file("c/two.dat", bytes(3000, 2));
		activity.showDialog(281);
		((EditText) dialog(281).findViewById(R.id.he)).setText("[");
		click(dialog(281).findViewById(R.id.wb));
		click(dialog(281).findViewById(R.id.lm));
		assertEquals(activity.getString(R.string.nx), ((TextView) dialog(281).findViewById(R.id.fo)).getText().toString());
		((EditText) dialog(281).findViewById(R.id.he)).setText("tw");
		click(dialog(281).findViewById(R.id.lm));
		assertEquals(1, adapter().getGroupCount());
		assertTrue(adapter().filtered);
		final CharSequence name = ((TextView) childRow(list(), 0, 0).findViewById(R.id.ru)).getText();
		assertEquals(1, ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class).length);
		// In group filter dialog 282, uz with the value 3 leaves only the three-file group.
		activity.showDialog(282);
		click(dialog(282).findViewById(R.id.uz));
		((EditText) dialog(282).findViewById(R.id.pe)).setText("3");
		click(dialog(282).findViewById(R.id.lm));
		assertEquals(1, adapter().getGroupCount());
		assertEquals(3, adapter().getGroupAt(0).size());
		activity.showDialog(282);
		assertTrue(text(dialog(282).findViewById(R.id.se)).contains("Groups with a file of this size"));
		// Clicking uz again and then se changes the kind of filter. With 2 in ee, the group left
		// has fileSize 3000.
		click(dialog(282).findViewById(R.id.uz));
		click(dialog(282).findViewById(R.id.se));
		((EditText) dialog(282).findViewById(R.id.ee)).setText("2");
		click(dialog(282).findViewById(R.id.lm));
		assertEquals(1, adapter().getGroupCount());
		assertEquals(3000, adapter().getGroupAt(0).fileSize);
		activity.showDialog(282);
		click(dialog(282).findViewById(R.id.uz));
		click(dialog(282).findViewById(R.id.lm));
		assertEquals(1, adapter().getGroupCount());
		activity.showDialog(281);
		((EditText) dialog(281).findViewById(R.id.he)).setText("nothing like it");
		click(dialog(281).findViewById(R.id.lm));
		assertEquals(activity.getString(R.string.filter_no_match), ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void deletesAndMovesByScope() throws Exception
	{
		scanDuplicates();
		// With group 1 selected, znn opens scope dialog 165, whose uwn box is labelled
		// drop_small_groups. aw then asks for confirmation in dialog 252.
		click(groupRow(list(), 1).findViewById(R.id.yu));
		click(panel.findViewById(R.id.znn));
		assertEquals(activity.getString(R.string.drop_small_groups) + "\n", text((View) dialog(165).findViewById(R.id.uwn).getParent()));
		choose(dialogList(165), activity.getString(R.string.aw));
		assertTrue(text(dialog(252).getWindow().getDecorView()).contains(activity.getString(R.string.rw)));
		click(dialog(252).findViewById(R.id.lm));
		// The two checked two.dat copies are gone, leaving one file across c, d and e. Its group,
		// now down to one file, is dropped, so one group with one checked file remains.
		assertEquals(1, new File(storage, "c").list().length + new File(storage, "d").list().length + new File(storage, "e").list().length);
		assertEquals(1, adapter().getGroupCount());
		assertEquals(1, adapter().checkedFiles);
		click(groupRow(list(), 0).findViewById(R.id.yu));
		assertNotNull(((ImageView) childRow(list(), 0, 1).findViewById(R.id.au)).getDrawable());
		// The au icon on a child row opens file menu 111. move_files with mw, confirmed in dialog
		// 257, moves the checked b/one.dat into storage/Moved and leaves no group.
		click(childRow(list(), 0, 1).findViewById(R.id.au));
		choose(dialogList(111), activity.getString(R.string.move_files));
		choose(dialogList(166), activity.getString(R.string.mw));
		assertTrue(text(dialog(257).getWindow().getDecorView()).contains("Move to the Moved folder"));
		click(dialog(257).findViewById(R.id.lm));
		assertTrue(new File(storage, "Moved/one.dat").exists());
		assertEquals(0, adapter().getGroupCount());
	}
	
	@Test
	public void renameChecksTheNameThenRenames() throws Exception
	{
		scanDuplicates();
		click(groupRow(list(), 0).findViewById(R.id.yu));
		click(childRow(list(), 0, 0).findViewById(R.id.au));
		choose(dialogList(111), activity.getString(R.string.du));
		final EditText name = dialog(168).findViewById(R.id.zb);
		// lm starts disabled and stays disabled for a name containing a colon.
		assertFalse(dialog(168).findViewById(R.id.lm).isEnabled());
		name.setText("bad:name");
		assertFalse(dialog(168).findViewById(R.id.lm).isEnabled());
		file("a/taken.dat", new byte[1]);
		name.setText("taken.dat");
		// A name already used in the folder is refused with the mx message. A free name renames
		// the file on disk and in the adapter entry.
		click(dialog(168).findViewById(R.id.lm));
		assertEquals(activity.getString(R.string.mx), ((TextView) dialog(168).findViewById(R.id.fo)).getText().toString());
		name.setText("kept.dat");
		click(dialog(168).findViewById(R.id.lm));
		assertTrue(new File(storage, "a/kept.dat").exists());
		assertEquals("kept.dat", adapter().getEntry(0, 0).name);
	}
	
	@Test
	public void zipsTheCheckedFilesAndSharesTheArchive() throws Exception
	{
		scanDuplicates();
		// Registers plenty of free space so zip dialog 171 goes ahead. The started intent is a
		// chooser that wraps the send intent, whose stream is the archive.
		ShadowStatFs.registerStats(storage, 1000000, 500000, 500000);
		activity.showDialog(171);
		click(dialog(171).findViewById(R.id.qz));
		click(dialog(171).findViewById(R.id.lm));
		final Intent share = shadowOf(activity).getNextStartedActivity();
		final Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/zip", send.getType());
		final File zip = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(zip.getName().matches("compress_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.zip"));
		try (ZipFile entries = new ZipFile(zip))
		{
			// The archive holds the 3 checked files plus results.xml.
			assertEquals(4, entries.size());
			assertNotNull(entries.getEntry("results.xml"));
		}
		// With free space cut down, dialog 171 opens showing the ak message in fo.
		ShadowStatFs.registerStats(storage, 1000, 10, 10);
		activity.showDialog(171);
		assertEquals(activity.getString(R.string.ak), ((TextView) dialog(171).findViewById(R.id.fo)).getText().toString());
	}
	
	/**
	 * Takes b/one.dat with the file menu's copy or cut, then pastes it beside c/two.dat.
	 */
	private void pasteIntoAnotherFolder(int take) throws Exception
	{
		scanDuplicates();
		click(groupRow(list(), 0).findViewById(R.id.yu));
		click(childRow(list(), 0, 1).findViewById(R.id.au));
		// take is the string resource of the menu entry, either copy_file or cut_file.
		choose(dialogList(111), activity.getString(take));
		click(groupRow(list(), 1).findViewById(R.id.yu));
		click(childRow(list(), 1, 0).findViewById(R.id.au));
		choose(dialogList(111), activity.getString(R.string.paste_file));
	}
	
	@Test
	public void copiesAndPastesIntoAnotherFolder() throws Exception
	{
		pasteIntoAnotherFolder(R.string.copy_file);
		// The copy has one.dat's bytes, and the source is kept.
		assertArrayEquals(bytes(2000, 1), Files.readAllBytes(new File(storage, "c/one.dat").toPath()));
		assertTrue(new File(storage, "b/one.dat").exists());
	}
	
	@Test
	public void cutsAndPastesIntoAnotherFolder() throws Exception
	{
		pasteIntoAnotherFolder(R.string.cut_file);
		assertTrue(new File(storage, "c/one.dat").exists());
		assertFalse(new File(storage, "b/one.dat").exists());
		// After the cut and paste, no dialog 21 is present.
		assertNull(dialog(21));
	}
	
	@Test
	public void groupOperationsOfTheMoreMenu() throws Exception
	{
		scanDuplicates();
		click(groupRow(list(), 1).findViewById(R.id.yu));
		click(panel.findViewById(R.id.bnn));
		// cu starts a chooser around an ACTION_VIEW intent.
		choose(dialogList(167), activity.getString(R.string.cu));
		final Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, open.getAction());
		assertEquals(Intent.ACTION_VIEW, ((Intent) open.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		click(panel.findViewById(R.id.bnn));
		// nu writes one zip into the external cache. It has 2 entries, one being 2_two.dat at 3000
		// bytes.
		choose(dialogList(167), activity.getString(R.string.nu));
		final File[] zips = activity.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".zip"));
		assertEquals(1, zips.length);
		try (ZipFile zip = new ZipFile(zips[0]))
		{
			assertEquals(2, zip.size());
			assertEquals(3000, zip.getEntry("2_two.dat").getSize());
		}
		click(panel.findViewById(R.id.bnn));
		// delete_checked removes the two checked two.dat copies with no dialog 32. The summary
		// then counts 1 group of 2 files.
		choose(dialogList(167), activity.getString(R.string.delete_checked));
		assertEquals(1, new File(storage, "c").list().length + new File(storage, "d").list().length + new File(storage, "e").list().length);
		assertNull(dialog(32));
		assertEquals(1, list().getExpandableListAdapter().getGroupCount());
		assertTrue(summary(), summary().startsWith("1 groups, 2 files"));
		click(groupRow(list(), 0).findViewById(R.id.yu));
		click(panel.findViewById(R.id.bnn));
		// move_checked on the remaining one.dat group moves its checked file into Moved, leaving
		// no group.
		choose(dialogList(167), activity.getString(R.string.move_checked));
		assertTrue(new File(storage, "Moved/one.dat").exists());
		assertNull(dialog(32));
		assertEquals(0, list().getExpandableListAdapter().getGroupCount());
	}
	
	@Test
	public void textReportListsTheGroupsForAViewer() throws Exception
	{
		scanDuplicates();
		panel.showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.text_report));
		final Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/plain", view.getType());
		final String report = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8");
		// Group 2 of 2 is the triple: 3000 bytes each, 3 files. Lines end in CRLF, and [X] marks a
		// file checked by the scan.
		assertTrue(report, report.contains("# Group=2/2  Size=3000  Files=3"));
		assertTrue(report, report.contains("\r\n#[X] " + new File(storage, "e/two.dat").getPath()));
	}
	
	@Test
	public void rescanRunsTheLastScanAgain() throws Exception
	{
		scanDuplicates();
		// A third one.dat is written after the first scan, and rescan dialog 271 repeats that
		// scan: 3 + 3 = 6 files across the two groups.
		file("f/one.dat", bytes(2000, 1));
		activity.showDialog(271);
		click(dialog(271).findViewById(R.id.lm));
		runScan();
		assertEquals(6, adapter().getGroupAt(0).size() + adapter().getGroupAt(1).size());
	}
	
	@Test
	public void savedResultsComeBackWithoutTheMissingFiles() throws Exception
	{
		scanDuplicates();
		panel.showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.save_results));
		// e/two.dat is deleted after saving, and the adapter is cleared. With skipMissing set,
		// loading brings back both groups but only 4 of the 5 files.
		new File(storage, "e/two.dat").delete();
		adapter().setSourceGroups(null, null);
		AppConfig.skipMissing = true;
		panel.showMainMenu(activity);
		choose(popupList(), activity.getString(R.string.load_results));
		assertEquals(2, adapter().getGroupCount());
		assertEquals(4, adapter().totalFiles);
	}
	
	@Test
	public void filesGoneMeanwhileShowAsUnavailable() throws Exception
	{
		scanDuplicates();
		// After a/one.dat is deleted, resume and settle mark it with size -1 and the summary drops
		// its 2000 bytes: 11000 / 1024 ≈ 10.74, shown as 10.7 KB. The file count stays at 5.
		new File(storage, "a/one.dat").delete();
		panel.resume();
		settle();
		assertEquals(-1, adapter().getEntry(0, 0).size);
		assertTrue(summary(), summary().startsWith("2 groups, 5 files, 10.7 KB"));
	}
}

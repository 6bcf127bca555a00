/*
 * Tests the result model directly, without any UI: the group comparators, the pattern and find
 * filters, group check toggling, and the XML save and load round trip. group() builds the fixtures
 * and order() turns a sorted result into a short string of titles, so each expected order reads
 * like "abc". Two tests go through the ResultAdapter singleton and replace its source groups with
 * setSourceGroups each time.
 */
package com.selmevan.findersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmevan.findersuper.core.action.CacheTask;
import com.selmevan.findersuper.core.action.DuplicateTask;
import com.selmevan.findersuper.core.action.ExportTask;
import com.selmevan.findersuper.core.action.GroupComparator;
import com.selmevan.findersuper.core.action.ImportTask;
import com.selmevan.findersuper.core.action.LargeFileTask;
import com.selmevan.findersuper.core.action.ScanFilterTask;
import com.selmevan.findersuper.core.action.ScanModeDeepTask;
import com.selmevan.findersuper.core.action.ScanModeFastTask;
import com.selmevan.findersuper.core.action.ThumbnailTask;
import com.selmevan.findersuper.results.AppResult;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.filter.FindOptions;
import com.selmevan.findersuper.results.filter.PatternOptions;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class ResultsRulesTest extends AppTestCase
{
	/**
	 * Adds one FileItem per entry of sizes, at paths /g/<title><index>, then calls refresh() once
	 * all are added. For example, group("a", 10, 10, 10, 10) holds three files, /g/a0 to /g/a2.
	 */
	private static FileGroup group(String title, long fileSize, long... sizes)
	{
		final FileGroup group = new FileGroup(2, fileSize, title);
		for (int i = 0; i < sizes.length; i++) group.add(new FileItem("/g/" + title + i, 0, sizes[i], null, 0, -1));
		group.refresh();
		return group;
	}
	
	/**
	 * Sorts a new list, so the varargs array keeps its order, then joins the titles. With
	 * one-letter titles the result spells the order.
	 */
	private static String order(Comparator<FileGroup> order, FileGroup... groups)
	{
		final ArrayList<FileGroup> list = new ArrayList<>(java.util.Arrays.asList(groups));
		list.sort(order);
		final StringBuilder sb = new StringBuilder();
		for (FileGroup g : list) sb.append(g.title);
		return sb.toString();
	}
	
	@Test
	public void theTenGroupOrdersSortByTheirKeys()
	{
		// The groups differ in file size (10, 30, 20), file count (3, 2, 2) and checked files (0
		// for a, 2 for b, 1 for c). This lets the expected strings tell the comparators apart.
		final FileGroup a = group("a", 10, 10, 10, 10), b = group("b", 30, 30, 30), c = group("c", 20, 20, 20);
		b.get(0).setChecked(true);
		b.get(1).setChecked(true);
		c.get(0).setChecked(true);
		assertEquals("abc", order(new GroupComparator(), c, a, b));
		assertEquals("cba", order(new ScanFilterTask(), a, c, b));
		assertEquals("bca", order(new ExportTask(), a, b, c));
		assertEquals("abc", order(new ImportTask(), c, b, a));
		assertEquals("acb", order(new ScanModeFastTask(), b, c, a));
		assertEquals("bca", order(new ScanModeDeepTask(), a, c, b));
		assertEquals("acb", order(new CacheTask(false), b, c, a));
		assertEquals("bca", order(new ThumbnailTask(false), a, b, c));
		assertEquals("acb", order(new DuplicateTask(false), b, a, c));
		assertEquals("bca", order(new LargeFileTask(false), a, c, b));
		// A group whose fileSize is -1 and whose members are 1 and 500 bytes; with the comparator
		// built from true, it sorts after a.
		final FileGroup mixed = group("m", -1, 1, 500);
		assertEquals("am", order(new CacheTask(true), mixed, a));
	}
	
	@Test
	public void patternsMatchNamesFoldersOrTitles()
	{
		// The expectations show this pattern matching "cat" as a whole word, regardless of case:
		// "The CAT.jpg" matches, but "concatenate.txt" does not.
		final PatternOptions word = new PatternOptions("cat", true, false, true, false);
		assertTrue(word.matchesFile("/x", "The CAT.jpg", 0, 0, false));
		assertFalse(word.matchesFile("/x", "concatenate.txt", 0, 0, false));
		// This regex is tested against the folder argument, not the name. /photos/2024 passes
		// although the name is a.jpg, and /photos/new fails although the name is 2024.jpg.
		final PatternOptions path = new PatternOptions("^/photos/\\d+$", false, true, false, true);
		assertTrue(path.matchesFile("/photos/2024", "a.jpg", 0, 0, false));
		assertFalse(path.matchesFile("/photos/new", "2024.jpg", 0, 0, false));
		// With every flag off, the title match is case-sensitive: "Sum" finds "Summer", but "sum"
		// does not.
		assertTrue(new PatternOptions("Sum", false, false, false, false).matchesGroup(0, "Summer", 2));
		assertFalse(new PatternOptions("sum", false, false, false, false).matchesGroup(0, "Summer", 2));
	}
	
	@Test
	public void groupFiltersUseOpenBounds()
	{
		// With 3 as the first bound and -1 in the rest, a group of three files matches and a group
		// of two does not, so 3 itself is inside the bound. Any file check with these options
		// fails.
		final FindOptions counts = new FindOptions(false, false, true, false, 3, -1, -1, -1);
		assertTrue(counts.matchesGroup(0, null, 3));
		assertFalse(counts.matchesGroup(0, null, 2));
		assertFalse(counts.matchesFile("/", "a", 0, 0, true));
		// With bounds 1 and 2, a checked file matches whatever its size. An unchecked file of 2048
		// bytes matches, but one of 4096 bytes does not.
		final FindOptions checked = new FindOptions(true, false, false, true, -1, -1, 1, 2);
		assertTrue(checked.matchesFile("/", "a", 0, 0, true));
		assertTrue(checked.matchesFile("/", "a", 2048, 0, false));
		assertFalse(checked.matchesFile("/", "a", 4096, 0, false));
	}
	
	@Test
	public void aGroupTogglesWholeWhileCheckGroupInverts()
	{
		final FileGroup g = group("g", 1, 1, 1, 1);
		g.get(0).setChecked(true);
		// Starting from one checked file of three, the first toggle unchecks them all and the
		// second checks all three, so toggle acts on the group as a whole.
		g.toggle();
		assertEquals(0, g.countChecked());
		g.toggle();
		assertEquals(3, g.countChecked());
		final ArrayList<FileGroup> list = new ArrayList<>();
		list.add(group("h", 1, 1, 1));
		list.get(0).get(0).setChecked(true);
		// checkGroup inverts each file of group 0 in the shared adapter: the checked first file
		// ends unchecked, and the unchecked second file ends checked.
		ResultAdapter.getInstance().setSourceGroups(list, null);
		ResultAdapter.getInstance().checkGroup(0);
		assertFalse(list.get(0).get(0).isChecked());
		assertTrue(list.get(0).get(1).isChecked());
	}
	
	@Test
	public void resultsSurviveTheXmlRoundTripWithOddNames() throws Exception
	{
		// The name holds &, quotes, angle brackets and %, and so does the group title below. The
		// writer must escape them and the parser must restore them unchanged.
		final File odd = file("a & b/\"x\" <1> 100%.txt", new byte[7]);
		final File app = file("apps/n.apk", new byte[9]);
		final ArrayList<FileGroup> list = new ArrayList<>();
		final FileGroup group = new FileGroup(2, -1, "T<&>\"'%");
		group.add(new FileItem(odd.getPath(), 0, 7, null, 0, -1));
		group.add(new AppResult(app.getPath(), 0, 9, null, 0, "org.x", 2, 3, "1.0 & up", 4, true));
		group.get(0).setChecked(true);
		list.add(group);
		// The settings are written with the groups; the last assertion expects hidden to come back
		// as true.
		ResultAdapter.getInstance().setSourceGroups(list, new ViewSettings(1, false, true, -1));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResultAdapter.getInstance().writeXml(out);
		final ResultAdapter.SearchResult back = ResultAdapter.getInstance().parseResult(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(1, back.groups.size());
		final FileGroup g = back.groups.get(0);
		assertEquals("T<&>\"'%", g.title);
		assertEquals(odd.getPath(), g.get(0).path);
		assertTrue(g.get(0).isChecked());
		// The cast checks that the second entry is read back as an AppResult, with its version
		// name, code and icon flag intact.
		final AppResult a = (AppResult) g.get(1);
		assertEquals("1.0 & up", a.versionName);
		assertEquals(4, a.versionCode);
		assertTrue(a.hiddenIcon);
		assertTrue(back.options.hidden);
	}
}

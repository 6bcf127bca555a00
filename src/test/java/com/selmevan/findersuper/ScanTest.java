/*
 * Runs each scan mode through the activity against files written under storage, and checks the
 * groups it produces. It also covers the option dialogs, the report outputs, and service control
 * around a scan. Tests create files, some led by fixed header bytes and some with media metadata
 * registered on Robolectric's retriever shadow. They then start the activity with every folder
 * checked, pick a scan from a menu or the folder list, confirm its option dialog, run it, and
 * compare names() with nested lists of file names. When a test scans a second time, it clicks
 * through dialog 267 before running.
 */
package com.selmevan.findersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.TaggedValue;
import com.selmevan.findersuper.search.WakeableThread;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ScanTest extends AppTestCase
{
	/**
	 * Leading bytes for the JPEG, ID3 and MP4 sample files; file(path, size, head) writes one of
	 * them at the start of a file of the given size.
	 */
	private static final int[] JPEG = {0xFF, 0xD8, 0xFF, 0xE0};
	private static final int[] ID3 = {'I', 'D', '3', 3};
	private static final int[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'};
	
	/**
	 * Registers a metadata value under the file's path, so the retriever reports it for that file
	 * during the scan.
	 */
	private static void meta(File file, int key, String value)
	{
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), key, value);
	}
	
	/**
	 * Starts the activity and checks every folder, so the scan covers all of storage.
	 */
	private void startChecked()
	{
		start();
		FolderManager.getInstance().setAllChecked(true);
	}
	
	@Test
	public void duplicatesHaveEqualContentAndTheSelectorChecksCopies() throws Exception
	{
		// All three files are 5000 bytes, but other.bin has a different fill, so only the first
		// two form a group.
		file("a/one.bin", bytes(5000, 1));
		file("b/long/two.bin", bytes(5000, 1));
		file("b/other.bin", bytes(5000, 2));
		startChecked();
		click(activity.getFolderList().findViewById(R.id.znn));
		runScan();
		assertEquals("[[one.bin, two.bin]]", names());
		final FileGroup group = results().get(0);
		// one.bin comes first and stays unchecked while its copy is checked, and the pager then
		// shows page 1.
		assertEquals("one.bin", group.get(0).name);
		assertFalse(group.get(0).isChecked());
		assertTrue(group.get(1).isChecked());
		assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.w)).getCurrentItem());
	}
	
	@Test
	public void duplicatesOfOneKind() throws Exception
	{
		// Both the .jpg pair and the .txt pair are duplicates, yet the cd scan reports only the
		// .jpg pair.
		file("a/x.jpg", bytes(3000, 1));
		file("b/y.jpg", bytes(3000, 1));
		file("a/x.txt", bytes(3000, 2));
		file("b/y.txt", bytes(3000, 2));
		startChecked();
		scanFromMenu(R.id.cd);
		runScan();
		assertEquals("[[x.jpg, y.jpg]]", names());
	}
	
	@Test
	public void mediaByFolder() throws Exception
	{
		// The four songs get an audio MIME type. noise.mp3 has the ID3 header but no MIME type,
		// and it is left out of the result.
		for (String song : new String[] {"music/song.mp3", "music/Anthem.mp3", "music/Live/track.mp3", "podcasts/ep.mp3"})
			meta(file(song, 400, ID3), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
		file("music/noise.mp3", 400, ID3);
		meta(file("clips/clip.mp4", 9000, MP4), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
		file("pics/a.jpg", 100, JPEG);
		startChecked();
		scanFromMenu(R.id.dq);
		runScan();
		// Songs group by their own folder: music/Live/track.mp3 is not merged into music, and
		// podcasts gets a group of its own.
		assertEquals("[[Anthem.mp3, song.mp3], [ep.mp3], [track.mp3]]", names());
		assertEquals("music", results().get(0).title);
		// iq finds only the video and wq only the JPEG, whose type field is 1.
		scanFromMenu(R.id.iq);
		click(dialog(267).findViewById(R.id.lm));
		runScan();
		assertEquals("[[clip.mp4]]", names());
		scanFromMenu(R.id.wq);
		click(dialog(267).findViewById(R.id.lm));
		runScan();
		assertEquals("[[a.jpg]]", names());
		assertEquals(1, results().get(0).get(0).type);
	}
	
	/**
	 * The sample APK's manifest, padded to the size of a real one.
	 */
	private File apk(String path) throws Exception
	{
		final File out = new File(storage, path);
		out.getParentFile().mkdirs();
		try (ZipFile sample = new ZipFile("target/sample.apk");
			 ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out)))
		{
			// Only the manifest is copied from the sample. The 9000-byte pad is STORED, and
			// ZipOutputStream needs the size and CRC of such an entry before putNextEntry.
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(sample.getInputStream(sample.getEntry("AndroidManifest.xml")).readAllBytes());
			final byte[] pad = bytes(9000, 7);
			final ZipEntry stored = new ZipEntry("assets/pad");
			stored.setMethod(ZipEntry.STORED);
			stored.setSize(pad.length);
			final CRC32 crc = new CRC32();
			crc.update(pad);
			stored.setCrc(crc.getValue());
			zip.putNextEntry(stored);
			zip.write(pad);
		}
		return out;
	}
	
	@Test
	public void apksByPackageAndByFolder() throws Exception
	{
		apk("old/notes.apk");
		apk("new/notes-copy.apk");
		// A package named org.example.sample with versionCode 3 is registered. The first result
		// then reports versionCode 3 and installed as true.
		final PackageInfo installed = new PackageInfo();
		installed.packageName = "org.example.sample";
		installed.versionCode = 3;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		startChecked();
		scanFromMenu(R.id.gq);
		runScan();
		assertEquals("[[notes-copy.apk, notes.apk]]", names());
		final com.selmevan.findersuper.results.AppResult app = (com.selmevan.findersuper.results.AppResult) results().get(0).get(0);
		assertEquals(3, app.versionCode);
		assertTrue(app.installed);
		// ud groups by folder instead, splitting the pair into old and new.
		scanFromMenu(R.id.ud);
		click(dialog(267).findViewById(R.id.lm));
		runScan();
		assertEquals("[[notes-copy.apk], [notes.apk]]", names());
	}
	
	@Test
	public void filesOfOneName() throws Exception
	{
		// Report.txt and report.txt pair up despite the different case, size and content, while
		// single.txt has no partner.
		file("a/Report.txt", bytes(10, 1));
		file("b/report.txt", bytes(20, 2));
		file("b/single.txt", bytes(20, 3));
		startChecked();
		scanFromMenu(R.id.fq);
		runScan();
		assertEquals("[[Report.txt, report.txt]]", names());
	}
	
	/**
	 * Native graphics mode gives real Bitmap drawing and PNG encoding.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void similarImages() throws Exception
	{
		// The brightened copy groups with the original, while the mirrored gradient stays out.
		picture("a/sunset.png", false, 0);
		picture("b/sunset-copy.png", false, 20);
		picture("c/night.png", true, 0);
		startChecked();
		scanFromMenu(R.id.hd);
		click(dialog(131).findViewById(R.id.lm));
		runScan();
		assertEquals("[[sunset-copy.png, sunset.png]]", names());
	}
	
	/**
	 * A gradient picture, or its mirror; shade brightens it a little.
	 */
	private void picture(String path, boolean mirrored, int shade) throws Exception
	{
		final Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		for (int x = 0; x < 64; x++)
		{
			// Column x gets v = 4x + shade, capped at 255, with x reversed when mirrored. For
			// example, x = 10 with shade 20 gives v = 60 and the colour (60, 30, 195).
			final int v = Math.min(255, (mirrored ? 63 - x : x) * 4 + shade);
			paint.setColor(Color.rgb(v, v / 2, 255 - v));
			// Left-half columns are 40 pixels tall and right-half columns fill all 64, which adds
			// a shape on top of the gradient.
			canvas.drawRect(x, 0, x + 1, x < 32 ? 40 : 64, paint);
		}
		final File file = new File(storage, path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
	
	@Test
	public void customSearchFromItsDialog() throws Exception
	{
		file("a/report-2024.txt", bytes(50, 1));
		file("b/report-2024.txt", bytes(60, 2));
		file("b/notes.txt", bytes(60, 3));
		startChecked();
		scanFromMenu(R.id.eq);
		final EditText name = dialog(132).findViewById(R.id.es);
		// An empty name disables lm.
		name.setText("");
		assertFalse(dialog(132).findViewById(R.id.lm).isEnabled());
		name.setText("report");
		click(dialog(132).findViewById(R.id.lm));
		runScan();
		// Both report-2024 files match "report" although their sizes and contents differ. The
		// search type is then 351.
		assertEquals("[[report-2024.txt, report-2024.txt]]", names());
		assertEquals(351, AppConfig.searchType);
		// a's copy is dated 1 January 2021 at 15:00 local time, while b's keeps its recent time.
		// With lc on and the range 2020-12-31 to 2021-01-01, only a's copy is kept, so the range
		// includes its end day.
		final java.util.Calendar day = java.util.Calendar.getInstance();
		day.clear();
		day.set(2021, java.util.Calendar.JANUARY, 1, 15, 0);
		new File(storage, "a/report-2024.txt").setLastModified(day.getTimeInMillis());
		scanFromMenu(R.id.eq);
		((CheckBox) dialog(132).findViewById(R.id.lc)).setChecked(true);
		((EditText) dialog(132).findViewById(R.id.wy)).setText("2020-12-31");
		((EditText) dialog(132).findViewById(R.id.py)).setText("2021-01-01");
		click(dialog(132).findViewById(R.id.lm));
		runScan();
		assertEquals("[[report-2024.txt]]", names());
		assertEquals(new File(storage, "a").getPath(), results().get(0).get(0).dir);
	}
	
	@Test
	public void emptyFoldersAreDeletedButNotTheVolume() throws Exception
	{
		dir("old/empty/deeper");
		file("kept/a.txt", bytes(10, 1));
		startChecked();
		// jq removes old together with its empty subfolders, keeps the folder that holds a file,
		// and leaves storage itself in place.
		scanFromMenu(R.id.jq);
		runScan();
		assertFalse(new File(storage, "old").exists());
		assertTrue(new File(storage, "kept/a.txt").exists());
		assertTrue(storage.exists());
	}
	
	@Test
	public void seriesBlankMixedAndTextFiles() throws Exception
	{
		// Three 10-byte parts: kq reports only part1.rar, which is found in both a and b.
		file("a/part1.rar", 10, 0);
		file("b/part1.rar", 10, 0);
		file("a/part2.rar", 10, 0);
		file("z/blank.dat", new byte[400]);
		file("z/a1b2c3.dat", bytes(400, 4));
		file("t/notes.txt", "Plain words and more words to read.".getBytes("UTF-8"));
		startChecked();
		scanFromMenu(R.id.kq);
		runScan();
		assertEquals("[[part1.rar, part1.rar]]", names());
		// The later scans each pick out one file: lq the all-zero blank.dat, wi the a1b2c3.dat,
		// and ni the plain-text notes.txt.
		scanFromMenu(R.id.lq);
		click(dialog(267).findViewById(R.id.lm));
		runScan();
		assertEquals("[[blank.dat]]", names());
		scanFromMenu(R.id.wi);
		click(dialog(267).findViewById(R.id.lm));
		runScan();
		assertEquals("[[a1b2c3.dat]]", names());
		scanFromMenu(R.id.ni);
		click(dialog(267).findViewById(R.id.lm));
		runScan();
		assertEquals("[[notes.txt]]", names());
	}
	
	@Test
	public void audioByDurationAndTags() throws Exception
	{
		// band and other share a duration of 200000 ms, while untimed has none and is left out.
		// Without a tag filter, each listed file is its own group; with qr set to "band", only
		// band.mp3 remains.
		final File band = file("m/band.mp3", 400, ID3);
		meta(band, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
		meta(band, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
		meta(band, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		final File other = file("m/other.mp3", 400, ID3);
		meta(other, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
		meta(other, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
		meta(other, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Other");
		final File untimed = file("m/untimed.mp3", 400, ID3);
		meta(untimed, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
		startChecked();
		scanFromMenu(R.id.hq);
		click(dialog(133).findViewById(R.id.lm));
		runScan();
		assertEquals("[[band.mp3], [other.mp3]]", names());
		scanFromMenu(R.id.hq);
		((EditText) dialog(133).findViewById(R.id.qr)).setText("band");
		click(dialog(133).findViewById(R.id.lm));
		click(dialog(267).findViewById(R.id.lm));
		runScan();
		assertEquals("[[band.mp3]]", names());
	}
	
	@Test
	public void videoByDurationAndSize() throws Exception
	{
		// Both videos run 60 s at a height of 720. Only wide, at 1280 wide, is listed, and small,
		// at 100 wide, is not.
		final File wide = file("v/wide.mp4", 9000, MP4);
		final File small = file("v/small.mp4", 9000, MP4);
		for (File f : new File[] {wide, small})
		{
			meta(f, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
			meta(f, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
			meta(f, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		}
		meta(wide, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		meta(small, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
		startChecked();
		scanFromMenu(R.id.uq);
		click(dialog(134).findViewById(R.id.lm));
		runScan();
		assertEquals("[[wide.mp4]]", names());
	}
	
	/**
	 * A JPEG header with its frame size, or a PNG one (animated with an acTL chunk).
	 */
	private void image(String path, boolean png, boolean animated, int width, int height) throws Exception
	{
		// Widths and heights are written big-endian. For example, 1920 becomes 7 and 128 in JPEG,
		// and 0, 0, 7, 128 in PNG's IHDR. For a PNG, the second chunk type is acTL only when
		// animated.
		final int[] head = png
				? new int[] {0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', width >> 24, (width >> 16) & 255,
					(width >> 8) & 255, width & 255, height >> 24, (height >> 16) & 255, (height >> 8) & 255, height & 255,
					8, 6, 0, 0, 0, 1, 2, 3, 4, 0, 0, 0, 8, 'a', animated ? 'c' : 'x', 'T', 'L'}
				: new int[] {0xFF, 0xD8, 0xFF, 0xC0, 0, 17, 8, height >> 8, height & 255, width >> 8, width & 255, 3};
		file(path, 2000, head);
	}
	
	@Test
	public void imagesByResolutionAndFormat() throws Exception
	{
		// With the defaults, small.jpg (300 x 200) is dropped and each other image forms its own
		// group. Clicking cf also drops still.png.
		image("p/big.jpg", false, false, 1920, 1080);
		image("p/small.jpg", false, false, 300, 200);
		image("p/still.png", true, false, 1000, 1000);
		image("p/moving.png", true, true, 1000, 1000);
		startChecked();
		scanFromMenu(R.id.vi);
		click(dialog(135).findViewById(R.id.lm));
		runScan();
		assertEquals("[[big.jpg], [moving.png], [still.png]]", names());
		scanFromMenu(R.id.vi);
		click(dialog(135).findViewById(R.id.cf));
		click(dialog(135).findViewById(R.id.lm));
		click(dialog(267).findViewById(R.id.lm));
		runScan();
		assertEquals("[[big.jpg], [moving.png]]", names());
	}
	
	@Test
	public void thisFolderAndTheFlaggedFolders() throws Exception
	{
		// The x.jpg pair and the y.mp3 pair differ in content and match only by name.
		file("DCIM/a/x.jpg", bytes(10, 1));
		file("DCIM/b/x.jpg", bytes(10, 2));
		file("Music/y.mp3", bytes(10, 3));
		file("Music/sub/y.mp3", bytes(10, 4));
		start();
		folderList().expandGroup(0);
		// bc on the first folder entry scans that folder alone. The Music pair is then found
		// through the history path, lastTag and am in dialog 127.
		click(childRow(folderList(), 0, 0).findViewById(R.id.au));
		choose(dialogList(121), activity.getString(R.string.bc));
		runScan();
		assertEquals("[[x.jpg, x.jpg]]", names());
		history().addPath(new File(storage, "Music").getPath());
		FolderManager.getInstance().lastTag = new TaggedValue(0, 0, null);
		activity.showDialog(127);
		click(dialog(127).findViewById(R.id.am));
		runScan();
		assertEquals("[[y.mp3, y.mp3]]", names());
	}
	
	@Test
	public void checksumAndTreeReports() throws Exception
	{
		file("DCIM/a.bin", "abc".getBytes("UTF-8"));
		file("DCIM/sub/b.bin", "x".getBytes("UTF-8"));
		start();
		folderList().expandGroup(0);
		click(childRow(folderList(), 0, 0).findViewById(R.id.au));
		choose(dialogList(121), activity.getString(R.string.wc));
		click(dialog(122).findViewById(R.id.vp));
		click(dialog(122).findViewById(R.id.lm));
		runScan();
		final String checksums = new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), "checksum.txt").toPath()), "UTF-8");
		// These are the standard MD5 and SHA-1 digests of "abc". b.bin, in the sub folder, is left
		// out of the report.
		assertTrue(checksums.contains("MD5      : 900150983CD24FB0D6963F7D28E17F72"));
		assertTrue(checksums.contains("SHA1     : A9993E364706816ABA3E25717850C26C9CD0D89D"));
		assertFalse(checksums.contains("b.bin"));
		final Intent saveAs = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.getAction());
		final File copy = new File(storage, "Documents/checksum.txt");
		copy.getParentFile().mkdirs();
		// The report is offered through ACTION_CREATE_DOCUMENT, and the returned file receives an
		// identical copy.
		shadowOf(activity).receiveResult(saveAs, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
		assertEquals(checksums, new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		click(childRow(folderList(), 0, 0).findViewById(R.id.au));
		choose(dialogList(121), activity.getString(R.string.sc));
		click(dialog(123).findViewById(R.id.lm));
		runScan();
		final String tree = new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), "filetree.txt").toPath()), "UTF-8");
		// Each level is indented four more spaces, folders end in /, entries are separated by
		// blank CRLF lines, and the counts are DCIM and sub as 2 folders and 2 files.
		assertEquals("DCIM/\r\n\r\n    a.bin\r\n\r\n    sub/\r\n\r\n        b.bin\r\n\r\nFolders: 2    Files: 2\r\n", tree);
		// A report that cannot be written is reported, and neither saved nor opened.
		final File cache = activity.getExternalCacheDir();
		for (File f : cache.listFiles()) f.delete();
		cache.delete();
		// Replacing the cache directory with a plain file makes both reports impossible to write.
		cache.createNewFile();
		shadowOf(activity).clearNextStartedActivities();
		// Each report kind must show the report_failed toast, start no activity, and leave
		// serviceRunning false.
		for (int report : new int[] {R.string.wc, R.string.sc})
		{
			ShadowToast.reset();
			click(childRow(folderList(), 0, 0).findViewById(R.id.au));
			choose(dialogList(121), activity.getString(report));
			click(dialog(report == R.string.wc ? 122 : 123).findViewById(R.id.lm));
			runScan();
			assertEquals(activity.getString(R.string.report_failed), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertFalse(AppConfig.serviceRunning);
		}
	}
	
	@Test
	public void optionDialogsShowDefaultsAndSaveTheKeysTheScanReads() throws Exception
	{
		dir("DCIM");
		startChecked();
		final Context prefs = activity;
		// Dialog 134 shows 10800 in mr by default. The 640 typed into kr is saved under the
		// fast-preferences key for the minimum video width.
		scanFromMenu(R.id.uq);
		assertEquals("10800", ((EditText) dialog(134).findViewById(R.id.mr)).getText().toString());
		((EditText) dialog(134).findViewById(R.id.kr)).setText("640");
		click(dialog(134).findViewById(R.id.lm));
		assertEquals("640", prefs.getSharedPreferences("perferences_fast", 0).getString("PERFERENCES_FAST_VIDEO_BY_DURATION_WIDTH_MIN", null));
		runScan();
		scanFromMenu(R.id.vi);
		// ef clears the saved CHECK_GIF flag.
		click(dialog(135).findViewById(R.id.ef));
		click(dialog(135).findViewById(R.id.lm));
		assertFalse(prefs.getSharedPreferences("perferences_fast", 0).getBoolean("PERFERENCES_FAST_BY_RESOLUTION_CHECK_GIF", true));
		runScan();
		scanFromMenu(R.id.vi);
		// bf starts unchecked. Clicking the first child of om checks it, and xf then saves
		// CHECK_AGIF as true.
		assertFalse(((android.widget.CheckBox) dialog(135).findViewById(R.id.bf)).isChecked());
		click(((android.view.ViewGroup) dialog(135).findViewById(R.id.om)).getChildAt(0));
		assertTrue(((android.widget.CheckBox) dialog(135).findViewById(R.id.bf)).isChecked());
		click(dialog(135).findViewById(R.id.xf));
		click(dialog(135).findViewById(R.id.lm));
		assertTrue(prefs.getSharedPreferences("perferences_fast", 0).getBoolean("PERFERENCES_FAST_IMAGE_BY_RESOLUTION_CHECK_AGIF", false));
		runScan();
		scanFromMenu(R.id.hd);
		// Dialog 131's defaults: the seek bar is at 7 and rs reads 1024 x 1024.
		assertEquals(7, ((android.widget.SeekBar) dialog(131).findViewById(R.id.qs)).getProgress());
		assertTrue(((android.widget.TextView) dialog(131).findViewById(R.id.rs)).getText().toString().contains("1024 x 1024"));
	}
	
	@Test
	public void optionDialogsKeepTheirButtonsInTheWindow() throws Exception
	{
		dir("DCIM");
		startChecked();
		// For each dialog, lm must have a height and end within the decor view's height. The
		// dialog is then cancelled and settled before the next one opens.
		for (int[] row : new int[][] {{R.id.uq, 134}, {R.id.vi, 135}, {R.id.eq, 132}})
		{
			scanFromMenu(row[0]);
			final android.view.View button = dialog(row[1]).findViewById(R.id.lm);
			final int[] at = new int[2];
			button.getLocationOnScreen(at);
			assertTrue(button.getHeight() > 0);
			assertTrue(at[1] + button.getHeight() <= dialog(row[1]).getWindow().getDecorView().getHeight());
			dialog(row[1]).cancel();
			settle();
		}
	}
	
	@Test
	public void aNewStartCommandStopsTheScanItReplaces() throws Exception
	{
		file("a/one.bin", bytes(5000, 1));
		startChecked();
		click(activity.getFolderList().findViewById(R.id.znn));
		final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Builds the service from the intent the folder list started. A second startCommand must
		// set stopRequested on the first worker thread but not on its replacement.
		final ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
		// Reads the private worker field and the stopRequested flag by reflection.
		final Field worker = BackgroundService.class.getDeclaredField("worker"), stop = WakeableThread.class.getDeclaredField("stopRequested");
		worker.setAccessible(true);
		stop.setAccessible(true);
		final Thread first = (Thread) worker.get(service.get());
		service.startCommand(0, 2);
		final Thread second = (Thread) worker.get(service.get());
		assertTrue((Boolean) stop.get(first));
		assertFalse((Boolean) stop.get(second));
		// Joins both threads, up to 30 s each, so neither keeps running after the test.
		first.join(30000);
		second.join(30000);
		settle();
	}
	
	@Test
	public void progressDialogCanStopTheScanAndTheNotificationSumsItUp() throws Exception
	{
		file("a/one.bin", bytes(5000, 1));
		file("b/two.bin", bytes(5000, 1));
		startChecked();
		click(activity.getFolderList().findViewById(R.id.znn));
		// Pressing back on progress dialog 10 brings up dialog 268. lm there stops the service,
		// and dialog 10 is gone.
		assertTrue(dialog(10).isShowing());
		dialog(10).onBackPressed();
		settle();
		click(dialog(268).findViewById(R.id.lm));
		assertFalse(AppConfig.serviceRunning);
		assertNull(dialog(10));
		click(activity.getFolderList().findViewById(R.id.znn));
		runScan();
		// Notification 129001 sums up the finished scan as 1 result over 2 folders and 2 files.
		// Its content intent starts MainActivity with CLEAR_TOP and SINGLE_TOP set.
		final NotificationManager nm = activity.getSystemService(NotificationManager.class);
		final String text = shadowOf(shadowOf(nm).getNotification(129001)).getContentText().toString();
		assertTrue(text, text.startsWith("1 results in"));
		assertTrue(text, text.endsWith("2 folders, 2 files"));
		shadowOf(nm).getNotification(129001).contentIntent.send();
		final Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				tap.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// Starting another scan while results are shown brings up dialog 267, and the single group
		// stays in the adapter.
		click(activity.getFolderList().findViewById(R.id.znn));
		assertTrue(dialog(267).isShowing());
		assertEquals(1, ResultAdapter.getInstance().getGroupCount());
	}
}

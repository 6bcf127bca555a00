package com.selmevan.findersuper.export;

import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.sort.TreeOrderComparator;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.IntentHelper;
import com.selmevan.findersuper.util.ViewUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Writes a text listing of the scanned tree: each directory or file gets its own block ending in a
 * blank line, and a totals line comes last. Lines end in CRLF.
 */
public final class TreeListWriter extends ScanTask {

	private final File outputFile;
	private final boolean withSize;
	private final boolean withDate;
	private final boolean withCount;
	private final boolean hideFiles;
	private final boolean useNames;

	// Collected directories and files, written out after sorting.
	private final ArrayList<ScanFile> results = new ArrayList<ScanFile>(2);

	public TreeListWriter(ScanFile[] roots, File outputFile,
	boolean withSize, boolean withDate, boolean withCount, boolean doRecursion,
	boolean hideFiles, boolean useNames) {

		super(roots, null, true, doRecursion);
		this.outputFile = outputFile;
		this.withSize = withSize;
		this.withDate = withDate;
		this.withCount = withCount;
		this.hideFiles = hideFiles;
		this.useNames = useNames;
	}

	@Override
	protected final void onFailure(MainActivity a, Exception e) {
		// Without an activity or a usable output path, this returns before the service stop is
		// scheduled. A paused activity gets the stop but no viewer.
		if (a == null || outputFile == null || outputFile.isDirectory()) {
			return;
		}

		a.scheduleServiceStop();
		if (a.isPaused()) {
			return;
		}

		// A report that could not be written is not opened; the failure is shown instead.
		a.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (e != null) ViewUtils.toast(a, a.getString(R.string.report_failed), false);
				else IntentHelper.openFile(a, 101, outputFile, "text/plain", null);
			}
		});
	}

	@Override
	protected final void onDirectoryListed(ScanFile f, String[] children) {
		if (f == null)
			return;

		// Store the directory child count in ScanFile so it can be written
		// together with the directory entry after sorting.
		f.childCount = (children == null || children.length < 1) ? 0 : children.length;
		// Directories go into the same list as files, so the tree order is produced by the sort in
		// processResults alone.
		results.add(f);
		AppConfig.foundCount += 1;
	}

	@Override
	protected final void onFileFound(
	HashMap<ScanFile, ScanFile> dirs, FileFilter filter,
	ScanFile f, String originPath, String filePath) {
		// Keep every file so the final tree can be indented by path depth.
		if (f == null) {
			return;
		}

		results.add(f);
		AppConfig.foundCount += 1;
	}

	@Override
	protected final void processResults() {
		StringBuilder sb = new StringBuilder();

		BufferedWriter w = null;

		// The output file is overwritten, not appended to. If the writer cannot be opened, nothing
		// is written and the exception goes on to onFailure, which reports it.
		try {
			// Path length of the first entry, the base for indentation
			int rootLen = -1;

			/* Sort the results */
			Collections.sort(results,
				new TreeOrderComparator());

			/* Open the output file */
			w = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(outputFile), "UTF8"));

			int n = results.size();
			int countOfDirs = 0, countOfFiles = 0;
			for (int i = 0; i < n; ++i) {
				// Stopping leaves a partial listing with no totals line; the finally block still
				// flushes and closes it.
				if (stopRequested) {
					return;
				}

				final ScanFile f = results.get(i);
				if (f == null) {
					continue;
				}

				final String path = f.getPath();
				AppConfig.currentPath = path;
				AppConfig.processedCount += 1;
				final int len = path.length();
				// The first entry after sorting sets the base length. Example: base "/sdcard" (7
				// chars) and "/sdcard/a/b.txt" give "/a/b.txt" past index 7: two slashes, so eight
				// spaces of indent.
				if (rootLen < 0) {
					rootLen = len;
				}

				/* Set identations according to path depth */
				sb.setLength(0);
				if (useNames) {
					for (int j = (rootLen < 0 ? 0 : rootLen); j < len; ++j) {
						if (path.charAt(j) == '/') {
							sb.append("    ");
						}
					}
				}

				if (f.isDirectory()) {
					++countOfDirs;

					/* Add indentation */
					w.write(sb.toString());

					/* Write the directory name */
					w.write(useNames ? f.getName() : f.getPath());
					w.write('/');
					w.write("\r\n");

					/* Write child count */
					if (withCount) {
						w.write(sb.toString());
						w.write('[');
						w.write(Long.toString(f.childCount));
						w.write(']');
						w.write("\r\n");
					}

					/* Leave an empty line */
					w.write("\r\n");
				} else {
					// Files are counted before the hideFiles check, so the totals line includes
					// hidden files.
					++countOfFiles;
					if (hideFiles) {
						continue;
					}

					/* Add indentation */
					w.write(sb.toString());

					/* Write the filename */
					w.write(useNames ? f.getName() : f.getPath());
					w.write("\r\n");

					/* Write the modification time and size */
					if (withDate) {
						/* Add indentation */
						w.write(sb.toString());

						/* Write modification time */
						w.write('[');
						w.write(FormatUtils.formatTime(f.lastModified()).toString());
						w.write(']');

						/* Write file size */
						if (withSize) {
							w.write('[');
							w.write(FormatUtils.formatSize(f.length(),true).toString());
							w.write(']');
						}

						w.write("\r\n");
					} else {
						/* Write file size */
						if (withSize) {
							w.write(sb.toString());
							w.write('[');
							w.write(FormatUtils.formatSize(f.length(),true).toString());
							w.write(']');
							w.write("\r\n");
						}
					}

					/* Leave an empty line */
					w.write("\r\n");
				}
			}

			/* Write total directory and file number */
			w.write("Folders: ");
			w.write(Integer.toString(countOfDirs));
			w.write("    ");
			w.write("Files: ");
			w.write(Integer.toString(countOfFiles));
			w.write("\r\n");
			w.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Flush and close are tried separately so that a failed flush still lets the stream
			// close.
			try {
				if (w != null)
					w.flush();
			} catch (Exception e) {
				// ignore
			}

			try {
				if (w != null)
					w.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}

/*
 * Builds, saves and shows, for each storage volume, the list of its sub-folders and which of them
 * are checked. scanFolders makes one FolderGroup per storage root and lists either the root or the
 * deeper folder the user had moved into. It restores checks through resolveFolder, taking them
 * from the current items or from the XML that saveFolders/writeFolders store and
 * loadFolders/parseFolders read back. The new list goes live only through setFolders, and
 * getGroupView/getChildView draw it with the listeners given to setListeners. The toggle and
 * uncheck methods change checks through FolderGroup's updateSelection, commitSelection and
 * updateChecked; everything runs on the one shared instance from getInstance.
 */
package com.selmevan.findersuper.results;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.ui.widget.FolderListView;
import com.selmevan.findersuper.results.sort.FolderComparator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Adapter data lives in the inherited items list; every method here reads it and skips entries
 * that are not FolderGroup.
 */
public final class FolderManager extends BaseFolderAdapter {
	/**
	 * Caches the views of one folder row so a recycled row does not look them up again.
	 */
	private static class ChildViewHolder {
		private View row;
		private ImageView icon;
		private ImageView badge;
		private ImageView check;
		private ImageView action;
		private TextView name;
		private TextView date;
		private View marker;
	}

	/**
	 * Caches the views of one volume header; pathView comes from no layout and is created and
	 * added into pathLayout when the row is inflated.
	 */
	private static class GroupViewHolder {
		private View row;
		private ImageView icon;
		private ImageView check;
		private TextView title;
		private TextView path;
		private TextView space;
		private ProgressBar progress;
		private ImageView expand;
		private ImageView action;
		private LinearLayout emptyLayout;
		private LinearLayout pathLayout;
		private FolderListView pathView;
	}

	/**
	 * Shared result for scanFolders when there is nothing to scan; its wildcard type keeps callers
	 * from adding items to it.
	 */
	private static final ArrayList<? extends BaseItem> EMPTY_LIST = new ArrayList<BaseItem>(0);
	private static final FolderManager INSTANCE = new FolderManager();

	private OnClickListener childCheckListener;
	private OnClickListener groupCheckListener;
	private OnClickListener groupActionListener;
	private OnClickListener crumbClickListener;
	private OnClickListener childActionListener;

	/**
	 * A folder row shows its marker when FileUtils.isWithin(row path, highlightPath) holds;
	 * containsPath uses the same call to test whether the second path lies under the first.
	 */
	public String highlightPath;
	public ChecksumTarget selectedItem;
	public TaggedValue lastTag;

	/**
	 * Private so that INSTANCE stays the only object.
	 */
	private FolderManager() {
		;
	}

	/**
	 * Moves the old group's checks and navigated path onto the freshly built fg and returns the
	 * folder to list. That is the deepest folder along old.pathParts that still exists under
	 * fg.root. It returns null when a group or root is missing or old has no path parts, and
	 * scanFolders then lists the root. Example: with old parts [a, b, c], where root/a/b exists
	 * but c is gone, fg.pathParts becomes [a, b], pathValid false, and root/a/b is returned.
	 */
	private final File resolveFolder(final FolderGroup fg, final FolderGroup old) {
		if (fg == null || fg.root == null || old == null || old.root == null) {
			return null;
		} else {
			File dir = fg.root;
			// Copied first, so a volume checked as a whole stays checked after a rescan.
			fg.selectAll = old.selectAll; // inherit

			// Cleared so that only the entries checked again below survive.
			fg.selections.clear();
			String key, name;
			FolderGroup.FileMap new_fm, old_fm = null;

			for (Map.Entry<String, FolderGroup.FileMap> me : old.selections.entrySet()) {
				if (me == null || StringUtils.isEmpty(key = me.getKey())) {
					continue;
				}
				if ((old_fm = me.getValue()) == null) {
					continue;
				}

				new_fm = new FolderGroup.FileMap();
				for (Map.Entry<String, String> fme : old_fm.entrySet()) {
					if (fme == null || StringUtils.isEmpty(name = fme.getKey())) {
						continue;
					}
					// A recorded name is kept only while key/name is still a directory. A map left
					// with no names is not stored.
					if ((new File(key, name)).isDirectory()) {
						new_fm.put(name, "C");
					}
				}
				if (new_fm.size() > 0) {
					fg.selections.put(key, new_fm);
				}
			}

			ArrayList<String> link = old.pathParts;
			int depth = link.size();
			if (depth < 1) {
				dir = null;
			} else {
				fg.pathParts.clear();

				// Stays false unless at least one step is found on disk; a missing first step
				// leaves it false and returns the root itself.
				fg.pathValid = false;
				File parent = fg.root;
				int i = 0;

				do {
					name = link.get(i);

					// reject names that may not be followed
					if (FileUtils.isInvalidName(name)) {
						// A null result makes scanFolders list the root. Steps accepted before
						// this one stay in pathParts.
						dir = null;
						break;
					}

					dir = new File(parent, name);

					// path doesn't exist
					if (!FileUtils.isFolder(dir)) {
						// Stops at the first missing step and falls back to the last folder that
						// exists.
						fg.pathValid = false;
						dir = parent;
						break;
					} else {
						fg.pathValid = true; // path exists.
						fg.pathParts.add(name);
						parent = dir;
					}
				} while (++i < depth);
			}

			return dir;
		}
	}

	/**
	 * Reads the XML made by writeFolders. Each s element (root p, flag a) opens a group, each m
	 * element (folder p) opens a map, and each f element (name n) checks one sub-folder. A group
	 * is added at its closing s and a map is stored at its closing m only if it holds names.
	 * Roots, folders or names that are no longer directories on disk are dropped. Parser and I/O
	 * errors reach the caller.
	 */
	private final ArrayList<FolderGroup> parseFolders(final InputStream is)
			throws IOException, XmlPullParserException {
		final String E = "UTF-8";
		final String TS = "s";
		final String TM = "m";
		final String TF = "f";

		final ArrayList<FolderGroup> data = new ArrayList<FolderGroup>(2);

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser pp = factory.newPullParser();
		pp.setInput(is, E);
		int xml_type = pp.getEventType();

		FolderGroup fg = null;
		HashMap<String, FolderGroup.FileMap> dm = null;
		String folder = null;
		FolderGroup.FileMap subfile = null;
		String root;
		ScanFile sf;
		String fn = null;
		String name;

		while (xml_type != XmlPullParser.END_DOCUMENT) {
			switch (xml_type) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.END_TAG:
					name = pp.getName();

					if (TS.equals(name)) {
						if (fg != null && dm != null) {
							fg.selections.putAll(dm);
							data.add(fg);
							fg = null;
							dm = null;
						}
					} else if (TM.equals(name)) {
						if (!StringUtils.isEmpty(folder) && dm != null &&
								subfile != null && !subfile.isEmpty()) {
							dm.put(folder, subfile);
							folder = null;
							subfile = null;
						}
					}
					break;

				case XmlPullParser.START_TAG:
					name = pp.getName();

					if (TS.equals(name)) {
						root = StringUtils.trim(pp.getAttributeValue(null, "p"));
						if (!StringUtils.isEmpty(root)) {
							sf = new ScanFile(root, -1);
							if (sf.isDirectory()) {
								fg = new FolderGroup(16, sf, -1);
								fg.selections.clear();
								// Only the exact value "1" sets the flag; writeFolders writes "1"
								// or an empty string.
								fg.selectAll = "1".equals(pp.getAttributeValue(null, "a"));
								dm = new HashMap<String, FolderGroup.FileMap>();
							} else {
								fg = null;
								dm = null;
							}
						}
					} else if (TM.equals(name)) {
						folder = StringUtils.trim(pp.getAttributeValue(null, "p"));
						if (!StringUtils.isEmpty(folder)) {
							sf = new ScanFile(folder, -1);
							if (sf.isDirectory()) {
								// Normalised so the key matches the normalised folder_name that
								// scanFolders looks up in selections.
								folder = FileUtils.normalizePath(sf.getPath());
								subfile = new FolderGroup.FileMap();
							} else {
								folder = null;
								subfile = null;
							}
						}
					} else if (TF.equals(name)) {
						fn = StringUtils.trim(pp.getAttributeValue(null, "n"));
						if (!StringUtils.isEmpty(folder) && !StringUtils.isEmpty(fn)
								&& subfile != null && new ScanFile(folder, fn, -1).isDirectory()) {
							subfile.put(fn, "C");
						}
					}
					break;

				default:
					break;
			}
			// Advances to the next event; the loop ends at END_DOCUMENT.
			xml_type = pp.next();
		}

		return data;
	}

	/**
	 * Rebuilds the path crumbs only when the view does not already hold these parts for this group
	 * index, so rebinding the same group does not inflate the rows again.
	 */
	private final void fillChildren(final FolderListView fl, final OnClickListener crumbListener,
			final FolderGroup fg, final int group) {
		if (fl == null || fg == null || (fl.hasItems(fg.pathParts) && Integer.valueOf(group).equals(fl.getTag()))) {
			return;
		}

		LayoutInflater li = (LayoutInflater) fl.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Clears the view and then tags it with the group index, so the check at the top can skip
		// the next rebind of the same parts.
		fl.clearItems();
		fl.setTag(group);

		int count = fg.pathParts.size();
		View view_child;
		TextView name;
		String s;

		for (int i = 0; i < count; ++i) {
			view_child = li.inflate(R.layout.ol, null, false);
			name = view_child.findViewById(R.id.ru);
			s = fg.pathParts.get(i);
			name.setText(s);
			// The tag carries group, crumb index and name, so crumbListener can tell which step of
			// which volume was tapped.
			name.setTag(new TaggedValue(group, i, s));
			name.setOnClickListener(crumbListener);
			DialogHelper.setTooltip(name, s, true);
			fl.addItem(view_child, s);
		}

		// Posted rather than run now, so the scroll to the right end comes after this pass and the
		// deepest crumb is in view.
		fl.postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (fl == null) {
					return;
				} else {
					fl.fullScroll(FolderListView.FOCUS_RIGHT);
				}
			}
		}, 0);
	}

	/**
	 * Writes every FolderGroup that has a root into the format parseFolders reads, one m per
	 * folder record with an f per name in it. Values pass through escapeXml. The whole text is
	 * built in memory and written once as UTF-8. When items is null nothing is written, so the
	 * file saveFolders just opened stays empty and a later loadFolders returns null.
	 */
	private final void writeFolders(final OutputStream os) throws IOException {
		if (items == null) {
			return;
		}
		final String E = "UTF-8";

		ArrayList<? extends BaseItem> data = items;
		StringBuilder sb = new StringBuilder(8);

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<folder>\n");

		BaseItem bi;
		FolderGroup fg;
		String folder;
		FolderGroup.FileMap fm;

		for (int i = 0, size = data.size(); i < size; ++i) {
			if (!((bi = data.get(i)) instanceof FolderGroup) ||
					(fg = (FolderGroup) bi).root == null) {
				continue;
			}

			sb.append("<s p=\"").append(StringUtils.escapeXml(fg.root.getPath())).
					append("\" a=\"").append(fg.selectAll ? "1" : "").append("\">\n");

			for (Map.Entry<String, FolderGroup.FileMap> me : fg.selections.entrySet()) {
				if (me == null || StringUtils.isEmpty(folder = me.getKey())) {
					continue;
				} else if ((fm = me.getValue()) == null) {
					continue;
				}

				sb.append("<m p=\"").append(StringUtils.escapeXml(folder)).append("\">\n");
				for (Map.Entry<String, String> fme : fm.entrySet()) {
					if (fme == null) {
						continue;
					}
					sb.append("<f n=\"").append(StringUtils.escapeXml(fme.getKey())).
							append("\"/>\n");
				}
				sb.append("</m>\n");
			}

			sb.append("</s>\n");
		}

		sb.append("</folder>");
		os.write(sb.toString().getBytes(E));
		os.flush();
	}

	public static FolderManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the first FolderGroup whose root FileUtils.isSamePath matches, or null for null
	 * arguments or no match. scanFolders uses it to pair each new root with its old group.
	 */
	public final FolderGroup findFolder(final ArrayList<? extends BaseItem> data,
			final String root) {
		if (data == null || root == null) {
			return null;
		}

		BaseItem bi;
		FolderGroup fg;

		for (int i = 0, size = data.size(); i < size; ++i) {
			if (!((bi = data.get(i)) instanceof FolderGroup) ||
					(fg = (FolderGroup) bi).root == null) {
				continue;
			}

			if (FileUtils.isSamePath(fg.root.getPath(), root)) {
				return fg;
			}
		}

		return null;
	}

	/**
	 * Rows bound before this call keep null listeners until they are rebound. It returns this so
	 * calls can be chained.
	 */
	public final FolderManager setListeners(final OnClickListener childCheck,
			final OnClickListener groupCheck, final OnClickListener groupAction,
			final OnClickListener crumbClick, final OnClickListener childAction) {
		childCheckListener = childCheck;
		groupCheckListener = groupCheck;
		groupActionListener = groupAction;
		crumbClickListener = crumbClick;
		childActionListener = childAction;
		return this;
	}

	/**
	 * Returns a new list and leaves items alone; callers hand it to setFolders. Each storage root
	 * becomes a group of its sub-folders only, sorted by FolderComparator. A root matching the
	 * external path has type 0 and goes first, and the others have type 1 in the order given. A
	 * root that lists nothing is skipped, but a deeper restored folder is kept even when empty.
	 * With for_resume the old checks come from the saved file, otherwise from the current items.
	 */
	public final ArrayList<? extends BaseItem> scanFolders(final Context ctx,
			final boolean for_resume, final boolean silent) {
		if (!FileUtils.isStorageReady()) {
			return EMPTY_LIST;
		}

		String[] folders = FileUtils.getStorageRoots(ctx);
		if (folders == null) {
			return EMPTY_LIST;
		}

		// May be null when loading fails; findFolder then returns null and the group starts at its
		// root with no checks.
		ArrayList<? extends BaseItem> old_data = for_resume ?
				loadFolders(ctx, silent) : items;
		String ext_path = FileUtils.getExternalPath();

		File folder;
		String pp;
		ScanFile sf;
		ChecksumTarget ct;
		File old;
		FolderGroup fg;
		FolderComparator comparator = new FolderComparator();

		ArrayList<FolderGroup> new_data = new ArrayList<FolderGroup>(2);
		FolderGroup.FileMap subfile;
		String[] list;
		String folder_name;
		int scan_type;
		boolean is_internal;
		boolean use_pp;

		// Cleared here and refilled with each non-null root below, including roots later skipped
		// as empty.
		ExcludedPaths.getInstance().reset();

		for (int ii = 0; ii < folders.length; ++ii) {
			if (folders[ii] == null) {
				continue;
			}

			is_internal = FileUtils.isSamePath(ext_path, folders[ii]);
			scan_type = is_internal ? 0 : 1;

			folder = sf = new ScanFile(folders[ii], scan_type);
			pp = sf.getPath();
			fg = new FolderGroup(16, sf, scan_type);
			ExcludedPaths.getInstance().addRoot(folders[ii]);

			use_pp = true;
			// resolveFolder can return the root itself when the first path step is gone.
			// isSamePath then holds and use_pp stays true.
			if ((old = resolveFolder(fg, findFolder(old_data, pp))) == null) {
				folder_name = FileUtils.normalizePath(folder.getPath());
			} else {
				folder_name = FileUtils.normalizePath(old.getPath());
				folder = old;
				if (FileUtils.isSamePath(folder_name, pp) == false) {
					use_pp = false;
				}
			}

			list = folder.list();
			// Only the root is skipped when it lists nothing; a deeper restored folder still makes
			// a group.
			if (use_pp && (list == null || list.length < 1)) {
				// nothing to list in the root folder: skip it
				continue;
			}
			// A deeper folder that cannot be listed shows no sub-folders.
			if (list == null) list = new String[0];

			// The selection record for the folder being listed, keyed by normalised path.
			subfile = fg.selections.get(folder_name);

			if (subfile == null) {
				// With no record, every child starts checked when FolderGroup reports this path
				// depth as checked, for example after a whole-volume check; otherwise every child
				// starts unchecked.
				if (fg.isLevelChecked(fg.pathParts.size())) {
					// triggered: no record + selected.
					for (int i = 0; i < list.length; ++i) {
						if (list[i] == null) {
							continue;
						}
						folder = new File(folder_name, list[i]);
						if (!folder.isDirectory()) {
							continue;
						} else {
							ct = new ChecksumTarget(folder.getPath(), scan_type);
							ct.setChecked(true);
							ct.modified = folder.lastModified();
							ct.partial = fg.isPartial(ct);
							fg.add(ct);
						}
					}
				} else {
					for (int i = 0; i < list.length; ++i) {
						if (list[i] == null) {
							continue;
						}
						folder = new File(folder_name, list[i]);
						if (!folder.isDirectory()) {
							continue;
						} else {
							ct = new ChecksumTarget(folder.getPath(), scan_type);
							ct.setChecked(false);
							ct.modified = folder.lastModified();
							ct.partial = fg.isPartial(ct);
							fg.add(ct);
						}
					}
				}
			} else {
				for (int i = 0; i < list.length; ++i) {
					if (list[i] == null) {
						continue;
					}
					folder = new File(folder_name, list[i]);
					if (!folder.isDirectory()) {
						continue;
					} else {
						ct = new ChecksumTarget(folder.getPath(), scan_type);
						// With a record, a child is checked exactly when its name appears in it.
						ct.setChecked(subfile.containsKey(list[i]));
						ct.modified = folder.lastModified();
						ct.partial = fg.isPartial(ct);
						fg.add(ct);
					}
				}
			}

			// Space and counts are refreshed only after all children are added, and the children
			// are sorted before the group is stored.
			fg.updateSpace();
			fg.updateChecked();
			Collections.sort(fg, comparator);

			// Inserting at index 0 puts the type 0 volume first; if two roots matched, the later
			// one would end up first.
			if (scan_type == 0) {
				new_data.add(0, fg);
			} else {
				new_data.add(fg);
			}
		}

		return new_data;
	}

	/**
	 * Errors are swallowed. If the open fails, os stays null and the NullPointerException from
	 * close is caught by the inner catch. MODE_PRIVATE replaces any earlier content of the file.
	 */
	public final void saveFolders(final Context ctx, final boolean silent) {
		final String fn = silent ? "silent_folder.xml" : "folder.xml";

		OutputStream os = null;
		try {
			os = new BufferedOutputStream(ctx.openFileOutput(fn, Context.MODE_PRIVATE));
			writeFolders(os);
		} catch (Exception e) {
		} finally {
			try {
				os.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Swaps and notifies only for a different non-null list; a caller that changes the current
	 * list in place gets no notification from here.
	 */
	public final void setFolders(final ArrayList<? extends BaseItem> data) {
		if (items != data && data != null) {
			items = data;
			super.notifyDataSetChanged();
		}
	}

	/**
	 * True only for an in-range index whose group has a root and whose restored path was found on
	 * disk.
	 */
	public final boolean isCheckable(final int group) {
		if (items == null) {
			return false;
		}

		final ArrayList<? extends BaseItem> data = items;
		BaseItem bi;
		FolderGroup fg;

		if (group > -1 && group < data.size()) {
			bi = data.get(group);
			if (bi instanceof FolderGroup) {
				fg = ((FolderGroup) bi);
				if (fg.root == null) {
					return false;
				}
				return fg.pathValid;
			}
		}

		return false;
	}

	/**
	 * True when any group's root contains path, as FileUtils.isWithin decides.
	 */
	public final boolean containsPath(final String path) {
		if (items == null || path == null) {
			return false;
		}

		final ArrayList<? extends BaseItem> data = items;
		BaseItem bi;
		FolderGroup fg;

		for (int i = 0, size = data.size(); i < size; ++i) {
			if (!((bi = data.get(i)) instanceof FolderGroup) ||
					(fg = (FolderGroup) bi).root == null) {
				continue;
			}

			if (FileUtils.isWithin(fg.root.getPath(), path)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when the file is missing, unreadable or not valid XML; all errors are
	 * swallowed.
	 */
	public final ArrayList<FolderGroup> loadFolders(final Context ctx,
			final boolean silent) {
		final String fn = silent ? "silent_folder.xml" : "folder.xml";

		ArrayList<FolderGroup> data = null;

		InputStream is = null;
		try {
			is = new BufferedInputStream(ctx.openFileInput(fn));
			data = parseFolders(is);
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception e) {

			}
		}

		return data;
	}

	/**
	 * Returns the live list, so changes made through it show in the adapter.
	 */
	public final ArrayList<? extends BaseItem> getFolders() {
		return items;
	}

	/**
	 * The folder row a tag points at: group tag.group, row tag.position.
	 */
	public final ChecksumTarget findTarget(final TaggedValue tag) {
		if (tag == null) {
			return null;
		}
		final Object child = getChild(tag.group, tag.position);
		return child instanceof ChecksumTarget ? (ChecksumTarget) child : null;
	}

	/**
	 * Checks the whole volume of group tag.group, or unchecks it when anything in it is checked.
	 */
	public final void toggleGroup(final TaggedValue tag) {
		final Object group = tag == null ? null : getGroup(tag.group);
		if (group instanceof FolderGroup) {
			final FolderGroup fg = (FolderGroup) group;
			// Example: with selectAll false and no records the volume is checked; if either is
			// set, everything in it is unchecked.
			selectAll(fg, !(fg.selectAll || fg.selections.size() > 0));
		}
	}

	/**
	 * Checks or unchecks the folder row a tag points at, with all it holds.
	 */
	public final void toggleChild(final TaggedValue tag) {
		final Object group = tag == null ? null : getGroup(tag.group);
		final ChecksumTarget ct = findTarget(tag);
		if (group instanceof FolderGroup && ct != null) {
			final FolderGroup fg = (FolderGroup) group;
			// The flag is flipped before updateSelection, so the group records the new state and
			// then commits it.
			ct.setChecked(!ct.isChecked());
			fg.updateSelection(ct);
			fg.commitSelection();
		}
	}

	/**
	 * Checks or unchecks every volume whole.
	 */
	public final void setAllChecked(final boolean enabled) {
		final ArrayList<? extends BaseItem> data = items;
		if (data == null) {
			return;
		}
		for (int i = 0, size = data.size(); i < size; ++i) {
			if (data.get(i) instanceof FolderGroup) {
				selectAll((FolderGroup) data.get(i), enabled);
			}
		}
	}

	/**
	 * Clears per-folder records, sets the whole-volume flag, sets every child to match and then
	 * recounts, so the group counts and flags agree.
	 */
	private static void selectAll(final FolderGroup fg, final boolean checked) {
		fg.selections.clear();
		fg.selectAll = checked;
		for (int n = 0, size = fg.size(); n < size; ++n) {
			if (fg.get(n) != null) {
				fg.get(n).setChecked(checked);
			}
		}
		fg.updateChecked();
	}

	/**
	 * Lists the volumes again where they are shown now, keeping what is checked. The new list
	 * replaces the old on the main thread, where the list is told, as LoadListTask does.
	 */
	public final void reload() {
		// The scan runs on the calling thread; only the swap into the adapter is posted to the
		// main thread.
		final ArrayList<? extends BaseItem> data = scanFolders(AppConfig.mainScreen, false, false);
		RootDocumentRegistry.getInstance().addFromItems(data);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setFolders(data);
			}
		});
	}

	/**
	 * True when any group has a folder record or is checked as a whole.
	 */
	public final boolean hasSelection() {
		if (items == null) {
			return false;
		}

		final ArrayList<? extends BaseItem> data = items;
		BaseItem bi;
		FolderGroup fg;

		for (int i = 0, size = data.size(); i < size; ++i) {
			if (!((bi = data.get(i)) instanceof FolderGroup) ||
					(fg = (FolderGroup) bi).root == null) {
				continue;
			}

			if (fg.selections.size() > 0 || fg.selectAll) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Unchecks each child whose name FileUtils.isIgnoredName flags. Every group is recounted and
	 * committed, even when nothing changed.
	 */
	public final void uncheckMissing() {
		final ArrayList<? extends BaseItem> data = items;
		BaseItem bi;
		FolderGroup fg;

		ChecksumTarget ct;

		for (int i = 0, size = data.size(); i < size; ++i) {
			if (!((bi = data.get(i)) instanceof FolderGroup)) {
				continue;
			}
			fg = (FolderGroup) bi;

			for (int n = 0, sub_size = fg.size(); n < sub_size; ++n) {
				if ((ct = fg.get(n)) == null || StringUtils.isEmpty(ct.parent) ||
						StringUtils.isEmpty(ct.name)) {
					continue;
				}

				if (FileUtils.isIgnoredName(ct.name)) {
					ct.setChecked(false);
					fg.updateSelection(ct);
				}
			}

			fg.updateChecked();
			fg.commitSelection();
		}
	}

	/**
	 * Unchecks each child folder that lists nothing, including one whose list() returns null
	 * because it cannot be read or is gone. Then each group is recounted and committed.
	 */
	public final void uncheckEmpty() {
		final ArrayList<? extends BaseItem> data = items;
		BaseItem bi;
		FolderGroup fg;

		ChecksumTarget ct;
		File folder;
		String[] list;

		for (int i = 0, size = data.size(); i < size; ++i) {
			if (!((bi = data.get(i)) instanceof FolderGroup)) {
				continue;
			}
			fg = (FolderGroup) bi;

			for (int n = 0, sub_size = fg.size(); n < sub_size; ++n) {
				if ((ct = fg.get(n)) == null || StringUtils.isEmpty(ct.parent) ||
						StringUtils.isEmpty(ct.name)) {
					continue;
				}

				folder = new File(ct.parent, ct.name);
				list = folder.list();

				if (list == null || list.length < 1) {
					// Empty folder.
					ct.setChecked(false);
					fg.updateSelection(ct);
				}
			}

			fg.updateChecked();
			fg.commitSelection();
		}
	}

	/**
	 * Row and action button get a tag of (group, position), which findTarget turns back into the
	 * folder row. The check shows one icon when checked, another when only partial, and none
	 * otherwise.
	 */
	@Override
	public final View getChildView(final int group, final int position,
			final boolean last_child, final View convert, final ViewGroup parent) {
		final int icon_check = R.drawable.gc;
		final int icon_uncheck = R.drawable.zc;
		final int icon_file = R.drawable.hr;

		final String folder;

		ChildViewHolder viewHolder;
		View view = convert;

		if (view == null) {
			LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.pl, parent, false);

			viewHolder = new ChildViewHolder();
			view.setTag(viewHolder);

			viewHolder.row = view.findViewById(R.id.yu);
			viewHolder.icon = view.findViewById(R.id.eu);
			viewHolder.badge = view.findViewById(R.id.fu);
			viewHolder.check = view.findViewById(R.id.ju);
			viewHolder.action = view.findViewById(R.id.au);
			viewHolder.name = view.findViewById(R.id.ru);
			viewHolder.date = view.findViewById(R.id.gu);
			viewHolder.marker = view.findViewById(R.id.ku);
		} else {
			viewHolder = (ChildViewHolder) view.getTag();
		}

		// For a child that is not a ChecksumTarget, the recycled view is returned with whatever it
		// showed before.
		Object obj = getChild(group, position);
		if (obj instanceof ChecksumTarget) {
			final ChecksumTarget ct = (ChecksumTarget) obj;
			TaggedValue tag = new TaggedValue(group, position, null);
			folder = (new File(ct.parent, ct.name)).getPath();

			viewHolder.icon.setImageResource(icon_file);

			viewHolder.row.setTag(tag);
			viewHolder.row.setOnClickListener(childCheckListener);
			viewHolder.action.setTag(tag);
			viewHolder.action.setOnClickListener(childActionListener);

			viewHolder.name.setText(ct.name);
			viewHolder.date.setText(FormatUtils.formatTime(ct.modified));
			if (FileUtils.isWithin(folder, highlightPath)) {
				viewHolder.marker.setVisibility(View.VISIBLE);
			} else {
				viewHolder.marker.setVisibility(View.INVISIBLE);
			}

			// The badge shows only for folders FolderHistory already holds; other rows clear it so
			// recycled rows do not keep it.
			if (FolderHistory.getInstance().containsPath(folder)) {
				viewHolder.badge.setImageResource(R.drawable.sr);
				viewHolder.badge.setVisibility(View.VISIBLE);
			} else {
				viewHolder.badge.setImageDrawable(null);
				viewHolder.badge.setVisibility(View.GONE);
			}

			if (ct.isChecked()) {
				viewHolder.check.setImageResource(icon_check);
			} else if (ct.partial) {
				viewHolder.check.setImageResource(icon_uncheck);
			} else {
				viewHolder.check.setImageDrawable(null);
			}
		}

		return view;
	}

	/**
	 * Draws one volume header: title by type, root path, free and total space, a used-space bar,
	 * crumbs for the navigated path and a check icon from the child counts.
	 */
	@Override
	public final View getGroupView(final int group, final boolean expanded,
			final View convert, final ViewGroup parent) {
		final int icon_checked = R.drawable.gc;
		final int icon_assigned = R.drawable.zc;
		final int icon_no_folder = R.drawable.wr;
		final int icon_folder = R.drawable.ur;
		final int icon_group_top = R.drawable.eb;
		final int icon_group_bot = R.drawable.ob;

		GroupViewHolder viewHolder;
		View view = convert;
		if (view == null) {
			LayoutInflater li = (LayoutInflater) parent.getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.dl, parent, false);
			// The theme background is set only when the row is inflated, so recycled rows keep the
			// one they were made with.
			view.setBackgroundResource(AppConfig.darkTheme ? R.drawable.h : R.drawable.v);

			viewHolder = new GroupViewHolder();
			view.setTag(viewHolder);

			viewHolder.row = view.findViewById(R.id.yu);
			viewHolder.icon = view.findViewById(R.id.eu);
			viewHolder.check = view.findViewById(R.id.ju);
			viewHolder.title = view.findViewById(R.id.ru);
			viewHolder.path = view.findViewById(R.id.uu);
			viewHolder.space = view.findViewById(R.id.jz);
			viewHolder.progress = view.findViewById(R.id.wwn);
			viewHolder.expand = view.findViewById(R.id.pwn);
			viewHolder.action = view.findViewById(R.id.own);
			viewHolder.emptyLayout = view.findViewById(R.id.lu);
			viewHolder.pathLayout = view.findViewById(R.id.vwn);

			viewHolder.pathLayout.addView(viewHolder.pathView = new FolderListView(parent.getContext()));
		} else {
			viewHolder = (GroupViewHolder) view.getTag();
		}

		Object obj = getGroup(group);
		if (obj instanceof FolderGroup) {
			final FolderGroup fg = (FolderGroup) obj;
			final TaggedValue tag = new TaggedValue(group, 0, null);

			final boolean internal = fg.type == 0;
			final boolean empty = fg.pathParts.isEmpty();
			final int sub_size = fg.size();
			final int checked = fg.getCheckedCount();

			viewHolder.row.setTag(tag);
			viewHolder.row.setOnClickListener(groupCheckListener);

			if (internal) {
				viewHolder.title.setText(R.string.u);
			} else {
				viewHolder.title.setText(R.string.q);
			}

			viewHolder.path.setText(fg.root == null ? null : fg.root.getPath());
			viewHolder.space.setText(FormatUtils.join(FormatUtils.formatSize(fg.freeSpace),
					FormatUtils.formatSize(fg.totalSpace), " / "));
			// Shows the used percentage: 25 free of 100 total gives 100 - 25 = 75. A total of 0
			// gives 100.
			viewHolder.progress.setProgress(100 -
					(fg.totalSpace == 0 ? 0 : (int) (fg.freeSpace / (double) fg.totalSpace * 100)));
			viewHolder.progress.setMax(100);
			viewHolder.expand.setImageResource(
					expanded ? icon_group_top : icon_group_bot);

			// No path parts means the group is at its root, so there are no crumbs and the action
			// button is cleared and not clickable.
			if (empty) {
				// no content.
				viewHolder.icon.setImageResource(
						internal ? icon_no_folder : icon_folder);

				viewHolder.action.setTag(null);
				viewHolder.action.setOnClickListener(null);
				viewHolder.action.setClickable(false);
				viewHolder.action.setImageDrawable(null);

				viewHolder.emptyLayout.setVisibility(View.VISIBLE);
				viewHolder.pathLayout.setVisibility(View.GONE);

				viewHolder.pathView.clearItems();
			} else {
				viewHolder.icon.setImageResource(R.drawable.hr);

				viewHolder.action.setTag(tag);
				viewHolder.action.setOnClickListener(groupActionListener);
				viewHolder.action.setClickable(true);
				viewHolder.action.setImageResource(
						internal ? icon_no_folder : icon_folder);
				DialogHelper.setTooltip(viewHolder.action, FormatUtils.join(viewHolder.title.getText(),
						viewHolder.path.getText(), " "), true);

				viewHolder.emptyLayout.setVisibility(View.GONE);
				viewHolder.pathLayout.setVisibility(View.VISIBLE);

				// fillChildren does not inflate the crumbs again when this view already holds the
				// same parts for this group.
				fillChildren(viewHolder.pathView, crumbClickListener, fg, group);
			}

			// All checked only when the count equals the child count. A volume with no children
			// has count 0 and falls to the partial test.
			if (checked > 0) {
				if (checked == sub_size) {
					// all checked.
					viewHolder.check.setImageResource(icon_checked);
				} else {
					// partial checked.
					viewHolder.check.setImageResource(icon_assigned);
				}
			} else {
				// none checked.
				if (fg.partial) {
					viewHolder.check.setImageResource(icon_assigned);
				} else {
					viewHolder.check.setImageDrawable(null);
				}
			}
		}

		return view;
	}
}

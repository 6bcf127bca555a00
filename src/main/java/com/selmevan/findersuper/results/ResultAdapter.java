/*
 * Binds search results to an Android expandable list through one shared adapter instance, and
 * saves and loads those results as XML and plain text. Each result is a list of FileGroup whose
 * children are FileItem entries. Two lists are kept: sourceGroups holds everything given to
 * setSourceGroups, and groups is what the list shows. applyFilter can build a subset of
 * sourceGroups for setGroups to install; until then both names refer to the same list object, so a
 * change through one is seen through the other. Check-state helpers change items, call refresh on
 * the affected FileGroup and notify the view, and the bulk helpers notify once at the end.
 * options.sortMode acts as the minimum group size when filtering, pruning and removing groups, and
 * writeXml and parseResult use matching element and attribute names, so a saved result can be read
 * back.
 */
package com.selmevan.findersuper.results;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.HashUtils;
import com.selmevan.findersuper.util.ExtensionFilter;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.ImageLoader;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.results.filter.ResultFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.selmevan.findersuper.AppConfig;

public final class ResultAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Caches the child views of one group row, so getGroupView looks them up once when the row is
	 * inflated and reuses them when the list recycles the row.
	 */
	private static class GroupViewHolder {
		private View row;
		private ImageView thumbnail;
		private ImageView checkIcon;
		private TextView checkedCountText;
		private TextView totalCountText;
		private TextView sizeText;
		private TextView positionText;
		private ImageView actionIcon;
		private View divider;
	}
	
	/**
	 * Same cache for a child row: getChildView fills it when a new row is inflated and reads it
	 * back from the view tag afterwards.
	 */
	private static class ChildViewHolder {
		private View row;
		private ImageView thumbnail;
		private ImageView checkIcon;
		private ImageView actionButton;
		private TextView nameText;
		private TextView pathText;
		private ImageView typeIcon;
		private ImageView badgeIcon;
		private TextView sizeText;
	}
	
	//---------------------------------------------------------------------------------------------
	
	// Declared before the instance, which takes it as its initial lists.
	private static final ArrayList<FileGroup> EMPTY_GROUPS = new ArrayList<FileGroup>(0);
	/**
	 * Single shared adapter. The private constructor leaves every state field at its declared
	 * default, so groups and sourceGroups both start as EMPTY_GROUPS and options starts as
	 * ViewSettings.DEFAULT.
	 */
	private static final ResultAdapter sInstance = new ResultAdapter();
	
	/**
	 * Returns the same instance on every call, so all callers share its groups, filter, selection
	 * and counters.
	 */
	public static final ResultAdapter getInstance() {
		return sInstance;
	}
	
	//---------------------------------------------------------------------------------------------
	
	
	public int checkedGroups, fullyCheckedGroups;
	/**
	 * Summary counters, together with checkedGroups and fullyCheckedGroups. Within this class only
	 * updateSummary writes them, and they describe the displayed groups, not sourceGroups, as of
	 * its last call.
	 */
	public int checkedFiles, totalFiles;
	public long checkedSize, totalSize;
	
	/**
	 * Filter last accepted by applyFilter. setSourceGroups and pruneSourceGroups clear it, and
	 * getChildView reads it to decide what to highlight.
	 */
	public ResultFilter filter;
	/**
	 * getGroupView compares selectedGroup.group with the row position. Every method here that
	 * reorders or replaces groups therefore sets both fields to null, so a stale position cannot
	 * mark a different group.
	 */
	public TaggedValue selectedGroup, selectedChild;
	public ViewSettings options = ViewSettings.DEFAULT;
	/**
	 * Reset to false by setSourceGroups and pruneSourceGroups; no method in this class sets it to
	 * true.
	 */
	public boolean filtered;
	
	/**
	 * groups is the displayed list and sourceGroups the full one. Both start as the shared
	 * EMPTY_GROUPS and stay the same object until setGroups installs a different list.
	 */
	private ArrayList<FileGroup> groups = EMPTY_GROUPS, sourceGroups = EMPTY_GROUPS;
	/**
	 * Both come from setClickListeners. sizeFormat is passed to FileItem.describe and
	 * highlightColor to ViewUtils.highlight when child rows are bound.
	 */
	private int sizeFormat, highlightColor;
	/**
	 * Attached to every bound row or button. Each target carries a TaggedValue holding its group
	 * and child positions, so one listener can serve all rows.
	 */
	private OnClickListener groupRowClickListener, childRowClickListener,
			groupCheckClickListener, childCheckClickListener;
	
	/**
	 * Private, so getInstance is the only way to reach the adapter.
	 */
	private ResultAdapter() {
	}
	
	/**
	 * @return false if fg == null
	 */
	private final boolean toggleGroup(FileGroup fg, boolean refresh) {
		if (fg == null) {
			return false;
		}
		
		final int len = fg.size();
		FileItem fi;
		Object ck;
		for (int i = 0; i < len; i++) {
			ck = fg.get(i);
			if (ck instanceof FileItem) {
				fi = (FileItem) ck;
				fi.toggle();
			}
		}
		
		// Runs once after every item has changed, and before isChecked is read for the return
		// value.
		fg.refresh();
		
		// Bulk callers pass false and notify once after their whole loop, so the list redraws a
		// single time.
		if (refresh) {
			super.notifyDataSetChanged();
		}
		
		return fg.isChecked();
	}
	
	/**
	 * @return false if fg == null
	 */
	private final boolean setGroupChecked(FileGroup fg, boolean checked, boolean refresh) {
		if (fg == null) {
			return false;
		}
		
		final int len = fg.size();
		FileItem fi;
		Object ck;
		for (int i = 0; i < len; i++) {
			ck = fg.get(i);
			if (ck instanceof FileItem) {
				fi = (FileItem) ck;
				fi.setChecked(checked);
			}
		}
		
		fg.refresh();
		
		if (refresh) {
			super.notifyDataSetChanged();
		}
		
		return fg.isChecked();
	}
	
	//=============================================================================================
	
	/**
	 * Drops the group if it became smaller than the minimum group size,
	 * otherwise refreshes its checked state.
	 */
	public final ResultAdapter removeGroupAt(int pos) {
		FileGroup fg = getGroupAt(pos);
		if (fg == null) {
			return this;
		}
		
		if (fg.size() < options.sortMode) {
			selectedGroup = selectedChild = null;
			// When groups is sourceGroups, this removal affects both, since they are one list.
			// When groups is a filtered subset, sourceGroups keeps the group until
			// pruneSourceGroups runs.
			if (getGroupCount() > 1) {
				groups.remove(pos);
			} else {
				groups = pruneSourceGroups();
			}
			super.notifyDataSetChanged();
			return this;
		}
		
		fg.refresh();
		super.notifyDataSetChanged();
		return this;
	}
	
	/**
	 * Stores the row and button listeners plus the highlight colour and size format. These are
	 * only read while rows are bound, so rows bound before this call get null listeners.
	 */
	public final ResultAdapter setClickListeners(
			OnClickListener childRow, OnClickListener groupRow,
			OnClickListener childCheckButton, OnClickListener groupCheckButton,
			int highlightColor, int sizeFormat) {
		this.childRowClickListener = childRow;
		this.groupRowClickListener = groupRow;
		this.childCheckClickListener = childCheckButton;
		this.groupCheckClickListener = groupCheckButton;
		this.highlightColor = highlightColor;
		this.sizeFormat = sizeFormat;
		return this;
	}
	
	/**
	 * Installs a list to display without touching sourceGroups, options or filter; null becomes
	 * the shared empty list. It does not notify the view.
	 */
	public final ResultAdapter setGroups(ArrayList<FileGroup> groups) {
		selectedGroup = selectedChild = null;
		this.groups = groups == null ? EMPTY_GROUPS : groups;
		return this;
	}
	
	/**
	 * Starts a new result: both lists point to the same object, the filter and selection are
	 * dropped, and null options fall back to ViewSettings.DEFAULT. Like setGroups, it does not
	 * notify the view.
	 */
	public final ResultAdapter setSourceGroups(
			ArrayList<FileGroup> groups, ViewSettings options) {
		filter = null;
		selectedGroup = selectedChild = null;
		filtered = false;
		
		if (groups == null) {
			groups = EMPTY_GROUPS;
		}
		
		this.groups = sourceGroups = groups;
		this.options = options == null ? ViewSettings.DEFAULT : options;
		
		return this;
	}
	
	/**
	 * Builds from sourceGroups the groups that pass f, skipping any with fewer than
	 * options.sortMode children. A group is kept when any FileItem with a non-blank dir and name
	 * passes matchesFile, and otherwise when the group itself passes matchesGroup. Example: in a
	 * group of three where only the second file matches, the group is added at k = 1 and
	 * matchesGroup is never asked. On success f becomes the active filter and the list is
	 * returned, not installed. With no match it returns null and leaves filter unchanged.
	 */
	public final ArrayList<FileGroup> applyFilter(ResultFilter f) {
		if (f == null) {
			return null;
		}
		
		final ArrayList<FileGroup> srcList = sourceGroups;
		final int smode = options.sortMode;
		
		final ArrayList<FileGroup> list = new ArrayList<FileGroup>(2);
		int k, j;
		for (int i = 0, len = srcList.size(); i < len; i++) {
			FileGroup group = srcList.get(i);
			
			if (group == null || group.size() < smode) {
				continue;
			}
			
			for (k = 0, j = group.size(); k < j; k++) {
				if (!(group.get(k) instanceof FileItem)) {
					continue;
				}
				FileItem item = group.get(k);
				
				if (StringUtils.isBlank(item.dir) ||
						StringUtils.isBlank(item.name)) {
					continue;
				}
				
				if (f.matchesFile(item.dir, item.name, item.size, item.modified, item.isChecked())) {
					list.add(group);
					break;
				}
			}
			
			// j still holds the group size here, because the inner loop sets it before any break.
			// k reaches j only when no file matched, so a group is never added twice.
			if (k == j && f.matchesGroup(group.fileSize, group.title, j)) {
				list.add(group);
			}
		}
		
		if (list.size() > 0) {
			filter = f;
			return list;
		} else {
			return null;
		}
	}
	
	//=============================================================================================
	
	/**
	 * Null source groups are skipped.
	 */
	public final void writeXml(OutputStream out) throws IOException {
		final ArrayList<FileGroup> groups = sourceGroups;
		final StringBuilder sb = new StringBuilder();
		
		// The id and ii flags are written as 1 or as an empty value, and parseResult treats
		// anything other than 1 as false.
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result")
				.append(" gm=\"").append(options.sortMode)
				.append("\" id=\"").append(options.enabled ? "1" : "") //EMPTY if disabled
				.append("\" ii=\"").append(!options.hidden ? "" : "1") //EMPTY while visible
				.append("\" tt=\"").append(options.limit)
				.append("\">\n");
		out.write(sb.toString().getBytes("UTF-8"));
		
		for (int i = 0, len = groups.size(); i < len; i++) {
			FileGroup group = groups.get(i);
			
			if (group == null) {
				continue;
			}
			
			// The g start tag is written only with the first writable file. A group with none
			// produces no element, and its m checksum comes from that first written file.
			boolean noGroup = true;
			
			for (int k = 0, j = group.size(); k < j; k++) {
				if (!(group.get(k) instanceof FileItem)) {
					continue;
				}
				FileItem item = group.get(k);
				
				// If either part needs escaping, both are escaped and e="1" is written, because
				// parseResult decodes p and n together only when that flag is set.
				boolean needs = StringUtils.needsEscape(item.dir)
						|| StringUtils.needsEscape(item.name);
				String dir = !needs ? item.dir : StringUtils.escape(item.dir);
				String name = !needs ? item.name : StringUtils.escape(item.name);
				
				if (dir == null || name == null) {
					continue;
				}
				
				sb.setLength(0);
				
				//Group start
				if (noGroup) {
					noGroup = false;
					// The title is always escaped, matching parseResult, which always decodes t.
					sb.append("<g l=\"").append(group.fileSize)
							.append("\" t=\"").append(StringUtils.escape(group.title))
							.append("\" m=\"").append(StringUtils.toHex(item.checksum))
							.append("\">\n");
				}
				
				//Item element
				sb.append("<f p=\"").append(dir)
						.append("\" n=\"").append(name)
						.append(!item.isChecked() ? "\"" : "\" c=\"1\"") //EMPTY if not checked
						.append(needs ? " e=\"1\"" : ""); //EMPTY if not escaped
				
				//Extended attributes
				if (item instanceof AppResult) {
					// Application entries add t="a" plus the package name, icon and label indexes,
					// and version. parseResult rebuilds an AppResult from these and drops the
					// entry if pn is empty.
					AppResult app = (AppResult) item;
					sb.append(" t=\"a\"")
							.append(" pn=\"").append(StringUtils.escape(app.packageName))
							.append("\" ii=\"").append(app.iconIndex)
							.append("\" li=\"").append(app.labelIndex)
							.append("\" vn=\"").append(StringUtils.escape(app.versionName))
							.append("\" vc=\"").append(app.versionCode)
							.append(!app.hiddenIcon ? "\"" : "\" hi=\"1\""); //EMPTY while visible
				}
				
				// Each f element is self-closing and written at once, so the builder never holds
				// more than one group start and one file element.
				sb.append(" />\n");
				out.write(sb.toString().getBytes("UTF-8"));
				
			} //End loop-for of child elements <f>
			
			//Group end
			if (!noGroup) {
				out.write("</g>\n" .getBytes("UTF-8"));
			}
			
		} //End loop-for of group elements <g>
		
		// Flushes but does not close out, which stays open for the caller.
		out.write("</result>".getBytes("UTF-8"));
		out.flush();
	}
	
	/**
	 * Writes a readable CRLF listing of sourceGroups, but only when options.enabled is true;
	 * otherwise nothing is written, not even a flush. Each group gets a banner with its position,
	 * size, child count and the first file's checksum. Each file gets a line marked [X] when
	 * checked and [ ] otherwise.
	 */
	public final void writeText(Writer out) throws IOException {
		if (!options.enabled) {
			return;
		}
		
		final ArrayList<FileGroup> groups = sourceGroups;
		final int size = groups.size();
		
		for (int i = 0; i < size; i++) {
			FileGroup group = groups.get(i);
			
			if (group == null) {
				continue;
			}
			
			boolean noGroup = true;
			int len = group.size();
			
			for (int k = 0; k < len; k++) {
				if (!(group.get(k) instanceof FileItem)) {
					continue;
				}
				FileItem item = group.get(k);
				
				if (StringUtils.isBlank(item.dir) ||
						StringUtils.isBlank(item.name)) {
					continue;
				}
				
				// The banner waits for the first file with a non-blank dir and name, so a group
				// without one is left out, though numbering still counts it. Example: the third of
				// ten source groups prints Group=3/10 even if an earlier group was left out.
				if (noGroup) {
					noGroup = false;
					out.write("\r\n\r\n#############################"
							+ "\r\n# Group=");
					out.write(Integer.toString(i + 1));
					out.write('/');
					out.write(Integer.toString(size));
					out.write("  Size=");
					out.write(Long.toString(group.fileSize));
					out.write("  Files=");
					// len is the full child count, including children that the loop skips.
					out.write(Integer.toString(len));
					out.write("\r\n# MD5=");
					out.write(StringUtils.toHex(item.checksum));
					out.write("\r\n#############################\r\n");
				}
				
				out.write(item.isChecked() ? "\r\n#[X] " : "\r\n#[ ] ");
				out.write(item.dir);
				// Adds a separator only when dir lacks a trailing slash, so dir /data/ with name
				// a.jpg gives /data/a.jpg.
				out.write(!item.dir.endsWith("/") ? "/" : "");
				out.write(item.name);
				out.write("\r\n");
				
			}
			
		}
		
		out.flush();
	} //End method
	
	//=============================================================================================
	
	public final void sortAllGroups(Comparator cmp) {
		for (int i = 0, len = groups.size(); i < len; i++) {
			FileGroup fg = groups.get(i);
			if (fg != null && fg.size() > 1) {
				Collections.sort(fg, cmp);
			}
		}
	}
	
	/**
	 * Orders the children of the group at pos; an out-of-range position does nothing.
	 */
	public final void sortGroup(Comparator cmp, int pos) {
		FileGroup fg = getGroupAt(pos);
		if (fg == null) {
			return;
		}
		Collections.sort(fg, cmp);
	}
	
	/**
	 * Orders the groups themselves, always in sourceGroups and also in groups when it is a
	 * separate list.
	 */
	public final void sortResults(Comparator cmp, boolean updateSizes) {
		// Positions change, so no group or file stays selected.
		selectedGroup = selectedChild = null;
		
		//<sourceGroups> is always processed
		if (updateSizes) {
			// Totals are recomputed before the sort, so a comparator that reads totalSize sees
			// current values.
			updateGroupSizes(sourceGroups);
		}
		Collections.sort(sourceGroups, cmp);
		
		// When no filter is active both names refer to one list, which has just been sorted.
		if (sourceGroups == groups) {
			return;
		}
		
		if (updateSizes) {
			updateGroupSizes(groups);
		}
		Collections.sort(groups, cmp);
	}
	
	//=============================================================================================
	
	public final boolean toggleChild(final int gpos, final int cpos) {
		FileGroup fg = getGroupAt(gpos);
		if (fg == null) {
			return false;
		}
		
		if (-1 < cpos && cpos < fg.size()) {
			Object ck = fg.get(cpos);
			if (ck instanceof FileItem) {
				FileItem fi = (FileItem) ck;
				fi.toggle();
				fg.refresh();
				super.notifyDataSetChanged();
				return fg.isChecked();
			}
		}
		
		return false;
	}
	
	/**
	 * Sets every file of the group at pos to one state and notifies the view; it returns false for
	 * a bad position.
	 */
	public final boolean setGroupCheckedAt(int pos, boolean checked) {
		return setGroupChecked(getGroupAt(pos), checked, true);
	}
	
	/**
	 * Applies one state to every displayed group and notifies once. Returns true when at least one
	 * group reports isChecked afterwards.
	 */
	public final boolean setAllChecked(boolean checked) {
		boolean any = false;
		for (int i = 0, len = groups.size(); i < len; i++) {
			if (setGroupChecked(groups.get(i), checked, false)) { //Avoids short circuit
				any = true;
			}
		}
		super.notifyDataSetChanged();
		return any;
	}
	
	/**
	 * Null entries in the list count toward the total.
	 */
	public final int getSourceGroupCount() {
		return sourceGroups == null ? 0 : sourceGroups.size();
	}
	
	/**
	 * Returns null when the entry is missing or has a blank dir or name, so no File is built from
	 * an empty part.
	 */
	public final File getFile(int gpos, int cpos) {
		final FileItem fi = getEntry(gpos, cpos);
		return fi == null || StringUtils.isBlank(fi.dir) ||
				StringUtils.isBlank(fi.name) ? null : new File(fi.dir, fi.name);
	}
	
	/**
	 * Stores in each group's totalSize the sum of its FileItem sizes. Entries with a blank dir or
	 * name are skipped, and a negative size, which parseResult gives a missing file, counts as 0.
	 * Example: sizes 100, -1 and 50 give 150.
	 */
	public final void updateGroupSizes(ArrayList<FileGroup> groups) {
		if (groups == null) {
			return;
		}
		
		FileGroup fg;
		FileItem fi;
		Object ck;
		
		for (int i = 0, len = groups.size(); i < len; i++) {
			fg = groups.get(i);
			
			if (fg == null) {
				continue;
			}
			
			long size = 0;
			for (int k = 0, j = fg.size(); k < j; k++) {
				ck = fg.get(k);
				if (ck instanceof FileItem) {
					fi = (FileItem) ck;
					if (StringUtils.isBlank(fi.dir) ||
							StringUtils.isBlank(fi.name)) {
						continue;
					}
					size += fi.size < 0 ? 0 : fi.size;
				}
			}
			fg.totalSize = size;
		}
	}
	
	/**
	 * Hands the whole change to FileGroup.toggle, unlike checkGroup, which inverts each file
	 * separately through toggleGroup.
	 */
	public final boolean toggleGroupChecked(int pos) {
		FileGroup fg = getGroupAt(pos);
		if (fg == null) {
			return false;
		}
		
		fg.toggle();
		super.notifyDataSetChanged();
		
		return fg.isChecked();
	}
	
	/**
	 * Uses the same rule as getFile: null unless the entry has a non-blank dir and name.
	 */
	public final String getFileName(int gpos, int cpos) {
		FileItem fi = getEntry(gpos, cpos);
		return (fi == null || StringUtils.isBlank(fi.dir)
				|| StringUtils.isBlank(fi.name)) ? null : fi.name;
	}
	
	public final ArrayList<FileGroup> getGroups() {
		return groups;
	}
	
	/**
	 * Inverts each file of the group at pos through toggleGroup and notifies the view.
	 */
	public final boolean checkGroup(int pos) {
		return toggleGroup(getGroupAt(pos), true);
	}
	
	/**
	 * Returns 0 for a missing or nameless entry and for a negative size, so sums built from it
	 * never go below zero.
	 */
	public final long getFileSize(int gpos, int cpos) {
		final FileItem fi = getEntry(gpos, cpos);
		if (fi == null || StringUtils.isBlank(fi.dir) ||
				StringUtils.isBlank(fi.name) || fi.size < 0) {
			return 0;
		} else {
			return fi.size;
		}
	}
	
	/**
	 * Runs removeGroupAt over every displayed group from the last index down. A removal shifts
	 * later entries left, so a forward walk would skip the entry after each removed one. Each call
	 * notifies, and one more notify follows at the end.
	 */
	public final ResultAdapter removeSmallGroups() {
		for (int i = getGroupCount() - 1; -1 < i; i--) {
			removeGroupAt(i);
		}
		super.notifyDataSetChanged();
		return this;
	}
	
	/**
	 * Checks every file between the first and last checked file of the group, both included.
	 * Example: with files 1 and 4 checked, files 2 and 3 become checked too. At least two checked
	 * files are needed; with fewer, nothing changes and false is returned.
	 */
	public final boolean fillCheckedRange(int pos) {
		FileGroup group = getGroupAt(pos);
		if (group == null) {
			return false;
		}
		
		FileItem item;
		Object ck;
		// Both start negative, so the test after the loop can tell whether a first checked file
		// and a later one were found.
		int first = -4, last = -3;
		
		//Finds the first and last elements that are checked
		for (int i = 0, len = group.size(); i < len; i++) {
			ck = group.get(i);
			if (ck instanceof FileItem) {
				item = (FileItem) ck;
				if (item.isChecked()) {
					if (first < 0) {
						first = i;
					} else {
						last = i; //What matters is that last > first
					}
				}
			}
		}
		
		// last stays negative when only one file is checked, so a lone checked file leaves the
		// group as it is.
		if (first < 0 || last < 0) {
			return false;
		}
		
		//Checks the elements between, including the first and last ones
		for (; first <= last; first++) {
			ck = group.get(first);
			if (ck instanceof FileItem) {
				FileItem fi = (FileItem) ck;
				fi.setChecked(true);
			}
		}
		
		group.refresh();
		super.notifyDataSetChanged();
		
		return group.isChecked();
	}
	
	/**
	 * Works like updateGroupSizes for one group, but returns the sum instead of storing it.
	 */
	public final long getGroupSize(int pos) {
		FileGroup fg = getGroupAt(pos);
		if (fg == null) {
			return 0;
		}
		
		long size = 0;
		FileItem fi;
		Object ck;
		for (int i = 0, len = fg.size(); i < len; i++) {
			ck = fg.get(i);
			
			if (ck instanceof FileItem) {
				fi = (FileItem) ck;
				
				if (StringUtils.isBlank(fi.dir) ||
						StringUtils.isBlank(fi.name)) {
					continue;
				}
				
				size += fi.size < 0 ? 0 : fi.size;
			}
		}
		
		return size;
	}
	
	/**
	 * Returns null for an out-of-range position or a child that is not a FileItem, so callers need
	 * only a null check.
	 */
	public final FileItem getEntry(int gpos, int cpos) {
		FileGroup fg = getGroupAt(gpos);
		if (fg == null) {
			return null;
		}
		
		if (-1 < cpos && cpos < fg.size()) {
			Object ck = fg.get(cpos);
			if (ck instanceof FileItem) {
				return (FileItem) ck;
			}
		}
		
		return null;
	}
	
	/**
	 * Statuses are reset prior to being updated.
	 */
	public final boolean updateSummary() {
		int fullCheckedGroups, checkedGroups;
		int checkedFiles, totalFiles;
		long checkedSize, totalSize;
		
		fullCheckedGroups = checkedGroups = 0;
		checkedFiles = totalFiles = 0;
		checkedSize = totalSize = 0;
		
		FileGroup fg;
		FileItem fi;
		Object ck;
		
		for (int i = 0, len = groups.size(); i < len; i++) {
			fg = groups.get(i);
			
			if (fg == null) {
				continue;
			}
			
			int k, j;
			int groupCheckedFiles = 0;
			
			for (k = 0, j = fg.size(); k < j; k++) {
				ck = fg.get(k);
				if (ck instanceof FileItem) {
					fi = (FileItem) ck;
					long size = fi.size < 0 ? 0 : fi.size;
					totalFiles++;
					totalSize += size;
					if (fi.isChecked()) {
						groupCheckedFiles++;
						checkedFiles++;
						checkedSize += size;
					}
				}
			}
			
			if (groupCheckedFiles > 0) {
				checkedGroups++;
				// j is still the full child count from the loop, including any non-FileItem
				// children.
				if (groupCheckedFiles == j) {
					fullCheckedGroups++;
				}
			}
		}
		
		// Totals are built in locals and copied to the fields only after the loop, so this method
		// never leaves the fields half updated.
		this.fullyCheckedGroups = fullCheckedGroups;
		this.checkedGroups = checkedGroups;
		this.checkedFiles = checkedFiles;
		this.checkedSize = checkedSize;
		this.totalFiles = totalFiles;
		this.totalSize = totalSize;
		
		return checkedGroups > 0;
	}
	
	/**
	 * Sums the sizes of checked files with a non-blank dir and name; negative sizes add nothing.
	 */
	public final long getCheckedSize(int pos) {
		FileGroup fg = getGroupAt(pos);
		if (fg == null) {
			return 0;
		}
		
		long size = 0;
		FileItem fi;
		Object ck;
		for (int i = 0, len = fg.size(); i < len; i++) {
			ck = fg.get(i);
			
			if (ck instanceof FileItem) {
				fi = (FileItem) ck;
				
				if (StringUtils.isBlank(fi.dir) ||
						StringUtils.isBlank(fi.name)) {
					continue;
				}
				
				if (fi.isChecked()) {
					size += fi.size < 0 ? 0 : fi.size;
				}
			}
		}
		
		return size;
	}
	
	/**
	 * Inverts each file of every displayed group and notifies once. Returns true when at least one
	 * group reports isChecked afterwards.
	 */
	public final boolean toggleAllGroups() {
		boolean any = false;
		for (int i = 0, len = groups.size(); i < len; i++) {
			if (toggleGroup(groups.get(i), false)) { //Avoids short circuit
				any = true;
			}
		}
		super.notifyDataSetChanged();
		return any;
	}
	
	/**
	 * Counts checked files with a non-blank dir and name; unlike updateSummary, it leaves out
	 * entries with a blank dir or name.
	 */
	public final int getCheckedCount(int pos) {
		FileGroup fg = getGroupAt(pos);
		if (fg == null) {
			return 0;
		}
		
		int checked = 0;
		FileItem fi;
		Object ck;
		for (int i = 0, len = fg.size(); i < len; i++) {
			ck = fg.get(i);
			
			if (ck instanceof FileItem) {
				fi = (FileItem) ck;
				
				if (StringUtils.isBlank(fi.dir) ||
						StringUtils.isBlank(fi.name)) {
					continue;
				}
				
				if (fi.isChecked()) {
					checked++;
				}
			}
		}
		
		return checked;
	}
	
	/**
	 * Group-level form of fillCheckedRange: every group from the first to the last group whose
	 * isChecked is true has all its files checked. It needs two such groups, notifies once, and
	 * returns true when any filled group reports isChecked.
	 */
	public final boolean fillCheckedGroupRange() {
		FileGroup group;
		int len = groups.size();
		int first = -3, last = -2;
		
		//Finds the first and last elements that are checked
		for (int i = 0; i < len; i++) {
			group = groups.get(i);
			if (group != null && group.isChecked()) {
				if (first < 0) {
					first = i;
				} else {
					last = i; //What matters is that last > first
				}
			}
		}
		
		if (first < 0 || last < 0) {
			return false;
		}
		
		//Checks the elements between, including the first and last ones
		boolean any = false;
		for (; first <= last; first++) {
			group = groups.get(first);
			if (group != null && setGroupChecked(group, true, false)) {
				any = true;
			}
		}
		
		super.notifyDataSetChanged();
		
		return any;
	}
	
	/**
	 * Bounds-checked lookup in the displayed list; it can still return null when the list holds a
	 * null entry.
	 */
	public final FileGroup getGroupAt(int pos) {
		return -1 < pos && pos < groups.size() ? groups.get(pos) : null;
	}
	
	/**
	 * Removes in place every null group, and every group with fewer than options.sortMode
	 * children, from sourceGroups. It walks backwards so that removals do not shift entries still
	 * to be checked. It also clears the filter and returns the same list, which removeGroupAt
	 * installs as groups.
	 */
	public final ArrayList<FileGroup> pruneSourceGroups() {
		final ArrayList<FileGroup> list = sourceGroups;
		final int smode = options.sortMode;
		
		for (int i = list.size() - 1; -1 < i; i--) {
			FileGroup fg = list.get(i);
			if (fg == null || fg.size() < smode) {
				list.remove(i);
			}
		}
		
		filter = null;
		filtered = false;
		return list;
	}
	
	//=============================================================================================
	
	@Override public final Object getChild(int gpos, int cpos) {
		// Any exception, such as a bad position or a null group, yields null instead of reaching
		// the list view.
		try {
			return groups.get(gpos).get(cpos);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Ids are plain positions, which is why hasStableIds reports false.
	 */
	@Override public final long getChildId(int gpos, int cpos) {
		return cpos;
	}
	
	/**
	 * Binds one file row, reusing the recycled view and its ChildViewHolder when one is given. A
	 * new TaggedValue is set on each bind, because a recycled row may now stand for another
	 * position. Rows for non-FileItem children are returned without being bound.
	 */
	@Override public final View getChildView(
			final int gpos, final int cpos,
			final boolean last, View view, final ViewGroup parent) {
		ChildViewHolder holder;
		
		if (view == null) {
			view = ((LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bl, parent, false);
			holder = new ChildViewHolder();
			view.setTag(holder);
			
			holder.row = view.findViewById(R.id.yu);
			holder.thumbnail = (ImageView) view.findViewById(R.id.eu);
			holder.checkIcon = (ImageView) view.findViewById(R.id.ju);
			holder.actionButton = (ImageView) view.findViewById(R.id.au);
			holder.nameText = (TextView) view.findViewById(R.id.ru);
			holder.pathText = (TextView) view.findViewById(R.id.qwn);
			holder.typeIcon = (ImageView) view.findViewById(R.id.rwn);
			holder.badgeIcon = (ImageView) view.findViewById(R.id.su);
			holder.sizeText = (TextView) view.findViewById(R.id.gu);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}
		
		final Object ck = getChild(gpos, cpos);
		
		if (ck instanceof FileItem) {
			FileItem item = (FileItem) ck;
			
			final TaggedValue tag = new TaggedValue(gpos, cpos, view);
			holder.row.setTag(tag);
			holder.row.setOnClickListener(childRowClickListener);
			holder.actionButton.setTag(tag);
			holder.actionButton.setOnClickListener(childCheckClickListener);
			// outside is 1 when parseResult found the file outside FileUtils.getExternalPath(),
			// and that selects the second icon.
			holder.typeIcon.setImageResource(item.outside == 0 ? R.drawable.tr : R.drawable.ai);
			holder.sizeText.setText(item.describe(options.enabled, sizeFormat));
			
			// With a keyword filter only one part is highlighted: the directory when matchesPath
			// is true, and the name otherwise.
			if (filter != null && filter.hasKeyword()) {
				if (filter.matchesPath()) { //Matches path
					holder.nameText.setText(item.name);
					holder.pathText.setText(ViewUtils.highlight(item.dir, highlightColor, filter));
				} else { //Matches name
					holder.nameText.setText(ViewUtils.highlight(item.name, highlightColor, filter));
					holder.pathText.setText(item.dir);
				}
			} else {
				holder.nameText.setText(item.name);
				holder.pathText.setText(item.dir);
			}
			
			// The icon is cleared for unchecked files, since a recycled row may still show the
			// check mark of another file.
			if (item.isChecked()) {
				holder.checkIcon.setImageResource(R.drawable.rc);
			} else {
				holder.checkIcon.setImageDrawable(null);
			}
			
			// A negative type is replaced by one derived from the file name.
			final int type = item.type < 0 ? ExtensionFilter.getTypeOf(item.name) : item.type;
			
			// parseResult stores a negative size for a file that no longer exists. Such a row gets
			// a placeholder, and the loader gets no path.
			if (item.size < 0) { //Content is unavailable
				holder.thumbnail.setImageResource(R.drawable.ho);
				ImageLoader.getInstance().load(holder.thumbnail, null, null, type, 0);
			} else {
				holder.thumbnail.setImageResource(ExtensionFilter.getIconRes(type));
				ImageLoader.getInstance().load(
						holder.thumbnail, null,
						new File(item.dir, item.name).getPath(), type, 0
						);
			}
		}
		
		return view;
	} //End method
	
	/**
	 * A bad position or a null group reports zero children instead of throwing.
	 */
	@Override public final int getChildrenCount(int gpos) {
		try {
			return groups.get(gpos).size();
		} catch (Exception e) {
			return 0;
		}
	}
	
	@Override public final Object getGroup(int gpos) {
		try {
			return groups.get(gpos);
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override public final int getGroupCount() {
		try {
			return groups.size();
		} catch (Exception e) {
			return 0;
		}
	}
	
	@Override public final long getGroupId(int gpos) {
		return gpos;
	}
	
	/**
	 * Binds one group header. The check icon has three states: all children checked, some checked,
	 * or none. Only the selected group gets a clickable action icon and a visible divider. Other
	 * rows show an expand or collapse icon and have the action listener and tag removed, because
	 * the row may have been the selected one before it was recycled.
	 */
	@Override
	public final View getGroupView(
			final int gpos, final boolean exp,
			View view, final ViewGroup parent) {
		GroupViewHolder holder;
		
		if (view == null) {
			view = ((LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.sl, parent, false);
			// The theme background is set only when the row is inflated, so a recycled row keeps
			// the background chosen then.
			view.setBackgroundResource(AppConfig.darkTheme ? R.drawable.h : R.drawable.v);
			holder = new GroupViewHolder();
			view.setTag(holder);
			
			holder.row = view.findViewById(R.id.yu);
			holder.thumbnail = (ImageView) view.findViewById(R.id.eu);
			holder.checkIcon = (ImageView) view.findViewById(R.id.ju);
			holder.checkedCountText = (TextView) view.findViewById(R.id.swn);
			holder.totalCountText = (TextView) view.findViewById(R.id.cwn);
			holder.sizeText = (TextView) view.findViewById(R.id.ywn);
			holder.positionText = (TextView) view.findViewById(R.id.cz);
			holder.actionIcon = (ImageView) view.findViewById(R.id.pwn);
			holder.divider = view.findViewById(R.id.ku);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}
		
		final Object ck = getGroup(gpos);
		
		if (ck instanceof FileGroup) {
			Resources res = parent.getResources();
			final FileGroup group = (FileGroup) ck;
			
			final int size = group.size();
			final int count = group.countChecked();
			final boolean selected = selectedGroup != null && selectedGroup.group == gpos;
			final TaggedValue tag = new TaggedValue(gpos, 0, view);
			
			if (count > 0) {
				// count is compared with size, which counts every child, so the full icon appears
				// only when every child is counted as checked.
				holder.checkIcon.setImageResource(count == size ? R.drawable.rc : R.drawable.qc);
			} else {
				holder.checkIcon.setImageResource(R.drawable.jc);
			}
			
			holder.row.setTag(tag);
			holder.row.setOnClickListener(groupRowClickListener);
			holder.checkedCountText.setText(Integer.toString(count));
			holder.totalCountText.setText(Integer.toString(size));
			holder.positionText.setText(FormatUtils.formatRatio(
					res.getString(R.string.bd), gpos + 1, getGroupCount(), " / "));
			holder.sizeText.setText(group.describe(options.enabled, AppConfig.compactSize, selected));
			
			if (selected) {
				holder.actionIcon.setTag(tag);
				holder.actionIcon.setOnClickListener(groupCheckClickListener);
				holder.actionIcon.setClickable(true);
				holder.actionIcon.setImageResource(R.drawable.o);
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.actionIcon.setTag(null);
				holder.actionIcon.setOnClickListener(null);
				holder.actionIcon.setClickable(false);
				holder.actionIcon.setImageResource(exp ? R.drawable.eb : R.drawable.ob);
				holder.divider.setVisibility(View.INVISIBLE);
			}
			
			// Cleared first, so a recycled row does not keep another group's thumbnail when the
			// first child has no content.
			holder.thumbnail.setImageDrawable(null);
			
			if (size > 0) {
				final Object first = group.get(0);
				
				if (first instanceof FileItem) {
					FileItem item = (FileItem) first;
					
					if (item.size >= 0) { //Only when content is available
						final int type = item.type < 0 ? ExtensionFilter.getTypeOf(item.name) : item.type;
						ImageLoader.getInstance().load(
								holder.thumbnail, null,
								new File(item.dir, item.name).getPath(), type, 0
								);
					}
				}
			}
		}
		
		return view;
	} //End method
	
	/**
	 * False because ids are positions, which change whenever groups are sorted, filtered or
	 * removed.
	 */
	@Override public final boolean hasStableIds() {
		return false;
	}
	
	@Override public final boolean isChildSelectable(int gpos, int cpos) {
		return true;
	}
	
	//=============================================================================================
	
	public static class SearchResult {
		/**
		 * Pair returned by parseResult; options is null when the root element had no attributes.
		 */
		public final ArrayList<FileGroup> groups;
		public final ViewSettings options;
		
		public SearchResult(ArrayList<FileGroup> groups, ViewSettings options) {
			this.groups = groups;
			this.options = options;
		}
	}
	
	/**
	 * @return The parsed groups and view settings.  The returned value
	 *         doesn't contain null groups or null items.
	 * @throws IOException Failed to read the stream
	 * @throws XmlPullParserException Invalid data
	 */
	public final SearchResult parseResult(InputStream in)
			throws IOException, XmlPullParserException {
		// Each file is marked outside when its path is not within this root.
		final String rootPath = FileUtils.getExternalPath();
		final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, "UTF-8");
		
		ArrayList<FileGroup> groups = new ArrayList<FileGroup>(2);
		FileGroup fg = null;
		FileItem fi = null;
		final String TAG_G = "g", TAG_F = "f", TAG_ROOT = "result";
		
		// gmode is the minimum child count for keeping a group and defaults to 1; smode is passed
		// to each plain FileItem and defaults to -1. Both are replaced by the gm and tt attributes
		// of the root element, which is read before the groups it governs.
		int gmode = 1, smode = -1;
		ViewSettings options = null;
		SearchResult result = null;
		int eventType = parser.getEventType();
		
		// length and checksum are set at each g start tag and then shared by every f element
		// inside that group.
		long length = -1;
		byte[] checksum = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					
					if (TAG_G.equals(tag)) { //GROUP START
						length = StringUtils.parseLong(
								parser.getAttributeValue(null, "l"), -1);
						
						String title = StringUtils.decode(
								parser.getAttributeValue(null, "t"));
						fg = new FileGroup(2, length, title);
						
						// A negative length leaves checksum null, a zero length uses
						// HashUtils.EMPTY_HASH without reading m, and only a positive length
						// decodes m.
						if (length < 0) {
							checksum = null;
						} else if (length == 0) {
							checksum = HashUtils.EMPTY_HASH;
						} else {
							String hex = parser.getAttributeValue(null, "m");
							checksum = StringUtils.decodeBytes(hex);
						}
					} else if (TAG_F.equals(tag)) { //ITEM ELEMENT
						boolean needs = "1".equals(parser.getAttributeValue(null, "e"));
						String dir = parser.getAttributeValue(null, "p");
						if (needs) {
							dir = StringUtils.decode(dir);
						}
						// Each break here leaves the switch with fi null, so the matching END_TAG
						// adds nothing and the entry is dropped.
						if (StringUtils.isEmpty(dir)) {
							fi = null;
							break;
						}
						String name = parser.getAttributeValue(null, "n");
						if (needs) {
							name = StringUtils.decode(name);
						}
						if (StringUtils.isEmpty(name)) {
							fi = null;
							break;
						}
						File file = new File(dir, name);
						boolean valid = file.exists();
						
						// With skipMissing set, files that no longer exist are dropped; otherwise
						// they are kept with size -1 and no checksum.
						if (AppConfig.skipMissing && !valid) {
							fi = null;
							break;
						}
						
						int outside = !FileUtils.isWithin(rootPath, file.getPath()) ? 1 : 0;
						
						//Indication that content is unavailable
						long size = valid ? (length < 0 ? file.length() : length) : -1;
						byte[] sum = valid ? checksum : null;
						
						//Extended attributes
						String type = parser.getAttributeValue(null, "t"); //Null if not exists
						// Application entries need a non-empty package name; a missing icon or
						// label index defaults to 0 and a missing version code to -1.
						if ("a".equals(type)) { //Application
							String pkg = StringUtils.decode(
									parser.getAttributeValue(null, "pn"));
							if (StringUtils.isEmpty(pkg)) {
								fi = null;
								break;
							}
							int iconi = StringUtils.parseInt(
									parser.getAttributeValue(null, "ii"), 0);
							int labelI = StringUtils.parseInt(
									parser.getAttributeValue(null, "li"), 0);
							String ver = StringUtils.decode(
									parser.getAttributeValue(null, "vn"));
							int vcode = StringUtils.parseInt(
									parser.getAttributeValue(null, "vc"), -1);
							boolean hidei = "1".equals(parser.getAttributeValue(null, "hi"));
							fi = new AppResult(file.getPath(), outside, size, sum, file.lastModified(),
									pkg, iconi, labelI, ver, vcode, hidei);
						} else {
							fi = new FileItem(file.getPath(), outside, size, sum,
									file.lastModified(), smode);
						}
						
						// c="1" restores the checked state written by writeXml; any other value
						// leaves the file unchecked.
						fi.setChecked("1".equals(parser.getAttributeValue(null, "c")));
					} else if (TAG_ROOT.equals(tag)) { //RESULT ELEMENT
						if (parser.getAttributeCount() > 0) {
							gmode = StringUtils.parseInt(parser.getAttributeValue(null, "gm"), 1);
							boolean ena = "1".equals(parser.getAttributeValue(null, "id"));
							boolean hide = "1".equals(parser.getAttributeValue(null, "ii"));
							smode = StringUtils.parseInt(parser.getAttributeValue(null, "tt"), -1);
							options = new ViewSettings(gmode, ena, hide, smode);
						}
					}
					break;
				
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					
					// A group is added only at its end tag, after all its files, and only if it
					// holds at least gmode files. refresh runs first, so the group's state matches
					// the restored item states.
					if (TAG_G.equals(tag)) { //GROUP END
						if (fg != null && fg.size() >= gmode) {
							fg.refresh();
							groups.add(fg);
						}
					} else if (TAG_F.equals(tag)) { //ITEM ELEMENT
						// An f element is added to the current group only when its start tag
						// produced an item.
						if ((fg != null) && (fi != null)) {
							fg.add(fi);
						}
					}
					break;
					
				default:
			} //End switch
			eventType = parser.next();
		} //End loop-while
		
		if (eventType == XmlPullParser.END_DOCUMENT) {
			return new SearchResult(groups, options);
		} else {
			return result;
		}
	} //End method
	
	//=============================================================================================
	
}

package com.selmevan.findersuper.results;

import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.StringUtils;

import java.util.ArrayList;

/**
 * One group of results. fileSize is the length each file shares in a duplicate group (-1 when the
 * files differ), totalSize the sum of the available items, kept by refresh.
 */
public class FileGroup extends ArrayList<FileItem> implements BaseItem
{
	public String title;
	public long fileSize;
	public long totalSize;
	
	public FileGroup(int initialCapacity, long fileSize, String title)
	{
		super(initialCapacity < 0 ? 0 : initialCapacity);
		this.fileSize = fileSize;
		this.title = title;
	}
	
	public final void refresh()
	{
		long sum = 0;
		for (FileItem item : this)
		{
			if (item == null || StringUtils.isBlank(item.dir) || StringUtils.isBlank(item.name)) continue;
			sum += item.size < 0 ? 0 : item.size;
		}
		totalSize = sum;
	}
	
	public final int countChecked()
	{
		int count = 0;
		for (FileItem item : this) if (item != null && item.isChecked()) count++;
		return count;
	}
	
	public final boolean isChecked()
	{
		return countChecked() > 0;
	}
	
	/**
	 * Unchecks the whole group when a file of it is checked, otherwise checks it whole.
	 */
	public final void toggle()
	{
		final boolean checked = !isChecked();
		for (FileItem item : this) if (item != null) item.setChecked(checked);
		refresh();
	}
	
	/**
	 * The size line of a group row: the shared size of a duplicate group, otherwise the total; a
	 * selected group adds the size of its checked files.
	 */
	public CharSequence describe(boolean duplicates, boolean compact, boolean selected)
	{
		refresh();
		CharSequence text = duplicates && fileSize >= 0
				? FormatUtils.join(FormatUtils.formatSize(fileSize, !compact), Integer.toString(size()), " \u00d7 ")
				: FormatUtils.formatSize(totalSize, !compact);
		if (!selected) return text;
		long checkedSize = 0;
		for (FileItem item : this) if (item != null && item.isChecked() && item.size > 0) checkedSize += item.size;
		return FormatUtils.join(text, FormatUtils.formatSize(checkedSize, !compact), "  \u2713 ");
	}
}

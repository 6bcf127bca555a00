/*
 * Groups the found files by file name, ignoring case, and reports each name shared by two or more
 * files. onFileFound keys nameGroups by the lowercased name and gives each group the spelling of
 * the first file seen. processResults keeps groups with at least two members and sorts each group
 * in natural order. It then sorts the kept groups with GroupComparator and clears the map.
 * onFailure hands the collected groups to the activity.
 */
package com.selmevan.findersuper.export;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.core.action.GroupComparator;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文件名称分组任务类。
 */
public final class NameGroupScanner extends ScanTask
{
	// 分组字典
	private final HashMap<String, FileGroup> nameGroups = new HashMap<String, FileGroup>();
	// 结果分组列表
	private final ArrayList<FileGroup> groups = new ArrayList<FileGroup>(128);

	/**
	 * Only the roots and filter go to the base scan; this scanner keeps no other settings.
	 */
	public NameGroupScanner(ArrayList<? extends BaseItem> roots, FileFilter filter)
	{
		super(roots, filter, false);
	}

	/**
	 * For example, "Photo.JPG" and "photo.jpg" share the key "photo.jpg" and land in one group
	 * titled with whichever was found first.
	 */
	@Override
	protected void onFileFound(HashMap<ScanFile, ScanFile> scanned, FileFilter filter, ScanFile file,
	                           String parent, String name)
	{
		// 无法打开文件
		if (file == null || StringUtils.isEmpty(name)) { return; }

		// 获取小写名称
		String key = name.toLowerCase();
		// 获取结果
		FileGroup group = this.nameGroups.get(key);
		if (group == null)
		{
			group = new FileGroup(2, -1L, name);
			this.nameGroups.put(key, group);
		}

		// 添加到分组
		group.add(new FileItem(file.getPath(), file.flags, file.length(), null, file.lastModified(), -1));
		// 累加已检出记录
		AppConfig.foundCount++;
	}

	/**
	 * A stop request returns at once, so groups holds only the groups added before it.
	 */
	@Override
	protected void processResults()
	{
		// 迭代器
		Iterator<Map.Entry<String, FileGroup>> iterator = this.nameGroups.entrySet().iterator();

		ArrayList<FileGroup> list = this.groups;
		FileGroup group;
		int count;

		// Sorting with a null comparator uses natural order, so every member must be Comparable or
		// the sort throws ClassCastException.
		while (iterator.hasNext())
		{
			// 判断是否要停止进程
			if (stopRequested) { return; }

			// 获取对象
			group = iterator.next().getValue();
			// 检查分组是否为空
			if (group == null) { continue; }
			// 获取记录数量
			count = group.size();
			// 检查记录数量
			if (count < 2) { continue; }

			// 按自然顺序排序
			Collections.sort(group, null);
			// 将结果列表分组添加到列表
			list.add(group);
			// 累加已处理记录
			AppConfig.processedCount += count;
		}

		// 对分组进行排序
		Collections.sort(list, new GroupComparator());

		// 清理
		this.nameGroups.clear();
		System.gc();
	}

	/**
	 * Passes the sorted groups, or the partial list after a stop, to the activity.
	 */
	@Override
	protected void onFailure(MainActivity mainActivity, Exception error)
	{
		// 视图设置
		ViewSettings settings = new ViewSettings(2, false, false, -1);

		// 调用活动接口
		if (mainActivity != null)
		{ mainActivity.onScanFinished(error, this.groups, settings); }
	}
}

/*
 * Finds APK packages among the scanned files, groups them by package name and reports each package
 * that has at least two installers. onFileFound skips files under 8192 bytes, reads the file
 * header into the shared hashBuffer and checks it with FileSignatures.isApk before it parses app
 * info. Each accepted file joins the appGroups entry for its packageName. processResults then
 * sorts each group, checks every valid item after the first, marks which items match the installed
 * version and sets the group title from a package label. It then sorts the kept groups into groups
 * and clears appGroups, and onFailure hands that list to the activity.
 */
package com.selmevan.findersuper.export;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.AppInfo;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.core.action.GroupComparator;
import com.selmevan.findersuper.results.sort.ResultOrderComparator;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.AppResult;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.util.FileSignatures;
import com.selmevan.findersuper.util.PackageUtils;
import com.selmevan.findersuper.util.ResourceUtils;
import com.selmevan.findersuper.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * APK安装包任务类。
 */
public final class ApkScanner extends ScanTask
{
	// 上下文对象
	private final Context context;

	// 分组字典
	private final HashMap<String, FileGroup> appGroups = new HashMap<String, FileGroup>();
	// 结果分组列表
	private final ArrayList<FileGroup> groups = new ArrayList<FileGroup>(128);

	// 签名数据缓冲区
	private final byte[] hashBuffer = new byte[16];

	/**
	 * Keeps the context for package and resource lookups; with a null context onFileFound returns
	 * before touching any file.
	 */
	public ApkScanner(ArrayList<? extends BaseItem> roots, FileFilter filter, Context context)
	{
		super(roots, filter, false);

		// 保存上下文对象
		this.context = context;
	}

	/**
	 * The 16-byte hashBuffer is rewritten on every call, and the length readHeader returns is
	 * passed to isApk with it.
	 */
	@Override
	protected void onFileFound(HashMap<ScanFile, ScanFile> scanned, FileFilter filter, ScanFile file,
	                           String parent, String name)
	{
		// 无法使用应用资源或文件为空
		if (this.context == null || file == null) { return; }

		// APK安装包文件最小值为8KiB
		long length = file.length();
		// 检查文件长度
		if (length < 8192L) { return; }

		// 读取签名
		int signLength = FileSignatures.readHeader(file, this.hashBuffer);
		// 检测是否APK安装包文件
		if (!FileSignatures.isApk(this.hashBuffer, signLength)) { return; }

		// The same path feeds readAppInfo and the stored AppResult, so both describe one file.
		String path = file.getPath();
		// 读取应用程序信息
		AppInfo info = FileSignatures.readAppInfo(this.context.getResources(), path);
		// 检查包名是否为空
		if (info == null || StringUtils.isEmpty(info.packageName)) { return; }

		// 获取结果
		FileGroup group = this.appGroups.get(info.packageName);
		// The first APK of a package creates its group and later ones with an equal packageName
		// join it, so two versions of one app end up in one group; the key is the exact,
		// case-sensitive package name.
		if (group == null)
		{
			group = new FileGroup(2, -1L, info.packageName);
			this.appGroups.put(info.packageName, group);
		}

		// 添加到分组
		group.add(new AppResult(path, file.flags, length, null, file.lastModified(),
			info.packageName, info.sourceDir, info.fileName, info.labelRes, info.versionCode, false));
		// 累加已检出记录
		AppConfig.foundCount++;
	}

	/**
	 * Groups with fewer than two entries are dropped here and never reach groups; a stop request
	 * returns at once and leaves groups holding only the groups already handled.
	 */
	@Override
	protected void processResults()
	{
		// 迭代器
		Iterator<Map.Entry<String, FileGroup>> iterator = this.appGroups.entrySet().iterator();
		// 排序
		ResultOrderComparator comparator = new ResultOrderComparator();

		// title carries a loaded label within one group and is set back to null once applied, so
		// the next group loads its own.
		AppResult appResult;
		String title = null;
		ArrayList<FileGroup> list = this.groups;
		FileGroup group;
		int i, count;
		// 应用资源
		Resources resources = this.context.getResources();
		// 包信息
		PackageInfo info;

		// Installed package info is looked up by group.title, which at this point still holds the
		// package name set in onFileFound.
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

			// 获取应用程序包信息
			info = PackageUtils.getPackageInfo(this.context, group.title);
			// 排序
			Collections.sort(group, comparator);

			// After sorting with ResultOrderComparator, index 0 stays unchecked and all later
			// valid items are checked; installed is true only when the installed versionCode
			// equals this item's, so with no installed package every item is false.
			for (i = 0; i < count; ++i)
			{
				// Entries that are not AppResult, or that lack a dir or fileName, are skipped and
				// keep whatever checked state they had.
				if (!(group.get(i) instanceof AppResult)) { continue; }

				// 获取结果
				appResult = (AppResult)group.get(i);
				// 检查APK安装包路径和文件名
				if (StringUtils.isEmpty(appResult.dir) || StringUtils.isEmpty(appResult.fileName))
				{ continue; }

				// 设置项被选中状态
				appResult.setChecked(i > 0);
				// 设置是否已安装应用程序
				appResult.installed = info != null && info.versionCode == appResult.versionCode;

				// 不需要显示名称
				if (!StringUtils.isEmpty(title)) { continue; }

				// 从安装包资源中提取应用程序名称
				try
				{ title = ResourceUtils.loadPackageResources(resources,
					new File(appResult.dir, appResult.fileName).getPath()).getText(appResult.labelIndex).toString(); }
				catch (Exception ignored) { }

				// 设置分组显示名称
				if (!StringUtils.isEmpty(title))
				{
					// The loaded label replaces the package name as the group's display title; if
					// no label loads, the package name stays.
					group.title = title;
					title = null;
				}
			}

			// 分组完结
			group.refresh();
			// 将结果列表分组添加到列表
			list.add(group);
			// 累加已处理记录
			AppConfig.processedCount += count;
		}

		// 对分组进行排序
		Collections.sort(list, new GroupComparator());

		// 清理
		this.appGroups.clear();
		// Runs after appGroups is cleared, so the per-package maps can be collected.
		System.gc();
	}

	/**
	 * Passes the groups list as built so far; with a null activity nothing is reported.
	 */
	@Override
	protected void onFailure(MainActivity mainActivity, Exception error)
	{
		// 视图设置
		ViewSettings settings = new ViewSettings(2, false, false, 5);

		// 调用活动接口
		if (mainActivity != null)
		{ mainActivity.onScanFinished(error, this.groups, settings); }
	}
}

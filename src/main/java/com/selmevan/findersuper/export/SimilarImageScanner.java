/*
 * Finds images that look alike and puts them into groups. onFileFound keeps files of at least 256
 * bytes with a known image header, decodes each one capped at maxPixels and keeps hash results
 * whose score lies in 3..61. processResults compares every pair of candidates and links a pair
 * when their hash distance is below the allowed threshold. It does this through each ImageResult's
 * shared cluster list, merging two lists when both items already have one. Each cluster of two or
 * more then becomes a FileGroup of FileItems sorted with ItemComparator.
 */
package com.selmevan.findersuper.export;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.sort.ItemComparator;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ImageResult;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.util.FileSignatures;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.image.ImageHashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 相似照片任务类。
 */
public final class SimilarImageScanner extends ScanTask
{
	// 最大像素数量的上限
	private static final int MAX_PIXELS_CEILING = 6553600;
	// 最大像素数量的下限
	private static final int MAX_PIXELS_FLOOR = 400;

	// 严格相似阈值
	private final int strictThreshold;
	// 宽泛相似阈值
	private final int looseThreshold;
	// 最大像素数量
	private final int maxPixels;

	// 签名数据缓冲区
	private final byte[] hashBuffer = new byte[16];
	// 结果列表
	private final ArrayList<ImageResult> candidates = new ArrayList<ImageResult>(2);
	// 结果簇列表
	private final ArrayList<FileGroup> clusters = new ArrayList<FileGroup>(128);

	/**
	 * strictThreshold is clamped to 1..14 and maxPixels to 400..6553600 before they are stored.
	 */
	public SimilarImageScanner(ArrayList<? extends BaseItem> roots, FileFilter filter, int strictThreshold,
	                           int maxPixels)
	{
		super(roots, filter, false);

		// 检查阈值
		if (strictThreshold < 1) { strictThreshold = 1; }
		else if (strictThreshold > 14) { strictThreshold = 14; }
		// 阈值
		this.strictThreshold = strictThreshold;
		// The loose threshold is never larger than the strict one: strict 1 gives 1, strict 5
		// gives 2 and strict 14 gives 13 / 4 + 1 = 4.
		this.looseThreshold = (strictThreshold - 1) / 4 + 1;

		// 检查像素范围
		if (maxPixels < MAX_PIXELS_FLOOR) { maxPixels = MAX_PIXELS_FLOOR; }
		else if (maxPixels > MAX_PIXELS_CEILING) { maxPixels = MAX_PIXELS_CEILING; }
		// maxPixels caps how much of each image ImageHashUtils.decode works with.
		this.maxPixels = maxPixels;
	}

	/**
	 * Files with a score outside 3..61 are dropped before they are counted, so they are never
	 * compared.
	 */
	@Override
	protected void onFileFound(HashMap<ScanFile, ScanFile> scanned, FileFilter filter, ScanFile file,
	                           String parent, String name)
	{
		// 无法打开文件
		if (file == null) { return; }

		// 文件最小值为256字节
		long length = file.length();
		// 检查文件长度
		if (length < 256L) { return; }

		// 读取签名
		int signLength = FileSignatures.readHeader(file, this.hashBuffer);
		// 不能识别的图片格式
		if (!FileSignatures.isImageHeader(this.hashBuffer, signLength)) { return; }

		// 文件名
		String path = file.getPath();
		// 计算图片的哈希值
		ImageResult result = ImageHashUtils.create(path, file.flags,
			ImageHashUtils.decode(path, maxPixels));
		// 无法计算图片哈希值
		if (result == null || result.score < 3 || result.score > 61) { return; }

		// 将发现的文件添加到待处理列表
		this.candidates.add(result);
		// 累加已检出记录
		AppConfig.foundCount++;
	}

	/**
	 * With no candidates, target is -1 and the comparison loop does not run; with one candidate,
	 * no cluster is made.
	 */
	@Override
	protected void processResults()
	{
		// 结果列表
		ArrayList<ImageResult> candidates = this.candidates;
		// 簇列表
		ArrayList<ArrayList<ImageResult>> clusters = new ArrayList<ArrayList<ImageResult>>(2);
		// 最后一个候选对象的索引
		int target = candidates.size() - 1;

		ImageResult result1, result2;
		ArrayList<ImageResult> cluster;
		int distance, allowed;

		// The last candidate never starts its own cluster here; it can only join one as result2,
		// and a cluster of one is dropped later anyway.
		for (int i = 0; i < target; ++i)
		{
			// 判断是否要停止进程
			if (this.stopRequested) { return; }

			// 第一个目标对象
			result1 = candidates.get(i);
			// 对象为空
			if (result1 == null) { continue; }

			// 创建簇
			if (result1.cluster == null)
			{
				// A candidate gets its own cluster list only when no earlier pair has already
				// linked it.
				result1.cluster = new ArrayList<ImageResult>(2);
				result1.cluster.add(result1);
				// 将簇添加到列表
				clusters.add(result1.cluster);
			}

			// j counts down from the last index to i + 1, so each unordered pair is compared once;
			// 100 candidates need 4950 distance calls.
			for (int j = target; j > i; --j)
			{
				// 判断是否要停止进程
				if (this.stopRequested) { return; }

				// 第二个目标对象
				result2 = candidates.get(j);
				// 对象为空
				if (result2 == null) { continue; }

				// 两者评分都在中间范围时使用严格阈值
				allowed = result1.score >= 15
					&& result1.score <= 49
					&& result2.score >= 15
					&& result2.score <= 49
					? this.strictThreshold : this.looseThreshold;

				// 比较两张图片是否相似
				if ((distance = ImageHashUtils.distance(result1.hash, result2.hash)) < allowed)
				{
					// 尚未创建簇
					if (result2.cluster == null)
					{
						// The unclustered partner joins result1's list and shares the same list
						// object.
						result1.cluster.add(result2);
						result2.cluster = result1.cluster;
					}
					// 其他簇必须合并
					else if (result2.cluster != result1.cluster)
					{
						// 其它簇的数量
						allowed = result1.cluster.size();
						// 合并两个簇
						for (distance = 0; distance < allowed; ++distance)
						{
							// allowed and distance are reused as the size and index of this merge
							// loop. Moving result1's members into result2's list and pointing them
							// at it keeps every member on one list; the emptied list stays in
							// clusters and is skipped later by the size check.
							if (result1.cluster.get(distance) == null) { continue; }

							result2.cluster.add(result1.cluster.get(distance));
							if (result1.cluster.get(distance) != result1
								&& result1.cluster.get(distance).cluster == result1.cluster)
							{ result1.cluster.get(distance).cluster = result2.cluster; }
						}

						// 当前簇合并后清空
						result1.cluster.clear();
						// 合并引用
						result1.cluster = result2.cluster;
					}
				}
			}

			// 记录当前进度
			AppConfig.currentPath = candidates.get(i).getPath();
			// 累加已处理记录
			AppConfig.processedCount++;
		}

		// 清空候选列表
		candidates.clear();
		// Second pass: turns the cluster lists into FileGroup results.
		int count = clusters.size();
		// 上一个簇成员的路径
		String path, last = null;
		// Skips null lists, single-member lists and the lists emptied by merging.
		for (int i = 0; i < count; ++i)
		{
			// 判断是否要停止进程
			if (this.stopRequested) { return; }

			// 获取簇
			cluster = clusters.get(i);
			// 检查簇
			if (cluster == null || cluster.size() < 2) { continue; }

			// 创建新簇文件组对象
			FileGroup group = new FileGroup(2, -1L, null);
			// 排序
			Collections.sort(cluster, new ItemComparator());
			// 簇成员数量
			int size = cluster.size();

			// 添加新簇成员
			for (int j = 0; j < size; ++j)
			{
				// last carries the previous added path, even across clusters, so a path repeated
				// next to itself after sorting is added once.
				if (cluster.get(j) == null) { continue; }

				// 簇成员路径
				path = cluster.get(j).getPath();
				// 相同路径没有再次添加的意义
				if (FileUtils.isSamePath(path, last)) { continue; }

				// 添加为新结果对象
				group.add(new FileItem(path, cluster.get(j).flags, cluster.get(j).length(), null,
					cluster.get(j).lastModified(), 1));
				// 更新上一个簇路径
				last = path;
			}

			// 添加到结果列表
			this.clusters.add(group);
		}

		// 清理
		clusters.clear();
		// Runs after the working cluster lists are cleared so the ImageResult objects can be
		// collected.
		System.gc();
	}

	/**
	 * Passes the FileGroup list this.clusters, not the local lists of ImageResult, to the
	 * activity.
	 */
	@Override
	protected void onFailure(MainActivity mainActivity, Exception error)
	{
		// 视图设置
		ViewSettings settings = new ViewSettings(2, false, false, 1);

		// 调用活动接口
		if (mainActivity != null)
		{ mainActivity.onScanFinished(error, this.clusters, settings); }
	}
}

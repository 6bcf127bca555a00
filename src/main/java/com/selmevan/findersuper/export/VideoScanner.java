/*
 * Detects video files and adds each one to the inherited pendingResults list for the parent's
 * result handling. onFileFound skips files under 8192 bytes and names that ExtensionFilter
 * excludes for category 3, and files whose header FileSignatures does not recognise as video. It
 * then uses one shared MediaMetadataRetriever to confirm that the MIME type starts with "video/".
 * processResults runs the parent's handling first and then releases the retriever. onFailure
 * passes the inherited groups to the activity.
 */
package com.selmevan.findersuper.export;

import android.media.MediaMetadataRetriever;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.util.ExtensionFilter;
import com.selmevan.findersuper.util.FileSignatures;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频检测任务类。
 */
public final class VideoScanner extends CollectingScanTask
{
	// MIME类型前缀
	private static final String VIDEO_MIME_PREFIX = "video/";

	// 签名数据缓冲区
	private final byte[] hashBuffer = new byte[16];
	// 信息拾取对象
	private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	public VideoScanner(ArrayList<? extends BaseItem> roots, FileFilter filter)
	{
		super(roots, filter);
	}

	/**
	 * The single retriever instance is reused for every file, so it must not be released before
	 * the scan has finished calling this method.
	 */
	@Override
	protected void onFileFound(HashMap<ScanFile, ScanFile> scanned, FileFilter filter, ScanFile file,
	                           String parent, String name)
	{
		// 无法打开文件
		if (file == null) { return; }
		// 文件长度
		long length = file.length();
		// 检查文件长度
		if (length < 8192L) { return; }

		// 检查是否被排除
		if (ExtensionFilter.isExcluded(name, 3)) { return; }

		// 读取签名
		int signLength = FileSignatures.readHeader(file, this.hashBuffer);
		// 检测是否视频文件
		if (!FileSignatures.isVideoHeader(this.hashBuffer, signLength)) { return; }

		String path = file.getPath();

		// A missing MIME type makes value null, and trim() then throws; the catch treats that as
		// "not a video". For example, "audio/mp4" is rejected, while " video/mp4" passes after
		// trim.
		try
		{
			// 设置信息拾取对象的文件路径
			this.retriever.setDataSource(path);
			// 提取MIME类型信息
			String value = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			// 检查MIME类型是否正确
			if (!value.trim().startsWith(VIDEO_MIME_PREFIX)) { return; }
		}
		catch (Exception e)
		{ return; }

		// 将发现的文件添加到待处理列表
		this.pendingResults.add(new FileItem(path, file.flags, length, null, file.lastModified(), 3));
		// 累加已检出记录
		AppConfig.foundCount++;
	}

	/**
	 * The parent's processing runs before release, so the retriever is freed only after every
	 * result has been handled.
	 */
	@Override
	protected void processResults()
	{
		// 调用父类的函数
		super.processResults();

		// 释放信息拾取对象
		try { this.retriever.release(); } catch (Exception ignored) { }
	}

	/**
	 * groups is filled by the parent's processResults from pendingResults.
	 */
	@Override
	protected void onFailure(MainActivity mainActivity, Exception error)
	{
		// 视图设置
		ViewSettings settings = new ViewSettings(1, false, false, 3);

		// 调用活动接口
		if (mainActivity != null)
		{ mainActivity.onScanFinished(error, this.groups, settings); }
	}
}

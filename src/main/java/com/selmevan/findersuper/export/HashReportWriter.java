/*
 * Writes a plain-text checksum report for every file found under the roots. onFileFound only
 * collects files, and processResults sorts them with ItemComparator and opens outFile as UTF-8. It
 * creates CRC32, MD5 and SHA-1 objects only for the enabled options, plus a 32-byte HexBuffer when
 * withHexDump is set. For each file, writeFileEntry streams the bytes through those objects and
 * writes the path, one labelled hex line per value and an optional dump, all with CRLF line ends.
 * Failures opening or flushing the report are wrapped in RuntimeException. onFailure then either
 * shows a failure toast or opens a create-document request so the report can be saved.
 */
package com.selmevan.findersuper.export;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.sort.ItemComparator;
import com.selmevan.findersuper.results.filter.FileFilter;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.util.HashUtils;
import com.selmevan.findersuper.util.IntentHelper;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * 校验哈希任务类。
 */
public final class HashReportWriter extends ScanTask
{
	// 输出文件和选项
	private final File outFile;
	/**
	 * Each flag decides whether its calculator exists; a null calculator also means its report
	 * line is left out.
	 */
	private final boolean withCrc, withMd5, withSha1, withHexDump;

	// 结果列表
	private final ArrayList<ScanFile> files = new ArrayList<ScanFile>(2);

	/**
	 * outFile must be writable; onFailure later ignores it when it is null or a directory.
	 */
	public HashReportWriter(ScanFile[] roots, File outFile, boolean withCrc, boolean withMd5,
	                        boolean withSha1, boolean withHexDump, boolean fileOnly)
	{
		super(roots, null, false, fileOnly);

		this.outFile = outFile;
		this.withCrc = withCrc;
		this.withMd5 = withMd5;
		this.withSha1 = withSha1;
		this.withHexDump = withHexDump;
	}

	/**
	 * No check is done here; every non-null file is listed, and hashing waits for processResults
	 * so the files can be sorted first.
	 */
	@Override
	protected void onFileFound(HashMap<ScanFile, ScanFile> scanned, FileFilter filter, ScanFile file,
	                           String parent, String name)
	{
		// 无法打开文件
		if (file == null) { return; }

		// 添加到列表
		this.files.add(file);
		// 累加已检出记录
		AppConfig.foundCount++;
	}

	@Override
	protected void processResults()
	{
		// 哈希计算对象
		CRC32 crc = null;
		// The hex dump buffer holds 32 bytes, so each entry dumps at most the first 32 bytes of
		// its file.
		MessageDigest md5 = null, sha1 = null;
		HexBuffer buffer = this.withHexDump ? new HexBuffer(32) : null;
		// 校验数据缓冲区
		byte[] hash = new byte[10240];

		// Declared outside the try so the finally block can flush and close it even after an
		// exception or a stop request.
		BufferedWriter writer = null;
		ScanFile file;
		int size, i;

		// A stop request returns from inside the try, so the finally block still closes the
		// report, which then holds only the entries written so far.
		try
		{
			// 排序
			Collections.sort(this.files, new ItemComparator());
			// 打开输出文件
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.outFile), "UTF-8"));
			// 创建CRC检验码计算对象
			if (this.withCrc) { crc = new CRC32(); }
			// 创建MD5哈希码计算对象
			if (this.withMd5) { md5 = HashUtils.createDigest("MD5"); }
			// 创建SHA-1哈希码计算对象
			if (this.withSha1) { sha1 = HashUtils.createDigest("SHA-1"); }

			// 待处理记录数量
			size = this.files.size();

			// processedCount is raised before writing, so a file whose entry fails still counts as
			// processed.
			for (i = 0; i < size; ++i)
			{
				// 判断是否要停止进程
				if (this.stopRequested) { return; }

				// 获取文件
				file = this.files.get(i);
				// 无法读取文件
				if (file == null) { continue; }

				// 记录当前进度
				AppConfig.currentPath = file.getPath();
				// 累加已处理记录
				AppConfig.processedCount++;

				// 写入文件信息
				writeFileEntry(file, writer, crc, md5, sha1, buffer, hash);
			}
			// 写出缓存，写入失败由此报告
			writer.flush();
		}
		catch (Exception e)
		{
			// 交给 onFailure 报告失败
			throw new RuntimeException(e);
		}
		finally
		{
			// 刷新缓存
			if (writer != null) { try { writer.flush(); } catch (Exception ignored) { } }
			// 关闭文件
			if (writer != null) { try { writer.close(); } catch (Exception ignored) { } }
		}
	}

	/**
	 * Runs for both outcomes: a non-null error only shows a toast, while a null error asks the
	 * user for a save location with request code 101 and MIME type text/plain.
	 */
	@Override
	protected void onFailure(final MainActivity mainActivity, Exception error)
	{
		// 检查活动和输出文件
		if (mainActivity == null || this.outFile == null || this.outFile.isDirectory()) { return; }

		// 进入待停止状态
		mainActivity.scheduleServiceStop();
		// 用户强制停止
		if (mainActivity.isPaused()) { return; }

		// 保存到用户手动选择的路径；报告未能写出时只提示失败
		mainActivity.runOnUiThread(new Runnable()
		{
			// Runs on the UI thread because showing a toast and starting a document request are
			// view operations.
			@Override
			public void run()
			{ if (error != null) { ViewUtils.toast(mainActivity, mainActivity.getString(R.string.report_failed), false); }
			else { IntentHelper.startCreateDocument(mainActivity, 101,
				HashReportWriter.this.outFile, "text/plain", null); } }
		});
	}

	/**
	 * 写入文件信息。
	 *
	 * @param file
	 * 需要计算哈希码的文件。
	 *
	 * @param writer
	 * 写入对象。
	 *
	 * @param crc
	 * CRC检验码计算对象。
	 *
	 * @param md5
	 * MD5哈希码计算对象。
	 *
	 * @param sha1
	 * SHA-1哈希码计算对象。
	 *
	 * @param buffer
	 * 转储缓冲区。
	 *
	 * @param hash
	 * 哈希码数据缓冲区。
	 */
	private void writeFileEntry(File file, Writer writer, CRC32 crc, MessageDigest md5,
	                            MessageDigest sha1, HexBuffer buffer, byte[] hash)
	{
		// Declared outside the try so the finally block can close the stream whatever happens.
		FileInputStream stream = null;
		// 当前读取长度
		int length;

		// Any read or write exception is caught and ignored, so a failing file leaves only the
		// lines already written and the caller moves on to the next file.
		try
		{
			// 打开文件
			stream = new FileInputStream(file);

			// 重置各个计算对象
			if (crc != null) { crc.reset(); }
			// Resets matter because the same objects serve every file; a file that failed mid-read
			// never reaches digest(), and without a reset its bytes would feed into the next
			// file's values.
			if (md5 != null) { md5.reset(); }
			if (sha1 != null) { sha1.reset(); }
			if (buffer != null) { buffer.reset(); }

			// Reads in chunks of up to 10240 bytes and feeds every enabled object. HexBuffer keeps
			// bytes only until it is full, so a 20-byte file dumps all 20 bytes and a large file
			// dumps its first 32.
			while ((length = stream.read(hash, 0, hash.length)) != -1)
			{
				// 累计CRC计算数据
				if (crc != null) { crc.update(hash, 0, length); }
				// 累计MD5计算数据
				if (md5 != null) { md5.update(hash, 0, length); }
				// 累计SHA-1计算数据
				if (sha1 != null) { sha1.update(hash, 0, length); }
				// 累计转储数据
				if (buffer != null) { buffer.append(hash, length); }
			}

			// 写入文件路径
			writer.write(file.getPath());
			// CRLF line ends are used throughout the report, and each entry closes with two blank
			// lines.
			writer.write("\r\n");
			// 写入CRC检验码
			if (crc != null)
			{
				// Labels are padded to the same width so the hex values line up in columns.
				writer.write("CRC32    : ");
				// 十六进制字符串
				writer.write(StringUtils.toHex(crc.getValue()));
				writer.write("\r\n");
			}
			// 写入MD5哈希码
			if (md5 != null)
			{
				writer.write("MD5      : ");
				// 十六进制字符串
				writer.write(StringUtils.toHex(md5.digest()));
				writer.write("\r\n");
			}
			// 写入SHA-1哈希码
			if (sha1 != null)
			{
				writer.write("SHA1     : ");
				// 十六进制字符串
				writer.write(StringUtils.toHex(sha1.digest()));
				writer.write("\r\n");
			}
			// 写入转储数据
			if (buffer != null)
			{
				// With the "HEAD " prefix a 20-byte file gives "HEAD 0000: " plus 16 bytes, then
				// "HEAD 0016: " plus 4 bytes.
				writer.write(buffer.dump("HEAD "));
				writer.write("\r\n");
			}

			// 写入空白行
			writer.write("\r\n\r\n");
		}
		catch (Exception e)
		{ }
		finally
		{ if (stream != null) { try { stream.close(); } catch (Exception ignored) { } } }
	}

	/*
	 * 转储辅助类。
	 */
	private final class HexBuffer
	{
		// 缓冲区
		private final byte[] buffer;
		// 已使用大小
		private int count;

		/**
		 * Clamps the capacity to 16..1024 bytes; the 32 used by processResults passes unchanged.
		 */
		public HexBuffer(int size)
		{
			// 检查缓冲区大小
			if (size < 16) { size = 16; }
			else if (size > 1024) { size = 1024; }

			this.buffer = new byte[size];
			this.count = 0;
		}

		/**
		 * 十六进制转储缓冲区数据。
		 *
		 * @param start
		 * 每行开头的前缀字符串。
		 */
		public String dump(String start)
		{
			// A null prefix is treated as empty, so the offsets still print.
			if (start == null) { start = ""; }

			// rows counts full 16-byte lines and len counts the bytes left over; for 20 bytes that
			// gives rows 1 and len 4.
			StringBuilder builder = new StringBuilder();
			// 数据行数与当前转储字节偏移量
			int i, rows = this.count / 16, offset, len = this.count % 16;

			// 格式化完整的十六字节数据行
			for (i = 0; i < rows; ++i)
			{
				// CRLF goes between rows only, so the dump has no trailing line break.
				if (i > 0) { builder.append("\r\n"); }

				// 当前行转储的字节偏移量
				offset = i * 16;
				// 格式化行起始格式
				builder.append(start);
				// 格式化行起始字节偏移字符串
				if (offset < 10) { builder.append("000"); }
				else if (offset < 100) { builder.append("00"); }
				else if (offset < 1000) { builder.append("0"); }
				// Offsets are zero-padded to four digits, giving 0 as "0000" and 16 as "0016"; the
				// 1024-byte cap keeps every offset within four digits.
				builder.append(offset).append(": ");

				// 转储内容
				builder.append(StringUtils.toHex(this.buffer, offset, 16));
			}

			// 格式化不足十六字节的剩余内容
			if (len > 0 || i == 0)
			{
				// Also runs when nothing was buffered (i == 0), so an empty file still gets one
				// "0000: " line with no hex bytes.
				if (i > 0) { builder.append("\r\n"); }

				// 当前行转储的字节偏移量
				offset = i * 16;
				// 格式化行起始格式
				builder.append(start);
				// 格式化行起始字节偏移字符串
				if (offset < 10) { builder.append("000"); }
				else if (offset < 100) { builder.append("00"); }
				else if (offset < 1000) { builder.append("0"); }
				builder.append(offset).append(": ");

				// 转储内容
				builder.append(StringUtils.toHex(this.buffer, offset, len));
			}

			// Returns the lines with no trailing CRLF; writeFileEntry adds the line end.
			return builder.toString();
		}

		/**
		 * 重置已添加的数据大小。
		 */
		public void reset()
		{ this.count = 0; }

		/**
		 * 向缓冲区添加数据。
		 *
		 * @param buffer
		 * 待添加数据的缓冲区。
		 *
		 * @param length
		 * 待添加数据的大小。
		 */
		public void append(byte[] buffer, int length)
		{
			// 检查目标缓冲区和长度
			if (buffer == null || length < 0 || length > buffer.length) { return; }

			// 容量检查。缓冲区已满
			if (this.count >= this.buffer.length) { return; }

			// 待转储数据的长度
			if (this.count + length >= this.buffer.length)
			{ length = this.buffer.length - this.count; }

			// 拷贝待转储的数据
			System.arraycopy(buffer, 0, this.buffer, this.count, length);
			// 累加已使用大小
			this.count += length;
		}
	}
}

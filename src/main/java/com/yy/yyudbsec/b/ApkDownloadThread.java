/*
 * Downloads one file over HTTP GET on its own low-priority thread, writing the body to the
 * DownloadInfo path and reporting to an optional DownloadListener2. The listener should be set
 * before start(). cancel() may be called from another thread, and the volatile flag it sets is
 * checked before the request and before each read. run() calls onLength once on a 200 reply,
 * onProgress as bytes arrive, and onComplete from its finally block after the connection and the
 * file are closed.
 */
package com.yy.yyudbsec.b;

import android.content.Context;
import android.os.Process;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.yyudbsec.utils.LogUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载文件的线程
 *
 */
public class ApkDownloadThread extends Thread {
	/**
	 * 文件信息
	 */
	private DownloadInfo info;
	/**
	 * 是否被取消
	 */
	private volatile boolean cancelled = false;

	private Context context;
	private DownloadListener2 listener;

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param info    需要下载的文件的信息
	 */
	public ApkDownloadThread(Context context, DownloadInfo info) {
		super("apk download");
		this.context = context;
		this.info = info;
	}

	/**
	 * Only sets the flag; a read already blocked in the stream is not interrupted, so the loop
	 * stops once that read returns.
	 */
	public void cancel() {
		this.cancelled = true;
	}


	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		LogUtils2.info(this, "download thread run");

		// 不要占用太多资源，优先级调至最低。
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// 下载大小
		long totalReadSize = 0;
		// 已经汇报的大小
		long reportedReadSize = 0;
		// 上一次汇报的时间
		long lastProgressTime = 0;
		// 文件大小
		long size = 0;

		// 创建接收数据的缓冲区
		byte[] buffer = new byte[1024];
		// 创建文件
		File outputFile = new File(info.filePath);

		// The stream below opens in append mode, so any leftover file is removed first and the
		// download starts from an empty file.
		if (outputFile.exists()) {
			outputFile.delete();
		}
		outputFile.getParentFile().mkdirs();
		FileOutputStream out = null;
		// Set only when the body was read to its end and holds as many bytes as announced.
		boolean whole = false;

		// HTTP操作对象
		HttpClient httpClient = null;
		/**
		 * 构造一个http请求过程：先读取数据到接收缓冲区，然后写到磁盘文件
		 */
		try {
			try {
				// 操作IO
				out = new FileOutputStream(outputFile, true);
				// 操作HTTP
				httpClient = new DefaultHttpClient();
				// Returning here still runs the finally block, so a cancel at this point reports
				// onComplete(false).
				if (cancelled) {
					return;
				}
				// 创建请求
				HttpGet request = new HttpGet(info.url);

				// IO错误
				HttpResponse resp = null;
				try {
					resp = httpClient.execute(request);
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
					request.abort();
					return;
				}

				// 服务器是否处理成功
				if (resp.getStatusLine().getStatusCode() == 200) {
					// Reached only for status 200; any other status skips the body and ends with
					// whole still false.
					try {

						// 获取包的大小
						size = resp.getEntity().getContentLength();
						// getContentLength() is negative when the server sends no length, and that
						// value reaches onLength and onProgress unchanged.
						if (listener != null) {
							listener.onLength(size);
						}

						// 读取Http内容
						InputStream in = null;
						in = resp.getEntity().getContent();
						while (!cancelled) {
							// 读取
							int bytesRead = in.read(buffer);

							// 如果读取到文件尾，则退出
							if (bytesRead == -1) {
								LogUtils2.info(this, "down thread bytesRead = -1");
								// Example: with 5000 announced, 5000 bytes read gives true and
								// 4000 gives false; a negative (unknown) length counts as whole at
								// end of stream.
								whole = size < 0 || totalReadSize == size;
								// 只是保证线程退出
								request.abort();
								break;
							}
							// 写数据
							if (out == null) {
								out = new FileOutputStream(outputFile, true);
							}
							try {
								out.write(buffer, 0, bytesRead);
							} catch (IOException e) {
								ThrowableExtension.printStackTrace(e);
								break;
							}
							// 统计下载数目
							totalReadSize += bytesRead;
							// A report needs more than 1024 new bytes and more than 1500 ms since
							// the last report, or the total reaching the announced size. Because
							// lastProgressTime starts at 0, the first report is due at once: with
							// full 1024-byte reads, the second read (2048 bytes) triggers it.
							long current = System.currentTimeMillis();
							// 做进度汇报
							if ((totalReadSize - reportedReadSize > 1024 && current - lastProgressTime > 1500)
									|| totalReadSize == size) {
								if (listener != null) {
									listener.onProgress(size, totalReadSize);
								}
								reportedReadSize = totalReadSize;
								lastProgressTime = current;
							}
						}
					} catch (IllegalStateException e) {
						// http协议错误，抛去
						ThrowableExtension.printStackTrace(e);
						request.abort();
					} catch (IOException e) {
						// http写入错误，抛去
						ThrowableExtension.printStackTrace(e);
						request.abort();
					}
				}
			} catch (FileNotFoundException e) {
				// 抛东西
				ThrowableExtension.printStackTrace(e);
			}
		} finally {
			// 保证最终关闭
			if (httpClient != null) {
				// Shutting down the connection manager releases the connection whether the body
				// was read, aborted or never requested.
				httpClient.getConnectionManager().shutdown();
			}
			if (out != null) {
				try {
					// 保证最终关闭
					out.close();
				} catch (IOException e) {
					// ignore;抛掉
					ThrowableExtension.printStackTrace(e);
				}
			}
			// Called on every exit path (cancel, I/O error, non-200, success); only a whole file
			// reports success.
			if (listener != null) {
				/*
				 * 通知http结束
				 */
				listener.onComplete(whole);
			}
		}

	}

	/**
	 * Every callback is invoked from run(), so it runs on the download thread, not the main
	 * thread.
	 */
	public interface DownloadListener2 {
		public abstract void onLength(long length);

		public abstract void onProgress(long totalLength, long writedLength);

		void onComplete(boolean success);
	}

}

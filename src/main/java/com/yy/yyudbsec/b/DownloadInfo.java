/*
 * Mutable holder of a download's target file path and source URL.
 */
package com.yy.yyudbsec.b;

/**
 * 下载信息
 *
 */
public class DownloadInfo {
	public String filePath;
	public String url;
}

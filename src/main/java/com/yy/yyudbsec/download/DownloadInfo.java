/*
 * Source url and local file path for one download.
 */
package com.yy.yyudbsec.download;

public class DownloadInfo {
    public String mUrl;
    public String mFilePath;
}

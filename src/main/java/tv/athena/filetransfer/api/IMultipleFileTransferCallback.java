package tv.athena.filetransfer.api;

import java.util.List;

/**
 * Results of a group of downloads: each file's, then the group's once every file has ended.
 */
public interface IMultipleFileTransferCallback {
    void onSingleProgressChange(String url, int progress);

    void onSingleComplete(String url, String filePath);

    void onSingleFail(String url, int errorCode, String errorInfo);

    /**
     * @param success  true when no file failed
     * @param failUrls the urls that failed
     */
    void onComplete(boolean success, List<String> failUrls);
}

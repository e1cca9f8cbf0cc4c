/*
 * Per-URL results of a transfer: an error message, percent progress or a success result.
 */
package tv.athena.filetransfer.impl.iface;

public interface IDownloadRequestCallback {
    void onError(String url, String message);

    void onProgress(String url, int progress);

    void onSuccess(String url, String result);
}

package tv.athena.filetransfer.api;

/**
 * Result of one transfer, on the main thread. onComplete gets the saved file's path for a
 * download and the server's answer for an upload.
 */
public interface IFileTransferCallback {
    void onProgressChange(int progress);

    void onComplete(String jsonString);

    void onFailure(int errorCode, String errorInfo);

    void onPaused();

    void onCanceled();
}

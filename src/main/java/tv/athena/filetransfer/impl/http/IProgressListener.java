/*
 * Receives the total body length and the bytes written so far.
 */
package tv.athena.filetransfer.impl.http;

public interface IProgressListener {
    void onProgressChange(long contentLength, long bytesWritten);
}

/*
 * Wraps a RequestBody so that writing it reports upload progress. writeTo puts a counting
 * ForwardingSink around the sink it is given, lets the wrapped body write through a buffer over
 * that sink, and then flushes. Every chunk that reaches the counting sink adds to its running
 * total and calls the listener. Length and media type come from the wrapped body.
 */
package tv.athena.filetransfer.impl.http;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class ProgressRequestBody extends RequestBody {
    /**
     * May be null, in which case no progress is reported; a replacement takes effect from the next
     * chunk.
     */
    private IProgressListener callback;
    private RequestBody requestBody;

    public ProgressRequestBody(RequestBody requestBody, IProgressListener callback) {
        super();
        Intrinsics.checkParameterIsNotNull(requestBody, "requestBody");
        this.requestBody = requestBody;
        this.callback = callback;
    }

    private final Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            private long bytesWritten;
            // Zero stands for not yet read from the body.
            private long contentLength;

            public final long getBytesWritten() {
                return this.bytesWritten;
            }

            public final long getContentLength() {
                return this.contentLength;
            }

            public final void setBytesWritten(long bytesWritten) {
                this.bytesWritten = bytesWritten;
            }

            public final void setContentLength(long contentLength) {
                this.contentLength = contentLength;
            }

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                Intrinsics.checkParameterIsNotNull(source, "source");
                super.write(source, byteCount);
                // Read on the first chunk. A body reporting 0 is read again on each chunk, and an
                // unknown length (-1) is passed on as it is.
                if (this.contentLength == 0) {
                    this.contentLength = ProgressRequestBody.this.contentLength();
                    Log.d("ProgressRequestBody", "ProgressRequestBody contentLength : " + contentLength);
                }
                // Example: a 20000-byte body arriving in chunks of 8192, 8192 and 3616 bytes
                // reports 8192, 16384 and 20000 against 20000.
                this.bytesWritten = this.bytesWritten + byteCount;
                IProgressListener callback = ProgressRequestBody.this.getCallback();
                if (callback != null) {
                    callback.onProgressChange(this.contentLength, this.bytesWritten);
                }
            }
        };
    }

    @Override
    public long contentLength() {
        // Any throwable from the wrapped body, checked ones included, passes through unchanged.
        try {
            return this.requestBody.contentLength();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public MediaType contentType() {
        return this.requestBody.contentType();
    }

    public final IProgressListener getCallback() {
        return this.callback;
    }

    public final RequestBody getRequestBody() {
        return this.requestBody;
    }

    public final void setCallback(IProgressListener callback) {
        this.callback = callback;
    }

    public final void setRequestBody(RequestBody requestBody) {
        Intrinsics.checkParameterIsNotNull(requestBody, "<set-?>");
        this.requestBody = requestBody;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Intrinsics.checkParameterIsNotNull(sink, "sink");
        // Each writeTo, a retry's as well, gets a counting sink around the sink it is given, so
        // the data goes there and the byte count starts again from 0.
        BufferedSink bufferedSink = Okio.buffer(sink((Sink) sink));
        this.requestBody.writeTo(bufferedSink);
        // The buffer holds the tail until it is flushed; without this the last bytes would neither
        // reach the sink nor be counted.
        bufferedSink.flush();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

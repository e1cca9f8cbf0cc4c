package tv.athena.filetransfer.impl.http;

import android.util.Log;

import b.f.b.k;

import c.c_2;
import c.d_2;
import c.g;
import c.l;
import c.s;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.u;

/**
 * Wraps another request body, delegating length and type to it, and reports bytes written to an
 * optional listener.
 */
public final class ProgressRequestBody extends aa {
    private d_2 bufferedSink;
    private IProgressListener callback;
    private aa requestBody;

    public ProgressRequestBody(aa requestBody, IProgressListener callback) {
        super();
        k.b(requestBody, "requestBody");
        this.requestBody = requestBody;
        this.callback = callback;
    }

    /**
     * Each write is forwarded first and counted after, so a write that throws reports no progress.
     */
    private final s sink(s sink) {
        return new g(sink) {
            private long bytesWritten;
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
            public void write(c_2 source, long byteCount) throws IOException {
                k.b(source, "source");
                super.write(source, byteCount);
                // A total of 0 is treated as not yet known and is fetched again on the next write.
                if (this.contentLength == 0) {
                    this.contentLength = ProgressRequestBody.this.contentLength();
                    Log.d("ProgressRequestBody", "ProgressRequestBody contentLength : " + contentLength);
                }
                this.bytesWritten = this.bytesWritten + byteCount;
                IProgressListener callback = ProgressRequestBody.this.getCallback();
                if (callback != null) {
                    callback.onProgressChange(this.contentLength, this.bytesWritten);
                }
            }
        };
    }

    /**
     * Anything the wrapped body throws, checked exceptions included, passes through unchanged.
     */
    @Override
    public long contentLength() {
        try {
            return this.requestBody.contentLength();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public u contentType() {
        return this.requestBody.contentType();
    }

    public final IProgressListener getCallback() {
        return this.callback;
    }

    public final aa getRequestBody() {
        return this.requestBody;
    }

    public final void setCallback(IProgressListener callback) {
        this.callback = callback;
    }

    public final void setRequestBody(aa requestBody) {
        k.b(requestBody, "<set-?>");
        this.requestBody = requestBody;
    }

    @Override
    public void writeTo(d_2 sink) throws IOException {
        k.b(sink, "sink");
        // The counting sink is built once, around the first sink passed in. Later writeTo calls
        // reuse it and keep adding to its byte count.
        if (this.bufferedSink == null) {
            this.bufferedSink = l.a(sink((s) sink));
        }
        aa requestBody = this.requestBody;
        d_2 bufferedSink = this.bufferedSink;
        if (bufferedSink == null) {
            k.a();
        }
        requestBody.writeTo(bufferedSink);
        // The wrapped body writes into bufferedSink, not the sink passed in, so it is flushed
        // before returning.
        d_2 bufferedSinkToFlush = this.bufferedSink;
        if (bufferedSinkToFlush != null) {
            bufferedSinkToFlush.flush();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

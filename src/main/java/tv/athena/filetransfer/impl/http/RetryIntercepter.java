package tv.athena.filetransfer.impl.http;

import b.f.b.k;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.t;
import okhttp3.z;

/**
 * Sends the request again while the response is not successful, up to maxRetryCount extra sends.
 */
public final class RetryIntercepter implements t {
    /**
     * Never reset, so all requests through one instance draw on the same retry budget.
     */
    private int count;
    private int maxRetryCount;

    public RetryIntercepter(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public final int getMaxRetryCount() {
        return this.maxRetryCount;
    }

    @Override
    public ab intercept(t.a_2 chain) throws IOException {
        k.b(chain, "chain");
        return retry(chain);
    }

    /**
     * Each retry recurses into this method, and all levels share count. With a budget of 3, a
     * request that keeps failing is sent 4 times.
     */
    public final ab retry(t.a_2 chain) {
        k.b(chain, "chain");
        ab response = null;
        z request = chain.a();
        k.a((Object) request, "chain.request()");
        try {
            response = chain.a(request);
            // Retry until the response is successful or the retry budget is used up.
            while (true) {
                Boolean successful;
                if (response != null) {
                    successful = response.c();
                } else {
                    successful = null;
                }
                if (successful == null) {
                    k.a();
                }
                if (successful || this.count >= this.maxRetryCount) {
                    break;
                }
                this.count++;
                response = retry(chain);
            }
        } catch (Exception e) {
            // After an exception, the remaining budget is spent on retries and the last retry's
            // response is returned.
            while (this.count < this.maxRetryCount) {
                this.count++;
                response = retry(chain);
            }
        }
        if (response == null) {
            k.a();
        }
        return response;
    }

    public final void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
}

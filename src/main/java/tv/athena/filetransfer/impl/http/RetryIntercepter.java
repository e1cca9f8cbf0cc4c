package tv.athena.filetransfer.impl.http;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the request again while the response is not successful, up to maxRetryCount extra sends.
 */
public final class RetryIntercepter implements Interceptor {
    /**
     * Reset at the start of each request in intercept; all retries of that request draw on this budget.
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
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        this.count = 0;
        return retry(chain);
    }

    /**
     * Each retry recurses into this method, and all levels share count. With a budget of 3, a
     * request that keeps failing is sent 4 times.
     */
    public final Response retry(Interceptor.Chain chain) {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        Response response = null;
        Request request = chain.request();
        Intrinsics.checkExpressionValueIsNotNull((Object) request, "chain.request()");
        try {
            response = chain.proceed(request);
            // Retry until the response is successful or the retry budget is used up.
            while (true) {
                Boolean successful;
                if (response != null) {
                    successful = response.isSuccessful();
                } else {
                    successful = null;
                }
                if (successful == null) {
                    Intrinsics.throwNpe();
                }
                if (successful || this.count >= this.maxRetryCount) {
                    break;
                }
                this.count++;
                response.close();
                response = retry(chain);
            }
        } catch (Exception e) {
            // After an exception, one retry is made if budget remains (it retries further itself);
            // otherwise the exception is passed on.
            if (this.count < this.maxRetryCount) {
                this.count++;
                response = retry(chain);
            } else {
                RetryIntercepter.<RuntimeException>sneakyThrow(e);
            }
        }
        if (response == null) {
            Intrinsics.throwNpe();
        }
        return response;
    }

    public final void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}

/*
 * Singleton check that an HTTP status code lies in the 2xx range, 200 to 299 inclusive.
 */
package tv.athena.filetransfer.impl.util;

public final class HttpUtil {
  private HttpUtil() {
  }

  public final boolean checkStatusCode(int code) {
    return 200 <= code && 299 >= code;
  }

  public static final HttpUtil INSTANCE = new HttpUtil();
}

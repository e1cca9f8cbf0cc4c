/*
 * Reads an entire input stream into a String in 4096-char chunks and always closes the stream
 * afterwards.
 */
package app.mask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {
    public static String readText(InputStream in) throws IOException {
        try {
            int rsz;
            char[] buffer = new char[4096];
            // Decodes the bytes with the platform default charset.
            InputStreamReader reader = new InputStreamReader(in);
            StringBuilder contents = new StringBuilder();
            while (true) {
                rsz = reader.read(buffer);
                if (rsz == -1) break;
                contents.append(buffer, 0, rsz);
            }
            return contents.toString();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }
}

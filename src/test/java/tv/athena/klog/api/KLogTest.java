/*
 * Configures the log service found through Axis to write under the app's files dir, logs through
 * KLog and the logger facade, flushes, and checks the single file's name pattern and lines.
 * RuntimeInfo is given the context and package before configuring; the expected file name carries
 * the package with dots turned to hyphens.
 */
package tv.athena.klog.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KLogTest {

    @Test
    public void klogWritesItsLinesToTheLogFileOfTheConfiguredService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeInfo.INSTANCE.appContext(app).packageName(app.getPackageName());
        File dir = new File(app.getFilesDir(), "klog");
        ILogService service = Axis.Companion.getService(ILogService.class);
        // LEVEL_DEBUG drops the verbose line below.
        service.config().logPath(dir.getPath()).processTag("test").logLevel(LogLevel.LEVEL_DEBUG).apply();

        KLog.i("KLogTest", "hello %s %d", "world", 7);
        KLog.v("KLogTest", "below the level");
        tv.athena.klog.logger.KLog.logWarn("FastNet", "through the logger facade");
        // Waits up to 1000 ms for buffered lines to reach the file before it is read.
        service.flushBlocking(1000);

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // the name the feedback's FileFilter reads pid, date and package from
        assertTrue(files[0].getName(), files[0].getName().matches(
                "test__pid_\\d+__date_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}__proc_"
                        + app.getPackageName().replace('.', '-') + "\\.txt"));
        String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Each line is written as level letter, slash, tag, colon and message, with format
        // arguments already applied.
        assertTrue(log, log.contains("I/KLogTest: hello world 7\n"));
        assertTrue(log, log.contains("W/FastNet: through the logger facade\n"));
        assertFalse(log, log.contains("below the level"));
    }
}

/*
 * Sends feedback and error messages to a report server in the background. Callers get the lazily
 * created singleton and call submitFeedback. That method wraps the message, level and optional log
 * file path in a FeedbackTask and hands it to the shared executor from DeviceUtils. The task runs
 * at background priority and collects app version, platform, a seconds timestamp, a hashed
 * timestamp token and, when an account is active, its uid and passport. It then posts these as
 * form fields, or uploads them with the log file, through HttpUploader.
 */
package com.yy.yyudbsec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Process;

import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.utils.CryptoUtils;
import com.yy.yyudbsec.utils.DeviceUtils;
import com.yy.yyudbsec.utils.LogUtils2;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;

/**
 * Feedback manager to submit feedback, error log to the server.
 */
@SuppressLint("SimpleDateFormat")
public class FeedbackManager {
    /**
     * Severity attached to each record; getLabel gives the lowercase text sent in the loglevel
     * form field.
     */
    public enum LogLevel {
        INFO("info"),
        WARN("warn"),
        ERROR("error"),
        FATAL("fatal");

        private LogLevel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        private String label;
    }

    private FeedbackManager() {
    }

    /**
     * Creates the single instance on first use and takes the class lock only while the field is
     * still null, so later calls skip synchronization.
     */
    public static FeedbackManager getInstance() {
        if (instance == null) {
            synchronized (FeedbackManager.class) {
                if (instance == null)
                    instance = new FeedbackManager();
            }
        }
        return instance;
    }

    public class FeedbackRecord {
        public String message;
        public FeedbackManager.LogLevel level;
    }

    /**
     * A non-static inner class, so each task keeps a reference to its manager. Its record is
     * filled once in the constructor and read later on the executor thread.
     */
    public class FeedbackTask implements Runnable {
        public FeedbackTask(String msg, LogLevel level, String logFilePath) {
            this.record.message = msg;
            this.record.level = level;
            this.logFilePath = logFilePath;
        }

        private FeedbackRecord record = new FeedbackRecord();
        private String logFilePath;

        public void run() {
            LogUtils2.info(this, "Feed back run!");
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            HttpUploader uploader = new HttpUploader();
            Hashtable<String, String> table = new Hashtable<String, String>();
            // Seconds since the epoch; this one value feeds both the token and the time field, so
            // the two always match in a request.
            long ts = System.currentTimeMillis() / 1000;
            table.put("appid", "");
            table.put("token", buildToken(ts));
            table.put("version_name", GalneDexApplication.getVersionName());
            table.put("version_code",  String.valueOf(GalneDexApplication.getVersionCode()));
            table.put("platform", "Android");
            AccountData activedAccount = GalneDexApplication.accountHelper.getActivedAccount();
            table.put("time",  String.valueOf(ts));
            if (activedAccount != null) {
                table.put("",  String.valueOf(activedAccount.mYYUid));
                table.put("username", activedAccount.mPassport);
            }

            table.put("loglevel", record.level.getLabel());
            table.put("msg", record.message);

            // Without a log file only the form fields are posted.
            if (logFilePath == null) {
                uploader.postFormParams("http://reports.example/errlog.php", table);
            } else {
                uploader.uploadLogFile("http://reports.example/uploadfile.php", logFilePath, table);
            }
        }
    }

    /**
     * The token is the hash of the decimal seconds text; for example, 42 is hashed as the string
     * "42".
     */
    public String buildToken(long timestamp) {
        String toEnc = "" + timestamp;
        return CryptoUtils.hash(toEnc);
    }

    /**
     * Returns as soon as the task is queued and never reports the upload result back; the context
     * argument is not used.
     */
    public void submitFeedback(Context context, String msg,
                               FeedbackManager.LogLevel loglevel, String logFilePath) {
        FeedbackTask task = new FeedbackTask(msg, loglevel, logFilePath);
        ExecutorService exec = DeviceUtils.getExecutor();
        exec.submit(task);
    }

    private static FeedbackManager instance;
}

/*
 * Collects user feedback text and sends it to a report service along with device, network and
 * account details, and with zipped logs when they can be archived. Input passes a filter that
 * rejects characters in the pattern's ranges and a length filter, while a TextWatcher trims the
 * text to 200 characters and shows how many remain. Submitting runs FeedbackTask, which calls
 * submitFeedback on a worker thread and then, on the UI thread, closes the progress dialog and
 * either finishes with a success toast or shows a failure toast. submitFeedback builds a JSON
 * envelope with a nested data object, places it in the form field "nyy", and uploads the zip as a
 * multipart "file" part. If archiving fails, it posts the form fields alone.
 */
package com.yy.yyudbsec.activity;

import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.HttpUploader;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.utils.DeviceUtils;
import com.yy.yyudbsec.utils.FileUtils;
import com.yy.yyudbsec.utils.LogUtils;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.ZipUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    private EditText contentEditText;
    private TextView tipsTextView;

    private FeedbackTask submitTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        contentEditText = (EditText) findViewById(R.id.feedback_et_content);
        // Filters run in array order, so a pasted string with a matching character is rejected
        // before the length check.
        contentEditText.setFilters(new InputFilter[] { emojiFilter, lengthFilter });
        contentEditText.addTextChangedListener(countWatcher);
        tipsTextView = (TextView) findViewById(R.id.feedback_tv_tips);

        final Timer timer = new Timer();
        // Raises the keyboard once, one second after creation. The task runs on the Timer's own
        // thread and cancels the timer so that thread ends.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                timer.cancel();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.showSoftInput(contentEditText, 0);
            }
        }, 1000);
    }

    public void onSubmitButtonClick(View v) {

        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(R.string.tip_feedback_required);
            return;
        }

        // The dialog is shown with no cancel listener, so it closes only when the task finishes.
        showProgressFromRes(R.string.tip_waiting, null);

        // An AsyncTask executes only once. The field is cleared on completion and on cancel so the
        // next tap builds a new task; a tap while one is on its way only shows the wait again.
        if (submitTask == null) {
            submitTask = new FeedbackTask();
            submitTask.execute(content);
        }
    }

    private class FeedbackTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the UI thread; params[0] is the trimmed text given to execute.
            return submitInBackground(params);
        }

        protected Boolean submitInBackground(String... params) {
            return submitFeedback(params[0]);
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();

            // Clearing the field on cancel lets the next tap start a new task.
            submitTask = null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onFeedbackResult(result);
        }

        protected void onFeedbackResult(Boolean success) {

            // The whole result path runs on the UI thread, because onPostExecute calls it.
            super.onPostExecute(success);

            showProgress(null, null);

            submitTask = null;

            // The Boolean from submitFeedback is never null there, so unboxing it here does not
            // fail.
            if (success) {

                ToastUtils.showShort(R.string.tip_feedback_success);
                finish();

            } else {

                ToastUtils.showShort(R.string.tip_feedback_failure);
            }
        }

    }

    TextWatcher countWatcher = new TextWatcher() {

        private CharSequence text;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Holds the latest text so afterTextChanged can measure the whole content.
            text = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (text.length() > 200) {
                tipsTextView.setText("最多可输入200字，还可输入0字");

                // Deleting the excess fires this watcher again. The nested call sees exactly 200
                // characters and sets the remaining count to 0, so the message ends up the same
                // either way.
                s.delete(200, text.length());

                return;
            }

            int diff = 0;
            // Example: 150 characters leave 200 - 150 = 50, shown as the count that can still be
            // typed.
            diff = 200 - text.length();
            if (diff < 0) {
                diff = 0;
            }
            tipsTextView.setText("最多可输入200字，还可输入" + diff + "字");
        }
    };

    InputFilter lengthFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {

            // This measures the text already in the box before the edit, so new input is refused
            // only while the box holds more than 200 characters. Below that, the watcher trims any
            // excess.
            int length = contentEditText.getText().length();
            if (length > 200) {
                // Returning an empty string drops the whole inserted text; returning source keeps
                // it as typed.
                return "";
            }

            return source;
        }
    };

    InputFilter emojiFilter = new InputFilter() {

        Pattern pattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {

            Matcher matcher = pattern.matcher(source);
            // One matching character anywhere in the inserted text rejects the whole insertion.
            // Returning null tells the framework to keep the input unchanged.
            if (matcher.find()) {
                return "";
            }

            return null;
        }
    };

    /**
     * 提交反馈信息
     * 
     * @param feedback 反馈信息
     * @return true (提交成功) / false (提交失败)
     */
    private boolean submitFeedback(String feedback) {

        JSONObject json = new JSONObject();

        try {

            // The outer object holds the envelope keys, and the per-report fields go in the nested
            // data object added below.
            json.put("sign", "");
            json.put("appId", "YOUR_APP_ID");

            JSONObject data = new JSONObject();
            json.put("data", data);

            data.put("reportType", "UFB");

            String versionName = GalneDexApplication.getVersionName();
            // A missing version name is sent as "0.0.0" so the field is always present.
            data.put("productVer", versionName == null ? "0.0.0" : versionName);

            AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
            // Without an active account the uid fields are left out; when one exists, both fields
            // carry the same uid.
            if (accountData != null) {
                data.put("uid", String.valueOf(accountData.mYYUid));
                data.put("yynumber", String.valueOf(accountData.mYYUid));
            }

            String netType = "unknown";
            // Network types other than wifi and mobile, and mobile classes other than 2, 3 or 4,
            // are reported as "unknown".
            switch (NetworkUtils.getNetworkType(this)) {
                case ConnectivityManager.TYPE_WIFI:
                    netType = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE: {
                    // mobile network generation: 2, 3 or 4
                    switch (NetworkUtils.getMobileNetworkClass(this)) {
                        case 4:
                            netType = "4g";
                            break;
                        case 3:
                            netType = "3g";
                            break;
                        case 2:
                            netType = "2g";
                            break;
                        default:
                            netType = "unknown";
                            break;
                    }
                }
            }

            data.put("networkState", netType);
            data.put("serviceProvider", NetworkUtils.getServiceProvider(this));

            String imei = DeviceUtils.getDeviceId2(FeedbackActivity.this);
            // Without a device id a fixed default is sent and a warning is logged, so the field is
            // always filled.
            if (imei == null) {
                imei = "000000000000000";

                LogUtils2.warn(this, "imei is null! use default value instead of.");
            }

            data.put("marketChannel", getResources().getString(R.string.channelname));
            // A fresh random UUID for each submission, so two reports from the same device can be
            // told apart.
            data.put("guid", UUID.randomUUID());
            data.put("imei", imei);
            data.put("vendor", android.os.Build.MANUFACTURER);
            data.put("phoneType", android.os.Build.MODEL);
            data.put("osVer", String.valueOf(android.os.Build.VERSION.RELEASE));
            data.put("feedback", feedback);

        } catch (JSONException e) {
            LogUtils2.logException(this, e);
            return false;
        }

        // The zip goes to a fixed name in the app directory, so each submission overwrites the
        // previous archive.
        String logfilePath = FileUtils.getGalnedexDir() + File.separator + "logs.zip";
        Hashtable<String, String> userData = new Hashtable<String, String>();
        userData.put("nyy", json.toString());

        LogUtils2.debug(this, "feekback data: %s", json.toString());

        HttpUploader httpUploader = new HttpUploader();

        try {
            File logDirectory = LogUtils.archiveLogs();

            ZipUtils.zip(logDirectory, logfilePath);

            // The archived log directory is removed once it has been zipped, because only the zip
            // is uploaded.
            logDirectory.delete();

        } catch (Exception e) {

            LogUtils2.logException(this, e);

            // If archiving or zipping fails, the feedback is still sent as form fields without the
            // log file.
            return httpUploader.postFormParams("https://report.example/userFeedback", userData);
        }

        // The zip is sent as the "file" part with the name logs.zip, together with the "nyy" JSON
        // field. The method returns the uploader's result.
        return httpUploader.uploadMultipart("https://report.example/userFeedback",
                logfilePath, "file", "logs.zip", userData);
    }
}

/*
 * Acts as a transparent go-between for a login request. A caller starts it with action
 * "action_login", a request code and a bundle. It adds the caller's package name and an MD5 of
 * that package's signing certificates to the bundle, then launches the activity named by its
 * "target" manifest meta-data. It passes that activity's result and data back to the caller.
 * Failures end it at once with fixed result codes, and a saved-state flag keeps a recreated
 * instance from launching the target a second time.
 */
package com.yy.udbauth.open.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.udbauth.log.UdbLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 代理页面，授权调用之后，由该页面处理事件
 */
public class AgentActivity extends Activity {

    /**
     * Reads the "target" meta-data from this activity's manifest entry and resolves it as a class
     * in this package. Returns null when there is no meta-data, no target in it, or the lookup fails.
     */
    private ComponentName resolveTargetComponent() {
        try {
            ActivityInfo ai = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                String cls = ai.metaData.getString("target");
                return cls == null ? null : new ComponentName(getPackageName(), cls);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Joins the bytes of every non-null signature of the package in order and hashes the whole run
     * once, so a package with two certificates yields one hash over both. Any exception, including
     * an unknown package, yields an empty string.
     */
    private String getSignature(String pkgName) {
        Signature[] sigs = null;
        ByteArrayOutputStream os = null;
        try {
            sigs = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
            os = new ByteArrayOutputStream();
            for (Signature sig : sigs) {
                if (sig != null) {
                    byte[] bs = sig.toByteArray();
                    os.write(bs);
                }
            }
            os.flush();
            String signature = md5Hex(os.toByteArray());
            os.close();
            return signature;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

    private String md5Hex(byte[] bs) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bs);
            byte[] tmp = md.digest();
            // Two hex characters per digest byte, so MD5's 16 bytes give a 32-character upper-case
            // string.
            char[] chars = new char[tmp.length * 2];
            int k = 0;
            for (byte b : tmp) {
                // The byte is sign-extended to int before the shift, and the mask keeps only the
                // high nibble. For example, (byte)0xAB becomes 0xFFFFFFAB, which shifts to
                // 0x0FFFFFFA and masks to 0xA, giving "A". The low nibble 0xB then gives "B".
                chars[k++] = HEX_DIGITS[b >>> 4 & 0xf];
                chars[k++] = HEX_DIGITS[b & 0xf];
            }
            return new String(chars);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    private void startAgent(Bundle extras, int requestCode) {
        // getCallingPackage is set only when this activity was started for a result. The signature
        // lookup uses whatever it returns.
        String pkg = getCallingPackage();
        String sign = getSignature(pkg);
        // Without a bundle the target gets none and answers 444222002 itself.
        if (extras != null) {
            extras.putString("calling_package", pkg);
            extras.putString("calling_sign", sign);
        }
        // The meta-data is read again on the next line, and both reads must resolve the same
        // target. With no target, the caller gets 444222104.
        if (resolveTargetComponent() != null) {
            Intent intent = new Intent();
            intent.setComponent(resolveTargetComponent());
            intent.putExtra("bundle", extras);
            // Reuses the caller's request code, and onActivityResult passes on whatever the target
            // returns.
            startActivityForResult(intent, requestCode);
        } else {
            setResult(444222104);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UdbLog.logDebug(this, "onActivityResult");
        // Passes the target's result code and data back unchanged, then closes so the caller
        // receives them.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before super because the default back handling finishes the activity, and the result
        // must already be in place by then.
        setResult(444111002);
        super.onBackPressed();
        UdbLog.logDebug(this, "onBackPressed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color 0 is fully transparent, so the caller's screen stays visible behind this activity.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        if (getIntent() == null) {
            setResult(444222000);
            finish();
            return;
        }
        UdbLog.logDebug(this, "onCreate");
        // isRestart is written in onSaveInstanceState. A restored instance therefore skips this
        // block and waits for the target's result instead of launching it again.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("isRestart")) {
            String action = getIntent().getStringExtra("action");
            // The request code defaults to 0 when absent. A missing bundle stays null, and
            // startAgent then adds no caller fields.
            int requestCode = getIntent().getIntExtra("request_code", 0);
            Bundle extras = getIntent().getBundleExtra("bundle");
            if ("action_login".equals(action)) {
                startAgent(extras, requestCode);
            } else {
                setResult(444222001);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isRestart", true);
        super.onSaveInstanceState(outState);
        UdbLog.logDebug(this, "onSaveInstanceState");
    }
}

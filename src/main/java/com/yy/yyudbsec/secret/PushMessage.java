/*
 * Turns a push message into the Intent that opens the matching screen, choosing the activity by
 * its type code and attaching the message itself as a serializable extra.
 */
package com.yy.yyudbsec.secret;

import android.content.Context;
import android.content.Intent;

import com.yy.yyudbsec.activity.LocksActivity;
import com.yy.yyudbsec.activity.LoginProtectActivity;
import com.yy.yyudbsec.activity.LoginRecordNewActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.activity.ModifyPasswordActivity;
import com.yy.yyudbsec.activity.WebActivity;

import java.io.Serializable;

public class PushMessage implements Serializable {

    public int type;

    public long msgId;

    public String url;

    private PushMessage() {
    }

    /**
     * Types 0 to 4 open fixed activities, while 5, 6 and 7 open WebActivity with url passed as
     * OPEN_URL; any other type yields null. Every non-null intent gets FLAG_ACTIVITY_CLEAR_TOP, so
     * an existing instance of that activity is brought forward and the activities above it are
     * finished.
     */
    public Intent createIntent(Context context) {
        Intent intent = null;
        switch (type) {
            case 0:
                intent = new Intent(context, MainActivity.class);
                break;
            case 1:
                intent = new Intent(context, LoginProtectActivity.class);
                break;
            case 2:
                intent = new Intent(context, LoginRecordNewActivity.class);
                break;
            case 3:
                intent = new Intent(context, ModifyPasswordActivity.class);
                break;
            case 4:
                intent = new Intent(context, LocksActivity.class);
                break;
            case 5:
                // Type 5 overwrites the url field with a fixed address and falls through into the
                // web case, so the message attached below carries that address too.
                url = "http://aq.security.example/p/sec/activity/index.do";
                //no-break
            case 6:
            case 7:
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("OPEN_URL", url);
                break;
            default:
                break;
        }

        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_yypushmsg", this);
        }

        return intent;
    }

}

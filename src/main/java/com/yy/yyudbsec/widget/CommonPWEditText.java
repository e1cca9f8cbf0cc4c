/*
 * Builds the password field from the shared common edit-text layout and keeps three things in step
 * with its text: the clear button, a strength grade and a delayed verify call. On a focus change
 * the clear button shows only if the field has focus and some text; after an edit it shows
 * whenever there is text. Each edit posts the strength to the handler given through
 * setImgMsgHander at once and restarts a 500 ms timer, so the verify listener sees only the text
 * left once typing pauses. Focus changes are also passed to the focus listener, together with the
 * inner EditText.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.utils.LogUtils2;

import app.mask.PasswordUtils;

/**
 * The password form of CommonEditText: a masked field with a clear button. After edits it reports
 * the text to an optional verify listener and the password's strength (0 to 3) to an optional
 * handler, as the int "index" of the message's data.
 */
public class CommonPWEditText extends LinearLayout {
    public interface OnAutoVerifyListener {
        void onAutoVerify(String text);
    }

    public interface OnMyFocusChangeListener {
        void onMyFocusChange(boolean hasFocus, EditText edit);
    }

    /**
     * The what code of the delayed verify message; removeMessages uses it to drop a verify that is
     * still waiting.
     */
    private static final int MSG_VERIFY = 99;

    private ImageButton cleanButton;
    private EditText editText;
    private OnAutoVerifyListener autoVerifyListener;
    private OnMyFocusChangeListener focusListener;
    private Handler strengthHandler;

    public CommonPWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout's own root params are dropped and the
        // MATCH_PARENT params given here are used.
        addView(inflater.inflate(R.layout.view_common_edittext, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cleanButton = (ImageButton) findViewById(R.id.common_edittext_btn_clear);
        cleanButton.setVisibility(View.GONE);
        editText = (EditText) findViewById(R.id.common_edittext_et_input);
        // Sets masked input in code, whatever the shared layout sets for this field.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // A missing or empty hint leaves the layout's own hint in place; recycle comes only after
        // the last read from the array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonEditText);
        String hint = a.getString(R.styleable.CommonEditText_hint);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        a.recycle();

        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides this button and restarts the verify
                // timer; the strength handler is sent nothing for the empty text.
                editText.setText(null);
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                cleanButton.setVisibility(hasFocus && editText.length() > 0 ? View.VISIBLE : View.GONE);
                if (focusListener != null) {
                    focusListener.onMyFocusChange(hasFocus, editText);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cleanButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                sendStrength(s.toString());
                // Removing the waiting message first is what delays verification: typing "abc"
                // quickly leaves a single verify, 500 ms after the "c", which reports "abc".
                verifyHandler.removeMessages(MSG_VERIFY);
                verifyHandler.sendEmptyMessageDelayed(MSG_VERIFY, 500);
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this handler exists before the text
     * watcher can fire. The no-argument Handler uses the looper of the thread that builds the
     * view, and getText is read when the message is handled, not when it was posted.
     */
    private final Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (autoVerifyListener != null) {
                autoVerifyListener.onAutoVerify(getText());
            }
        }
    };

    /**
     * 0 shorter than 8 characters, 1 weak, 2 normal, 3 strong; nothing for an empty field.
     */
    private void sendStrength(String password) {
        if (strengthHandler == null || password.length() == 0) {
            return;
        }
        int index;
        // Example: "abc12" (5 characters) gives 0 without calling PasswordUtils; an 8-character
        // password gets 3 or 2 only for the strong or normal grade, and every other grade gives 1.
        if (password.length() < 8) {
            index = 0;
        } else {
            switch (PasswordUtils.checkStrength(password)) {
                case PasswordStrengthStrong:
                    index = 3;
                    break;
                case PasswordStrengthNormal:
                    index = 2;
                    break;
                default:
                    index = 1;
            }
        }
        // The grade travels in the message's data Bundle under "index", not in what or arg1, so
        // the receiving handler must read it from getData().
        Message msg = strengthHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("index", index);
        msg.setData(data);
        strengthHandler.sendMessage(msg);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        if (editText == null) {
            LogUtils2.error(this, "EditText is null");
            return null;
        }
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /** The password as it may appear in a report: only its edges shown. */
    public String getMaskedText(String password) {
        // Ignores the field's own text and masks whatever string is passed in.
        return PasswordUtils.maskDefault(password);
    }

    public void setAutoVerifyListener(OnAutoVerifyListener listener) {
        this.autoVerifyListener = listener;
    }

    public void setOnMyFocusChangeListener(OnMyFocusChangeListener listener) {
        this.focusListener = listener;
    }

    /**
     * Null turns strength reports off; sendStrength checks for it on every edit.
     */
    public void setImgMsgHander(Handler handler) {
        this.strengthHandler = handler;
    }
}

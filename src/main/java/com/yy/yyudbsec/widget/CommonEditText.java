/*
 * Compound input that pairs an EditText with a clear button and sets it up from styled attributes.
 * A text watcher shows the clear button whenever text is present. Half a second after each change,
 * it also posts a handler message that passes the current text to the auto-verify listener. A
 * focus listener shows the button only while the field is focused and non-empty, and clicking the
 * button empties the field.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.utils.LogUtils2;

public class CommonEditText extends LinearLayout {
	public interface AutoVerifyListener {
		public void onVerify(String text);
	}
	
    private ImageButton cleanButton;
    private EditText editText;
    
    private boolean passwordMode;
    
    public AutoVerifyListener autoVerifyListener;
    
    /**
     * Half-transparent and quarter-transparent black, used when the color attributes are absent.
     */
    private final int defaultTextColor = 0x80000000;
    private final int defaultHintColor = 0x40000000;

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
        initializeAttributes(context, attrs);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so its root layout params are dropped and these
        // MATCH_PARENT params are applied instead.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(inflater.inflate(R.layout.view_common_edittext, null), lp);
    }

    private void initializeAttributes(Context context, AttributeSet attrs) {
        cleanButton = (ImageButton) findViewById(R.id.common_edittext_btn_clear);
        cleanButton.setVisibility(View.GONE);
        editText = (EditText) this.findViewById(R.id.common_edittext_et_input);
        
        TypedArray a = context.obtainStyledAttributes(attrs, com.yy.android.res.R.styleable.CommonEditText);
        
        String editHint = a.getString(0);
        // An empty or missing hint attribute leaves any hint defined in the inflated layout.
        if (!TextUtils.isEmpty(editHint)) {
        	editText.setHint(editHint);
        }
        editText.setText(a.getString(1));
        editText.setTextColor(a.getColor(2, defaultTextColor));
        editText.setHintTextColor(a.getColor(3, defaultHintColor));
        // The default of 14.0 is applied as raw pixels, not scaled pixels.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(4, 14.0f));
        
        // A negative or absent length clears all input filters; a value of 11 allows at most 11
        // characters.
        int maxLength = a.getInt(7, -1);
        if (maxLength >= 0) {
        	editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
        	editText.setFilters(new InputFilter[]{});
        }
        
        int textType = a.getInt(5, 0);
        // Bits are tested in the order 1, 2, 4, and only the first set one applies: a value of 6
        // gives the phone type.
        if ((textType & 0x01) != 0) {
        	editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else if ((textType & 0x02) != 0) {
        	editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if ((textType & 0x04) != 0) {
        	editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        
        int imeOption = a.getInt(6, 0);
        // Here bit 2 is checked before bit 1, so a value of 3 selects IME_ACTION_NEXT.
        if ((imeOption & 0x02) != 0) {
        	editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if ((imeOption & 0x01) != 0) {
        	editText.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else if ((imeOption & 0x04) != 0) {
        	editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
        
        int ems = a.getInt(8, -1);
        if (ems > 0) {
        	editText.setEms(ems);
        }
        
        // When the attribute is absent, the null drawable removes the field's background.
        editText.setBackgroundDrawable(a.getDrawable(9));
        
        passwordMode = a.getBoolean(10, false);
        
        a.recycle();
        
        cleanButton.setOnClickListener(clearClickListener);
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(focusChangeListener);
    }

    public ImageButton getCleanButton() {
        return cleanButton;
    }

    public EditText getEditText() {
        return editText;
    }
    
    /**
     * Returns null rather than throwing when the inner field is missing.
     */
    public String getText() {
    	if (editText == null) {
    		LogUtils2.error(this, "EditText is null");
    		return null;
    	}
    	return editText.getText().toString();
    }
    
    @Override
    protected void onFinishInflate() {
    	Log.i("CET", "onFinishInflate");
    	super.onFinishInflate();
    }
    
    public void setAutoVerifyListener(AutoVerifyListener listener) {
    	this.autoVerifyListener = listener;
    }
    
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
    	editText.setOnEditorActionListener(listener);
    }
    
    public void setText(String text) {
    	if (editText == null) {
    		LogUtils2.error(this, "EditText is null");
    		return;
    	}
    	editText.setText(text);
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the view. The listener receives the text as it is at delivery time.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (autoVerifyListener != null) {
				autoVerifyListener.onVerify(getText());
			}
		}
	};
    
    private OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting null empties the field, which fires the text watcher and hides the clear
            // button.
            if (v == cleanButton && editText != null) {
                editText.setText(null);
            }
        }
    };
    
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus always hides the clear button, even when the field holds text.
			if (hasFocus && editText.length() > 0) {
                cleanButton.setVisibility(View.VISIBLE);
            } else {
                cleanButton.setVisibility(View.GONE);
            }
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			int length = s.length();
			cleanButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
			// Earlier pending messages are not removed, so each change yields its own onVerify
			// call 500 ms later.
			handler.sendEmptyMessageDelayed(99, 500);
		}
	};
}

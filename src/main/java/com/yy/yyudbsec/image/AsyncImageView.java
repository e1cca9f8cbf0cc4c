package com.yy.yyudbsec.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.utils.LogUtils2;

/**
 * An ImageView that shows the picture at a URL (an avatar), loaded in the background through
 * ImageRequest and its caches. The default picture shows while loading and when there is no URL
 * or the load fails.
 */
public class AsyncImageView extends ImageView {
    private Drawable defaultDrawable;
    private String url;
    private ImageRequest request;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
        defaultDrawable = a.getDrawable(R.styleable.AsyncImageView_defaultSrc);
        String initialUrl = a.getString(R.styleable.AsyncImageView_url);
        a.recycle();
        if (defaultDrawable == null) {
            defaultDrawable = getDrawable();
        }
        if (!TextUtils.isEmpty(initialUrl)) {
            setUrl(initialUrl);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String newUrl) {
        if (TextUtils.equals(url, newUrl)) {
            return;
        }
        url = newUrl;
        if (request != null) {
            request.cancel();
            request = null;
        }
        setImageDrawable(defaultDrawable);
        if (TextUtils.isEmpty(newUrl)) {
            return;
        }
        request = new ImageRequest(newUrl, new ImageRequest.RequestListener() {
            @Override
            public void onStart(ImageRequest req) {
            }

            @Override
            public void onSuccess(ImageRequest req, Bitmap bitmap) {
                if (req == request && bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(ImageRequest req, Throwable error) {
                LogUtils2.warn(AsyncImageView.this, "image load failed: " + error);
            }

            @Override
            public void onCancel(ImageRequest req) {
            }
        }, null);
        request.start(getContext());
    }
}

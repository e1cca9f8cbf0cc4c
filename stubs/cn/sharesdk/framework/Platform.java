/*
 * Stand-in for ShareSDK's Platform (a share target) and its share parameters.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final boolean clientValid;

    public Platform(String name, boolean clientValid) {
        this.name = name;
        this.clientValid = clientValid;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's own app is installed. */
    public boolean isClientValid() {
        // This stub gives back only the flag passed to the constructor; ShareSDK itself checks
        // whether the platform's app is installed.
        return clientValid;
    }

    public static class ShareParams {
        public Bitmap imageData;
        public String title;
        public String text;
        public String url;
        public String titleUrl;
        public String site;
        public String siteUrl;
        public int shareType;

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}

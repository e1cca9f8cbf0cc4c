package com.yy.pushsvc;

/**
 * Told when an image of a template notification could not be loaded.
 */
public interface IImgFailCallback {
    void onImgFail(String pushId, String url);
}

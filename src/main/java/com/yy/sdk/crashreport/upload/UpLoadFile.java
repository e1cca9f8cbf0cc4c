package com.yy.sdk.crashreport.upload;

import java.io.Serializable;

/**
 * A file attached to a report. Subclasses tell whether the SDK may delete it after upload.
 */
public abstract class UpLoadFile implements Serializable {
    private final String mFilePath;

    protected UpLoadFile(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}

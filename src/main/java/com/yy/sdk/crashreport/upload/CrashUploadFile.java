package com.yy.sdk.crashreport.upload;

/**
 * A file the SDK wrote for a report (stacks, logs, screenshots): deleted once uploaded.
 */
public class CrashUploadFile extends UpLoadFile {

    public CrashUploadFile(String filePath) {
        super(filePath);
    }
}

package com.yy.sdk.crashreport.upload;

/**
 * A file owned by the app (user logs, files the user picked): uploaded, never deleted.
 */
public class BusinessUploadFile extends UpLoadFile {

    public BusinessUploadFile(String filePath) {
        super(filePath);
    }
}

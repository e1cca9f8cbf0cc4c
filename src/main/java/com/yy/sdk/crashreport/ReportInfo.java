package com.yy.sdk.crashreport;

import com.yy.sdk.crashreport.upload.BusinessUploadFile;
import com.yy.sdk.crashreport.upload.UpLoadFile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One report: its id, the activity history when it was made, the payload (nyyData) and the files
 * sent with it.
 */
public class ReportInfo implements Serializable {
    public String crashId;
    public String history;
    public String nyyData;
    public List<UpLoadFile> fileList = new ArrayList<>();

    public void clearFiles() {
        clearFiles(fileList);
    }

    /**
     * Deletes the report's own files; business files stay.
     */
    public void clearFiles(List<UpLoadFile> fileList) {
        for (UpLoadFile file : fileList) {
            if (file == null || file instanceof BusinessUploadFile || file.getFilePath() == null) {
                continue;
            }
            File f = new File(file.getFilePath());
            if (f.exists()) {
                f.delete();
            }
        }
    }
}

package com.yy.b;

import java.io.File;

/**
 * A file read line by line: the subclass says how to go on at the start, at each line and on an
 * error.
 */
public abstract class FileLineTraverser {

    /** RETURN stops at once, BREAK stops reading and finishes, CONTINUE reads on, NOTHING goes on. */
    public enum Action {
        RETURN, CONTINUE, BREAK, NOTHING
    }

    private File mFile;

    public void setFile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public abstract Action onTraverseFileByLineStart();

    public abstract Action onHandleLine(String line);

    public abstract void onTraverseFileByLineFinish();

    public abstract Action onError();
}

package com.yy.b;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads a file line by line and hands each line to the subclass, which says how to go on.
 */
public abstract class d {

    /** RETURN stops at once, BREAK stops reading and finishes, CONTINUE reads on, NOTHING goes on. */
    public enum a_2 {
        RETURN, CONTINUE, BREAK, NOTHING
    }

    private File mFile;

    public void setFile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public abstract a_2 onTraverseFileByLineStart();

    public abstract a_2 onHandleLine(String line);

    public abstract void onTraverseFileByLineFinish();

    public abstract a_2 onError();

    /** Reads the file set by setFile; false when there is none or reading failed. */
    public boolean traverseFileByLine() {
        if (mFile == null || !mFile.isFile()) {
            onError();
            return false;
        }
        if (onTraverseFileByLineStart() == a_2.RETURN) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(mFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                a_2 next = onHandleLine(line);
                if (next == a_2.RETURN) {
                    return false;
                }
                if (next == a_2.BREAK) {
                    break;
                }
            }
        } catch (Throwable t) {
            onError();
            return false;
        }
        onTraverseFileByLineFinish();
        return true;
    }
}

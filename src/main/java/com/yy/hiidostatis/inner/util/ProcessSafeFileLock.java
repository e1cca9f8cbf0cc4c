package com.yy.hiidostatis.inner.util;

import com.yy.hiidostatis.inner.util.log.L;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

/**
 * An exclusive lock on a file, held across processes through a "&lt;file&gt;.lock" beside it and
 * across threads of this process through the map of held locks.
 */
public class ProcessSafeFileLock {
    private static final ProcessSafeFileLock INSTANCE = new ProcessSafeFileLock();
    /**
     * Absolute path to the lock held by this process. An entry is present exactly while this
     * process owns that file's lock. Guarded by synchronizing on the map itself.
     */
    private final Map<String, FileLock> held = new HashMap<>();

    public static ProcessSafeFileLock getInstance() {
        return INSTANCE;
    }

    /**
     * Waits up to waitSeconds for the lock; true once it is held.
     */
    public boolean trylockExclusive(File file, int waitSeconds) {
        // The absolute path is the key, so "a.txt" and "/dir/a.txt" in the same working directory
        // count as one lock.
        String key = file.getAbsolutePath();
        // Seconds become milliseconds in long arithmetic, so a large waitSeconds cannot overflow
        // an int. With waitSeconds 0 the loop makes exactly one attempt.
        long deadline = System.currentTimeMillis() + waitSeconds * 1000L;
        while (true) {
            synchronized (held) {
                // A path already in the map is skipped without touching the file. Calling tryLock
                // on a channel when this JVM already holds an overlapping lock would throw
                // OverlappingFileLockException instead of returning null.
                if (!held.containsKey(key)) {
                    FileLock lock = tryLock(file);
                    if (lock != null) {
                        held.put(key, lock);
                        return true;
                    }
                }
            }
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            try {
                // The lock on held is released before sleeping, so unLock from another thread can
                // free the path meanwhile.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up as if the deadline had
                // passed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Returns a held lock, or null when another process holds it or any I/O step fails. The
     * RandomAccessFile stays open inside the returned lock's channel until unLock closes it.
     */
    private FileLock tryLock(File file) {
        RandomAccessFile raf = null;
        try {
            // Creates missing parent directories so that opening the lock file in "rw" mode can
            // create it.
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            raf = new RandomAccessFile(file.getAbsolutePath() + ".lock", "rw");
            FileLock lock = raf.getChannel().tryLock();
            // A null from tryLock means another process holds the lock. The file is closed here
            // because nothing else would ever reference it.
            if (lock == null) {
                raf.close();
            }
            return lock;
        } catch (IOException e) {
            L.error("ProcessSafeFileLock", "lock %s failed: %s", file, e);
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Does nothing for a path this process does not hold. The entry is removed under the map lock,
     * but the release I/O runs outside it so other waiters are not blocked.
     */
    public void unLock(File file) {
        FileLock lock;
        synchronized (held) {
            lock = held.remove(file.getAbsolutePath());
        }
        if (lock == null) {
            return;
        }
        try {
            lock.release();
            lock.channel().close();
        } catch (IOException e) {
            L.error("ProcessSafeFileLock", "unlock %s failed: %s", file, e);
        }
    }
}

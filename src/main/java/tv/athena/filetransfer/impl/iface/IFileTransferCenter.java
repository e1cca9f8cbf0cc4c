/*
 * Task operations: createTask takes a FileTransferTask, while pauseTask, continuing, cancelTask
 * and deleteTask address a task by URL, deleteTask with a flag for the file.
 */
package tv.athena.filetransfer.impl.iface;

import tv.athena.filetransfer.impl.model.FileTransferTask;

public interface IFileTransferCenter {
    void cancelTask(String url);

    void continuing(String url);

    void createTask(FileTransferTask task);

    void deleteTask(String url, boolean deleteFile);

    void pauseTask(String url);
}

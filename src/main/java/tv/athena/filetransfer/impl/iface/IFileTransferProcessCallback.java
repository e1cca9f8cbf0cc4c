package tv.athena.filetransfer.impl.iface;

/**
 * Implemented by FileTransferProcess: FileTransferCenter holds the CPU awake while it has tasks.
 */
public interface IFileTransferProcessCallback {
    void acquireCpuWakeLock();

    void releaseCpuWakeLock();
}

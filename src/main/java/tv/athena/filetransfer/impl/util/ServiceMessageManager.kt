/*
 * Receives Messenger messages and routes each by its what code into a FileTransferCenter. Codes
 * 2002 and 2001 build an upload or download task from a parcelable in the bundle, and 1003, 1008
 * and 1004 pass the bundle's URL to pause, continue or cancel. The center is built with this
 * object as its SendMessageClient, so its results come back through sendMessage, which packs them
 * into a bundle and posts them to serviceMessenger. Heartbeats are answered with the same code.
 * While serviceMessenger is null, replies are silently skipped.
 */
package tv.athena.filetransfer.impl.util

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.download.FileTransferCenter
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.iface.SendMessageClient
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.klog.api.KLog

class ServiceMessageManager(callback: IFileTransferProcessCallback) : SendMessageClient {

    private var fileTransferCenter: FileTransferCenter? = null

    /**
     * Overwritten with the replyTo of every handled message, so replies go to the latest sender;
     * it becomes null if that message carried no replyTo.
     */
    var serviceMessenger: Messenger? = null

    init {
        fileTransferCenter = FileTransferCenter(callback, this)
    }

    fun handleMessage(msg: Message?) {
        if (msg != null) {
            serviceMessenger = msg.replyTo
            KLog.e("ServiceMessageManager", "---------" + msg.what)
            val data = msg.data
            when (msg.what) {
                2002 -> {
                    // Setting the class loader before reading lets the bundle unparcel the
                    // UploadInfo class.
                    data.classLoader = UploadInfo::class.java.classLoader
                    val uploadInfo = data.getParcelable<Parcelable>("upload_info") as UploadInfo
                    KLog.e("ServiceMessageManager", "upload url-----:" + uploadInfo.url)
                    // The task's URL key is the one that later pause, continue and cancel messages
                    // must send in BUNDLE_SEND_URL.
                    fileTransferCenter?.createTask(FileTransferTask(uploadInfo.url, 1001, 2002, null, uploadInfo))
                }
                2001 -> {
                    data.classLoader = DownloadInfo::class.java.classLoader
                    val downloadInfo = data.getParcelable<Parcelable>("download_info") as DownloadInfo
                    KLog.e("ServiceMessageManager", downloadInfo.url)
                    fileTransferCenter?.createTask(FileTransferTask(downloadInfo.url, 1001, 2001, downloadInfo))
                }
                1003 -> {

                    fileTransferCenter?.pauseTask(data.getString(MessageDef.BUNDLE_SEND_URL))
                }
                1008 -> {

                    fileTransferCenter?.continuing(data.getString(MessageDef.BUNDLE_SEND_URL))
                }
                1004 -> {

                    fileTransferCenter?.cancelTask(data.getString(MessageDef.BUNDLE_SEND_URL))
                }
                MessageDef.HEART -> {
                    // answer the heartbeat back to the sender
                    val bundle = Bundle()
                    bundle.putInt("bundle_respond3", MessageDef.HEART)
                    val message = Message.obtain()
                    message.data = bundle
                    try {
                        serviceMessenger?.send(message)
                    } catch (e: Throwable) {
                        KLog.e("ServiceMessageManager", "send error", e)
                    }
                }
            }
        }

    }

    /**
     * The response must match the type: Boolean for 1001, 1003 and 1004, Int for 1005, String for
     * 1006 and 1007. Any other type sends only the URL and the type.
     */
    override fun sendMessage(url: String, type: Int, response: Any?) {

        val bundle = Bundle()
        bundle.putString("bundle_respond1", url)
        bundle.putInt("bundle_respond3", type)
        when (type) {
            1001,
            1003,
            1004 -> bundle.putBoolean("bundle_respond_msg", response as Boolean)
            1005 -> bundle.putInt("bundle_respond_msg", response as Int)
            1006,
            1007 -> bundle.putString("bundle_respond_msg", response as String)
        }
        val message = Message.obtain()
        message.data = bundle
        // A failed send, for example when the receiving side is gone, is logged and then dropped.
        try {
            serviceMessenger?.send(message)
        } catch (e: Throwable) {
            KLog.e("ServiceMessageManager", "send error", e)
        }

    }

}

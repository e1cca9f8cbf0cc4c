package tv.athena.filetransfer.api;

import java.util.List;

/**
 * 上传下载管家
 */
public interface IFileTransferService {

    /**
     * 下载文件.
     * @param downloadInfo [DownloadInfo] 下载任务的信息.
     * @param callback [IFileTransferCallback] 下载任务网络层返回的结果.
     */
    void downloadFile(DownloadInfo downloadInfo, IFileTransferCallback callback);

    /**
     * 下载多个文件.
     * @param downloadInfoList  下载任务的信息列表.
     * @param callback 下载任务网络层返回的结果.
     */
    void downloadMultipleFiles(final List<DownloadInfo> downloadInfoList,
                               final IMultipleFileTransferCallback callback);


    /**
     * 上传文件.
     * @param uploadInfo 上传任务的信息.
     * @param callback   上传任务网络层返回的结果.
     */
    void uploadFile(final UploadInfo uploadInfo, final IFileTransferCallback callback);

    /**
     * 暂停任务，可以和继续一起使用。
     * @param url  任务的唯一标识.
     */
    void pause(String url);


    /**
     * 取消任务.
     * @param url 任务的唯一标识.
     */
    void cancel(String url);

    /***
     *继续任务.
     * @param url 任务的唯一标识.
     * @param callback [IFileTransferCallback] 下载任务网络层返回的结果.
     */
    void continuing(String url, IFileTransferCallback callback);

    /**
     * The argument is typed Object: FileTransferService casts it to an OkHttp client. A value of
     * another type is only logged, so the caller gets no error back.
     */
    void setHttpClient(Object httpClient);

}

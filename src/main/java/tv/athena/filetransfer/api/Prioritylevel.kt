package tv.athena.filetransfer.api

/**
 * Priorities of DownloadInfo / UploadInfo: once 5 transfers run, waiting HIGH tasks start first,
 * then MIDDLE, then LOW.
 */
object Prioritylevel {
    val LOW = 0
    val MIDDLE = 1
    val HIGH = 2
}

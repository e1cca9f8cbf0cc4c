package tv.athena.filetransfer.api

/**
 * errorCode values of IFileTransferCallback.onFailure.
 */
object ErrorCode {
    /** a task for the same url is already there */
    val EXITED = 1

    /** the service could not create the task */
    val CREATE_TASK_FAIL = 2

    /** the transfer itself failed */
    val TRANSFER_FAIL = 3

    /** the service stopped answering */
    val TIMEOUT = 4
}

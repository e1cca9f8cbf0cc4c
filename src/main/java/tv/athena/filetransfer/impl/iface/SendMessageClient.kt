/*
 * Declares a single hook for sending keyed data, whose integer type defaults to zero.
 */
package tv.athena.filetransfer.impl.iface

/**
 * @suppress
 */

interface SendMessageClient {
    fun sendMessage(key: String, type: Int = 0, data: Any?)
}

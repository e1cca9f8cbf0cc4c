package com.yy.fastnet

/**
 * Receives the network library's log lines (FastNet.setOnLogListener).
 */
interface OnLogListener {
    fun onLog(log: String?)
}

package com.yy.fastnet

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names each thread it makes with the prefix and a running number, e.g. "CronetNetworking-1".
 */
class NamedThreadFactory(private val prefix: String) : ThreadFactory {
    private val number = AtomicInteger(1)

    override fun newThread(r: Runnable): Thread {
        return Thread(r, prefix + number.getAndIncrement())
    }
}

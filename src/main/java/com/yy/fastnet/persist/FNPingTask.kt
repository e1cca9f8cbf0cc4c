package com.yy.fastnet.persist

/**
 * One ping job of FNPingMgr, for one host's proxy hash. Two tasks are the same job when they have
 * the same key; scheduling it again refreshes ts and raises count. Only tasks below HIGH time out.
 */
abstract class FNPingTask(val level: Level, val key: FNProxy.HostIPHash) : Runnable {

    enum class Level {
        LOW, MIDDLE, HIGH
    }

    /** When the task was last scheduled, in milliseconds. */
    var ts: Long = System.currentTimeMillis()

    /** How many times the task was scheduled. */
    var count: Long = 1

    /** Cleared by removeTask; a disabled task leaves at the next tick. */
    var enable: Boolean = true

    override fun equals(other: Any?): Boolean {
        return other is FNPingTask && other.key == key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun toString(): String {
        return "FNPingTask(level=$level, key=$key, ts=$ts, count=$count, enable=$enable)"
    }
}

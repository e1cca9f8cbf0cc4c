/*
 * Keeps a bounded set of ping tasks and runs them all on a Timer at a fixed rate. scheduleTask
 * adds a new task, evicting one when the set is full, or refreshes the ts and count of an equal
 * task that is already present. Each tick first drops disabled and stale tasks, then runs the
 * rest. removeTask only disables tasks, so they are dropped at the next tick or eviction. The set
 * is always accessed under its own lock, and ts and count are changed under the task's lock.
 */
package com.yy.fastnet.persist

import tv.athena.klog.logger.KLog
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class FNPingMgr(private val timer: Timer, private val maxTask: Int = 5) {

    companion object {
        const val TAG = "FastNet-FNPingMgr"
    }

    private val tasks = mutableSetOf<FNPingTask>()

    /**
     * Tasks at HIGH never expire. Other tasks expire 4 minutes after their ts, which scheduleTask
     * refreshes.
     */
    private fun isTimeout(task: FNPingTask) = task.level < FNPingTask.Level.HIGH
            && System.currentTimeMillis() - task.ts >= TimeUnit.MINUTES.toMillis(4)

    private fun removeTaskIfNeed() {
        synchronized(tasks) {
            val iterator = tasks.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                // The size is checked live, so of two stale tasks the first is removed and the
                // second, now alone, is kept. Disabled tasks are removed whatever the size.
                if (!task.enable || (isTimeout(task) && tasks.size > 1)) {
                    iterator.remove()
                    KLog.logInfo(TAG, "removeTaskIfNeed ${task.key}")
                }
            }
        }
    }

    /**
     * Returns whether a slot was freed. If any task is disabled, every disabled task is removed at
     * once. Otherwise the task with the lowest level below HIGH is removed, with ties broken by
     * the smallest count; with equal levels and counts of 3 and 1, the count-1 task goes. If every
     * task is at HIGH, nothing is removed and the result is false.
     */
    private fun tryRemoveTask(): Boolean {
        var removeTarget: FNPingTask? = null
        synchronized(tasks) {
            //优先移除disable的任务
            tasks.filter { !it.enable }.takeIf { it.isNotEmpty() }?.let { return tasks.removeAll(it) }
            var lowestLevel = FNPingTask.Level.HIGH
            var lowestCount = Long.MAX_VALUE
            for (task in tasks) {
                synchronized(task) {
                    if (task.level < lowestLevel) {
                        lowestLevel = task.level
                        lowestCount = task.count
                        removeTarget = task
                    } else if (task.level == lowestLevel && task.count < lowestCount) {
                        lowestCount = task.count
                        removeTarget = task
                    }
                }
            }
            removeTarget?.let {
                KLog.logDebug(TAG, "start remove target task[$it]")
                return tasks.remove(it)
            }
            return false
        }
    }

    fun scheduleTask(task: FNPingTask) {
        synchronized(tasks) {
            if (tasks.any { it == task }) {
                KLog.logInfo(TAG, "schedule task[$task] ignored, task already exist")
                tasks.filter { it == task }.forEach {
                    synchronized(it) {
                        it.ts = System.currentTimeMillis()
                        it.count++
                        KLog.logInfo(TAG, "schedule task[$it] ignored, task info update")
                    }
                }
            } else {
                val tag = if (tasks.size < maxTask) {
                    tasks.add(task)
                    "schedule task[$task] added, tasks.size=${tasks.size}, maxTask=$maxTask"
                } else {
                    // When no task can be evicted, the new task is dropped and the failure is only
                    // logged.
                    if (tryRemoveTask()) {
                        tasks.add(task)
                        "schedule task[$task] added after removed, tasks.size=${tasks.size}, maxTask=$maxTask"
                    } else {
                        "schedule task[$task] failed, removed task failed"
                    }
                }
                KLog.logInfo(TAG, tag)
            }
        }
    }

    fun start(delay: Long = 0, period: Long) {
        KLog.logInfo(TAG, "start ping mgr")
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // The set lock is held while every task runs, so scheduleTask and removeTask wait
                // until the tick ends.
                synchronized(tasks) {
                    if (tasks.isNotEmpty()) {
                        removeTaskIfNeed()
                        tasks.forEach {
                            KLog.logInfo(TAG, "start ping task[$it]")
                            it.run()
                        }
                    }
                }
            }
        }, delay, period)
    }

    fun removeTask(key: FNProxy.HostIPHash) {
        synchronized(tasks) {
            tasks.filter { it.key.hs == key.hs }.forEach {
                it.enable = false
                KLog.logInfo(TAG, "removeTask $key")
            }
        }
    }

    fun cancel() {
        KLog.logInfo(TAG, "cancel ping mgr")
        // A cancelled java.util.Timer cannot schedule again, so start cannot be used after this.
        // reset clears the tasks but keeps the timer running.
        timer.cancel()
        synchronized(tasks) {
            tasks.clear()
        }
    }

    fun reset() {
        KLog.logInfo(TAG, "reset ping mgr")
        synchronized(tasks) {
            tasks.clear()
        }
    }
}

package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs a block in a coroutine (on Dispatchers.IO unless runOn says otherwise), then hands its
 * result to onResponse, or what it threw to onError, on the resultOn dispatcher (or where the
 * block ran).
 */
class CoroutinesTask<T>(private val body: (CoroutineScope) -> T) {
    private var runDispatcher: CoroutineDispatcher = Dispatchers.IO
    private var resultDispatcher: CoroutineDispatcher? = null
    private var errorHandler: ((Throwable) -> Unit)? = null
    private var responseHandler: ((T) -> Unit)? = null

    fun runOn(dispatcher: CoroutineDispatcher): CoroutinesTask<T> = apply { runDispatcher = dispatcher }

    fun resultOn(dispatcher: CoroutineDispatcher): CoroutinesTask<T> = apply { resultDispatcher = dispatcher }

    fun onError(handler: (Throwable) -> Unit): CoroutinesTask<T> = apply { errorHandler = handler }

    fun onResponse(handler: (T) -> Unit): CoroutinesTask<T> = apply { responseHandler = handler }

    fun run(): Job = CoroutineScope(runDispatcher).launch {
        val result = try {
            body(this)
        } catch (t: Throwable) {
            deliver { errorHandler?.invoke(t) }
            return@launch
        }
        deliver { responseHandler?.invoke(result) }
    }

    private suspend fun deliver(block: () -> Unit) {
        val dispatcher = resultDispatcher
        if (dispatcher == null) block() else withContext(dispatcher) { block() }
    }
}

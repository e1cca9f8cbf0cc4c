/*
 * Routes Cronet traffic through one process-wide engine and one single-thread executor that every
 * instance shares. Constructing the class builds the engine once, under a lock, and replaces the
 * shared finish listener. Callers then get request builders, built requests, the engine or the
 * executor from the companion. releaseEngine only drops the engine reference, so the next
 * constructor call builds a new engine.
 */
package com.yy.fastnet.interceptor

import android.content.Context
import okhttp3.Request
import com.yy.fastnet.FastNet
import com.yy.fastnet.NamedThreadFactory
import com.yy.fastnet.netstack.EnvVar
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.ExperimentalUrlRequest
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UrlRequest
import tv.athena.klog.logger.KLog
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

private const val TAG: String = "FastNet-CronetNetworkingModule"

/**
 * Top-level, so every CronetNetworkingModule instance and the companion read and write the same
 * engine; null before the first construction and after releaseEngine.
 */
private var mCronetEngine: ExperimentalCronetEngine? = null


class CronetNetworkingModule constructor(
    context: Context, enableQuic: Boolean,
    config: FastNet.Config, listener: RequestFinishedInfo.Listener?, enableHttp2: Boolean = false
) {

    companion object {
        /**
         * Synchronized on the companion, so concurrent constructors build the engine at most once
         * per null period; a non-null engine makes later calls only log.
         */
        @Synchronized
        private fun initializeCronetEngine(
            context: Context, enableQuic: Boolean,
            enableHttp2: Boolean = false, config: FastNet.Config
        ) {
            KLog.logInfo(TAG, "initializeCronetEngine $mCronetEngine")
            if (mCronetEngine == null) {
                val builder: ExperimentalCronetEngine.Builder =  CronetUtil.constructNormalCronetEngineBuilder(context, enableQuic, config )
                mCronetEngine =  CronetUtil.constructCronetEngine(context, enableQuic, enableHttp2, builder )
            }
        }

        /**
         * Single thread: every Cronet callback for requests made through getRequestBuilder or
         * buildRequest runs serially on this one thread.
         */
        private val executorService = Executors.newSingleThreadExecutor(NamedThreadFactory("CronetNetworking-"))

         fun getRequestBuilder(url: String, callback: UrlRequest.Callback): ExperimentalUrlRequest.Builder? {
            // Null when no engine has been built or after releaseEngine.
            return mCronetEngine?.newUrlRequestBuilder(url,callback,executorService)
        }

        @Throws(IOException::class)
        fun buildRequest(cornetEngine: ExperimentalCronetEngine, request: Request, callback: UrlRequest.Callback) : UrlRequest {
            // Reads sListener at call time, so the listener from the most recent constructor
            // applies.
            return  CronetUtil.buildRequest(cornetEngine, request, executorService, callback, EnvVar.retryCount, sListener)
        }

         fun getCronetEngine(): ExperimentalCronetEngine? {
            return mCronetEngine
        }

         fun getExecutor(): Executor {
            return executorService
        }

         fun releaseEngine() {
            KLog.logInfo(TAG, "releaseEngine")
            mCronetEngine = null
        }

        /**
         * Each construction overwrites this, so the last instance's listener (possibly null) wins
         * for all requests.
         */
        private var sListener: RequestFinishedInfo.Listener? =  null

         fun getListener(): RequestFinishedInfo.Listener? {
            return sListener
        }
    }

    init {
        // The engine is built before the listener is stored; a request built in between would see
        // the previous listener.
        initializeCronetEngine(context, enableQuic,  enableHttp2, config)
        sListener =  listener
    }

}

/*
 * One receiver for CONNECTIVITY_ACTION is registered on the application context. Each broadcast
 * other than the sticky one fans out to the current listeners, so a listener added after init
 * still hears later changes.
 */
package com.yy.fastnet.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches connectivity: after init, each change of the network is told to the listeners.
 */
object NetworkUtils {

    interface NetworkUpdateListener {
        fun networkUpdate()
    }

    /**
     * Copy-on-write lets onReceive iterate while another thread adds a listener.
     */
    private val listeners = CopyOnWriteArrayList<NetworkUpdateListener>()
    private var receiver: BroadcastReceiver? = null

    @Synchronized
    fun init(context: Context) {
        // A second init does nothing, and @Synchronized keeps two racing calls from registering
        // twice.
        if (receiver != null) {
            return
        }
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The broadcast kept from before registering is the current state, not a change.
                if (isInitialStickyBroadcast) {
                    return
                }
                listeners.forEach { it.networkUpdate() }
            }
        }
        receiver = r
        @Suppress("DEPRECATION")
        context.applicationContext.registerReceiver(r, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun addListenerList(listener: NetworkUpdateListener) {
        // addIfAbsent compares with equals, so a listener added twice is notified once per change.
        listeners.addIfAbsent(listener)
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        // No service or no active network gives false, and only a connected active network gives
        // true.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}

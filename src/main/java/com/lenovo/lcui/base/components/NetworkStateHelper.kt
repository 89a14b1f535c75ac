/*
 * The connectivity callback feeds changed, which moves to the main thread and reports only real
 * changes against the cached flag. init must run first, since until then mCm is null and
 * isNetworkAvailable gives false.
 */
package com.lenovo.lcui.base.components

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Follows the system's default network and tells the one listener, on the main thread, each time
 * it comes or goes.
 */
object NetworkStateHelper {
    private var mCm: ConnectivityManager? = null
    private var mAvailable = false
    private var mOnChanged: (Boolean) -> Unit = {}

    private val mCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = changed(true)

        override fun onLost(network: Network) = changed(false)
    }

    private fun changed(available: Boolean) {
        // Posting to the main thread keeps every read and write of mAvailable on one thread. A
        // repeat of the cached state is dropped.
        HandlerEx.delay(0L) {
            if (available != mAvailable) {
                mAvailable = available
                mOnChanged(available)
            }
        }
    }

    fun init(ctx: Context) {
        mCm = ctx.getSystemService(ConnectivityManager::class.java)
        // Seeding the flag before registering means that, when already online, the callback's
        // first onAvailable is not reported as a change.
        mAvailable = isNetworkAvailable()
        mCm?.registerDefaultNetworkCallback(mCallback)
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable() = mCm?.activeNetworkInfo?.isConnected == true

    fun setOnNetworkStateChanged(onChanged: (Boolean) -> Unit) {
        mOnChanged = onChanged
    }

    fun reset() {
        mOnChanged = {}
        // Unregistering a callback that was never registered throws IllegalArgumentException, so
        // calling reset before init is ignored.
        try {
            mCm?.unregisterNetworkCallback(mCallback)
        } catch (e: IllegalArgumentException) {
        }
    }
}

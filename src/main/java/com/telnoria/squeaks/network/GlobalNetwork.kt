package com.telnoria.squeaks.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import java.lang.ref.WeakReference

/**
 * The device's own connectivity, whatever the site: no network, a mobile network, or another
 * network (wi-fi, ethernet...). It follows the device from start() on.
 */
object GlobalNetwork {

    enum class State { NONE, MOBILE, NETWORKED }

    interface OnChangeListener {
        fun onNetworkChanged(state: State)
    }

    /**
     * Listeners are held weakly; cleared references are pruned when the state next changes.
     */
    val listeners: MutableList<WeakReference<OnChangeListener>> = ArrayList()

    @Volatile
    var state = State.NONE
        private set

    /**
     * Reads the current state and follows the device's default network from then on. Called once,
     * with the application context, by Sites.init. Changes arrive on the main thread.
     */
    @Suppress("DEPRECATION")
    fun start(context: Context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        update(connectivityManager)
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = update(connectivityManager)
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun update(connectivityManager: ConnectivityManager) {
        val capabilities = connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        val newState = when {
            capabilities == null -> State.NONE
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> State.MOBILE
            else -> State.NETWORKED
        }
        if (newState == state)
            return
        state = newState
        // A copy is walked, so a listener may add another while being told.
        listeners.toList().forEach { it.get()?.onNetworkChanged(newState) }
        listeners.removeAll { it.get() == null }
    }
}

package com.telnoria.squeaks.data.model.site

import android.os.Handler
import android.util.Log

import com.telnoria.squeaks.network.GlobalNetwork
import com.telnoria.squeaks.utility.Version

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URL
import java.util.HashSet
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SiteNetworkStateManager(private val _site: Site) {

    interface GetStateCallback {
        fun onDeterminedState(state: SiteNetworkState)
    }

    fun interface OnStateChangeListener  {
        /**
         * Called when the active state changes.
         *
         * @param newState The new state of the active site.
         */
        fun onStateChange(newState: SiteNetworkState)
    }

    interface OnStateRefreshEndListener {
        /**
         * Called when the refreshState() function completes.
         *
         * @param stateManager The stateManager that is calling this callback.
         */
        fun onStateRefreshEnd(stateManager: SiteNetworkStateManager)
    }

    companion object {
        @Suppress("PrivatePropertyName")
        private const val TAG = "SNMS"

        /**
         * One client is shared by every manager. Only the connect timeout is set; reads use
         * OkHttp's default.
         */
        private val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .build()

    }

    /**
     * Listeners are held weakly; cleared references are pruned only during notification.
     */
    private val _onStateRefreshEndListeners = HashSet<WeakReference<OnStateRefreshEndListener>>()
    private val _onStateChangeListeners = HashSet<WeakReference<OnStateChangeListener>>()

    /**
     * This is held in a field because GlobalNetwork stores only a weak reference, and a bare
     * anonymous object could be collected and stop receiving changes.
     */
    private val onGlobalStateChangedListener = object : GlobalNetwork.OnChangeListener {
        override fun onNetworkChanged(state: GlobalNetwork.State) {
            // Refresh the state if the network state changed.
            doCheck = true
            // With blockThread false, refresh-end listeners are notified as soon as the check is
            // launched, before its result is known.
            refreshState(blockThread = false)

        }
    }

    /**
     * This runnable will toggle the doCheck flag after five minutes.
     */
    private val runnable: Runnable = Runnable {
        flipCheck()
    }

    /**
     * Failures in the async check are logged here; SupervisorJob keeps the scope usable after one
     * child fails.
     */
    private val errorHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Coroutine Error", throwable)
    }

    /**
     * Private CoroutineScope variable to allow for co-routines to be launched.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Flipping this flag will signal for the getState() function to perform checks instead of
     * returning the state value immediately.
     */
    @Volatile
    var doCheck = true

    /**
     * The current state of the site object.
     */
    var state: SiteNetworkState = SiteNetworkState.UNSET
        set(value) {
            // Listeners fire only on a real change, not on every assignment.
            if(field == value) {
                // Value has not changed.
                return
            }
            field = value
            // Notify listeners of this change.
            notifyOnStateChangeListeners(value)
        }

    val activeEndpoint: URL?
        get() = when (state) {
            SiteNetworkState.REMOTE -> _site.remoteEndpoint
            SiteNetworkState.LOCAL -> _site.localEndpoint
            // There is no endpoint until a check has found one.
            SiteNetworkState.NONE, SiteNetworkState.UNSET -> null
        }

    init {
        GlobalNetwork.listeners.add(WeakReference(onGlobalStateChangedListener))
        flipCheck()
    }

    /**
     * Sets the doCheck flag to true and schedules this again in 5 minutes, forcing the site's
     * network to be determined again in order to keep the state up to date.
     */
    private fun flipCheck() {
        doCheck = true
        Log.d(TAG, "Will check for network change on next read.")
        // Handler() binds to the calling thread's Looper, so this manager must be built on a
        // thread that has one. The delay is 1000 * 60 * 5 = 300000 ms. Because the runnable calls
        // flipCheck again, this keeps re-posting itself every five minutes.
        Handler().postDelayed(runnable, 1000 * 60 * 5.toLong()) // 5 minutes
    }

    /**
     * Adds a reference to an OnStateRefreshEndListener.
     *
     * @param onStateRefreshEndListener The reference of the listener to add.
     */
    fun addOnStateRefreshEndListener(onStateRefreshEndListener: OnStateRefreshEndListener) {
        _onStateRefreshEndListeners.add(WeakReference(onStateRefreshEndListener))
    }

    /**
     * Signal to all registered listeners that the block is finished.
     */
    private fun notifyOnStateRefreshEndListeners() {
        val iterator = _onStateRefreshEndListeners.iterator()
        // Iterate through the references in the array of listeners.
        while (iterator.hasNext()) {
            val listenerReference = iterator.next()
            val listener: OnStateRefreshEndListener? = listenerReference.get()
            if (listener != null) {
                // If the listener still exists, call the function on it.
                listener.onStateRefreshEnd(this)
            } else {
                // If the listener is no longer valid, remove it from the array.
                iterator.remove()
            }
        }
    }

    /**
     * Remove the OnStateRefreshEndListener identified by the given [listenerWeakReference].
     */
    fun removeOnStateRefreshEndListener(listenerWeakReference: WeakReference<OnStateRefreshEndListener>?) {
        if (listenerWeakReference != null) {
            // Removal matches the WeakReference instance, not the listener it wraps, so callers
            // must pass the same reference they added.
            _onStateRefreshEndListeners.remove(listenerWeakReference)
        }
    }

    /**
     * Add a [listener] to be called when this site's state changes.
     */
    fun addOnStateChangeListener(listener: OnStateChangeListener?) {
        if (listener != null) {
            // This wraps the listener in a new reference the caller never sees, so it cannot later
            // be passed to removeOnStateChangeListener.
            addOnStateChangeListener(WeakReference(listener))
        }
    }

    /**
     * Add a [listenerWeakReference] to be called when this site's state changes.
     */
    fun addOnStateChangeListener(listenerWeakReference: WeakReference<OnStateChangeListener>) {
        synchronized(_onStateChangeListeners) { _onStateChangeListeners.add(listenerWeakReference) }
    }

    /**
     * Remove the listener identified by the given [listenerWeakReference].
     */
    fun removeOnStateChangeListener(listenerWeakReference: WeakReference<OnStateChangeListener>?) {
        if (listenerWeakReference != null) {
            synchronized(_onStateChangeListeners) { _onStateChangeListeners.remove(listenerWeakReference) }
        }
    }

    /**
     * Notify all listeners that this site's state has changed.
     */
    private fun notifyOnStateChangeListeners(newState: SiteNetworkState) {
        synchronized(_onStateChangeListeners) {
        val iterator = _onStateChangeListeners.iterator()
        // Iterate through the references in the array of listeners.
        while (iterator.hasNext()) {
            val listenerReference = iterator.next()
            val listener: OnStateChangeListener? = listenerReference.get()
            if (listener != null) {
                // If the listener still exists, call the function on it.
                listener.onStateChange(newState)
            } else {
                // If the listener is no longer valid, remove it from the array.
                iterator.remove()
            }
        }
        }
    }

    /**
     * Returns the state of the site.
     *
     * @param callback The callback in which to return the result.
     * @param blockThread When set to true, will block the thread the function is called from until
     *                    the state is determined.
     */
    @JvmOverloads
    fun getState(callback: GetStateCallback?, blockThread: Boolean = false) {
        // The callback is held weakly so a pending async check does not keep its owner alive; if
        // it has been collected, the result is dropped. A null callback is never called.
        val callbackReference = WeakReference(callback)

        // This returns before doCheck is cleared, so the next read made while connected still runs
        // a full check.
        if (GlobalNetwork.state == GlobalNetwork.State.NONE) {
            // No internet connection is available. Finish immediately.
            state = SiteNetworkState.NONE
            callbackReference.get()?.onDeterminedState(state)
            return
        }

        if (!doCheck) {
            // doCheck is false, meaning no network check needs to be done.
            callbackReference.get()?.onDeterminedState(state)
            return
        }

        if (blockThread) {
            // This does network I/O on the caller's thread and does not invoke the callback; read
            // state afterwards.
            state = checkState()
        } else {
            // This coroutine runs on the IO dispatcher of the scope.
            scope.launch(errorHandler) {
                // Check the state of the site.
                val st = checkState()
                // The setter runs on an IO thread here, so state-change listeners are called off
                // the main thread, unlike the callback below.
                state = st
                // Switch context for results.
                scope.launch(Dispatchers.Main) {
                    callbackReference.get()?.onDeterminedState(st)
                }
            }
        }
    }

    /**
     * Function used to force the this instance of the SNMS
     * to refresh its state.
     *
     * @param blockThread Defaults to true. If set to true, this function will block the current
     *                    thread until the network state is determined.
     */
    @JvmOverloads
    fun refreshState(blockThread: Boolean = true) {
        // Refresh the current state.
        getState(callback = null, blockThread = blockThread)

        // Notify any function that tried to access this object.
        notifyOnStateRefreshEndListeners()
    }

    /**
     * Checks the state of the site object.
     *
     * @return The state of the site object.
     */
    internal fun checkState(): SiteNetworkState {
        // This is cleared before the endpoints are probed, so getState calls made during a slow
        // check return the old state instead of starting more checks.
        doCheck = false
        var st: SiteNetworkState? = null
        val start = System.currentTimeMillis()

        when (GlobalNetwork.state) {
            // The local endpoint is tried first and the remote one only if it fails, so a miss can
            // cost two 5-second connect timeouts.
            GlobalNetwork.State.NETWORKED, GlobalNetwork.State.MOBILE -> {
                // User is connected to either wi-fi or mobile network.

                // Check if the local endpoint is accessible.
                if (checkConnection(_site.localEndpoint)) {
                    // Local endpoint responded.
                    Log.d(TAG, "Using direct route to '${_site.name}'.")
                    st = SiteNetworkState.LOCAL
                } else if (_site.remoteEndpoint?.toString()?.contains("ig-null-m", true) == false
                        && checkConnection(_site.remoteEndpoint)) {
                    // Remote endpoints containing "ig-null-m" are never checked.
                    // Remote endpoint responded.
                    Log.d(TAG, "Using gateway route to '${_site.name}'.")
                    st = SiteNetworkState.REMOTE
                } else {
                    // No endpoint is available.
                    Log.d(TAG, "There is no available route to site '${_site.name}'.")
                    st = SiteNetworkState.NONE
                }
            }
            else -> {
                // If the user has no internet connection, there is no point to check for a
                // connection for the site.
                Log.d(TAG, "No internet connection is available.")
                st = SiteNetworkState.NONE
            }
        }

        val finish = System.currentTimeMillis()
        Log.d(TAG, "Time taken to check network state: ${finish - start} ms")
        // Every branch assigns st, so the fallback is never used.
        return st ?: SiteNetworkState.NONE
    }

    /**
     * Checks a connection to a given [url]. Returns true if the connection responded with valid
     * data.
     */
    private fun checkConnection(url: URL?): Boolean {
        if (url == null) return false
        var result = false
        val start = System.currentTimeMillis()

        try {
            val request = Request.Builder().url("${url}/about/version").build()
            val response: Response? = client.newCall(request).execute()
            Log.d(TAG, "Response from server at '$url': Code - ${response?.code}")

            if (response != null && response.isSuccessful) {
                val body = response.body?.string() ?: ""
                Log.d(TAG, "Response body: $body")
                // Check if the response is the right type of data.
                if (body.isNotEmpty()) {
                    // Try to parse the data as a version.
                    if (Version.parse(body) != null) {
                        result = true
                    }
                }
            }
            response?.close()
        } catch (e: IOException) {
            result = false
        }

        val finish = System.currentTimeMillis()
        Log.d(TAG, "Time taken to check endpoint '$url': ${finish - start} ms")
        return result
    }
}

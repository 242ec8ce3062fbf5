/*
 * Background WorkManager task that walks every site from Sites.getSites() and starts a metrics
 * refresh for each logged-in site whose manager is not already refreshing. It returns success once
 * the loop ends, so any refresh still running when doWork returns does not affect the result.
 */
package com.telnoria.squeaks.service

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.telnoria.squeaks.data.model.site.Sites

class MetricsWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    companion object {
        private const val TAG = "MetricsWorker"
    }

    override fun doWork(): Result {
        Log.d(TAG, "MetricsWorker starting work.")
        for (site in Sites.getSites()) {
            if (site.isLoggedIn) {
                val metricsManager = site.metricsManager
                if (!metricsManager.isRefreshing) {
                    Log.d(TAG, "Doing refresh for site '${site.name}'.")
                    metricsManager.refresh()
                }
            }
        }
        return Result.success()
    }
}

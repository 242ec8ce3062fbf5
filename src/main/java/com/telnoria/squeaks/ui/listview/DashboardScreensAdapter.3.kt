package com.telnoria.squeaks.ui.listview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class DashboardScreensAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {
    data class PercentageData(
        val amberStart: Double?,
        val greenStart: Double?,
        val midPoint: Double?,
        val value: Double,
        val isIncreasing: Boolean
    )

    inner class ScreenHolder(val root: View) : RecyclerView.ViewHolder(root) {
        private var imageIndex = 0
        var screen : DashboardScreen? = null
            private set
        /**
         * Random per holder, not per screen, so a recycled holder keeps the same id across
         * rebinds.
         */
        val id: UUID = UUID.randomUUID()
        // Periodic task bound to this holder
        private val attributeRunner: Runnable = object : Runnable {
            override fun run() {
                // The field is read when the task runs, not at construction, so declaring it below
                // is fine.
                count++
            }
        }
        var count : Int = 0
    }

}

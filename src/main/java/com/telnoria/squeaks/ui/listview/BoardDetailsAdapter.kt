/*
 * Drives a RecyclerView in one of three modes: a list of notes, a list of activities, or one
 * selected activity followed by its layout columns. The flags displayNotes and shouldShowActivity
 * decide what getItemCount and getItemViewType report, and onBindViewHolder picks the model for
 * each row by its order field. Tapping an activity switches between the list and the detail mode
 * through run(). Tapping a column expands it to show its tasks in a nested TasksListAdapter.
 * notes, activities and tasks are read with !!, so each list the current mode reads must be set
 * before the first layout.
 */
package com.telnoria.squeaks.ui.listview

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.board.ActivityLayoutColumn
import com.telnoria.squeaks.data.model.board.ActivityTask
import com.telnoria.squeaks.data.model.board.BoardActivity
import com.telnoria.squeaks.data.model.board.Note
import com.telnoria.squeaks.utility.extensions.getDateFromString
import com.telnoria.squeaks.utility.extensions.getStringFromDate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BoardDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Rows are matched to a note's order field, not its list index, so the orders must cover 0
     * until size-1, or first() throws NoSuchElementException.
     */
    var notes: List<Note>? = null
    var activities: List<BoardActivity>? = null
    var tasks: List<ActivityTask>? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Adapter position of the expanded column. 0 means no column is expanded, because position 0
     * always holds the selected activity in detail mode.
     */
    private var showTasksColumnIndex = 0
    private var selectedActivity: BoardActivity? = null
    private var selectedColumnTasks: List<ActivityTask>? = null
    private var shouldShowActivity = false
    private var isActivityCell = false
    var displayNotes = true
    var loadingListener: LoadingListener? = null

    /**
     * Replaced by run() once cancelled. coroutineContext reads this field on each launch, so new
     * coroutines pick up the fresh job.
     */
    var job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Logs any exception thrown in run()'s coroutine instead of letting it reach the default
     * handler.
     */
    private val errorHandler =
        CoroutineExceptionHandler { _, exception ->
            Log.e("Tag", "An error occurred in a coroutine.", exception)
        }

    /**
     * Launches on the main dispatcher. It clears the laid-out child views so a mode switch
     * rebuilds every row, then rebinds everything.
     */
    fun run() {
        if (job.isCancelled)
            job = Job()

        launch(context = errorHandler) {
            if (recyclerView != null) {
                recyclerView!!.removeAllViewsInLayout()
            }

            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_NOTE) {
            val noteView = LayoutInflater.from(parent.context)
                .inflate(R.layout.f_board_note_cell, parent, false)
            // Note rows use a 16:9 box from the screen width: 1080 px gives 1080*9/16 = 607 px
            // after integer division.
            val height = SqueaksApplication.getApplicationInstance().applicationContext.resources
                .displayMetrics.widthPixels * 9 / 16
            noteView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            return NoteHolder(noteView)
        } else if (viewType == TYPE_ACTIVITY) {
            val activityView = LayoutInflater.from(parent.context)
                .inflate(R.layout.f_board_activity_cell, parent, false)
            // Activity rows are a third of the screen width, for example 360 px on a 1080 px
            // screen.
            val height = SqueaksApplication.getApplicationInstance().applicationContext.resources
                .displayMetrics.widthPixels * 1 / 3
            activityView.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            return ActivityHolder(activityView)
        } else { // TYPE_COLUMN
            val columnView = LayoutInflater.from(parent.context)
                .inflate(R.layout.f_board_activity_column, parent, false)
            // The 200 px collapsed height matches the base height set again in onBindViewHolder.
            columnView.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200)
            return ColumnHolder(columnView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val defaultColor = "#FFFFFF"
        when (holder) {
            is NoteHolder -> {
                val note: Note = notes!!.first { note -> note.order == position }
                // Color.parseColor accepts #RRGGBB or #AARRGGBB, so the three-digit white is
                // swapped for its six-digit form before parsing.
                val color = if (note.backgroundColor == "#FFF") defaultColor else note.backgroundColor
                holder.root.findViewById<ConstraintLayout>(R.id.note_cell_root)
                    .setBackgroundColor(Color.parseColor(color))
                holder.root.findViewById<TextView>(R.id.note_text_view).text = note.text
                holder.root.findViewById<TextView>(R.id.note_timestamp)
                    .text = note.recordTimestamp.getDateFromString().getStringFromDate()
            }

            is ActivityHolder -> {
                // In detail mode only row 0 is an ActivityHolder, and it shows the selected
                // activity.
                val activity: BoardActivity = if (!shouldShowActivity)
                    activities!!.first { activity -> activity.order == position }
                else
                    selectedActivity!!

                val color =
                    if (activity.identifierColor == "#FFF")
                        defaultColor
                    else
                        activity.identifierColor

                val activityContainer =
                    holder
                    .root.findViewById<ConstraintLayout>(R.id.activity_cell_container)

                activityContainer.setBackgroundColor(Color.parseColor(color))
                // Lays a translucent black tint on the root behind the coloured container.
                holder.root.findViewById<ConstraintLayout>(R.id.activity_cell_root)
                    .setBackgroundColor(Color.parseColor("#1A000000"))
                holder.root.findViewById<TextView>(R.id.activity_title).text = activity.title
                holder.root.findViewById<TextView>(R.id.activity_description).text =
                    activity.description

                // The same tap toggles between the list and the detail view, so it both opens and
                // closes an activity.
                holder.root.setOnClickListener {
                    onActivitySelected(activity)
                }
            }

            is ColumnHolder -> {
                // Row 0 is the selected activity, so columns start at position 1
                val layoutColumn =
                    selectedActivity!!
                    .layout
                    .columns
                    .first { col -> col.order == position - 1 }

                holder.root.findViewById<TextView>(R.id.column_title).text =
                    layoutColumn.title

                val columnTaskCountView =
                    holder.root.findViewById<TextView>(R.id.column_task_count)

                // An empty column shows no count label rather than "Tasks: 0".
                val taskCount = tasks!!.filter { t -> t.columnId == layoutColumn.id }.size
                columnTaskCountView.text = if (taskCount != 0) "Tasks: $taskCount" else ""
                holder.root.setOnClickListener {
                    onColumnSelected(position, layoutColumn)
                }

                // Expanded height grows by 540 px per task: 3 tasks give 200 + 3*540 = 1820 px.
                var height = 200
                if (showTasksColumnIndex == position) {
                    height = 200 + (selectedColumnTasks!!.size * 540)
                    val recyclerView =
                        holder.root.findViewById<RecyclerView>(R.id.column_recycler)
                    // A new nested adapter is built each time the expanded column is bound, and it
                    // is given the column and the cached tasks before run().
                    val adapter = TasksListAdapter()
                    recyclerView.adapter = adapter
                    adapter.setColumn(layoutColumn)
                    adapter.setTasks(selectedColumnTasks!!)
                    adapter.run()
                }

                // Set on every bind so that a recycled holder shrinks back to 200 px when it is
                // not the expanded column.
                holder.root.layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            }
        }

    }

    override fun getItemCount(): Int {
        return if (displayNotes) {
            notes!!.size
        } else {
            if (!shouldShowActivity) {
                activities!!.size
            } else {
                 // One row for the activity plus one per layout column.
                 1 + selectedActivity!!.layout.columns.size
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (displayNotes) {
            TYPE_NOTE
        }
        else if (!shouldShowActivity) {
            TYPE_ACTIVITY
        }
        else {
            // Row 0 is the activity header, and every later row is a column.
            return if (position == 0) TYPE_ACTIVITY else TYPE_COLUMN
        }
    }

    /**
     * Forces the list to fill its parent and keeps a reference so run() can clear its views.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        this.recyclerView = recyclerView
    }

    /**
     * Tracing taps: with nothing open, tapping 2 expands and refreshes row 2. Tapping 3 then
     * refreshes row 2, which collapses, and row 3. Tapping 3 again resets the index to 0 and
     * refreshes only row 3.
     */
    private fun onColumnSelected(position: Int, column: ActivityLayoutColumn) {
        val previousPosition = showTasksColumnIndex
        showTasksColumnIndex = position

        if (position == previousPosition) {
            showTasksColumnIndex = 0
            notifyItemChanged(previousPosition)
            return
        }

        // Cached so that onBindViewHolder sizes and fills the expanded column from the same
        // filtered list.
        selectedColumnTasks = tasks!!.filter { t -> t.columnId == column.id }
        if (previousPosition != 0) {
            notifyItemChanged(previousPosition)
        }
        notifyItemChanged(showTasksColumnIndex)
    }

    /**
     * Leaving detail mode resets the expanded index, so a stale position cannot expand a column of
     * the next activity chosen.
     */
    private fun onActivitySelected(activity: BoardActivity) {
        if (!shouldShowActivity) {
            shouldShowActivity = true
            isActivityCell = true
            selectedActivity = activity

            run()
        } else {
            showTasksColumnIndex = 0
            selectedActivity = null
            shouldShowActivity = false

            run()
        }
    }

    interface LoadingListener {
        fun onLoadingFinished()
    }

    /**
     * Each holder exposes its root view, and binding looks up child views by id on every call.
     */
    private class NoteHolder(val root: View) : RecyclerView.ViewHolder(root)
    private class ActivityHolder(val root: View) : RecyclerView.ViewHolder(root)
    private class ColumnHolder(val root: View) : RecyclerView.ViewHolder(root)

    /**
     * View types returned by getItemViewType and branched on in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_NOTE = 0
        private const val TYPE_ACTIVITY = 1
        private const val TYPE_COLUMN = 2
    }
}

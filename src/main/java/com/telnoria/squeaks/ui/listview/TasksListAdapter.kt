/*
 * A RecyclerView adapter that loads tasks from the active site, keeps the ones in the chosen
 * column, and shows each task in a cell. Each cell shows the task's reactions one after another
 * and has a button that toggles completion. run() starts the task request, and tasksCallback
 * replaces the list on the main thread. Binding a cell fetches that task's reactions the first
 * time, and reactionsCallback attaches them. The complete button sends a PATCH, and
 * patchTaskCallback swaps in the task the server returns. All of these share the tasks list and
 * the replaceable job.
 */
package com.telnoria.squeaks.ui.listview

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.board.ActivityLayoutColumn
import com.telnoria.squeaks.data.model.board.ActivityTask
import com.telnoria.squeaks.data.model.board.Reaction
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.network.NetworkHelper
import com.telnoria.squeaks.utility.extensions.isNull
import com.telnoria.squeaks.utility.extensions.iterator
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class TasksListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Filters the fetched tasks. It must be set before a non-empty task response arrives, because
     * the success callback dereferences it with !!.
     */
    private var column: ActivityLayoutColumn? = null

    fun setColumn(column: ActivityLayoutColumn) {
        this.column = column
    }

    /**
     * Backs getItemCount and binding. The task callback replaces the whole list, while the
     * reaction and patch callbacks update single entries by index.
     */
    private var tasks = mutableListOf<ActivityTask>()

    // Appends the given tasks to the current list
    fun setTasks(tasks: List<ActivityTask>) {
        for (t in tasks) {
            this.tasks.add(t)
        }
    }

    private fun getSite(): Site? {
        return Sites.getActiveSite()
    }

    /**
     * Main plus job, so every launch block runs on the main thread, where the notify calls must be
     * made.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    var job: CompletableJob = Job()

    /**
     * Removes the attached RecyclerView's child views, if there is one, before requesting the full
     * task list from the active site.
     */
    fun run() {
        recyclerView?.removeAllViews()

        NetworkHelper.getJsonArrayFromSite(this.getSite(), "/boardsources/activities/tasks", tasksCallback, true)
    }

    private val tasksCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray) {

            // A coroutine launched under a cancelled job is cancelled at once, so a fresh Job is
            // created first.
            if (job.isCancelled) {
                job = Job()
            }

            launch {

                val newTasks = mutableListOf<ActivityTask>()

                // An empty response clears the current list and views.
                if (jsonArray == null || jsonArray.length() == 0) {
                    tasks = newTasks
                    notifyDataSetChanged()
                    return@launch
                } else {
                    // Iterates the array through the imported iterator extension. An element that
                    // is not a JSONObject makes the cast throw.
                    for (obj in jsonArray) {
                        val t = ActivityTask(obj as JSONObject)

                        // Keeps only matching columns. For example, five returned tasks with two
                        // in this column leave a list of two.
                        if (t.columnId == column!!.id) {
                            newTasks.add(t)
                        }
                    }
                }

                tasks = newTasks
                notifyDataSetChanged()
            }
        }

        // Failures are only printed, and the current list stays as it is.
        override fun onFail(failReason: NetworkHelper.FailReason?, failDetails: String?) {
            println("failed")
        }
    }

    private val errorHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e("Tag", "An error occurred in a coroutine.", throwable)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Cells are laid out vertically, top to bottom. The stored reference is what run() later
        // clears.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        this.recyclerView = recyclerView
    }

    private var recyclerView: RecyclerView? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val root: View = inflater.inflate(R.layout.f_board_task_cell, parent, false)
        return TaskHolder(root)
    }

    fun getReactions(taskId: String) {
        // Every per-task request shares reactionsCallback, which finds the task again from the
        // reactions in the response.
        NetworkHelper.getJsonArrayFromSite(Sites.getActiveSite(), "/reactions/byentity/$taskId", reactionsCallback, true)
    }

    private fun convertHexToEmoji(u:Int):String {
        // Character.toChars turns a code point into one char, or into a surrogate pair above
        // 0xFFFF. It throws for invalid code points.
        return String(Character.toChars(u))
    }

    private val reactionsCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray) {
            val reactions = mutableListOf<Reaction>()

            if (jsonArray.length() == 0) {
                // With no reactions the task keeps null, so its next bind requests reactions
                // again.
                return
            }

            for (obj in jsonArray) {
                val reaction = Reaction(obj as JSONObject)
                reactions.add(reaction)
            }

            // The task id is taken from the first reaction, so every reaction in one response is
            // treated as belonging to the same task.
            val taskId = reactions.first().entityId

            val taskIndex = tasks.indexOfFirst { it.id == taskId }

            // The task may no longer be in the list, for example after run() replaced it, and then
            // the reactions are dropped.
            if (taskIndex == -1) {
                return
            }

            tasks[taskIndex].reactions = reactions

            // Rebinding sees non-null reactions and starts the rotation for that cell.
            notifyItemChanged(taskIndex)
        }

        override fun onFail(failReason: NetworkHelper.FailReason?, failDetails: String?) {
            println("failed")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TaskHolder -> {
                holder.let {
                    val task = tasks[position]

                    // Reactions are requested only while they are null, so an empty list does not
                    // trigger another request.
                    if (task.reactions.isNull()) {
                        getReactions(task.id)
                    }

                    val reactions = task.reactions

                    // A recycled holder may still have a timer from its previous task, so that
                    // timer is stopped before a new one starts.
                    it.timer?.cancel()
                    it.timer = null

                    if (!reactions.isNullOrEmpty()) {

                        val reactionTextView = it.root.findViewById<TextView>(R.id.reaction_bar_text_view)

                        var reactionIndex = 0

                        // TimerTask runs on the timer's own thread, so the text update is posted
                        // to the view.
                        val timer = Timer("rotateReaction",false)
                        it.timer = timer

                        // Show the task's reactions one after another, switching every five seconds
                        timer.schedule(object : TimerTask() {
                            override fun run() {

                                // With three reactions the index goes 0, 1, 2, 0…, shown at once
                                // and then every 5000 ms.
                                val reaction = task.reactions!![reactionIndex]

                                // When no source matches the reaction's user, the name part
                                // becomes empty.
                                val source = Sites.getActiveSite()!!.sourceManager.sources.firstOrNull { it.id == reaction.userId }

                                // Text is "emoji name" when there is no comment, and "emoji
                                // comment - name" otherwise.
                                val reactionText = if (reaction.comment == "") {
                                    convertHexToEmoji(reaction.emojiCode) + " " + source?.name.orEmpty()
                                } else {
                                    convertHexToEmoji(reaction.emojiCode) + " " + reaction.comment + " - " + source?.name.orEmpty()
                                }

                                reactionTextView.post { reactionTextView.text = reactionText }

                                if (reactionIndex == task.reactions!!.size - 1) {
                                    reactionIndex = 0
                                } else {
                                    reactionIndex++
                                }

                            }

                        }, 0,5000)

                    }

                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse.
                    val containerBackgroundColor = Color.parseColor(task.identifierColor)
                    it.root.findViewById<ConstraintLayout>(R.id.task_container).setBackgroundColor(containerBackgroundColor)

                    val title = it.root.findViewById<TextView>(R.id.task_title)
                    title.text = task.title

                    val description = it.root.findViewById<TextView>(R.id.task_description)
                    description.text = task.description

                    val stepsLabel = it.root.findViewById<TextView>(R.id.task_steps_label)
                    stepsLabel.text = task.stepsCompleted

                    val completeButtonFill = it.root.findViewById<View>(R.id.complete_button_fill)
                    // A completed task shows the accent fill, and any other task shows white.
                    completeButtonFill.setBackgroundColor(
                        if (task.isCompleted) completeButtonFill.resources.getColor(R.color.weirdAccent) else Color.parseColor("#FFFFFF")
                    )

                    val completeButton = it.root.findViewById<ConstraintLayout>(R.id.complete_button)
                    completeButton.setOnClickListener {
                        // The flag flips on the bound object right away, but the fill color
                        // changes only when patchTaskCallback rebinds the item.
                        task.isCompleted = !task.isCompleted
                        NetworkHelper.patchJsonToSite(this.getSite(), "/boardsources/activities/tasks", task.toJSONObject(), patchTaskCallback, true)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The timer is also cancelled here so a cell that leaves the screen stops rotating.
        super.onViewRecycled(holder)
        (holder as? TaskHolder)?.timer?.cancel()
    }

    private inner class TaskHolder(val root: View) : RecyclerView.ViewHolder(root) {
        /**
         * Held per cell so binding and recycling can cancel the rotation.
         */
        var timer: Timer? = null
    }

    private val patchTaskCallback = object : NetworkHelper.SingleJsonCallback {
        override fun onSuccess(json: JSONObject) {
            if (job.isCancelled) {
                job = Job()
            }

            launch {

                // The server's response is parsed into a new task object.
                val task = ActivityTask(json)

                val taskIndex = tasks.indexOfFirst { task.id == it.id}

                // The response is discarded if the task has since left the list.
                if (taskIndex == -1) {
                    return@launch
                }

                // The whole object is replaced, and notifyItemChanged rebinds the cell with the
                // server's state.
                tasks[taskIndex] = task
                notifyItemChanged(taskIndex)
            }
        }

        override fun onFail(failReason: NetworkHelper.FailReason?, failDetails: String?) {
            System.out.println("failed")
        }
    }
}

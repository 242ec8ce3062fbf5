/*
 * Lists the active site's boards in a RecyclerView and, when a row is tapped, fetches that board's
 * data and hands the board to a listener. refresh() requests "/boards/myboards"; myBoardsCallback
 * parses the array on a background dispatcher, swaps in the new list and notifies, or stores a
 * message that the single placeholder row shows. Coroutines run on Dispatchers.Main plus job, and
 * each callback replaces job if it has been cancelled. A click stores the board in _selectedBoard
 * and installs a fresh boardDataCallback, so only the answer to the latest click is handled.
 */
package com.telnoria.squeaks.ui.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.board.Board
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.network.NetworkHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class BoardsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * The getter below reads this property on every access, so replacing a cancelled job here
     * makes later launch calls use the new one.
     */
    var job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Read again on every access, so two uses in one method can see different sites if the active
     * site changes.
     */
    private val site: Site?
        get() = Sites.getActiveSite()

    /**
     * Text shown by the placeholder row; it stays empty until a request finishes with no boards or
     * fails.
     */
    private var emptyMessage = ""
    private var boards: MutableList<Board> = mutableListOf()
    var onBoardSelectedListener: OnBoardSelectedListener? = null
    var onRefreshFinishedListener: OnRefreshFinishedListener? = null

    interface OnBoardSelectedListener {
        fun onBoardSelected(board: Board)
    }

    interface OnRefreshFinishedListener {
        fun onRefreshFinished()
    }

    companion object {
        private const val TYPE_BOARD = 0
        private const val TYPE_EMPTY = 1
    }


    /**
     * Only checked at construction; later code such as site!! in the list callback assumes a site
     * is still active.
     */
    init {
        if (site == null) {
            throw Exception("No site has been set.")
        }
    }

    /**
     * Results arrive through myBoardsCallback, which ends by calling onRefreshFinishedListener on
     * both success and failure.
     */
    fun refresh() {
        NetworkHelper.getJsonArrayFromSite(site, "/boards/myboards", myBoardsCallback, true)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType != TYPE_BOARD) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_empty_simple, parent, false)
            viewHolder = EmptyHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_generic_two_text, parent, false)
            viewHolder = BoardItemHolder(view)

        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        // An empty list still yields one row, the placeholder: 0 boards gives 1 row, 3 boards give
        // 3.
        return if (boards.isEmpty()) 1 else boards.size
    }

    override fun getItemViewType(position: Int): Int {
        // Position is ignored because all rows share one type: either the single placeholder or
        // only board rows.
        return if (boards.isEmpty()) TYPE_EMPTY else TYPE_BOARD
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyHolder -> {
                bindEmptyHolder(holder)
            }
            is BoardItemHolder -> {
                // Safe to index directly because board rows only exist when boards is non-empty,
                // with no placeholder before them.
                val board = boards[position]
                bindBoardItemHolder(holder, board)
            }
        }
    }


    private fun bindEmptyHolder(holder: EmptyHolder) {
        val tv = holder.root.findViewById<TextView>(R.id.vhes_text)
        if (tv != null) {
            tv.text = emptyMessage
        }
    }

    private fun bindBoardItemHolder(holder: BoardItemHolder, board: Board) {
        val iv = holder.root.findViewById<ImageView>(R.id.vhgtt_image_icon)
        if (iv != null) {
            iv.setImageDrawable(ContextCompat.getDrawable(
                    SqueaksApplication.getApplicationInstance(), R.drawable.ic_desktop_mac_black_48dp))
            // Every row gets the same icon, drawn at 54% opacity.
            iv.alpha = 0.54f
        }

        val tv1 = holder.root.findViewById<TextView>(R.id.vhgtt_text_one)
        if (tv1 != null) {
            tv1.text = board.title
        }

        val tv2 = holder.root.findViewById<TextView>(R.id.vhgtt_text_two)
        if (tv2 != null) {
            tv2.text = board.boardDescription
        }

    }


    private class EmptyHolder(val root: View) : RecyclerView.ViewHolder(root)

    inner class BoardItemHolder(val root: View) : RecyclerView.ViewHolder(root) {
        init {
            val layout = root.findViewById<View>(R.id.vhgtt_layout_main)
            layout?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val pos = adapterPosition
                    // A holder that is being removed or rebound has no position, so the click is
                    // ignored.
                    if (pos == RecyclerView.NO_POSITION) return
                    val board = boards[pos]
                    onBoardItemClicked(board)
                }
            })
        }
    }

    private var _selectedBoard: Board? = null

    private fun onBoardItemClicked(board: Board) {
        // Get board's data and store it in the board variable. Each click gets its own callback,
        // so only the latest click's answer is handled.
        _selectedBoard = board
        // Assigned before the request starts so that this call's answer is the one that matches
        // boardDataCallback when it arrives.
        boardDataCallback = newBoardDataCallback()
        NetworkHelper.getJsonFromSite(site,
                "/boards/${board.id}/data", boardDataCallback, true)
    }

    // Iterates a JSON array as a sequence of its objects.
    operator fun JSONArray.iterator(): Iterator<JSONObject> =
            (0 until length()).asSequence().map { get(it) as JSONObject }.iterator()


    private val myBoardsCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray?) {

            // Launching in a cancelled job would do nothing, so a new job is put in place first.
            if (job.isCancelled) {
                job = Job()
            }

            launch {
                val boardsList = mutableListOf<Board>()
                try {
                // Parsing runs off the main thread; boardsList is only read back on Main after
                // withContext returns.
                withContext(Dispatchers.Default) {
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (jsonObject in jsonArray.iterator()) {
                            val b = Board(site!!, jsonObject)
                            boardsList.add(b)
                        }
                    }
                }
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the job is not reported as a JSON error.
                    throw e
                } catch (e: Exception) {
                    // Any bad item fails the whole refresh; with null details the generic message
                    // is used and the previous boards are kept.
                    onFail(NetworkHelper.FailReason.JSON_ERROR, null)
                    return@launch
                }

                // The list is replaced as a whole; emptyMessage is only changed when the new list
                // is empty.
                boards = boardsList

                if (boards.isEmpty()) {
                    emptyMessage = "You have no boards."
                }
                notifyDataSetChanged()
                onRefreshFinishedListener?.onRefreshFinished()
            }
        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String?) {
            // Boards are not cleared here, so when boards is non-empty the new message is stored
            // but not visible.
            onRefreshFinishedListener?.onRefreshFinished()
            if (failDetails != null) {
                emptyMessage = failDetails
            } else {
                emptyMessage = "Unable to get boards from the server."
            }
            notifyDataSetChanged()
        }

    }

    /**
     * Starts with a callback that no request uses; each click replaces it.
     */
    private var boardDataCallback: NetworkHelper.SingleJsonCallback = newBoardDataCallback()

    private fun newBoardDataCallback(): NetworkHelper.SingleJsonCallback = object : NetworkHelper.SingleJsonCallback {
        override fun onSuccess(json: JSONObject?) {
            // An earlier click's answer is dropped.
            if (this !== boardDataCallback) return

            if (job.isCancelled) {
                job = Job()
            }

            launch {

                // Runs on the main thread, where the listener is called.
                withContext(Dispatchers.Main) {

                    // A null or empty answer leaves the board unchanged and the listener is not
                    // called.
                    if (json != null && json.length() != 0) {
                        // _selectedBoard is the same object held in boards, so parsing updates
                        // that list entry.
                        _selectedBoard?.parseBoardData(json)
                        onBoardSelectedListener?.onBoardSelected(_selectedBoard!!)
                    }
                }

            }
        }

        // Unlike onSuccess, this does not compare against boardDataCallback, and without
        // notifyDataSetChanged the message only shows at the next bind.
        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String?) {
            onRefreshFinishedListener?.onRefreshFinished()
            if (failDetails != null) {
                emptyMessage = failDetails
            } else {
                emptyMessage = "Unable to get boards from the server."
            }
        }

    }


}

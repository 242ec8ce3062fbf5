/*
 * A RecyclerView adapter that lays out a board's cells as a grid of tiles, each with a thumbnail,
 * a source-type icon, a title and a timestamp. Setting `parent` decides whether the uniform
 * row/column layout applies and refreshes the list on the main dispatcher. Item count, view types,
 * holder sizes and the RecyclerView's own height and grid then follow from that flag together with
 * `isLandscape`. In uniform landscape mode each position is a row/column slot, and slots with no
 * cell get empty holders. In every other mode a position is an index into the cell list. Taps are
 * passed on to listeners held only through weak references.
 */
package com.telnoria.squeaks.ui.listview

import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.board.Board
import com.telnoria.squeaks.data.model.board.BoardCell
import com.telnoria.squeaks.data.model.board.BoardSource
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.databinding.AMainBinding
import com.telnoria.squeaks.utility.Common
import com.telnoria.squeaks.utility.extensions.getDateFromString
import com.telnoria.squeaks.utility.extensions.getStringFromDate
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Acts as a CoroutineScope on Dispatchers.Main plus `job`, so launched blocks run on the main
 * thread and end when that job is cancelled.
 */
class BoardScreenAdapter
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        CoroutineScope {
    var loadingListener: LoadingListener? = null

    private var binding: AMainBinding? = null

    // This is a var because the `parent` setter swaps in a fresh Job once this one has been
    // cancelled.
    var job = kotlinx.coroutines.Job()

    // Only the launch in the `parent` setter passes this handler, so only failures there are
    // logged under "Tag".
    private val  errorHandler = CoroutineExceptionHandler { _, error ->
        Log.e("Tag", "An error occurred in a coroutine.", error)
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job



    private val COLOR_DEFAULT = -0x9d7c5c

    //define view holder types
    private val TYPE_SCREEN = 0
    private val TYPE_UNIFORM = 1
    // Used for uniform-layout slots that no cell occupies.
    private val TYPE_EMPTY = -1

    // Runnables keyed by UUID; `killAttributeRunners` removes each of them from `handler`.
    private val livingAttributeRunners = mutableMapOf<UUID, Runnable>()

    private val handler = Handler(Looper.getMainLooper())

    //whether the board's cells use the uniform cell layout
    private var _isUniformLayout:Boolean? = null
    //the parent board
    var parent: Board? = null
        set(value) {
            field = value
            // The flag follows only the first cell, so a board whose first cell has type 1 is
            // treated as uniform throughout. An empty cell list gives a null cell and a false
            // flag. The value and its boardCells must be non-null, or the `!!` throws.
            val cell = if (!value!!.boardCells?.isEmpty()!!) parent?.boardCells?.first() else null
            _isUniformLayout = cell?.type == 1
            // A scope whose job is cancelled will not start new coroutines, so the job is replaced
            // before the refresh is launched.
            if (job.isCancelled) {
                job = Job()
            }
            launch(errorHandler) {
                notifyDataSetChanged()
            }
        }

    private var _onBoardCellSelectedListener: WeakReference<OnBoardCellSelectedListener>? = null
    private var _onBoardDetailsSelectedListener: WeakReference<OnBoardDetailsSelectedListener>? = null

    // Callbacks are removed from the handler, but the map entries stay in place.
    fun killAttributeRunners() {
        //clean up any pending attribute runners
        for (runnable in livingAttributeRunners.values) {
            handler.removeCallbacks(runnable)
        }
    }

    // In uniform landscape mode a position maps to a grid slot. For example, with 3 columns,
    // position 4 is row 4/3=1 and column 4%3=1. It becomes a screen tile only if some cell's
    // uniform config names that slot, and otherwise an empty tile.
    override fun getItemViewType(position: Int): Int {
        if (!_isUniformLayout!! || !isLandscape) {
            return TYPE_SCREEN
        }
        // A board with zero rows yields only empty tiles, before `columns` is used as a divisor.
        if (parent?.rows == 0) return TYPE_EMPTY
        //get the row of the position
        val r = position / parent!!.columns!!
        val c = position % parent!!.columns!!
        val cell = parent?.boardCells?.firstOrNull { x -> x.uniformCellLayoutConfig?.row == r && x.uniformCellLayoutConfig?.column == c }
        return if (cell != null)
            return TYPE_SCREEN
        else
            TYPE_EMPTY
    }

    // This is true on any device whose `isTablet` resource is true, whatever the orientation, and
    // otherwise only in landscape.
    val isLandscape : Boolean
        get() = SqueaksApplication.getApplicationInstance().resources.getBoolean(R.bool.isTablet)
                || (SqueaksApplication.getApplicationInstance().applicationContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    // In landscape, holders are sized to one grid column at a 16:9 ratio. For example, a parent
    // 1200 px wide with 3 columns gives tiles of 400×225. In portrait, cell tiles span the full
    // width at 16:9, and empty tiles keep the inflated layout's own params.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_EMPTY) {
            return if (isLandscape) {
                val size = parent.width / numberOfColumns
                val h = size * 9 / 16
                val root = LayoutInflater.from(parent.context).inflate(R.layout.vh_empty_simple, parent, false)
                root.layoutParams = ConstraintLayout.LayoutParams(size, h)
                EmptyHolder(root)
            } else {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.vh_empty_simple, parent, false)
                EmptyHolder(root)
            }
        } else {
            return if (isLandscape) {
                val size = parent.width / numberOfColumns
                val h = size * 9 / 16
                val root = LayoutInflater.from(parent.context).inflate(R.layout.f_board_cell, parent, false)
                root.layoutParams = ConstraintLayout.LayoutParams(size, h)
                CellHolder(root)
            } else {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.f_board_cell, parent, false)
                root.layoutParams = ConstraintLayout.LayoutParams(parent.width, parent.width * 9 / 16)
                CellHolder(root)
            }
        }
    }

    // This is 1 in portrait. In uniform landscape mode it is the board's column count. Otherwise
    // it grows with the cell count but is capped at 3, so 5 cells still use 3 columns.
    private val numberOfColumns: Int
        get() {
            var result = 1

            if (isLandscape) {
                if (_isUniformLayout!!) {
                    result = parent!!.columns!!
                } else {
                    when (parent!!.boardCells!!.size) {
                        0, 1 -> result = 1
                        2 -> result = 2
                        else -> result = 3
                    }
                }
            }
            return result
        }

    // With no parent or no cell list the adapter is empty. In uniform landscape mode the count is
    // every grid slot: a 2×3 board gives 6 positions even if only 4 cells exist.
    override fun getItemCount(): Int {
        val p = parent ?: return 0
        val cells = p.boardCells ?: return 0
        return if (_isUniformLayout!! && isLandscape)  p.rows!! * p.columns!! else cells.size
    }

    // `first` throws when no cell sits at the slot. Callers reach this only for CellHolders, which
    // `getItemViewType` creates only for occupied slots.
    private fun getUniformBoardCell(position: Int): BoardCell {
        val p = parent!!
        val row = position / p.columns!!
        val col = position % p.columns!!
        return parent?.boardCells?.first { x -> x.uniformCellLayoutConfig?.row == row && x.uniformCellLayoutConfig?.column == col }!!
    }

    // Cell holders get either the slot's cell or the cell at the same list index, matching the
    // mapping used by `getItemCount`.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CellHolder) {
            if (_isUniformLayout!! && isLandscape) {
                holder.boardCell = getUniformBoardCell(position)
            } else {
                holder.boardCell = parent?.boardCells?.get(position)
            }
        } else if (holder is EmptyHolder) {
            holder.text  = ""
        }
    }

    // Each assignment to `boardCell` rebinds every view in the tile, because holders are recycled
    // for different cells.
    private inner class CellHolder(val root: View) : RecyclerView.ViewHolder(root) {
        var boardCell: BoardCell? = null
            set(value) {
                field = value
                run {
                    val thumb = root.findViewById<ImageView>(R.id.fbs_thumbnail)
                    // The listener reads `boardCell` when tapped, not when set, so a recycled
                    // holder reports the cell it currently shows.
                    thumb.setOnClickListener {
                        this@BoardScreenAdapter.onBoardCellSelected(
                            boardCell
                        )
                    }
                    val site = Sites.getActiveSite()
                    // The thumbnail URL is the active site's current endpoint followed by this
                    // media path, with a fixed size query of 896.
                    val uri = "/media/${boardCell?.source?.thumbnailId}/thumbnail/?size=896"
                    // Picasso loads into `thumb`, showing the document icon as a placeholder until
                    // the image arrives.
                    launch {
                        site?.picasso?.load("" + site.networkStateManager.activeEndpoint + uri)?.placeholder(
                            R.drawable.ic_file_document
                        )?.into(
                            thumb
                        )
                    }
                    when {
                        // Video sources get a play overlay raised by elevation so it is drawn
                        // above the thumbnail. All other types clear it, so a recycled holder does
                        // not keep a stale icon.
                        boardCell?.source?.type == BoardSource.Type.VIDEO -> {
                            val playIcon = root.findViewById<ImageView>(R.id.fbs_play)
                            playIcon.setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    SqueaksApplication.getApplicationInstance().resources,
                                    R.drawable.ic_play_circle_outline_white_48dp,
                                    null
                                )
                            )
                            playIcon.elevation = 30f

                        }
                        else -> root.findViewById<ImageView>(R.id.fbs_play).setImageDrawable(null)
                    }

                    // Any type not listed here, including a null source, falls back to the
                    // file-system icon.
                    val iconRes = when (boardCell?.source?.type) {
                        BoardSource.Type.ASSIST -> R.drawable.ic_boards_assist
                        BoardSource.Type.EXCEL -> R.drawable.ic_boards_excel
                        BoardSource.Type.IMAGE -> R.drawable.ic_boards_image
                        BoardSource.Type.PDF -> R.drawable.ic_boards_pdf
                        BoardSource.Type.POWERBI -> R.drawable.ic_boards_power_bi
                        BoardSource.Type.POWERPOINT -> R.drawable.ic_boards_powerpoint
                        BoardSource.Type.SQLREPORTINGSERVICES -> R.drawable.ic_boards_ssrs
                        BoardSource.Type.SQUEAKDSASHBOARD -> R.drawable.ic_boards_dashboard
                        BoardSource.Type.VIDEO -> R.drawable.ic_boards_video
                        BoardSource.Type.VIDEOSTREAM -> R.drawable.ic_boards_video_stream
                        BoardSource.Type.WEBCHROME -> R.drawable.ic_boards_web
                        BoardSource.Type.WEBEDGE -> R.drawable.ic_boards_web_ie
                        BoardSource.Type.WORD -> R.drawable.ic_boards_word
                        else -> R.drawable.ic_boards_file_system
                    }

                    val icon = root.findViewById<ImageView>(R.id.fbs_icon)
                    icon.setColorFilter(Color.WHITE)
                    icon.setBackgroundResource(iconRes)
                    val txt = root.findViewById<TextView>(R.id.fbs_text_title)
                    txt.text = boardCell?.source?.title
                    txt.textSize = if (isLandscape) 12f else 16f

                    // A blank timestamp is cleared explicitly so a recycled holder does not show
                    // the previous cell's date.
                    if (boardCell?.lastUpdate.isNullOrBlank()) {
                        root.findViewById<TextView>(R.id.fbs_text_timestamp).text = ""
                    } else {
                        val lastUpdate = boardCell?.lastUpdate?.getDateFromString()
                        val tt = root.findViewById<TextView>(R.id.fbs_text_timestamp)
                        tt.text = lastUpdate?.getStringFromDate()
                        tt.textSize = if (isLandscape) 6f else 8f
                    }

                    val img = root.findViewById<ImageButton>(R.id.fbs_button_details)

                    val activeSite = Sites.getActiveSite()
                    // The details button responds only when the active site's server version is
                    // greater than `Common.VERSION_99_0_0_0`. Otherwise it is hidden but still
                    // takes up space, since it is set to INVISIBLE rather than GONE.
                    if (activeSite!!.serverVersion.isGreaterThan(Common.VERSION_99_0_0_0)) {
                        img.setOnClickListener {
                            this@BoardScreenAdapter.onBoardDetailsSelected(
                                boardCell
                            )
                        }
                    } else {
                        img.visibility = View.INVISIBLE
                    }
                }
            }
    }

    // Because only a weak reference is kept, the caller must hold the listener elsewhere, or taps
    // will find it collected.
    fun setBoardCellSelectedListener(listener: OnBoardCellSelectedListener) {
        _onBoardCellSelectedListener = WeakReference(listener)
    }

    fun setBoardDetailsSelectedListener(listener: OnBoardDetailsSelectedListener) {
        _onBoardDetailsSelectedListener = WeakReference(listener)
    }


    // This holder pushes its text into `vhes_text` whenever the text is set; binding always sets
    // it to an empty string.
    private inner class EmptyHolder(val root: View) : RecyclerView.ViewHolder(root) {
        var text: String = ""
            set(value) {
                field = value
                val tv = root.findViewById<TextView>(R.id.vhes_text)
                tv?.text = text
            }
    }

    interface OnBoardCellSelectedListener {
        fun onBoardCellSelected(boardCell: BoardCell?)
    }

    interface OnBoardDetailsSelectedListener {
        fun onBoardDetailsSelected(boardCell: BoardCell?)
    }

    // If the listener was never set or has been collected, the tap is dropped after a console
    // message.
    internal fun onBoardCellSelected(cell: BoardCell?) {
        val l = _onBoardCellSelectedListener?.get()
        if (l != null) {
            l.onBoardCellSelected(cell)
        } else {
            println("listener is null")
        }
    }

    internal fun onBoardDetailsSelected(cell: BoardCell?) {
        val l = _onBoardDetailsSelectedListener?.get()
        if (l != null)
            l.onBoardDetailsSelected(cell)
        else
            println("listener is null")
    }

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The height is sized to fit every row of 16:9 tiles, plus 20 px. For example, at 1200 px
        // wide with 3 columns and 2 uniform rows: 400×9/16=225, times 2 is 450, plus 20 gives 470.
        // In the other modes the row count is the cell count divided by the column count, rounded
        // up.
        val height = if (_isUniformLayout!! && isLandscape)   ((SqueaksApplication.getApplicationInstance().applicationContext.resources.displayMetrics.widthPixels / numberOfColumns) * 9 / 16) * parent!!.rows!! + 20
        else (((SqueaksApplication.getApplicationInstance().applicationContext.resources.displayMetrics.widthPixels / numberOfColumns) * 9 / 16) * Math.ceil(parent!!.boardCells!!.size.toDouble() / numberOfColumns) + 20).toInt()
        recyclerView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)

        // The grid's span count matches `numberOfColumns`, so each tile sized in
        // `onCreateViewHolder` fills exactly one span.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, numberOfColumns)

        this.recyclerView = recyclerView
    }



    interface LoadingListener {
        fun onLoadingFinished()
    }

    // After a one-second delay, reassigning this adapter makes the RecyclerView attach it again.
    // That reruns `onAttachedToRecyclerView`, recomputing height and columns for the new
    // orientation, and recreates the holders.
    fun onConfigurationChanged(orientation: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            recyclerView?.adapter = this
        }, 1000)
    }

    companion object {
        /**
         * Only null and NaN are rejected, so infinities count as valid.
         */
        private fun isValid(value: Double?): Boolean {
            if (value == null)
                return false
            if (value.isNaN())
                return false
            return true
        }
    }
}

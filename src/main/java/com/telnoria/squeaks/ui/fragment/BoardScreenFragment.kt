/*
 * Shows a board as a grid of cells with optional row and column headers, above which sits an
 * announcements banner that cycles through the board's announcements. setBoard must run before the
 * view is built, since onCreateView, numberOfColumns and showHeaders read board and
 * _isUniformLayout through !!. onCreateView inflates the binding and sizes the grid, and onResume
 * and configuration changes rebuild the banner through showAnnouncements. A background timer posts
 * rotateRight to the main thread, the page buttons call rotateLeft or rotateRight, and both redraw
 * the banner through rotateCarousel. The adapter reports loading through onLoadingFinished, which
 * draws the headers and hides the loading overlay, and onDetach stops the adapter's work and the
 * timer.
 */
package com.telnoria.squeaks.ui.fragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.board.Announcement
import com.telnoria.squeaks.data.model.board.Board
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.databinding.FBoardScreensBinding
import com.telnoria.squeaks.network.NetworkHelper
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener
import com.telnoria.squeaks.ui.listview.BoardScreenAdapter
import com.telnoria.squeaks.utility.extensions.isNull

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

/**
 * Implements LoadingListener so that the adapter, which is handed this fragment at construction,
 * can call onLoadingFinished back.
 */
class BoardScreenFragment : Fragment(), BoardScreenAdapter.LoadingListener{

    // region Field Variables
    private val TYPE_UNIFORM = 1

    private var _binding: FBoardScreensBinding? = null //The view binding for the fragment
    /**
     * Stays null until setBoard runs; numberOfColumns and showHeaders read it with !!, so in
     * landscape they throw before that.
     */
    private var _isUniformLayout: Boolean? = null //Whether or not the board cells use the uniform layout

    private var root: View? = null //The base view of the view binding
    /**
     * Built with the fragment as its loading listener, so it exists before onCreateView and the
     * listener setters can forward to it at any time.
     */
    private val adapter: BoardScreenAdapter = BoardScreenAdapter().apply { loadingListener = this@BoardScreenFragment }
    private var board: Board? = null

    /**
     * Pixel height of the banner; it also places the page buttons vertically and sizes the
     * image-only announcement layout.
     */
    private val _announcementsViewHeight = 250
    private val _announcementsViewTopMargin = 20
    private val _announcementsViewBottomMargin = 10
    private var _tempBoard: Board? = null //Used as a temporary place holder of a board object from a single JSON callback
    private var _announcement: Announcement? = null //the current announcement in the scrolling carousel
    private var _announcementDataView: LinearLayout? = null //The view that holds all of the announcement object's data - IE: the text, and the picture
    private var _announcementTitleView: TextView? = null //This is the view used for the title in the scrolling carousel announcements view
    private var _visualView: ImageView? = null //this is the image view used to display the image from the announcement
    /**
     * Position in board.announcements; showAnnouncements resets it to 0 and rotateLeft and
     * rotateRight wrap it at both ends.
     */
    private var _announcementIndex: Int = 0 //This is used to keep track of where in the carousel of announcements we are (the currently selected announcement)
    /**
     * Set in getAnnouncementsContainer and read with !! by getAnnouncementDataView, so the
     * container must be sized before any data view is built.
     */
    private var _announcementContainerWidth: Int? = null //This is used by multiple elements to determine sizing for this view
    /**
     * Replaced on every setTimer call after the previous timer is cancelled, so at most one
     * rotation timer is held here.
     */
    private var _rotationTimer: Timer? = null //The timer that rotates the announcements carousel

    private var container: FrameLayout? = null //This is the main frame container for all views in announcements
    private var carousel: LinearLayout? = null //This is used to hold the UI for the scrolling carousel which indicates how many announcements there are and which one is selected

    // region WebAPI callbacks
    // Keeps a board rebuilt from a single JSON response in _tempBoard.
    private val boardRefreshListener = object : NetworkHelper.SingleJsonCallback{
        override fun onSuccess(json: JSONObject?) {
            // Applies only when a board is already set; the rebuilt board keeps that board's site
            // and takes the rest from the response.
            if (json != null) board?.let { tempBoard -> _tempBoard = Board(tempBoard.site, json) }
        }

        override fun onFail(
            failReason: NetworkHelper.FailReason,
            failDetails: String?
        ) {
            println("failed")
        }
    }

    // Loads the announcement's thumbnail into _visualView once its visual reference has been resolved.
    val visualReferenceCallback: NetworkHelper.SingleJsonCallback = object : NetworkHelper.SingleJsonCallback {
        override fun onSuccess(json: JSONObject?) {
            // Builds a relative media path from the returned thumbnailId, asking for the 896 size.
            val thumbnailId = json?.get("thumbnailId") as String
            val targetUrl = "/media/$thumbnailId/thumbnail/?size=896"
            val activeSite = Sites.getActiveSite()

            // The full URL is the active site's current endpoint followed by the path. _visualView
            // is read when the response arrives, so the newest image view gets it, and the
            // placeholder shows until then.
            activeSite?.picasso?.load("" + activeSite.networkStateManager.activeEndpoint + targetUrl)
                ?.placeholder(R.drawable.ic_boards_image)
                ?.into(_visualView)
        }

        override fun onFail(
            failReason: NetworkHelper.FailReason,
            failDetails: String?
        ) {
            println("failed")
        }

    } //for Announcements

//endregion

    // region Standard Getters
    private val isTablet: Boolean
        get() {
            val application = SqueaksApplication.getApplicationInstance()
            // Reads the isTablet boolean resource from the application's resources.
            return application.resources.getBoolean(R.bool.isTablet)
        }

    private val isLandscape: Boolean
        get() {
            // Tablets always count as landscape; phones use the application context's current
            // orientation.
            return if (!isTablet) {
                val application = SqueaksApplication.getApplicationInstance()
                val context = application.applicationContext
                context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            } else {
                true
            }
        }

    /**
     * Portrait always gives one column. In landscape a uniform board uses board.columns; otherwise
     * the cell count is capped at three, so 0 or 1 cells give 1, 2 give 2 and 5 give 3.
     */
    private val numberOfColumns: Int
        get() {
            var numberOfColumns = 1

            if (isLandscape) {
                if (_isUniformLayout!!) {
                    numberOfColumns = board!!.columns
                } else {
                    when (board!!.boardCells.size) {
                        0, 1 -> {
                            numberOfColumns = 1
                        }
                        2 -> {
                            numberOfColumns = 2
                        }
                        else -> {
                            numberOfColumns = 3
                        }
                    }
                }
            }

            return numberOfColumns

        }
    // endregion

    // region FragmentControl Setters
    var changeAddSqueakButtonVisibilityListener: UpdateFragmentDependantUIElementsListener? = null

    // endregion
    fun setBoard(board: Board) {
        this.board = board
        // Uniformity is decided from the first cell alone; a null or empty cell list gives false.
        _isUniformLayout = if (this.board!!.boardCells != null && this.board!!.boardCells!!.isNotEmpty()) {
            val cell = this.board!!.boardCells!!.first()
            this.board!!.boardCells != null && cell?.type == TYPE_UNIFORM
        } else {
            false
        }

        // The adapter keeps the board as its parent, and onResume reads its title from there.
        adapter.parent = board
    }

    /**
     * Runs on every resume and configuration change, so it resets to the first announcement and
     * clears the banner before adding a freshly built container, keeping views from stacking up.
     */
    private fun showAnnouncements() {

        val layout: FrameLayout
        val announcements = board!!.announcements
        //TODO Need to determine what to do with the multiple announcements
        //for now we will set the first one, but need to understand what design calls for when multiple are present

        layout = _binding!!.fbsAnnouncementsView
        // With no announcements the banner is collapsed to zero size and nothing else is built.
        if (announcements.isNull() || announcements.isEmpty()) {
            layout.layoutParams = LinearLayout.LayoutParams(0, 0)
            return
        }

        _announcement = announcements.first()
        _announcementIndex = 0
        // -1 is MATCH_PARENT, so the banner spans the full width at a fixed height of 250 px.
        val layoutParams = LinearLayout.LayoutParams(-1, _announcementsViewHeight)
        layoutParams.setMargins(0, _announcementsViewTopMargin, 0, _announcementsViewBottomMargin)
        layout.layoutParams = layoutParams
        layout.removeAllViews()
        layout.addView(getAnnouncementsContainer())
    }

    private fun getAnnouncementsContainer(): FrameLayout? {

        // The width is the smaller of three banner heights and 90% of the screen width; on a 1080
        // px screen that is min(750, 972) = 750.
        _announcementContainerWidth = Math.min(_announcementsViewHeight * 3,
            (SqueaksApplication.getApplicationInstance().applicationContext.resources.displayMetrics.widthPixels * 0.9).toInt())

        // Without an attached context no container is made and the child views are skipped.
        container = this.context?.let { FrameLayout(it) }
        if (container != null) {
            container!!.layoutParams = FrameLayout.LayoutParams(_announcementContainerWidth!!, -1, Gravity.CENTER)

            // Gives the container a 2 px white outline.
            val shape = ShapeDrawable().also { shape: ShapeDrawable ->
                shape.shape = RectShape()

                shape.paint.run{
                    color = Color.WHITE
                    strokeWidth = 2F
                    style = Paint.Style.STROKE
                }

                container!!.background = shape
            }

            // Applies the current announcement's color or image as the container background.
            setBackground()
            // Children are stacked in the order they are added, so the data view sits at the
            // bottom, the indicator strip above it and the title on top.
            container!!.addView(getAnnouncementDataView())
            container!!.addView(getCarousel())

            _announcementTitleView = getAnnouncementTitleView()
            container!!.addView(_announcementTitleView)
            _announcementTitleView!!.bringToFront()
        }

        addPageButtons()

        // Every rebuild of the banner restarts the rotation timer from zero.
        setTimer()

        return container

    }

    private fun setTimer() {
        _rotationTimer?.cancel()
        // The task runs on the timer's own thread, so it posts rotateRight through a Handler on
        // the main looper, because views may only change on the UI thread; without a context the
        // tick does nothing.
        val myTimer = Timer("rotate", false)
        _rotationTimer = myTimer
        myTimer.schedule(object : TimerTask() {
            override fun run() {

                val handler = context?.mainLooper?.let { Handler(it) }
                handler?.post(Runnable {
                    rotateRight()
                })
            }
        }, 30000L, 30000L)
    }

    private fun getAnnouncementTitleView(): TextView {
        val titleText = TextView(this.context as Context)
        // -2 is WRAP_CONTENT; the title is as large as its text.
        titleText.layoutParams = FrameLayout.LayoutParams(-2, -2)
        titleText.gravity = Gravity.LEFT
        titleText.text = _announcement!!.titleText
        titleText.textSize = 12F
        titleText.setPadding(20, 0, 20, 5)
        titleText.setBackgroundColor(Color.parseColor(getBackgroundColorString(_announcement!!.titleBackground)))
        // Text is black when the title background name is "white" in any case and white otherwise,
        // so it stays readable.
        titleText.setTextColor(if (_announcement!!.titleBackground.lowercase(Locale.getDefault()) == "white") Color.BLACK else Color.WHITE)
        titleText.elevation = 20F

        return titleText

    }

    /**
     * Always builds a new layout and stores it in _announcementDataView, which rotateCarousel
     * later removes. With a 750 px container, layout 0 puts an image and text side by side, each
     * 337 px wide, with the image 189 px tall. Layout 1 shows only an image 200 px tall and 355 px
     * wide, and any other layout value shows text alone 675 px wide.
     */
    private fun getAnnouncementDataView(): LinearLayout {
        _announcementDataView = LinearLayout(this.context as Context)

        val layoutParams = FrameLayout.LayoutParams(-1,-1)
        layoutParams.setMargins(20, 20, 20, 20)

        _announcementDataView!!.run{
            this.layoutParams = layoutParams
            gravity = Gravity.CENTER
        }

        val layout = _announcement!!.layout

        when(layout){
            0 -> {
                val width = (_announcementContainerWidth!! * .9 / 2).toInt()
                val height = (width * 9) / 16
                _announcementDataView!!.addView(getVisualView(height, width))
                _announcementDataView!!.addView(getTextView(LinearLayout.LayoutParams.WRAP_CONTENT, width))
            }

            1 ->{
                val height = (_announcementsViewHeight * .8).toInt()
                val width = (height * 16) / 9
                _announcementDataView!!.addView(getVisualView(height, width))
            }
            else -> {
                _announcementDataView!!.addView(getTextView(LinearLayout.LayoutParams.WRAP_CONTENT, (_announcementContainerWidth!! * .9).toInt()))
            }
        }

        return _announcementDataView!!
    }

    private fun getVisualView(height: Int, width: Int): ImageView {
        // Stores the new view in _visualView before the request, so visualReferenceCallback loads
        // the thumbnail into this view once the board source is returned.
        _visualView = ImageView(this.context as Context)

        val visualViewParam = LinearLayout.LayoutParams(width, height)
        visualViewParam.setMargins(5, 0, 5 ,0)

        _visualView!!.layoutParams = visualViewParam

        // Looks up the board source named by the announcement's visualReference; the image fills
        // in asynchronously when the response arrives.
        NetworkHelper.getJsonFromSite(Sites.getActiveSite(), "/boardsources/" + _announcement!!.visualReference, visualReferenceCallback, true)

        return _visualView!!

    }

    private fun getTextView(height: Int, width: Int): TextView {
        val textView = TextView(this.context as Context)

        val viewParam = LinearLayout.LayoutParams(width, height)
        viewParam.setMargins(5, 0, 5, 0)

        textView.layoutParams = viewParam
        // A grey background at alpha 70 out of 255 lets the banner background show through behind
        // the white text.
        textView.setBackgroundColor(Color.GRAY)
        textView.background.alpha = 70
        textView.setTextColor(Color.WHITE)
        // Uses the plain message with surrounding whitespace trimmed.
        textView.text = _announcement!!.messagePlain.trim()
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER

        return textView
    }

    private fun setBackground() {
        // A backgroundType of 1 means a drawable image; any other value means a solid color named
        // by backgroundReference.
        if (_announcement!!.backgroundType != 1){
            container!!.setBackgroundColor(Color.parseColor(getBackgroundColorString(_announcement!!.backgroundReference)))
        }else{
            container!!.setBackgroundResource(getBackgroundImage(_announcement!!.backgroundReference))
        }

    }

    // region Background Color/Image Getters
    private fun getBackgroundColorString(colorString: String): String {
        // Maps a named color to a hex string for Color.parseColor; some names share a color, and
        // unknown names fall through to the else entry.
        return when (colorString){
            "Red", "FlowingRed" -> "#CD101A"
            "Blue" -> "#6495ED"
            "Green", "GreenAbstract" -> "#22B14C"
            "Orange" -> "#F69200"
            "RollingYellow" -> "#E1B732"
            "White" -> "#FFFFFF"
            "Purple" -> "#9370DB"
            else -> "#696969"
        }
    }

    private fun getBackgroundImage(imageString: String): Int {
        // Names that are not listed get the orange waves drawable.
        return when(imageString){
            "Medical" -> R.drawable.ic_boards_medical
            "Wood" -> R.drawable.ic_boards_wood
            "Rays" -> R.drawable.ic_boards_rays
            "Metal" -> R.drawable.ic_boards_metal
            "Polygons" -> R.drawable.ic_boards_polygons
            else -> R.drawable.ic_boards_orange_waves
        }

    }

    /**
     * Runs only while the container is built, and rotateCarousel leaves these buttons in place
     * across rotations.
     */
    private fun addPageButtons() {
        var leftButton: Button? = null
        var rightButton: Button? = null

        // The buttons appear only when there is more than one announcement to page through.
        if(board!!.announcements.size > 1){
            leftButton = getPageButton(true)
            container!!.addView(leftButton)

            rightButton = getPageButton(false)
            container!!.addView(rightButton)
        }

    }

    private fun getPageButton(left: Boolean): Button {
        val button = Button(this.context as Context)

        // With a 250 px banner the top margin is 250 / 2 - 50 = 75, which centers the 100 px
        // button vertically.
        val params = FrameLayout.LayoutParams(100, 100)
        params.gravity = if (left) Gravity.LEFT else Gravity.RIGHT
        params.setMargins(0, _announcementsViewHeight / 2 - 50, 0, 0)
        button.layoutParams = params
        // Both buttons use the right chevron; the left one is turned 180 degrees below so it
        // points left.
        button.setBackgroundResource(R.drawable.ic_chevron_right)

        if (left) {
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    rotateLeft()
                }
            })
            button.rotation = 180F

        } else {
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    rotateRight()
                }
            })
        }

        return button

    }

    /**
     * Moves back one position, wrapping from the first to the last; with three announcements,
     * index 0 becomes 2.
     */
    private fun rotateLeft() {
        if(_announcementIndex != 0){
            _announcementIndex--
        }else{
            _announcementIndex = board!!.announcements.size - 1
        }

        _announcement = board!!.announcements.get(_announcementIndex)

        rotateCarousel()
    }

    /**
     * Public and also driven by the timer; moves forward one position and wraps from the last to
     * the first, so with three announcements index 2 becomes 0.
     */
    fun rotateRight() {
        if (_announcementIndex != board!!.announcements.size - 1) {
            _announcementIndex++
        } else {
            _announcementIndex = 0
        }

        _announcement = board!!.announcements.get(_announcementIndex)

        rotateCarousel()
    }

    /**
     * Rebuilds the content for the new _announcement: new data view, which may start a new image
     * request, new title, new background and refreshed indicator squares.
     */
    private fun rotateCarousel() {
        _announcementDataView!!.removeAllViews()

        container!!.removeView(_announcementDataView)
        container!!.addView(getAnnouncementDataView())
        container!!.removeView(_announcementTitleView)

        _announcementTitleView = getAnnouncementTitleView()

        container!!.addView(_announcementTitleView)
        _announcementTitleView!!.bringToFront()

        setBackground()
        addButtonsToCarousel()

        // A freshly added data view lands on top of the strip, so the strip is raised again to
        // stay visible.
        container!!.bringChildToFront(carousel)

    }

    private fun getCarousel(): LinearLayout {
        // Stores the strip in carousel so addButtonsToCarousel can redraw its squares on every
        // rotation.
        carousel = this.context?.let { LinearLayout(it) }
        run {
            // A 40 px strip along the bottom of the banner with a faint grey fill at alpha 50.
            carousel!!.layoutParams = FrameLayout.LayoutParams(-1, 40, Gravity.BOTTOM)
            carousel!!.gravity = Gravity.CENTER

            val shape = ShapeDrawable()
            shape.shape = RectShape()
            shape.paint.color = Color.GRAY
            shape.paint.alpha = 50
            shape.paint.strokeWidth = 2F
            shape.paint.style = Paint.Style.FILL_AND_STROKE

            carousel!!.background = shape
        }

        addButtonsToCarousel()

        return carousel!!
    }

    /**
     * Clears the strip first so repeated calls don't add extra squares, then adds one 20 px square
     * per announcement. The square whose id matches the current announcement is filled and the
     * rest are outlined, so duplicate ids fill more than one.
     */
    private fun addButtonsToCarousel() {
        carousel!!.removeAllViews()

        for (announcement: Announcement in board!!.announcements) {
            val carouselButton = Button(this.context as Context)

            val buttonLayoutParams = LinearLayout.LayoutParams(20, 20)
            buttonLayoutParams.setMargins(20, 0, 20, 0)
            carouselButton.layoutParams = buttonLayoutParams

            val shape = ShapeDrawable()
            shape.shape = RectShape()
            shape.paint.color = Color.WHITE
            shape.paint.strokeWidth = 2F

                if (!_announcement.isNull() && _announcement!!.id == announcement.id) {
                    shape.paint.style = Paint.Style.FILL_AND_STROKE
                } else {
                    shape.paint.style = Paint.Style.STROKE
                }


            carouselButton.background = shape

        carousel?.let { it.addView(carouselButton) }

        }

    }

    /**
     * Clears both header containers and builds headers only for uniform boards in landscape;
     * otherwise both are collapsed to zero size.
     */
    private fun showHeaders() {
        val headerSize = 60

        _binding!!.fbsColumnHeader.removeAllViews()
        _binding!!.fbsRowHeader.removeAllViews()

        if (isLandscape && _isUniformLayout!!) {

            val columns = board!!.columns
            val application = SqueaksApplication.getApplicationInstance()
            // Each column gets the screen width minus the 60 px row-header strip, divided by the
            // column count; 1080 px and 4 columns give 255 px.
            val width = (application.applicationContext.resources.displayMetrics.widthPixels - headerSize * 1) / columns
            val rows = board!!.rows

            if (board!!.showColumnHeaders && !board!!.columnHeaders.isEmpty()) {

                // The 60 px left margin lines the column headers up after the row-header strip.
                _binding!!.fbsColumnHeader.layoutParams = LinearLayout.LayoutParams(-1 * (headerSize + 1), headerSize * 1).apply { setMargins(headerSize * 1, 0, 0, 0) }

                for(k in 0 until columns) {

                    val textView = TextView(SqueaksApplication.getApplicationInstance().applicationContext)

                    textView.apply {
                        // first throws NoSuchElementException when no header has this column
                        // index, so each index from 0 to columns - 1 needs a header.
                        text = (board!!.columnHeaders.first { header -> header.column == k }.title)
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        layoutParams = LinearLayout.LayoutParams(width, -1)
                        gravity = Gravity.BOTTOM
                        setTextColor(Color.WHITE)
                    }

                    _binding!!.fbsColumnHeader.addView(textView)

                }

            } else {
                _binding!!.fbsColumnHeader.layoutParams = LinearLayout.LayoutParams(0, 0)
            }

            if (board!!.showRowHeaders && !board!!.rowHeaders.isEmpty()) {
                _binding!!.fbsRowHeader.apply {
                    layoutParams = LinearLayout.LayoutParams(headerSize, -1).apply { setMargins(0, 0, 0, 0) }
                    gravity = Gravity.CENTER_HORIZONTAL
                }

                // Row headers are square and as tall as a 16:9 cell of the column width; 255 px
                // columns give 143 px.
                val h = width * 9 / 16
                for(l in 0 until rows) {
                    val textView = TextView(SqueaksApplication.getApplicationInstance().applicationContext)
                    textView.apply {
                        text = (board!!.rowHeaders.first { header -> header.row == l}.title)
                        gravity = Gravity.FILL_VERTICAL
                        // Rotated 270 degrees so the row titles read vertically down the side.
                        setRotation(270.0f)
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        layoutParams = LinearLayout.LayoutParams(h, h)
                        setTextColor(Color.WHITE)
                    }

                    _binding!!.fbsRowHeader.addView(textView)
                }

            } else {
                _binding!!.fbsRowHeader.layoutParams = LinearLayout.LayoutParams(0, 0)
            }

        } else {
            _binding!!.fbsColumnHeader.layoutParams = LinearLayout.LayoutParams(0, 0)
            _binding!!.fbsRowHeader.layoutParams = LinearLayout.LayoutParams(0, 0)
        }
    }

    // region Listeners
    fun setBoardDetailsSelectedListener(listener: BoardScreenAdapter.OnBoardDetailsSelectedListener?) {
        // The listener is read with !!, so passing null throws.
        adapter.setBoardDetailsSelectedListener(listener!!)
    }

    fun setBoardCellSelectedListener(listener: BoardScreenAdapter.OnBoardCellSelectedListener?) {
        // Same as above: a null listener throws.
        adapter.setBoardCellSelectedListener(listener!!)
    }

    // endregion

    // region Lifecycle Methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            _binding = FBoardScreensBinding.inflate(inflater, container, false)
            // The loading overlay shows until onLoadingFinished hides it, and swipe refresh stays
            // disabled.
            _binding!!.fbsLayoutLoading.visibility = View.VISIBLE

            root = _binding!!.root

            _binding!!.fbsLayoutSwipeRefresh.isEnabled = false
            _binding!!.fbsLayoutSwipeRefresh.isActivated = false

            _binding!!.fbsRecycler.run {
                this.adapter = this@BoardScreenFragment.adapter

                // Portrait uses one column; landscape asks numberOfColumns, which needs setBoard
                // to have run.
                if (!this@BoardScreenFragment.isLandscape) {
                    layoutManager = GridLayoutManager(context, 1)
                } else {
                    layoutManager = GridLayoutManager(context, numberOfColumns)
                }
                isNestedScrollingEnabled = true
                // Called directly here as well, so the headers are drawn and the overlay hidden as
                // soon as the view is created.
                this@BoardScreenFragment.onLoadingFinished()
            }

            return root
    }

    override fun onResume() {
        super.onResume()

            // The toolbar title is the board title in upper case under the default locale, or
            // "SQUEAKS" when the adapter has no board.
            val uiTitle = adapter.parent?.title?.uppercase(Locale.getDefault()) ?: "SQUEAKS"
            changeAddSqueakButtonVisibilityListener?.updateUIElements(false,
            uiTitle, true, false,
            false)

        showAnnouncements()

    }

    override fun onDetach() {
        super.onDetach()

            // Stops the adapter's background job and attribute runners and cancels the timer, so
            // no more rotations are posted once detached.
            adapter.job.cancel()
            adapter.killAttributeRunners()
            _rotationTimer?.cancel()
            _rotationTimer = null
    }

    override fun onLoadingFinished() {
        showHeaders()
        // Stops the refresh indicator and hides the loading overlay.
        _binding!!.fbsLayoutSwipeRefresh.isRefreshing = false
        _binding!!.fbsLayoutLoading.visibility = View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Column widths and banner width depend on the screen width, so after passing the new
        // orientation to the adapter the headers and banner are rebuilt.
        adapter.onConfigurationChanged(resources.configuration.orientation)
        showHeaders()
        showAnnouncements()
    }
    // endregion
}

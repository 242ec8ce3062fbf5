/*
 * Runs the app's main screen: a tab bar, a settings drawer and one content container, am_content,
 * whose fragment is swapped as the user moves between sources, metrics, dashboards, boards and the
 * More menu. Tab changes and setSource without back stack pop the whole back stack before
 * replacing the content, while drill-down choices push a new fragment so Back returns to the
 * previous one. Fragments are built fresh by getters and wired back to this activity as listeners,
 * and they report title, tab and button state through updateUIElements. Showing a board chains
 * network callbacks: the board data, then the /media references, and for a cell's details its
 * notes, activities and tasks, each stored in lateinit fields that later steps read. The drawer
 * also drives the portrait upload (camera or picker, guarded by runtime permissions), the
 * notification switches and logout.
 */
package com.telnoria.squeaks.ui.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.tabs.TabLayout
import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.Principal
import com.telnoria.squeaks.data.model.Reference
import com.telnoria.squeaks.data.model.UserInfo
import com.telnoria.squeaks.data.model.board.ActivityTask
import com.telnoria.squeaks.data.model.board.Board
import com.telnoria.squeaks.data.model.board.BoardActivity
import com.telnoria.squeaks.data.model.board.BoardCell
import com.telnoria.squeaks.data.model.board.BoardSource
import com.telnoria.squeaks.data.model.board.Note
import com.telnoria.squeaks.data.model.dashboard.Dashboard
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.data.model.multiview.Client
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.data.model.source.Source
import com.telnoria.squeaks.databinding.AMainBinding
import com.telnoria.squeaks.network.FileTaskProgressReport
import com.telnoria.squeaks.network.NetworkHelper
import com.telnoria.squeaks.ui.fragment.BoardDetailsFragment
import com.telnoria.squeaks.ui.fragment.BoardScreenFragment
import com.telnoria.squeaks.ui.fragment.BoardSourceDetailFragment
import com.telnoria.squeaks.ui.fragment.BoardsFragment
import com.telnoria.squeaks.ui.fragment.CallForFragment
import com.telnoria.squeaks.ui.fragment.DashboardScreensFragment
import com.telnoria.squeaks.ui.fragment.DashboardsFragment
import com.telnoria.squeaks.ui.fragment.MainFragment
import com.telnoria.squeaks.ui.fragment.MetricDetailFragment
import com.telnoria.squeaks.ui.fragment.MetricsFragment
import com.telnoria.squeaks.ui.fragment.MoreFragment
import com.telnoria.squeaks.ui.fragment.PersonalizeFragment
import com.telnoria.squeaks.ui.fragment.SourcesFragment
import com.telnoria.squeaks.ui.fragment.SqueaksTVClientControllerFragment
import com.telnoria.squeaks.ui.fragment.SqueaksTVClientFragment
import com.telnoria.squeaks.ui.fragment.WideDashboardScreensFragment
import com.telnoria.squeaks.ui.listview.BoardScreenAdapter
import com.telnoria.squeaks.ui.listview.BoardsListAdapter
import com.telnoria.squeaks.ui.listview.DashboardsListAdapter
import com.telnoria.squeaks.ui.listview.MetricsListAdapter
import com.telnoria.squeaks.ui.listview.MoreAdapter
import com.telnoria.squeaks.ui.listview.PersonalizeAdapter
import com.telnoria.squeaks.ui.listview.SqueaksTVClientAdapter
import com.telnoria.squeaks.ui.listview.TypedSourcesViewAdapter
import com.telnoria.squeaks.utility.Common
import com.telnoria.squeaks.utility.extensions.iterator
import com.telnoria.squeaks.utility.extensions.setVisible
import com.telnoria.squeaks.view.ActivityView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity implements the adapter and fragment listener interfaces itself, so metric,
 * dashboard, board and board-cell choices come straight back here, and this class decides which
 * fragment replaces the content. ActivityView supplies showNetworkSpinner and hideNetworkSpinner;
 * the activity is registered with NetworkHelper in onStart and unregistered in
 * onSaveInstanceState.
 */
class MainActivityKt : AppCompatActivity(),
    ActivityView,
    MetricsListAdapter.OnMetricClickedListener,
    UpdateFragmentDependantUIElementsListener,
    DashboardsListAdapter.OnDashboardSelectedListener,
    BoardsListAdapter.OnBoardSelectedListener,
    PersonalizeAdapter.OnPersonalizeDashboardSelectedListener,
    PersonalizeAdapter.OnPersonalizeBoardSelectedListener,
    BoardScreenAdapter.OnBoardCellSelectedListener,
    BoardScreenAdapter.OnBoardDetailsSelectedListener {
    companion object {
        /**
         * Bundle keys that processBundle reads from the launch intent, a new intent or saved
         * state; a squeak id together with a site id opens the squeak's detail screen and nothing
         * else from the bundle is applied.
         */
        const val KEY_SQUEAK_ID = "squeakID"

        const val KEY_SITE_ID = "siteId"
        const val KEY_TEAM_ID = "teamId"
        const val KEY_ERRORS = "errors"

        /**
         * Permission request codes (10 and 12) are handled in onRequestPermissionsResult, and the
         * activity request codes CAPTURE_MEDIA_REQUEST (2) and PICK_VISUAL_MEDIA_REQUEST (1) in
         * onActivityResult, so the two sets are matched in separate callbacks.
         */
        const val PERMISSIONS_CONSTANT_PICTURE = 10
        const val TYPE_UNIFORM = 1
        const val CAPTURE_MEDIA_REQUEST = 2
        const val PERMISSIONS_CONSTANT_FILE_READ = 12
        const val PICK_VISUAL_MEDIA_REQUEST = 1
    }

    /**
     * Set by onBoardCellSelected from _references before any reference screen or download;
     * downloadReferenceAndSave and refCallback read it, and reading it before the first assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _selectedReference: Reference
    /**
     * Replaced by referencesCallback each time /media returns a non-empty array;
     * onBoardCellSelected searches it for the tapped cell's referenceId.
     */
    private lateinit var _references: List<Reference>
    /**
     * The board last chosen; onBoardSelected and onPersonalizeBoardSelected assign it before
     * anything is loaded, the board-data callback parses into it, and referencesCallback hands it
     * to the board screen.
     */
    private lateinit var _selectedBoard: Board
    /**
     * The cell last tapped; its source supplies the id for the notes and activities requests, the
     * reference id looked up in _references, and the source shown by the board source detail
     * screen.
     */
    private lateinit var _selectedBoardCell: BoardCell
    /**
     * Holds the callback passed to sendFileToSite for the latest portrait upload; each call to
     * sendNewPortraitToSite replaces it.
     */
    private var _portraitSendCallback: PortraitSendCallback? = null
    private var _profileCallback: ProfileCallback? = null
    /**
     * Handle of the portrait upload in progress; PortraitSendCallback clears it on success and on
     * failure, and while it is set its id is written to saved state under TASK_HANDLE.
     */
    private var _portraitTaskHandle: NetworkHelper.TaskHandle<NetworkHelper.FileSendCallback>? = null
    /**
     * Tells onRequestPermissionsResult what to resume after read permission is granted: true shows
     * the portrait dialog, false downloads _selectedReference. It goes back to true after every
     * granted read request.
     */
    private var _filePermissionIsProfileImage = true
    /**
     * Copied from updateUIElements; while true, Back goes to My Squeaks instead of popping the
     * back stack or closing the drawer.
     */
    private var _isProfileDetailView = false
    /**
     * Target file for the camera capture, written into saved state under CAMERA_FILE and read back
     * in onCreate.
     */
    private var _cameraFile: File? = null
    private lateinit var binding: AMainBinding

    /**
     * Results of the notes, activities and tasks requests, filled in that order by the chained
     * callbacks and read together by displayBoardDetails.
     */
    private lateinit var _notes: List<Note>
    private lateinit var _activities: List<BoardActivity>
    private lateinit var _tasks: List<ActivityTask>

    /**
     * Looks up the active site on every call rather than caching it, so callers see a site
     * switched by processBundle.
     */
    private fun getSite(): Site? {
        return Sites.getActiveSite()
    }

    /**
     * Each call creates a new main fragment wired to this activity for its button visibility;
     * setSource gives it the source afterwards.
     */
    private fun getMainFragment(): MainFragment {
        val frag = MainFragment()
        frag.setChangeAddSqueakButtonVisibilityListener(this)
        return frag
    }

    private fun getMetricsFragment(): MetricsFragment {
        return MetricsFragment().apply {
            // Metric taps come back to onMetricClicked, which pushes the metric detail on the back
            // stack.
            setOnMetricClickedListener(this@MainActivityKt)
            setChangeAddSqueakButtonVisibilityListener(this@MainActivityKt)
        }
    }

    private fun getMetricDetailFragment(): MetricDetailFragment {
        return MetricDetailFragment().apply {
            setChangeAddSqueakButtonVisibilityListener(this@MainActivityKt)
        }
    }

    private fun getSourcesFragment(): SourcesFragment {
        return SourcesFragment().apply {
            setChangeAddSqueakButtonVisibilityListener(this@MainActivityKt)
            // Source taps in these lists go to _onSourceClickedListener, which makes the tapped
            // source active and pushes it.
            setSourceClickedListener(_onSourceClickedListener)
        }
    }

    /**
     * Marks the tapped source active on the current site and opens it through setSource with
     * addToBackStack true, so Back returns to the list; with no active site the tap is ignored.
     * initializeView also calls it in a posted runnable to reopen the last source at startup.
     */
    private val _onSourceClickedListener = object : TypedSourcesViewAdapter.OnSourceClickedListener {
        override fun onSourceClicked(source: Source) {
            getSite()?.let { site ->
                site.activeSourceID = source.id
                setSource(source, true)
            }
        }
    }

    private fun getCallForFragment(): CallForFragment {
        return CallForFragment().apply {
            setChangeAddSqueakButtonVisibilityListener(this@MainActivityKt)
        }
    }

    private fun getMvClientFragment(): SqueaksTVClientFragment {
        return SqueaksTVClientFragment().apply {
            setOnClientSelectedListener(_onClientSelectedListener)
            setChangeAddSqueakButtonVisibilityListener(this@MainActivityKt)
        }
    }

    /**
     * Pushes the channel controller for the chosen client on top of the client list, passing the
     * current site (possibly null), sets a fixed title and hides the add button.
     */
    private val _onClientSelectedListener = object : SqueaksTVClientAdapter.OnClientSelectedListener {
        override fun onClientSelected(client: Client) {
            val transaction = supportFragmentManager.beginTransaction().addToBackStack(null)
            val fragment = mvChannelFragment
            fragment.setSiteAndClient(getSite(), client)
            transaction.replace(R.id.am_content, fragment).commit()
            binding.amTextTitle.text = "CLIENT CHANNELS…"
            setAddSqueakButtonVisibility(false)
        }
    }

    /**
     * A getter, not a stored value: every read builds a new controller fragment, so
     * setSiteAndClient must be called on the same reference that is then committed, as the client
     * listener does.
     */
    private val mvChannelFragment: SqueaksTVClientControllerFragment
        get() = SqueaksTVClientControllerFragment().apply {
            setChangeAddSqueakButtonVisibilityListener(this@MainActivityKt)
        }

    /**
     * Every read builds a new dashboards fragment. Its personalize action pushes
     * PersonalizeFragment(true), whose adapter reports dashboard picks to
     * onPersonalizeDashboardSelected.
     */
    private val dashboardsFragment: DashboardsFragment
        get() = DashboardsFragment().apply {
            changeAddSqueakButtonVisibilityListener = this@MainActivityKt
            onDashboardSelectedListener = this@MainActivityKt
            onPersonalizeClickedListener = object : DashboardsFragment.OnPersonalizeClickedListener {
                override fun onPersonalizeClicked() {
                    val frag = PersonalizeFragment(true)
                    frag.changeAddSqueakButtonVisibilityListener = this@MainActivityKt
                    frag.adapter.onDashboardSelectedListener = this@MainActivityKt
                    val transaction = supportFragmentManager.beginTransaction().addToBackStack(null)
                    transaction.replace(R.id.am_content, frag).commit()
                }
            }
        }

    /**
     * Starts with one instance so the field always holds a callback; onPersonalizeBoardSelected
     * stores a new one before each board-data request, and the check at the top of onSuccess
     * compares against this field.
     */
    private var boardDataCallback: NetworkHelper.SingleJsonCallback = newBoardDataCallback()

    /**
     * Builds a fresh callback. On success it parses the JSON into _selectedBoard and then calls
     * displayBoard to fetch the references and show the board; a null body is ignored and a
     * failure only prints.
     */
    private fun newBoardDataCallback(): NetworkHelper.SingleJsonCallback = object : NetworkHelper.SingleJsonCallback {
        override fun onSuccess(json: JSONObject?) {
            // An earlier choice's answer is dropped.
            if (this !== boardDataCallback) return
            json ?: return
            _selectedBoard.parseBoardData(json)
            displayBoard()
        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {
            println("failed")
        }
    }

    /**
     * Runs after the user patch that follows a portrait upload. If the drawer image view exists it
     * first shows the placeholder drawable, then reloads the portrait; loadProfileImage bypasses
     * Picasso's caches, so the new image is fetched instead of the old one.
     */
    private val patchUserCallback = object : NetworkHelper.SingleJsonCallback {
        override fun onSuccess(json: JSONObject?) {
            println("patch user callback")
            json ?: return
            findViewById<ImageView>(R.id.drs_image_profile)?.let {
                it.setImageDrawable(
                    ContextCompat.getDrawable(SqueaksApplication.getApplicationInstance(), R.drawable.ic_worker))
                loadProfileImage()
            }
        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {
            println("patch user failed")
        }
    }

    /**
     * Every read builds a new boards fragment. Plain board picks go to onBoardSelected; picks from
     * the personalize screen, PersonalizeFragment(false), go to onPersonalizeBoardSelected, which
     * fetches the board's data first.
     */
    private val boardsFragment: BoardsFragment
        get() = BoardsFragment().apply {
            changeAddSqueakButtonVisibilityListener = this@MainActivityKt
            onBoardsSelectedListener = this@MainActivityKt
            onPersonalizeClickedListener = object : BoardsFragment.OnPersonalizeClickedListener {
                override fun onPersonalizeClicked() {
                    val fragment = PersonalizeFragment(false)
                    fragment.changeAddSqueakButtonVisibilityListener = this@MainActivityKt
                    fragment.adapter.onBoardSelectedListener = this@MainActivityKt
                    val transaction = supportFragmentManager.beginTransaction().addToBackStack(null)
                    transaction.replace(R.id.am_content, fragment).commit()
                }
            }
        }

    /**
     * New fragment per read; displayBoardDetails fills it with notes, activities and tasks before
     * committing it.
     */
    private val boardDetailsFragment: BoardDetailsFragment
        get() = BoardDetailsFragment().apply {
            changeAddSqueakButtonVisibilityListener = this@MainActivityKt
        }

    /**
     * The getter reads _selectedBoardCell and _selectedReference while building, so both must
     * already be set; callers then call setBoardSource again with the same values on the returned
     * fragment.
     */
    private val boardSourceDetailFragment: BoardSourceDetailFragment
        get() = BoardSourceDetailFragment().apply {
            setBoardSource(_selectedBoardCell.source, _selectedReference)
        }

    private val dashboardScreensFragment: DashboardScreensFragment
        get() = DashboardScreensFragment().apply {
            changeAddSqueakButtonVisibilityListener = this@MainActivityKt
        }

    /**
     * Cell taps route to onBoardCellSelected and details taps to onBoardDetailsSelected, both back
     * on this activity.
     */
    private fun getBoardScreenFragment(): BoardScreenFragment {
        return BoardScreenFragment().apply {
            setBoardCellSelectedListener(this@MainActivityKt)
            setBoardDetailsSelectedListener(this@MainActivityKt)
            changeAddSqueakButtonVisibilityListener = this@MainActivityKt
        }
    }

    /**
     * The More menu. Teams, people and data sources each push a sources list of that type; all
     * metrics and called-for make that source active first; the TV, dashboards and boards entries
     * push their lists. Every entry adds to the back stack, and entries wrapped in getSite()?.let
     * do nothing when no site is active.
     */
    private fun getMoreFragment(): MoreFragment {
        return MoreFragment().apply {
            setChangeAddSqueakButtonVisibilityListener(this@MainActivityKt)
            setMoreListener(object : MoreAdapter.MoreListener {
                override fun onTeamsClicked() {
                    val fm = supportFragmentManager
                    getSite()?.let { site ->
                        val transaction = fm.beginTransaction().addToBackStack(null)
                        val fragment = getSourcesFragment()
                        fragment.setSiteAndType(site, TypedSourcesViewAdapter.Type.TEAMS)
                        transaction.replace(R.id.am_content, fragment).commit()
                    }
                }

                override fun onPeopleClicked() {
                    val fm = supportFragmentManager
                    getSite()?.let { site ->
                        val transaction = fm.beginTransaction().addToBackStack(null)
                        val fragment = getSourcesFragment()
                        fragment.setSiteAndType(site, TypedSourcesViewAdapter.Type.PEOPLE)
                        transaction.replace(R.id.am_content, fragment).commit()
                    }
                }

                override fun onDataSourcesClicked() {
                    val fm = supportFragmentManager
                    getSite()?.let { site ->
                        val transaction = fm.beginTransaction().addToBackStack(null)
                        val fragment = getSourcesFragment()
                        fragment.setSiteAndType(site, TypedSourcesViewAdapter.Type.DATA_SOURCES)
                        transaction.replace(R.id.am_content, fragment).commit()
                    }
                }

                override fun onAllMetricsClicked() {
                    getSite()?.let { site ->
                        val source = site.sourceManager.ALL_METRICS
                        site.setActiveSourceID(source.id, source.subSource)
                        val transaction = supportFragmentManager.beginTransaction().addToBackStack(null)
                        val fragment = getMetricsFragment()
                        fragment.setSource(source)
                        transaction.replace(R.id.am_content, fragment).commit()
                    }
                }

                // Called-for goes through setSource with addToBackStack true, so it is shown in
                // the main fragment rather than a dedicated list.
                override fun onCalledForClicked() {
                    val activeSite = getSite()
                    if (activeSite != null) {
                        val source = activeSite.sourceManager.CALLED_FOR
                        getSite()!!.activeSourceID = source.id
                        setSource(source, true)
                    }
                }

                override fun onSqueaksTVClicked() {
                    val transaction = supportFragmentManager.beginTransaction().addToBackStack(null)
                    val fragment = getMvClientFragment()
                    fragment.setSite(getSite())
                    transaction.replace(R.id.am_content, fragment).commit()
                }

                override fun onDashboardsClicked() {
                    val transaction = supportFragmentManager.beginTransaction().addToBackStack(null)
                    transaction.replace(R.id.am_content, dashboardsFragment).commit()
                }

                override fun onBoardsClicked() {
                    val transaction = supportFragmentManager.beginTransaction().addToBackStack(null)
                    transaction.replace(R.id.am_content, boardsFragment).commit()
                }
            })
        }
    }

    /**
     * Tablet dashboard screen, picked over dashboardScreensFragment by displayDashboard when the
     * isTablet resource is true.
     */
    private val wideDashboardsScreensFragment: WideDashboardScreensFragment
        get() = WideDashboardScreensFragment()

    /**
     * Builds a new dialog on every read. The camera row opens the camera only when storage-write
     * and camera permissions are both held, otherwise requests them with
     * PERMISSIONS_CONSTANT_PICTURE so the grant in onRequestPermissionsResult opens the camera.
     * The storage row opens the picker directly, since read permission was checked before the
     * dialog was shown. Either row dismisses the dialog after starting its action.
     */
    private val portraitChangePopupWindow: AlertDialog
        get() {
            val dialog = AlertDialog.Builder(this).setNegativeButton("CANCEL", null).create()
            val view = LayoutInflater.from(this).inflate(R.layout.d_portrait_change, null)

            view.findViewById<View>(R.id.dpc_layout_camera).setOnClickListener {
                if (hasCameraPermissions()) {
                    openCameraForPhoto()
                } else {
                    requestCameraPermissions(PERMISSIONS_CONSTANT_PICTURE)
                }

                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }

            view.findViewById<View>(R.id.dpc_layout_storage).setOnClickListener {
                openFileDialog()

                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }

            dialog.setView(view)

            return dialog
        }

    /**
     * Order of work: restore the camera path, inflate, wire the toolbar, tabs and drawer, fill the
     * drawer, commit a main fragment, then let processBundle and initializeView replace that
     * content to match the intent and the active source.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("MainActivityKt", "MainActivityKt Created.")
        super.onCreate(savedInstanceState)
        // Restored before the layout so a capture result arriving after recreation can still
        // locate the photo.
        savedInstanceState?.getString("CAMERA_FILE")?.let { _cameraFile = File(it) }
        binding = AMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(false)
        }
        // Starts the new-squeak editor for the active source of the active site, sending the
        // source's own site id and its id; nothing happens if the site, its source manager or its
        // active source is missing.
        binding.fmButtonAddSqueak.setOnClickListener {
            val site = Sites.getActiveSite()
            if (site != null) {
                val sourceManager = site.sourceManager
                if (sourceManager != null) {
                    val source = sourceManager.activeSource
                    if (source != null) {
                        val intent = Intent(this@MainActivityKt, MessageNewEditActivity::class.java)
                        intent.putExtra("siteID", source.site.id)
                        intent.putExtra("sourceID", source.id)
                        startActivity(intent)
                    }
                }
            }
        }

        // The toolbar back button behaves exactly like system Back, so the profile-detail and
        // drawer handling in onBackPressed apply to it as well.
        binding.amButtonDrawer.setOnClickListener {
            onBackPressed()
        }
        // Reselecting a tab runs the same code as selecting it, so tapping the current tab reloads
        // its content and clears the back stack.
        binding.amTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                onTabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                val fm = supportFragmentManager
                // By position: 0 shows MY_SQUEAKS, 1 shows MY_METRICS, 2 the called-for list, 3
                // EVERYTHING, 4 the teams list on tablets or the More menu on phones, and 5 the
                // More menu. Positions that go through setSource have it clear the back stack; the
                // others pop it here before replacing the content.
                when (tab.position) {
                    0 -> {
                        getSite()?.let { site ->
                            val source = site.sourceManager.MY_SQUEAKS
                            site.setActiveSourceID(source.id, source.subSource)
                            setSource(source)
                        }
                    }
                    // Servers whose version is known and not greater than VERSION_3_0_0_15 show
                    // MY_METRICS through the main fragment like any source; a newer server, or a
                    // site with no version yet, takes the else branch and shows the metrics
                    // fragment directly.
                    1 -> {
                        getSite()?.let { site ->
                            if (site.serverVersion != null
                                && !site.serverVersion.isGreaterThan(Common.VERSION_3_0_0_15)
                            ) {
                                val source = site.sourceManager.MY_METRICS
                                site.setActiveSourceID(source.id, source.subSource)
                                setSource(source)
                            } else {
                                // Pops once per entry counted before the loop;
                                // popBackStackImmediate throws IllegalStateException when state is
                                // already saved, which is logged and skipped so the tab still
                                // switches content.
                                val backstackCount = fm.backStackEntryCount
                                for (i in 0 until backstackCount) {
                                    try {
                                        fm.popBackStackImmediate()
                                    } catch (e: IllegalStateException) {
                                        Log.e("Main", "Error popping back stack.", e)
                                    }
                                }
                                val transaction = fm.beginTransaction()
                                val fragment = getMetricsFragment()
                                fragment.setSource(site.sourceManager.MY_METRICS)
                                transaction.replace(R.id.am_content, fragment).commit()
                            }
                        }
                    }
                    2 -> {
                        val backstackCount = fm.backStackEntryCount
                        for (i in 0 until backstackCount) {
                            try {
                                fm.popBackStackImmediate()
                            } catch (e: IllegalStateException) {
                                Log.e("Main", "Error popping back stack.", e)
                            }
                        }

                        val transaction = fm.beginTransaction()
                        val fragment = getCallForFragment()
                        fragment.setSite(getSite())
                        transaction.replace(R.id.am_content, fragment).commit()
                    }
                    3 -> {
                        getSite()?.let { site ->
                            val source = site.sourceManager.EVERYTHING
                            site.setActiveSourceID(source.id, source.subSource)
                            setSource(source)
                        }
                    }
                    // The isTablet resource decides what this position shows: tablets get the
                    // teams list, phones the More menu.
                    4 -> {
                        val app = SqueaksApplication.getApplicationInstance()
                        val res = app.resources
                        if (res.getBoolean(R.bool.isTablet)) {
                            val backstackCount = fm.backStackEntryCount
                            for (i in 0 until backstackCount) {
                                try {
                                    fm.popBackStackImmediate()
                                } catch (e: IllegalStateException) {
                                    Log.e("Main", "Error popping back stack.", e)
                                }
                            }

                            val site = getSite()
                            site?.let { site ->
                                val transaction = fm.beginTransaction()
                                val fragment = getSourcesFragment()
                                fragment.setSiteAndType(site, TypedSourcesViewAdapter.Type.TEAMS)
                                transaction.replace(R.id.am_content, fragment).commit()
                            }
                        } else {
                            val backstackCount = fm.backStackEntryCount
                            for (i in 0 until backstackCount) {
                                try {
                                    fm.popBackStackImmediate()
                                } catch (e: IllegalStateException) {
                                    Log.e("Main", "Error popping back stack.", e)
                                }
                            }
                            fm.beginTransaction().replace(R.id.am_content, getMoreFragment()).commit()
                        }
                    }
                    5 -> {
                        val backstackCount = fm.backStackEntryCount
                        for (i in 0 until backstackCount) {
                            try {
                                fm.popBackStackImmediate()
                            } catch (e: IllegalStateException) {
                                Log.e("Main", "Error popping back stack.", e)
                            }
                        }
                        fm.beginTransaction().replace(R.id.am_content, getMoreFragment()).commit()
                    }
                }
            }
        })

        // Setup the drawer settings elements.
        val drs = binding.drDrawerSettings
        // Drawer controls; the two switches themselves get their listeners in initEmailSwitch and
        // initPushSwitch.
        drs.drsImageProfile.setOnClickListener { onProfileImageClicked() }
        drs.drsButtonLogout.setOnClickListener { onLogoutButtonClicked() }
        drs.drsButtonReset.setOnClickListener { onResetButtonClicked() }
        drs.drsButtonEmail.setOnClickListener { onEmailButtonClicked() }
        drs.drsButtonPush.setOnClickListener { onPushButtonClicked() }
        drs.drsButtonAbout.setOnClickListener { onAboutButtonClicked() }

        // Fill the drawer from the active site; onResume repeats the same four calls when the
        // activity comes back to the front.
        loadProfileImage()
        setUserAndSiteName()
        initEmailSwitch()
        initPushSwitch()

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()

        transaction.replace(R.id.am_content, getMainFragment()).commit()

        // Saved state takes precedence over the launch intent, so a recreated activity processes
        // its saved bundle rather than the original extras.
        processBundle(savedInstanceState ?: intent.extras)

        SqueaksApplication.appIsLoaded()

        // Runs last, so the source and tab it chooses override the fragment committed above.
        initializeView()
    }

    /**
     * Handles extras in priority order. A squeak id with a site id opens SqueakDetailActivity and
     * stops. Otherwise an errors string is shown once, a known site id becomes active, and a team
     * id found on the active site becomes the active source. Example: extras {siteId = S, teamId =
     * T} where S is known switches to S and, if S's source manager has T, shows T with a cleared
     * back stack.
     */
    private fun processBundle(b: Bundle?) {
        if (b == null) {
            Log.d("DEBUG", "MainActivityKt.processBundle: bundle is null!")
            return
        }

        val squeakId = b.getString(KEY_SQUEAK_ID)
        val siteId = b.getString(KEY_SITE_ID)
        val teamId = b.getString(KEY_TEAM_ID)
        val errors = b.getString(KEY_ERRORS)

        Log.d("DEBUG", "MainActivityKt.processBundle: squeakID = '$squeakId'; siteID = '$siteId'")

        if (squeakId != null && siteId != null) {
            val i = Intent(this, SqueakDetailActivity::class.java)
            i.putExtra("siteID", siteId)
            i.putExtra("squeakID", squeakId)
            startActivity(i)
            return
        }

        if (errors != null) {
            AlertDialog.Builder(this)
                .setMessage(errors)
                .setPositiveButton("OK", null)
                .show()

            // Remove the "errors" from the intent to prevent it happening again when the activity resumes.
            intent.removeExtra(KEY_ERRORS)
        }

        // Only ids the Sites registry knows are activated, so an unknown id leaves the current
        // site active.
        if (siteId != null && Sites.getSite(siteId) != null) {
            Sites.setActiveSite(siteId)
        }

        if (teamId != null) {
            Sites.getActiveSite()?.let { site ->
                site.sourceManager.getSource(teamId)?.let { source ->
                    site.activeSourceID = teamId
                    setSource(source)
                }
            }
        }
    }

    /**
     * Shows the active source once with a cleared back stack, then selects the tab that matches
     * it. Selecting a tab runs onTabSelected, which loads its own content, so for EVERYTHING,
     * ALL_METRICS and any other non-tab source the source is reopened in a runnable posted to the
     * content view, which runs after the tab's own change.
     */
    private fun initializeView() {
        getSite()?.let { site ->
            val sourceManager = site.sourceManager
            val activeSource = sourceManager.activeSource
            setSource(activeSource)

            if (activeSource == null) {
                binding.amTextTitle.setText(R.string.app_name)
            }

            // Change the current tab to reflect the source.
            if (activeSource === site.sourceManager.MY_SQUEAKS) {
                val tab = binding.amTabs.getTabAt(0)
                tab?.select()
            } else if (activeSource === site.sourceManager.MY_METRICS) {
                val tab = binding.amTabs.getTabAt(1)
                tab?.select()
            } else if (activeSource === site.sourceManager.EVERYTHING) {
                val tab = binding.amTabs.getTabAt(5)
                tab?.select()

                binding.amContent.post {
                    _onSourceClickedListener.onSourceClicked(activeSource)
                }
            } else if (activeSource === site.sourceManager.ALL_METRICS) {
                val tab = binding.amTabs.getTabAt(5)
                tab?.select()
                binding.amContent.post {
                    _onSourceClickedListener.onSourceClicked(activeSource)
                }
            } else {
                // Team sources select position 4 and anything else position 5; a null source also
                // selects 5, but nothing is posted for it.
                when (activeSource?.type) {
                    Principal.Type.TEAM -> {
                        val tab = binding.amTabs.getTabAt(4)
                        tab?.select()
                    }
                    else -> {
                        val tab = binding.amTabs.getTabAt(5)
                        tab?.select()
                    }
                }
                if (activeSource != null) {
                    binding.amContent.post {
                        _onSourceClickedListener.onSourceClicked(activeSource)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d("MainActivityKt", "MainActivityKt Started")
        // Registered while started so NetworkHelper can call showNetworkSpinner and
        // hideNetworkSpinner on this activity.
        NetworkHelper.registerActivityView(this)
    }

    /**
     * Intents delivered to an existing instance reuse processBundle; initializeView is not run
     * again here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        processBundle(intent.extras)
    }

    /**
     * The Play services status is only logged; results missing from the table also log INVALID.
     * Then, with an active site, the server version is fetched again and the drawer is refreshed,
     * so changes made on other screens appear here.
     */
    override fun onResume() {
        super.onResume()
        Log.d("MainActivityKt", "MainActivityKt Resumed")
        val availableResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        val s = when (availableResult) {
            ConnectionResult.SUCCESS -> "SUCCESS"
            ConnectionResult.DEVELOPER_ERROR -> "INVALID"
            ConnectionResult.INTERNAL_ERROR -> "INVALID"
            ConnectionResult.INVALID_ACCOUNT -> "INVALID"
            ConnectionResult.LICENSE_CHECK_FAILED -> "INVALID"
            ConnectionResult.NETWORK_ERROR -> "INVALID"
            ConnectionResult.RESOLUTION_REQUIRED -> "INVALID"
            ConnectionResult.TIMEOUT -> "INVALID"
            ConnectionResult.SERVICE_MISSING -> "MISSING"
            ConnectionResult.SERVICE_UPDATING -> "UPDATING"
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> "UPDATE_REQUIRED"
            ConnectionResult.SERVICE_DISABLED -> "DISABLED"
            ConnectionResult.SIGN_IN_REQUIRED -> "INVALID"
            ConnectionResult.CANCELED -> "INVALID"
            ConnectionResult.API_UNAVAILABLE -> "UNAVAILABLE"
            ConnectionResult.INTERRUPTED -> "INVALID"
            ConnectionResult.RESTRICTED_PROFILE -> "INVALID"
            else -> "INVALID"
        }
        Log.i("MAIN", "Google Play Service Status = $s")

        val site = Sites.getActiveSite()
        if (site != null) {
            site.fetchServerVersion(null)

            // Refresh the profile image.
            loadProfileImage()
            setUserAndSiteName()
            initEmailSwitch()
            initPushSwitch()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("MainActivity", "MainActivity Paused")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Unregisters from NetworkHelper, then stores the upload handle id and the camera file
        // path so they survive recreation.
        NetworkHelper.unregisterActivityView(this)

        _portraitTaskHandle?.let { handle ->
            outState.putString("TASK_HANDLE", handle.id.toString())
        }
        _cameraFile?.let { outState.putString("CAMERA_FILE", it.absolutePath) }

        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Settings opens the end-side drawer; search opens SearchActivity for the active site and
     * returns false when there is none; every other item returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            R.id.m_settings -> {
                binding.amLayout.openDrawer(Gravity.END)
                true
            }
            R.id.m_search -> {
                getSite()?.let {
                    val intent = Intent(this, SearchActivity::class.java)
                    intent.putExtra("siteID", it.id)
                    startActivity(intent)
                    true
                } ?: false
            }
            else -> true
        }

    /**
     * Checks run in order: profile-detail view first, then an open drawer, and only then the
     * default back-stack pop or finish.
     */
    override fun onBackPressed() {
        if (_isProfileDetailView) {
            // Return to My Squeaks.

            getSite()?.let { site ->
                val source = site.sourceManager.MY_SQUEAKS
                site.setActiveSourceID(source.id, source.subSource)
                setSource(source)
            }
            return
        }

        if (binding.amLayout.isDrawerOpen(Gravity.END)) {
            binding.amLayout.closeDrawer(Gravity.END)
            return
        }

        super.onBackPressed()
    }

    /**
     * Without addToBackStack it pops the whole back stack and shows a new main fragment for the
     * source as the root; with it the new fragment is pushed, so Back returns to the previous
     * screen. An IllegalStateException from the transaction, such as a commit after state has been
     * saved, is logged and the current screen stays.
     */
    private fun setSource(source: Source?, addToBackStack: Boolean = false) {
        try {
            val fm = supportFragmentManager
            if (!addToBackStack) {
                // Clear the back stack and recreate the main fragment.
                val backstackCount = fm.backStackEntryCount
                for (i in 0 until backstackCount) { // Clear the back stack.
                    try {
                        fm.popBackStackImmediate()
                    } catch (e: IllegalStateException) {
                        Log.e("Main", "Error popping back stack.", e)
                    }
                }
                val transaction = fm.beginTransaction()
                val fragment = getMainFragment()
                fragment.setSource(source)
                transaction.replace(R.id.am_content, fragment).commit()
            } else {
                val transaction = fm.beginTransaction().addToBackStack(null)
                val fragment = getMainFragment()
                fragment.setSource(source)
                transaction.replace(R.id.am_content, fragment).commit()
            }

            // A null source gives the main fragment no title to report, so the app name is set
            // here instead.
            if (source == null) {
                binding.amTextTitle.setText(R.string.app_name)
            }
        } catch (e: IllegalStateException) {
            Log.e("MainActivity", "SetSource - Illegal State", e)
        }
    }

    override fun showNetworkSpinner() {
        // Shown and hidden by NetworkHelper through ActivityView; INVISIBLE on hide keeps the
        // spinner's space in the layout.
        binding.spinner.visibility = View.VISIBLE
    }

    override fun hideNetworkSpinner() {
        binding.spinner.visibility = View.INVISIBLE
    }

    /**
     * A read-only current user always hides the add button, whatever visible says; otherwise
     * visible decides. With no site or no current user only visible counts.
     */
    private fun setAddSqueakButtonVisibility(visible: Boolean) {
        getSite()?.let { site ->
            val currentUser = site.currentUser
            if (currentUser != null) {
                if (currentUser.isReadOnly) {
                    binding.fmButtonAddSqueak.hide()
                    return
                }
            }
        }

        if (visible) {
            binding.fmButtonAddSqueak.show()
        } else {
            binding.fmButtonAddSqueak.hide()
        }
    }

    /**
     * Logout is shown for zero or one saved site and hidden with its separator for two or more.
     * The site name, username and switch enablement come from the active site's current user.
     */
    private fun setUserAndSiteName() {
        val drs = binding.drDrawerSettings

        if (Sites.getSites().size > 1) {
            // Multiple sites; hide the logout button.
            drs.drsButtonLogout.visibility = View.GONE
            drs.drsSeparatorLogout.visibility = View.GONE
        } else {
            // Only one site; display the logout  button.
            drs.drsButtonLogout.visibility = View.VISIBLE
            drs.drsSeparatorLogout.visibility = View.VISIBLE
        }

        getSite()?.let { site ->

            drs.drsTextSiteName.text = site.name

            site.currentUser?.let { currentUser ->

                drs.drsSwitchEmail.isEnabled = !currentUser.isReadOnly
                drs.drsSwitchPush.isEnabled = !currentUser.isReadOnly
                drs.drsTextUsername.text = currentUser.accountName
            }
        }
    }

    /**
     * Logs out of the active site only, then opens LoginActivity and finishes this activity so
     * Back does not return here.
     */
    private fun onLogoutButtonClicked() {
        AlertDialog.Builder(this)
            .setTitle("Logout")
            .setMessage("Are you sure that you want to logout?")
            .setPositiveButton("LOGOUT"
            ) { di, i ->
                getSite()?.logout()
                val intent = Intent(this@MainActivityKt, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
            .setNegativeButton("CANCEL", null)
            .show()
    }


    /**
     * Builds the portrait URL as the active endpoint plus /media/ plus the current user's id, for
     * example endpoint E and user 42 give E/media/42, and loads it with Picasso while skipping
     * memory and network caches, so a just-uploaded portrait is fetched again. The placeholder
     * shows until the image arrives. Nothing happens when the drawer image view is not found or
     * the site has no Picasso instance.
     */
    private fun loadProfileImage() {
        findViewById<ImageView>(R.id.drs_image_profile)?.let { imageView ->
            val activeSite = Sites.getActiveSite()!!
            val fullUrl =
                "" + activeSite.networkStateManager.activeEndpoint + "/media/" + activeSite.currentUser.id
            activeSite.picasso?.load(fullUrl)
                ?.memoryPolicy(MemoryPolicy.NO_CACHE)
                ?.networkPolicy(NetworkPolicy.NO_CACHE)
                ?.placeholder(R.drawable.ic_worker)
                ?.into(imageView)
        }

    }

    /**
     * Hides the drawer's progress indicator when a portrait load ends and shows the bitmap if one
     * arrived; a null image leaves the current drawable in place.
     */
    private inner class ProfileCallback(private val imageView: ImageView) :
        UserInfo.GetPortraitCallback {
        override fun onEnd(image: Bitmap?) {
            binding.drDrawerSettings.drsProgressProfile.visibility = View.INVISIBLE
            image ?: return
            imageView.setImageBitmap(image)
        }
    }

    private fun onResetButtonClicked() {
        val intent = Intent(this@MainActivityKt, SitesActivity::class.java)
        startActivity(intent)
    }

    /**
     * Only users who are not read-only can change their portrait. Without read permission the flag
     * is set to true so the grant reopens the portrait dialog; with it the dialog opens at once.
     */
    private fun onProfileImageClicked() {
        getSite()?.let { site ->
            site.currentUser?.let { currentUser ->
                if (!currentUser.isReadOnly) {
                    if (!hasFileReadPermissions()) {
                        _filePermissionIsProfileImage = true
                        requestFileReadPermissions()
                    } else {
                        portraitChangePopupWindow.show()
                    }
                }


            }
        }
    }

    private fun onEmailButtonClicked() {
        // Toggle the email switch (setOnCheckedChange will update the server).
        with(binding.drDrawerSettings.drsSwitchEmail) {
            isChecked = !isChecked
        }
    }

    private fun onPushButtonClicked() {
        // Toggle the push switch (setOnCheckedChange will update the server).
        with(binding.drDrawerSettings.drsSwitchPush) {
            isChecked = !isChecked
        }
    }

    private fun onAboutButtonClicked() {
        val intent = Intent(this, AboutActivity::class.java)
        startActivity(intent)
    }

    /**
     * The old listener is removed before isChecked is set, so loading the stored preference does
     * not send it back to the server; the new listener captures this current user.
     */
    private fun initEmailSwitch() {
        binding.drDrawerSettings.drsSwitchEmail.setOnCheckedChangeListener(null)

        getSite()?.let { site ->
            site.currentUser?.let { currentUser ->
                with(binding.drDrawerSettings.drsSwitchEmail) {
                    isChecked = currentUser.preferences.isAllowingEmailNotifications
                    setOnCheckedChangeListener { _, checked ->
                        onEmailSwitchChanged(checked, currentUser)
                    }
                }
            }
        }
    }

    /**
     * Same pattern as initEmailSwitch, for the push preference.
     */
    private fun initPushSwitch() {
        binding.drDrawerSettings.drsSwitchPush.setOnCheckedChangeListener(null)

        getSite()?.let { site ->
            site.currentUser?.let { currentUser ->
                with(binding.drDrawerSettings.drsSwitchPush) {
                    isChecked = currentUser.preferences.isAllowingPushNotifications
                    setOnCheckedChangeListener { _, checked ->
                        onPushSwitchChanged(checked, currentUser)
                    }
                }
            }
        }
    }

    /**
     * Each change creates its own callback, which keeps itself in ChangePreferencesCallback's
     * shared list until the server answers.
     */
    fun onEmailSwitchChanged(isChecked: Boolean, currentUser: UserInfo) {
        val callback = ChangePreferencesCallback()
        currentUser.preferences.allowEmailNotifications(isChecked, callback)
    }

    fun onPushSwitchChanged(isChecked: Boolean, currentUser: UserInfo) {
        // Update the push setting on the server.
        val callback = ChangePreferencesCallback()
        currentUser.preferences.allowPushNotifications(isChecked, callback)
    }

    private class ChangePreferencesCallback : UserInfo.ChangePreferencesCallback {
        // NOTE: We store the instances so that they don't get
        // garbage collected before they finish.
        companion object {
            private val instances = arrayListOf<ChangePreferencesCallback>()
        }

        /**
         * Registers itself on construction, so creating the callback is all a caller needs to do
         * to keep it referenced until its result arrives.
         */
        init {
            instances.add(this)
        }

        override fun onSuccess() {
            instances.remove(this)
        }

        override fun onFailure() {
            instances.remove(this)
        }
    }

    /**
     * Runtime permissions exist from API 23; below it this returns true. From 23 both storage
     * write and camera must be granted.
     */
    private fun hasCameraPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
            return permissions.all {
                ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
            }
        }

        return true
    }

    /**
     * Only external-storage read is checked, on every API level.
     */
    private fun hasFileReadPermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Both branches send the same request; when the system reports a rationale is due, a long
     * toast explains the reason first.
     */
    private fun requestFileReadPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            Toast.makeText(this,
                "SQUEAKS needs permissions to use read the external file system so that the file can be sent to the Squeaks server.",
                Toast.LENGTH_LONG).show()
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PERMISSIONS_CONSTANT_FILE_READ)
        } else {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PERMISSIONS_CONSTANT_FILE_READ)
        }
    }

    /**
     * Shows the explanation toast if either permission needs a rationale, then requests both under
     * the caller's request code.
     */
    private fun requestCameraPermissions(permissionsType: Int) {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA)
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permissions[0])
            || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])
        ) {
            Toast.makeText(this,
                "SQUEAKS needs permissions to use the camera and write to external storage so that a picture or video can be made.",
                Toast.LENGTH_LONG).show()
            ActivityCompat.requestPermissions(this, permissions, permissionsType)
        } else {
            ActivityCompat.requestPermissions(this, permissions, permissionsType)
        }
    }

    /**
     * Only builds the path: a JPEG named by local time to the second in the public Pictures
     * directory. The file is not created here, and two captures within the same second map to the
     * same name.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault()).format(Date())
        val imageFileName = "$timeStamp.jpg"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File(storageDir, imageFileName)
    }

    /**
     * Asks for any image; the chosen Uri arrives in onActivityResult under
     * PICK_VISUAL_MEDIA_REQUEST.
     */
    private fun openFileDialog() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, PICK_VISUAL_MEDIA_REQUEST)
    }

    private fun openCameraForPhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The target file is kept on the activity because the camera returns no path.
        // onActivityResult reads _cameraFile, restored from saved state after recreation, to scan,
        // send or delete it.
        _cameraFile = createImageFile()

        // From API 24 the camera gets a content Uri from this app's FileProvider, whose authority
        // is the package name plus .provider, since file Uris shared with other apps fail there;
        // older versions get a plain file Uri.
        if (Build.VERSION.SDK_INT > 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this@MainActivityKt,
                    SqueaksApplication.getApplicationInstance().packageName + ".provider",
                    _cameraFile!!)
            )
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_cameraFile))
        }
        startActivityForResult(intent, CAPTURE_MEDIA_REQUEST)
    }

    /**
     * A picked image is uploaded from its Uri directly. A successful capture is first announced to
     * the media scanner with a file Uri, then uploaded through a FileProvider Uri for the same
     * file. Any other capture result is treated as a cancel and the temporary file is deleted,
     * with a failed delete only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PICK_VISUAL_MEDIA_REQUEST && resultCode == RESULT_OK && data != null) {
            val selectedImageUri = data.data
            sendNewPortraitToSite(selectedImageUri)
        } else if (requestCode == CAPTURE_MEDIA_REQUEST && resultCode == RESULT_OK) {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val contentUri = Uri.fromFile(_cameraFile)
            mediaScanIntent.setData(contentUri)
            sendBroadcast(mediaScanIntent)
            val fileUri = FileProvider.getUriForFile(this@MainActivityKt,
                SqueaksApplication.getApplicationInstance().packageName + ".provider",
                _cameraFile!!)
            sendNewPortraitToSite(fileUri)
        } else if (requestCode == CAPTURE_MEDIA_REQUEST) { // User canceled, delete temp file for camera action.
            if (!_cameraFile!!.delete()) {
                Log.w("AttachmentsFragment",
                    "onActivityResult: Failed to delete temp file.")
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera grant needs every result granted, the read grant only the first. An empty
        // result array, which Android delivers when the request is interrupted, counts as denied.
        // Example: camera results [GRANTED, DENIED] fall to the final else and show Permission
        // Denied.
        if (requestCode == PERMISSIONS_CONSTANT_PICTURE && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show()
            openCameraForPhoto()
        } else if (requestCode == PERMISSIONS_CONSTANT_FILE_READ && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show()
            if (_filePermissionIsProfileImage) {
                portraitChangePopupWindow.show()
            } else {
                downloadReferenceAndSave()
            }
            // Reset so the next read request defaults to the portrait flow unless
            // onBoardCellSelected sets it to false again.
            _filePermissionIsProfileImage = true
        } else Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
    }

    /**
     * The progress dialog is built up front but shown only when there is a site and current user
     * to upload for; it cannot be cancelled, and PortraitSendCallback dismisses it. The file goes
     * to /UploadFile/ followed by the user id.
     */
    private fun sendNewPortraitToSite(uri: Uri?) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Sending new portrait...")
        progressDialog.setCancelable(false)

        _portraitSendCallback = PortraitSendCallback(progressDialog)

        getSite()?.let { site ->
            site.currentUser?.let { currentUser ->
                _portraitTaskHandle =
                    NetworkHelper.sendFileToSite(site,
                        "/UploadFile/" + currentUser.id,
                        uri,
                        _portraitSendCallback!!)
                progressDialog.show()
            }
        }
    }

    /**
     * On success it clears the cached portrait in the site's media library and patches /users with
     * the user's id; patchUserCallback then reloads the drawer image. On failure it shows a
     * message chosen by the fail reason.
     */
    private inner class PortraitSendCallback(private val progressDialog: ProgressDialog) :
        NetworkHelper.FileSendCallback {
        override fun onSuccess(reference: Reference) {
            // A new portrait has been sent to the server.
            progressDialog.dismiss()

            _portraitTaskHandle = null

            // Clear the cached portrait.
            getSite()?.let { site ->
                site.currentUser?.let { user ->

                    site.mediaLibrary.removeImageFromLibrary(user.id)
                }
            }

            val site = getSite()
            val user = site!!.currentUser
            // Builds {id:<user id>}; org.json's parser accepts the unquoted key.
            val jstring = "{id:${user.id}}"
            val obj = JSONObject(jstring)
            NetworkHelper.patchJsonToSite(getSite(), "/users", obj, patchUserCallback, true)
        }

        override fun onFail(err: NetworkHelper.FailReason, errDetails: String) {
            progressDialog.dismiss()
            _portraitTaskHandle = null

            // The when is used as an expression over FailReason without else, so it must list
            // every value; adding a reason to the enum stops this from compiling until it gets a
            // message here.
            val msg: String = when (err) {
                NetworkHelper.FailReason.NO_NETWORK_CONNECTION -> "Failed to change portrait; there is no network connection."
                NetworkHelper.FailReason.NOT_FOUND -> "Failed to change portrait; Squeaks server was not found."
                NetworkHelper.FailReason.NOT_LOGGED_IN -> "Failed to change portrait; user is not logged in."
                NetworkHelper.FailReason.NOT_AUTHORIZED -> "Failed to change portrait; user's credentials are invalid."
                NetworkHelper.FailReason.MALFORMED_URL -> "Failed to change portrait; Squeaks server endpoint URL is malformed."
                NetworkHelper.FailReason.TIMEOUT -> "Failed to change portrait; connection with Squeaks server timed out."
                NetworkHelper.FailReason.OTHER -> "Failed to change portrait;unknown error."
                NetworkHelper.FailReason.SERVER_ERROR,
                NetworkHelper.FailReason.CONFLICT -> "Failed to change portrait; the Squeaks server had an internal error."
                NetworkHelper.FailReason.JSON_ERROR -> "Failed to change portrait; the Squeaks server's response was malformed."
                NetworkHelper.FailReason.CANCELLED -> "Failed to change portrait; the request was cancelled."
                NetworkHelper.FailReason.CONNECT_ERROR -> "Failed to change portrait; unable to connect to the Squeaks server."
                NetworkHelper.FailReason.REFUSED -> "Failed to change portrait; the Squeaks server refused the connection."
                NetworkHelper.FailReason.UNKNOWN_HOST -> "Failed to change portrait; the hostname of the Squeaks server could not be resolved."
            }

            AlertDialog.Builder(this@MainActivityKt)
                .setTitle("Portrait Change Failed")
                .setMessage(msg)
                .setNeutralButton("OK", null)
                .show()
        }

        /**
         * Progress reports are ignored; the modal dialog is the only upload indicator.
         */
        override fun onProgress(progressReport: FileTaskProgressReport) {}
    }

    /**
     * The metric detail is pushed, so Back returns to the metrics list.
     */
    override fun onMetricClicked(m: Metric) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction().addToBackStack(null)
        val fragment = getMetricDetailFragment()
        fragment.setMetric(m)
        transaction.replace(R.id.am_content, fragment).commit()
    }

    /**
     * Called by hosted fragments to sync the toolbar, tabs and add button. A profile-detail view
     * forces the add button hidden and changes Back. showTabs only ever shows the tabs;
     * displayDashboard and referencesCallback are the ones that hide them.
     */
    override fun updateUIElements(isFABVisible: Boolean, title: String,
        showBackButton: Boolean, showTabs: Boolean, isProfileDetailView: Boolean) {
        _isProfileDetailView = isProfileDetailView
        if (!isProfileDetailView) {
            setAddSqueakButtonVisibility(isFABVisible)
        } else {
            setAddSqueakButtonVisibility(false)
        }
        binding.amTextTitle.text = title
        binding.amButtonDrawer.visibility = if (showBackButton) View.VISIBLE else View.INVISIBLE
        if (showTabs) {
            binding.amTabs.setVisible(true)
        }
    }

    /**
     * Picks arrive nullable; a null pick throws NullPointerException at the assertion.
     */
    override fun onPersonalizeDashboardSelected(dashboard: Dashboard?) {
        displayDashboard(dashboard!!)
    }

    override fun onDashboardSelected(dashboard: Dashboard) {
        displayDashboard(dashboard)
    }

    /**
     * Boards from the plain list go straight to fetching references, without loading their data
     * first as personalize picks do.
     */
    override fun onBoardSelected(board: Board) {
        _selectedBoard = board
        displayBoard()
    }

    override fun onPersonalizeBoardSelected(board: Board?) {
        _selectedBoard = board!!
        // Each choice gets its own callback, so only the latest choice's answer is handled.
        boardDataCallback = newBoardDataCallback()
        // Loading continues in the callback: it parses the data into _selectedBoard, then
        // displayBoard fetches the references and shows the board.
        NetworkHelper.getJsonFromSite(
            Sites.getActiveSite(),
            "/boards/${board.id}/data",
            boardDataCallback,
            true
        )
    }

    /**
     * Routes by the cell's source type. A dashboard cell fetches that dashboard by reference id.
     * Other types look up the reference in _references, where first throws NoSuchElementException
     * if none matches. PDF and image open FileViewerActivity with the reference as JSON; Word,
     * PowerPoint, Excel and text download the file, asking for read permission first; anything
     * else pushes the board source detail.
     */
    override fun onBoardCellSelected(boardCell: BoardCell?) {
        _selectedBoardCell = boardCell!!
        if (boardCell.source.type == BoardSource.Type.SQUEAKDSASHBOARD) {
            NetworkHelper.getJsonFromSite(
                Sites.getActiveSite(),
                "/dashboards/${_selectedBoardCell.source.referenceId}",
                dashboardCallback,
                true
            )
        } else {
            _selectedReference =
                _references.first { it.id == _selectedBoardCell.source.referenceId }

            if (_selectedBoardCell.source.type === BoardSource.Type.PDF
                || _selectedBoardCell.source.type == BoardSource.Type.IMAGE
            ) {

                val intent = Intent(this, FileViewerActivity::class.java)
                val type = when (_selectedBoardCell.source.type) {
                    BoardSource.Type.IMAGE -> "IMAGE"
                    else -> "PDF"
                }
                intent.putExtra("TYPE", type)
                intent.putExtra("REFERENCE", _selectedReference.toJSONObject().toString())
                startActivity(intent)
            } else if (_selectedBoardCell.source.type === BoardSource.Type.WORD || _selectedBoardCell.source.type == BoardSource.Type.POWERPOINT || _selectedBoardCell.source.type === BoardSource.Type.EXCEL || _selectedBoardCell.source.type === BoardSource.Type.TEXT) {
                if (hasFileReadPermissions()) {
                    downloadReferenceAndSave()
                } else {
                    // false makes the permission result download this reference instead of opening
                    // the portrait dialog.
                    _filePermissionIsProfileImage = false
                    requestFileReadPermissions()
                }
            } else {
                val fm = supportFragmentManager
                val transaction = fm.beginTransaction().addToBackStack(null)
                val fragment = boardSourceDetailFragment
                fragment.setBoardSource(_selectedBoardCell.source, _selectedReference)
                transaction.replace(R.id.am_content, fragment).commit()
            }
        }
    }

    /**
     * Builds a Dashboard for the active site from the response and shows it; a null body throws
     * NullPointerException at the assertion, and a failure only prints.
     */
    private val dashboardCallback = object : NetworkHelper.SingleJsonCallback {
        override fun onSuccess(json: JSONObject?) {

            val site = Sites.getActiveSite()
            val dash = json?.let { Dashboard(site!!, it) }

            displayDashboard(dash!!)
        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {
            println("failed")
        }
    }

    /**
     * Starts the notes, activities and tasks chain for this cell; the details screen appears only
     * after all three succeed.
     */
    override fun onBoardDetailsSelected(boardCell: BoardCell?) {
        _selectedBoardCell = boardCell!!

        getBoardNotes()
    }

    /**
     * Both layouts push onto the back stack and hide the tabs; the isTablet resource picks the
     * wide or the narrow dashboard fragment.
     */
    private fun displayDashboard(dashboard: Dashboard) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction().addToBackStack(null)

        val res = resources
        if (res.getBoolean(R.bool.isTablet)) {
            val fragment = wideDashboardsScreensFragment
            fragment.setDashboard(dashboard)
            binding.amTabs.setVisible(false)
            transaction.replace(R.id.am_content, fragment).commit()
        } else {
            val fragment = dashboardScreensFragment
            fragment.setDashboard(dashboard)
            binding.amTabs.setVisible(false)
            transaction.replace(R.id.am_content, fragment).commit()
        }
    }

    /**
     * Only fetches; the board screen itself is pushed by referencesCallback once the list arrives.
     */
    private fun displayBoard() {
        // Get the board's references and pass the callback to the method to handle the response.
        NetworkHelper.getJsonArrayFromSite(getSite(), "/media", referencesCallback, true)
    }

    /**
     * Turns each array element into a Reference for the active site, stores the list and pushes
     * the board screen for _selectedBoard with the tabs hidden. A null or empty array shows
     * nothing and keeps the previous _references; a failure only prints.
     */
    private val referencesCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray?) {
            val refs = mutableListOf<Reference>()
            if (jsonArray != null && jsonArray.length() != 0) {
                jsonArray.iterator().forEach {
                    refs.add(Reference(getSite(), it))
                }

                _references = refs

                val transaction = supportFragmentManager.beginTransaction().addToBackStack(null)
                val fragment = getBoardScreenFragment()
                fragment.setBoard(_selectedBoard)
                binding.amTabs.setVisible(false)
                transaction.replace(R.id.am_content, fragment).commit()
            }
        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {
            println("board selected failed")
        }
    }

    /**
     * Uses the board source's id here, not its reference id.
     */
    private fun getBoardNotes() {
        NetworkHelper.getJsonArrayFromSite(
            getSite(),
            "/boardsources/${_selectedBoardCell.source.id}/notes",
            notesCallback,
            true)
    }

    /**
     * Each element becomes a Note from optJSONObject, which returns null for elements that are not
     * objects; then the activities for the same board source are requested. A failure stops the
     * chain, so no details screen appears.
     */
    private val notesCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray) {
            val notes = mutableListOf<Note>()
            val len = jsonArray.length()
            for (i in 0 until len) {
                val json = jsonArray.optJSONObject(i)
                notes.add(Note(json))
            }

            _notes = notes
            NetworkHelper.getJsonArrayFromSite(
                Sites.getActiveSite(),
                "/boardsources/${_selectedBoardCell.source.id}/activities",
                activitiesCallback,
                true
            )
        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {
            println("failed")
        }
    }

    /**
     * Second step: stores the activities, then requests tasks from a fixed path that does not
     * include the board source id.
     */
    private val activitiesCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray) {
            val activities = mutableListOf<BoardActivity>()
            val len = jsonArray.length()
            for (i in 0 until len) {
                val json = jsonArray.optJSONObject(i)
                activities.add(BoardActivity(json))
            }

            _activities = activities
            NetworkHelper.getJsonArrayFromSite(
                Sites.getActiveSite(),
                "/boardsources/activities/tasks",
                tasksCallback,
                true
            )
        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {
            println("failed")
        }
    }

    /**
     * Last step of the chain; both branches store the list and show the details, so an empty array
     * ends the same way as a full one.
     */
    private val tasksCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray) {
            val tasks = mutableListOf<ActivityTask>()
            // An empty task array shows the details screen with an empty task list.
            if (jsonArray.length() == 0) {
                _tasks = tasks
                displayBoardDetails()
                return
            }
            jsonArray.iterator().forEach {
                tasks.add(ActivityTask(it))
            }
            _tasks = tasks
            displayBoardDetails()
        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {
            println("failed")
        }
    }

    /**
     * Reads the three lists set by the chain; runAdapter runs after all setters and before the
     * fragment is committed.
     */
    private fun displayBoardDetails() {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction().addToBackStack(null)

        val fragment = boardDetailsFragment
        fragment.setNotes(_notes)
        fragment.setActivities(_activities)
        fragment.setTasks(_tasks)
        fragment.runAdapter()

        transaction.replace(R.id.am_content, fragment).commit()
    }

    /**
     * Downloads _selectedReference and hands the file to refCallback. If the call throws before
     * returning, the error is logged and this activity finishes.
     */
    private fun downloadReferenceAndSave() {
        try {
            NetworkHelper.downloadReferenceAndSave(
                _selectedReference,
                refCallback,
                true
            )
        } catch (e: Exception) {
            Log.e("FileViewerActivity", "onCreate: Error creating PDF renderer.", e)
            this@MainActivityKt.finish()
        }
    }

    /**
     * Opens the downloaded file in another app with the reference's type as MIME type, using a
     * FileProvider Uri from API 24 and a file Uri before, with read access granted to the
     * receiving app. If no app can open it and startActivity throws, the board source detail is
     * pushed instead. Download failures are only logged, and progress is ignored.
     */
    private val refCallback = object : NetworkHelper.ReferenceDownloadCallback {
        override fun onSuccess(file: File?) {
            Common.getMimeType(file!!.toURI().toString())
            val newIntent = Intent(Intent.ACTION_VIEW)

            if (Build.VERSION.SDK_INT > 23) {
                val photoURI = FileProvider.getUriForFile(SqueaksApplication.getApplicationInstance(),
                    SqueaksApplication.getApplicationInstance().packageName + ".provider",
                    file)
                newIntent.setDataAndType(photoURI, _selectedReference.type)
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                newIntent.setDataAndType(Uri.fromFile(file), _selectedReference.type)
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            try {
                startActivity(newIntent)
            } catch (e: Exception) {
                println("exception: $e")
                val transaction = supportFragmentManager.beginTransaction().addToBackStack(null)
                val fragment = boardSourceDetailFragment
                fragment.setBoardSource(_selectedBoardCell.source, _selectedReference)
                transaction.replace(R.id.am_content, fragment).commit()
            }
        }

        override fun onFailure(reason: NetworkHelper.FailReason, errorText: String) {
            Log.e("ReferenceDownload", "Download Error: $reason; $errorText")
        }

        override fun onProgress(progress: FileTaskProgressReport) {}
    }
}

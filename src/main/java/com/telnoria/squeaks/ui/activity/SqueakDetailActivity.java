/*
 * Shows one Squeak in full and lets the current user act on it. onCreate reads the site and Squeak
 * IDs from saved state or intent extras and hands them to processArgs. processArgs either loads
 * the Squeak from the site's local database or fetches it from the server behind a progress
 * dialog; both paths end in updateFields. updateFields redraws every view, swaps in a fresh
 * WebView for the body and rebuilds the options menu. The Squeak is shared through _squeak: the
 * refresh listener, which is attached only while the activity is resumed, and the action callbacks
 * replace or re-read it and then call updateFields again.
 */
package com.telnoria.squeaks.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.ui.listview.AttachmentsViewAdapter;
import com.telnoria.squeaks.ui.listview.CommentsViewAdapter;
import com.telnoria.squeaks.ui.listview.LabelsViewAdapter;
import com.telnoria.squeaks.ui.listview.SqueakMediaViewAdapter;
import com.telnoria.squeaks.utility.Common;
import com.telnoria.squeaks.view.ActivityView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements ActivityView so that NetworkHelper can show and hide the toolbar spinner while the
 * activity is registered between onResume and onPause.
 */
@SuppressWarnings("WeakerAccess, StringBufferReplaceableByString, ConstantConditions, UnnecessaryLocalVariable")
public class SqueakDetailActivity extends AppCompatActivity implements ActivityView {

	// Arguments used to fill fields
	public static final String BUNDLE_SITE_ID = "siteID";
	/**
	 * Both keys are read in processArgs and written in onSaveInstanceState. An absent or empty
	 * value makes processArgs fall back or stop with a dialog.
	 */
	public static final String BUNDLE_SQUEAK_ID = "squeakID";

	// Views
	private NestedScrollView _scrollView;
	/**
	 * Each view field starts null and is filled by its getter on first access, so code should go
	 * through the getters rather than read the fields directly.
	 */
	private Toolbar _toolbar;
	private ProgressBar _spinner;
	private FrameLayout _backButton;
	private ImageView _profileImage;
	private FrameLayout _profileProgress;
	private TextView _userNameLabel;
	private TextView _timestampLabel;
	private LinearLayout _statusLayout;
	private ImageView _statusIcon;
	private TextView _statusText;
	private ImageView _priorityIcon;
	private ImageView _pinnedIcon;
	private LinearLayout _attachmentsStatusLayout;
	private TextView _attachmentsStatusLabel;
	private LinearLayout _likesStatusLayout;
	private ImageView _likesStatusIcon;
	private TextView _likesStatusLabel;
	private LinearLayout _commentsStatusLayout;
	private TextView _commentsStatusLabel;
	private TextView _editedLabel;
	private RecyclerView _labelsRecycler;
	/**
	 * _bodyView is replaced by a new WebView each time updateFields runs; the old one is removed
	 * from the container first.
	 */
	private FrameLayout _bodyContainerLayout; private WebView _bodyView;
	private RecyclerView _mediaRecycler;
	private LinearLayout _attachmentsLayout; private RecyclerView _attachmentsRecycler;
	private LinearLayout _bottomBarLayout;
	private LinearLayout _gotItButton;
	private ImageView _gotItButtonIcon;
	private TextView _gotItButtonLabel;
	private LinearLayout _completedButton;
	private LinearLayout _commentsViewLayout; private RecyclerView _commentsRecycler;

	// Data members
	private Site _site;
	/**
	 * _squeak stays null until processArgs finds it locally or the network callback builds it. The
	 * menu and click handlers that dereference it rely on it having been set by then.
	 */
	private Squeak _squeak;
	/**
	 * The adapters are created once with the activity and reused. updateFields re-points them at
	 * the current Squeak through setParent on every redraw.
	 */
	private LabelsViewAdapter _labelsViewAdapter = new LabelsViewAdapter();
	private SqueakMediaViewAdapter _squeakMediaViewAdapter = new SqueakMediaViewAdapter(this);
	private AttachmentsViewAdapter _attachmentsViewAdapter = new AttachmentsViewAdapter(this);
	private CommentsViewAdapter _commentsViewAdapter = new CommentsViewAdapter(this);

	// Callbacks
	private NetworkHelper.SingleJsonCallback _getSqueakCallback = new NetworkHelper.SingleJsonCallback() {

		// If the activity is already resumed, onResume ran while _squeak was still null and
		// attached nothing, so the listener is attached here. Otherwise the coming onResume
		// attaches it, which avoids adding it twice.
		@Override
		public void onSuccess(JSONObject data) {
			if(_alertDialog != null && _alertDialog.isShowing())
				_alertDialog.dismiss();
			// Builds the Squeak straight from the server JSON for the resolved site. It is not
			// read back from the database.
			_squeak = new Squeak(_site, data);
			if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
				_squeak.addOnRefreshListener(_squeakRefreshListener);
			updateFields();
			// Undoes the INVISIBLE that processArgs set before it started the fetch.
			getScrollView().setVisibility(View.VISIBLE);
		}

		// Every failure reason gets the same "not found" dialog. Dismissing that dialog by any
		// means finishes the activity, so the screen is never left empty.
		@Override
		public void onFail(NetworkHelper.FailReason reason, String errorMessage) {
			if(_alertDialog != null && _alertDialog.isShowing())
				_alertDialog.dismiss();

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SqueakDetailActivity.this);

				dialogBuilder.setTitle("Squeak Not Found")
							 .setMessage("No Squeak associated with the given ID was found.")
							 .setNeutralButton("OK", null)
							 .setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SqueakDetailActivity.this.finish();
				}
			}).show();
		}
	};

	/**
	 * A refresh may hand back a different Squeak instance, so the field is replaced before the
	 * views are redrawn from it.
	 */
	private Squeak.OnRefreshListener _squeakRefreshListener = new Squeak.OnRefreshListener() {
		@Override
		public void onRefresh(Squeak squeak) {
			_squeak = squeak;
			updateFields();
		}
	};

	/**
	 * A successful delete closes the detail screen, because nothing is left to show.
	 */
	private NetworkHelper.DeleteCallback _deleteCallback = new NetworkHelper.DeleteCallback() {
		@Override
		public void onSuccess() {
			SqueakDetailActivity.this.finish();
		}

		@Override
		public void onFail(NetworkHelper.FailReason reason, String errorMessage) {
			// Starts from the server's message, so any reason not listed below, such as the
			// default branch, shows that message unchanged.
			String text = errorMessage;

			switch(reason) {
				case NO_NETWORK_CONNECTION:
					text = "Unable to delete Squeak; no network connection found.";
					break;

				case UNKNOWN_HOST:
					text = "Unable to delete Squeak; hostname of Squeaks server could not be resolved.";
					break;

				case NOT_LOGGED_IN:
					text = "Unable to delete Squeak; user is not logged in.";
					break;

				case MALFORMED_URL:
					text = "Unable to delete Squeak; the Squeaks server's URL is malformed.";
					break;

				case TIMEOUT:
					text = "Unable to delete Squeak; the connection to the Squeaks server timed out.";
					break;

				case NOT_FOUND:
					text = "Unable to delete Squeak; Squeaks server not found.";
					break;

				case JSON_ERROR:
					text = "An error occurred while deleting the Squeak; the JSON response from the server could not be parsed.";
					break;

				case NOT_AUTHORIZED:
					text = "Unable to delete Squeak; user's credentials are invalid.";
					break;

				case CONFLICT:
					text = "Unable to delete Squeak; there was an unresolved conflict with the Squeaks server.";
					break;

				case CANCELLED:
					text = "Unable to delete Squeak; task was cancelled.";
					break;

				case REFUSED:
					text = "Unable to delete Squeak; the Squeaks server refused the connection.";
					break;

				case CONNECT_ERROR:
					text = "Unable to delete Squeak; an error occurred while attempting to connect with the Squeaks server.";
					break;

				default:
					break;
			}

			// The dialog has no buttons; it closes by back press or an outside tap, and the
			// activity stays open.
			new AlertDialog.Builder(SqueakDetailActivity.this).setTitle("Delete Failed")
															  .setMessage(text)
															  .show();
		}
	};

	/**
	 * On success the Squeak is refreshed. The refresh listener then calls updateFields, which
	 * invalidates the menu so that the pin and unpin items swap.
	 */
	private UserInfo.ChangePreferencesCallback _pinCallback = new UserInfo.ChangePreferencesCallback() {
		@Override
		public void onSuccess() {
			_squeak.refresh();
		}

		@Override
		public void onFailure() {
			new AlertDialog.Builder(SqueakDetailActivity.this).setTitle("Pin Failed")
															  .setMessage("Unable to pin Squeak at this time.")
															  .show();
		}
	};

	/**
	 * Mirrors _pinCallback for removing the pin: on success the Squeak is refreshed, and on
	 * failure a dialog is shown.
	 */
	private UserInfo.ChangePreferencesCallback _unpinCallback = new UserInfo.ChangePreferencesCallback() {
		@Override
		public void onSuccess() {
			_squeak.refresh();
		}

		@Override
		public void onFailure() {
			new AlertDialog.Builder(SqueakDetailActivity.this).setTitle("Unpin Failed")
															  .setMessage("Unable to unpin Squeak at this time.")
															  .show();
		}
	};

	/**
	 * Redraws directly from the existing _squeak instead of refreshing, so the like count and icon
	 * come from whatever state like() left on the object.
	 */
	private Squeak.ActionCallback _likeCallback = new Squeak.ActionCallback() {
		@Override
		public void onSuccess() {
			updateFields();
		}

		@Override
		public void onError(String error) {
			// The operation is inferred from the current liked state. If the Squeak is not liked
			// now, the failed attempt is reported as a "Like".
			boolean isLiking = !_squeak.isLikedByCurrentUser();
			new AlertDialog.Builder(SqueakDetailActivity.this).setTitle((isLiking ? "Like" : "Unlike") + " Failed")
															  .setMessage("Unable to " + (isLiking ? "like" : "unlike") + " Squeak at this time; " + error)
															  .show();
		}
	};

	/**
	 * Shared by claim, release, complete and the dynamic menu actions. Each of them redraws on
	 * success or shows the raw error text.
	 */
	private Squeak.ActionCallback _gotItCallback = new Squeak.ActionCallback() {
		@Override
		public void onSuccess() {
			updateFields();
		}

		@Override
		public void onError(String error) {
			new AlertDialog.Builder(SqueakDetailActivity.this).setTitle("Error")
															  .setMessage(error)
															  .setNeutralButton("OK", null)
															  .show();
		}
	};

	// Data members
	private static final String HTML_BODY = "" + "<html><head><style>" + "body { font-size: 16px !important; font-weight: 400 !important; line-height: 25px !important; font-family: sans-serif !important; } " + ""
			+ ".ig-post-mention " + " { "
			+ " border-radius: 4px; "
			+ " margin: -4px 5px 10px 0; "
			+ " color: rgba(0,0,0,.87); "
			+ " background-color: rgba(255,255,61,.32); "
			+ " font-size: 12px; "
			+ " font-weight: 700; "
			+ " text-align: center; "
			+ " height: 16px; "
			+ " padding: 2px 7px 2px 7px; "
			+ " text-transform: lowercase; "
			+ " }" + "  " + ".ig-post-tag { "
			+ " border-radius: 4px; "
			+ " margin: -4px 5px 10px 0; "
			+ " color: rgba(0,0,0,.87); "
			+ " background-color: rgba(57,120,255,.24); "
			+ " font-size: 12px; "
			+ " font-weight: 700; "
			+ " text-align: center; "
			+ " height: 16px; "
			+ " padding: 2px 7px 2px 7px; "
			+ " text-transform: lowercase;"
			+ " }" + "" + "</style><script>function setText(text) { document.getElementById(\"text\").innerHTML = text; }</script></head><body style=\"word-wrap:break-word; " + ""
			+ "margin: 0; padding: 0; background-color: #FFFFFF; color: rgba(0,0,0,.87)\"><div id=\"text\">%s</div></body></html>";

	/**
	 * Holds only the non-cancelable progress dialog that processArgs shows during a network fetch.
	 * Both fetch callbacks dismiss it before doing anything else.
	 */
	private AlertDialog _alertDialog;


	// Properties
	private NestedScrollView getScrollView() { if(_scrollView == null) _scrollView = findViewById(R.id.asd_layout_scroll); return _scrollView; }
	/**
	 * These getters follow the same lazy pattern. The first call runs findViewById and caches the
	 * result, and later calls return the cached view.
	 */
	private Toolbar getToolbar() { if(_toolbar == null) _toolbar = findViewById(R.id.toolbar); return _toolbar; }
	private ProgressBar getSpinner() { if(_spinner == null) _spinner = findViewById(R.id.spinner); return _spinner; }
	private FrameLayout getBackButton() { if(_backButton == null) _backButton = findViewById(R.id.asd_button_back); return _backButton; }
	private ImageView getProfileImage() { if(_profileImage == null) _profileImage = findViewById(R.id.asd_image_profile); return _profileImage; }
	private FrameLayout getProfileProgress() { if(_profileProgress == null) _profileProgress = findViewById(R.id.asd_layout_progress_portrait); return _profileProgress; }
	private TextView getUserNameLabel() { if(_userNameLabel == null) _userNameLabel = findViewById(R.id.asd_text_username); return _userNameLabel; }
	public TextView getTimestampLabel() { if(_timestampLabel == null) _timestampLabel = findViewById(R.id.asd_text_timestamp); return _timestampLabel; }
	public ImageView getStatusIcon() { if(_statusIcon == null) _statusIcon = findViewById(R.id.asd_image_status); return _statusIcon; }
	public TextView getStatusText() { if(_statusText == null) _statusText = findViewById(R.id.asd_text_status); return _statusText; }
	public ImageView getPriorityIcon() { if(_priorityIcon == null) _priorityIcon = findViewById(R.id.asd_image_priority); return _priorityIcon; }
	public ImageView getPinnedIcon() { if(_pinnedIcon == null) _pinnedIcon = findViewById(R.id.asd_image_pinned); return _pinnedIcon; }
	public LinearLayout getAttachmentsStatusLayout() { if(_attachmentsStatusLayout == null) _attachmentsStatusLayout = findViewById(R.id.asd_layout_attachments); return _attachmentsStatusLayout; }
	public TextView getAttachmentsStatusLabel() { if(_attachmentsStatusLabel == null) _attachmentsStatusLabel = findViewById(R.id.asd_text_attachments); return _attachmentsStatusLabel; }
	public LinearLayout getLikesStatusLayout() { if(_likesStatusLayout == null) _likesStatusLayout = findViewById(R.id.asd_layout_likes); return _likesStatusLayout; }
	public ImageView getLikesStatusIcon() { if(_likesStatusIcon == null) _likesStatusIcon = findViewById(R.id.asd_image_likes); return _likesStatusIcon; }
	public TextView getLikesStatusLabel() { if(_likesStatusLabel == null) _likesStatusLabel = findViewById(R.id.asd_text_likes); return _likesStatusLabel; }
	public LinearLayout getCommentsStatusLayout() { if(_commentsStatusLayout == null) _commentsStatusLayout = findViewById(R.id.asd_layout_comments); return _commentsStatusLayout; }
	public TextView getCommentsStatusLabel() { if(_commentsStatusLabel == null) _commentsStatusLabel = findViewById(R.id.asd_text_comments); return _commentsStatusLabel; }
	public TextView getEditedLabel() { if(_editedLabel == null) _editedLabel = findViewById(R.id.asd_text_edited); return _editedLabel; }
	/**
	 * The labels list is the only horizontal recycler and the only one with nested scrolling
	 * enabled. The layout manager is set once, inside the null check.
	 */
	public RecyclerView getLabelsRecycler() { if(_labelsRecycler == null) { _labelsRecycler = findViewById(R.id.asd_recycler_labels); _labelsRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false)); _labelsRecycler.setNestedScrollingEnabled(true); } return _labelsRecycler; }
	public FrameLayout getBodyContainerLayout() { if(_bodyContainerLayout == null) _bodyContainerLayout = findViewById(R.id.asd_layout_webholder); return _bodyContainerLayout; }
	/**
	 * The media, attachments and comments recyclers are vertical with nested scrolling off, so
	 * their rows move with the outer NestedScrollView instead of scrolling on their own.
	 */
	public RecyclerView getMediaRecycler() { if(_mediaRecycler == null) { _mediaRecycler = findViewById(R.id.asd_recycler_media); _mediaRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false)); _mediaRecycler.setNestedScrollingEnabled(false); } return _mediaRecycler; }
	public RecyclerView getAttachmentsRecycler() { if(_attachmentsRecycler == null) { _attachmentsRecycler = findViewById(R.id.asd_recycler_attachments); _attachmentsRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false)); _attachmentsRecycler.setNestedScrollingEnabled(false); } return _attachmentsRecycler; }
	public LinearLayout getStatusLayout() { if(_statusLayout == null) _statusLayout = findViewById(R.id.asd_layout_status); return _statusLayout; }
	public LinearLayout getAttachmentsLayout() { if(_attachmentsLayout == null) _attachmentsLayout = findViewById(R.id.asd_layout_attachments_all); return _attachmentsLayout; }
	public LinearLayout getGotItButton() { if(_gotItButton == null) _gotItButton = findViewById(R.id.asd_button_got_it); return _gotItButton; }
	public ImageView getGotItButtonIcon() { if(_gotItButtonIcon == null) _gotItButtonIcon = findViewById(R.id.asd_button_image_got_it); return _gotItButtonIcon; }
	public TextView getGotItButtonLabel() { if(_gotItButtonLabel == null) _gotItButtonLabel = findViewById(R.id.asd_button_text_got_it); return _gotItButtonLabel; }
	public LinearLayout getCompletedButton() { if(_completedButton == null) _completedButton = findViewById(R.id.asd_button_completed); return _completedButton; }
	public LinearLayout getBottomBarLayout() { if(_bottomBarLayout == null) _bottomBarLayout = findViewById(R.id.asd_layout_bottom_buttons); return _bottomBarLayout; }
	public LinearLayout getCommentsViewLayout() { if(_commentsViewLayout == null) _commentsViewLayout = findViewById(R.id.asd_layout_comments_all); return _commentsViewLayout; }
	public RecyclerView getCommentsRecycler() { if(_commentsRecycler == null) { _commentsRecycler = findViewById(R.id.asd_recycler_comments); _commentsRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false)); _commentsRecycler.setNestedScrollingEnabled(false); } return _commentsRecycler; }


	// Overrides
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any getter runs, because every getter depends on
		// findViewById.
		setContentView(R.layout.a_squeak_details);

		// Setup the button click listeners
		getGotItButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGotItClicked();
			}
		});

		getCompletedButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCompletedClicked();
			}
		});

		// Initialize the toolbar
		setSupportActionBar(getToolbar());

		// The title is hidden because the toolbar layout carries its own header views.
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
			actionBar.setDisplayShowTitleEnabled(false);

		getBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SqueakDetailActivity.this.finish();
			}

		});

		// Find the Squeak, if any
		Bundle bundle = null;
		// Saved state wins over intent extras. onSaveInstanceState writes the same two keys, so a
		// recreated activity reloads the same Squeak by ID.
		if(savedInstanceState != null)
			bundle = savedInstanceState;
		else
			bundle = getIntent().getExtras();

		// The bundle is assumed non-null here; processArgs reads it without a check.
		processArgs(bundle);
	}

	@Override
	protected void onResume() {
		// A Squeak found locally in onCreate first gets its listener here, and the refresh then
		// pulls fresh data through it.
		super.onResume();
		if(_squeak != null) {
			_squeak.addOnRefreshListener(_squeakRefreshListener);
			_squeak.refresh();
		}
		// From this point NetworkHelper can drive the spinner through showNetworkSpinner and
		// hideNetworkSpinner.
		NetworkHelper.registerActivityView(this);
	}

	@Override
	protected void onPause() {
		// Undoes onResume in reverse order, so no refresh reaches updateFields while the activity
		// is paused.
		NetworkHelper.unregisterActivityView(this);
		if(_squeak != null)
			_squeak.removeOnRefreshListener(_squeakRefreshListener);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.squeak_details, menu);

		// Takes the last item of the inflated menu and recolors its title red with a span over the
		// whole string. The order in the menu resource decides which item that is.
		MenuItem deleteItem = menu.getItem(menu.size() - 1);
		SpannableString deleteString = new SpannableString(deleteItem.getTitle().toString());
		deleteString.setSpan(new ForegroundColorSpan(Color.RED), 0, deleteString.length(), 0);
		deleteItem.setTitle(deleteString);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The fixed menu IDs are checked first. Any other ID is treated as a dynamic action whose
		// item ID is its index in _squeak.getActions(), as assigned in onPrepareOptionsMenu.
		int id = item.getItemId();

		if(id == R.id.asd_menu_pin) {
			onPinClicked();
			return true;
		}

		if(id == R.id.asd_menu_unpin) {
			onUnpinClicked();
			return true;
		}

		if(id == R.id.asd_menu_history) {
			onHistoryClicked();
			return true;
		}

		if(id == R.id.asd_menu_edit) {
			onEditClicked();
			return true;
		}

		if(id == R.id.asd_menu_delete) {
			onDeleteClicked();
			return true;
		}

		// The item didn't match any of the static options; check for an action onClick
		onActionClicked(item);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs after each invalidateOptionsMenu, so the action items added last time are
		// removed before they are added again. Otherwise actions would be duplicated.
		menu.removeGroup(R.id.vhs_menu_group_actions);

		if(_squeak != null) {
			List<Squeak.Action> actionsList = _squeak.getActions();

			if(!actionsList.isEmpty()) {
				// The item ID is the list index i. For example, the third action gets ID 2, and
				// onActionClicked maps it back with getActions().get(2).
				for(int i = 0;i < actionsList.size();i++)
					menu.add(R.id.vhs_menu_group_actions, i, Menu.NONE, actionsList.get(i).getName());
			}

			// There are three cases. A pinned Squeak with a writable user shows only unpin. An
			// unpinned Squeak with a writable user shows only pin. A read-only user sees neither.
			if(_squeak.isPinned() && !_site.getCurrentUser().isReadOnly()) {
				// If the Squeak is pinned a remove pin button is required otherwise hide it
				MenuItem pinItem = menu.findItem(R.id.asd_menu_pin);
				if(pinItem != null)
					pinItem.setVisible(false);

				MenuItem unpinItem = menu.findItem(R.id.asd_menu_unpin);
				if(unpinItem != null)
					unpinItem.setVisible(true);
			} else if(!_site.getCurrentUser().isReadOnly()) {
				MenuItem pinItem = menu.findItem(R.id.asd_menu_pin);
				if(pinItem != null)
					pinItem.setVisible(true);

				MenuItem unpinItem = menu.findItem(R.id.asd_menu_unpin);
				if(unpinItem != null)
					unpinItem.setVisible(false);
			}
			else {
				MenuItem pinItem = menu.findItem(R.id.asd_menu_pin);
				if(pinItem != null)
					pinItem.setVisible(false);

				MenuItem unpinItem = menu.findItem(R.id.asd_menu_unpin);
				if(unpinItem != null)
					unpinItem.setVisible(false);
			}

			// Edit and delete appear when the user wrote the Squeak or is an admin, and is not
			// read-only. For example, a read-only admin still gets neither item.
			if(	(_squeak.getOriginator().getID().equals(_site.getCurrentUser().getID()) || _site.getCurrentUser().isAdmin()) && !_site.getCurrentUser().isReadOnly())
			{
				// The user can edit and delete their own Squeaks
				MenuItem editItem = menu.findItem(R.id.asd_menu_edit);

				if(editItem != null)
					editItem.setVisible(true);

				MenuItem deleteItem = menu.findItem(R.id.asd_menu_delete);
				if(deleteItem != null)
					deleteItem.setVisible(true);

			} else {
				MenuItem editItem = menu.findItem(R.id.asd_menu_edit);
				if(editItem != null)
					editItem.setVisible(false);
				MenuItem deleteItem = menu.findItem(R.id.asd_menu_delete);
				if(deleteItem != null)
					deleteItem.setVisible(false);
			}
		}

		// The items are only toggled when _squeak is set. Before it loads, the menu keeps whatever
		// visibility the resource declares.
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only IDs are saved. On recreation, processArgs resolves them again through Sites and the
		// database or the network.
		if(_site != null)
			outState.putString(BUNDLE_SITE_ID, _site.getID());

		if(_squeak != null)
			outState.putString(BUNDLE_SQUEAK_ID, _squeak.getID());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first grant result is checked. On a grant, the download that
		// AttachmentsViewAdapter deferred is run and then cleared. Every other outcome, including
		// other request codes, shows "Permission Denied".
		if(requestCode == AttachmentsViewAdapter.PERMISSIONS_CONSTANT_FILE_WRITE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
			_attachmentsViewAdapter.getPendingReference().download();
			_attachmentsViewAdapter.clearPendingReference();
		} else {
			Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
		}
	}


	// Methods
	private void processArgs(Bundle bundle) {
		// Get the site
		Site site = null;
		// A missing or empty site ID falls back to the active site, so an intent that carries only
		// a Squeak ID still works.
		String siteID = bundle.getString(BUNDLE_SITE_ID, "");
		if(siteID.length() != 0)
			site = Sites.getSite(siteID);
		else
			site = Sites.getActiveSite();

		// The method returns early with _site left null. Dismissing the dialog by any means
		// finishes the activity.
		if(site == null) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder.setTitle("No Site Found")
					 .setMessage("No Squeaks endpoint was found on the device.")
					 .setNeutralButton("OK", null)
					 .setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							SqueakDetailActivity.this.finish();
						}
					 })
					 .show();
			return;
		}

		// If the site is not found then a dialog has been presented and we shouldn't continue
		_site = site;

		// Get the Squeak
		String squeakID = bundle.getString(BUNDLE_SQUEAK_ID, "");
		// Without a Squeak ID nothing can be looked up, so the same dialog-then-finish path is
		// used.
		if(squeakID.length() == 0) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder.setTitle("Squeak ID Not Found")
					 .setMessage("The Squeak ID was not provided.")
					 .setNeutralButton("OK", null)
					 .setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							SqueakDetailActivity.this.finish();
						}
					 })
					 .show();
			return;
		}

		// Get the squeak from the database or load it
		Squeak tempSqueak = _site.getDatabase().squeaks().selectSqueak(squeakID);
		// On a database miss, the content is hidden and a non-cancelable progress dialog blocks
		// input while "/squeaks/" plus the ID is fetched. _getSqueakCallback then dismisses the
		// dialog and either shows the Squeak or finishes.
		if(tempSqueak == null) {
			//If the Squeak is not located within the database, load it from the server
			getScrollView().setVisibility(View.INVISIBLE);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder.setView(R.layout.d_squeak_details_progress)
				 .setCancelable(false);

			_alertDialog = dialogBuilder.create();

			_alertDialog.show();

			NetworkHelper.getJsonFromSite(_site, "/squeaks/" + squeakID, _getSqueakCallback, true);

		} else {
			// A local copy is drawn at once. onResume, which follows onCreate, then attaches the
			// refresh listener and refreshes it.
			_squeak = tempSqueak;
			updateFields();
		}
	}

	/**
	 * Rebuilds every view from the current _squeak and ends by invalidating the menu. It returns
	 * early while no Squeak is loaded, so callers need not check.
	 */
	private void updateFields() {
		if(_squeak == null) return;

		// The attachments adapter is given the Squeak itself, while the other three are given its
		// entity form.
		_squeakMediaViewAdapter.setParent(_squeak.toEntity());
		_attachmentsViewAdapter.setParent(_squeak);
		_commentsViewAdapter.setParent(_squeak.toEntity());
		_labelsViewAdapter.setParent(_squeak.toEntity());

		// getProfileImage returns a ready bitmap, or null while the image loads. In the null case
		// the progress frame shows until DetailsPortraitCallback.onEnd hides it and sets the
		// image.
		Bitmap portrait = _squeak.getOriginator().getProfileImage(new DetailsPortraitCallback(getProfileImage(), getProfileProgress()));
		if(portrait == null) {
			getProfileProgress().setVisibility(View.VISIBLE);
		} else {
			getProfileProgress().setVisibility(View.GONE);
			getProfileImage().setImageBitmap(portrait);
		}
		getUserNameLabel().setText(_squeak.getOriginator().getName());
		getTimestampLabel().setText(_squeak.getDisplayTimestamp());

		if(_squeak.hasStatus()) {
			getStatusLayout().setVisibility(View.VISIBLE);
			getStatusIcon().setImageResource(_squeak.getStatusIconID());
			getStatusText().setText(_squeak.getStatusText());
		} else {
			getStatusLayout().setVisibility(View.GONE);
		}

		// Labels
		if(_squeak.getLabels().size() > 0) {
			getLabelsRecycler().setVisibility(View.VISIBLE);
			getLabelsRecycler().setAdapter(_labelsViewAdapter);
		}
		else
			getLabelsRecycler().setVisibility(View.GONE);

		// Priority
		if(_squeak.isEscalated())
			getPriorityIcon().setVisibility(View.VISIBLE);
		else
			getPriorityIcon().setVisibility(View.GONE);

		// Pinned
		if(_squeak.isPinned())
			getPinnedIcon().setVisibility(View.VISIBLE);
		else
			getPinnedIcon().setVisibility(View.GONE);

		// Attachments
		if(_squeak.getTotalAttachments() > 0) {
			// The header badge shows the attachment count as text. For example, 3 attachments show
			// "3", and 0 hides the badge.
			getAttachmentsStatusLayout().setVisibility(View.VISIBLE);
			getAttachmentsStatusLabel().setText(String.valueOf(_squeak.getTotalAttachments()));
		} else
			getAttachmentsStatusLayout().setVisibility(View.GONE);

		// Likes
		if(_squeak.getLikes().size() > 0) {
			getLikesStatusLayout().setVisibility(View.VISIBLE);
			getLikesStatusLabel().setText(String.valueOf(_squeak.getLikes().size()));
			// The filled heart marks that the current user is among the likers; the number is the
			// size of the likes list.
			getLikesStatusIcon().setImageResource(_squeak.isLikedByCurrentUser() ? R.drawable.ic_likes_tiny_filled : R.drawable.ic_likes_tiny);
		} else
			getLikesStatusLayout().setVisibility(View.GONE);


		// Comments
		if(_squeak.getComments().size() > 0) {
			getCommentsStatusLayout().setVisibility(View.VISIBLE);
			getCommentsStatusLabel().setText(String.valueOf(_squeak.getComments().size()));
		}
		else {
			getCommentsStatusLayout().setVisibility(View.GONE);
		}

		// Edited
		if(_squeak.getOptions().getShowEditedBy() && _squeak.isEdited())
			getEditedLabel().setVisibility(View.VISIBLE);
		else
			getEditedLabel().setVisibility(View.GONE);

		// A new WebView is built on every redraw and the container is cleared first, so only the
		// latest body is ever shown.
		_bodyView = initWebView(this);
		getBodyContainerLayout().removeAllViews();
		getBodyContainerLayout().addView(_bodyView);

		getMediaRecycler().setAdapter(_squeakMediaViewAdapter);

		// Attachments
		if(_squeak.getTotalAttachments() > 0) {
			getAttachmentsLayout().setVisibility(View.VISIBLE);
			getAttachmentsRecycler().setAdapter(_attachmentsViewAdapter);
		} else {
			getAttachmentsLayout().setVisibility(View.GONE);
		}

		// Comments
		if(_squeak.getComments().size() > 0 || (_squeak.getOptions().getCommentsAllowed() && !_site.getCurrentUser().isReadOnly())) {
			// The comments section stays visible with no comments when commenting is allowed and
			// the user can write, which leaves room to add the first one.
			getCommentsViewLayout().setVisibility(View.VISIBLE);
			getCommentsRecycler().setAdapter(_commentsViewAdapter);
		}
		else {
			getCommentsViewLayout().setVisibility(View.GONE);
		}

		// Buttons
		boolean claimVisible = (
									_site.getCurrentUser().isReadOnly() == false &&
									_squeak.getOptions().allowsUsersToClaim() &&
									_squeak.isCompleted() == false &&
									_squeak.isClaimed() == false &&
									(
											_site.getServerVersion() == null ||
													_site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0) == false
									)
		);

		// claimVisible and releaseVisible share every condition except isClaimed, which each needs
		// with opposite values. When the shared conditions hold, exactly one of them is true and
		// completedVisible is true as well. Servers newer than Common.VERSION_1_0_5_0 hide all
		// three; a null server version counts as old.
		boolean releaseVisible = (
									_site.getCurrentUser().isReadOnly() == false &&
									_squeak.getOptions().allowsUsersToClaim() &&
									_squeak.isCompleted() == false &&
									_squeak.isClaimed() &&
									(
											_site.getServerVersion() == null ||
													_site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0) == false
									)
		);

		boolean completedVisible = (
									_site.getCurrentUser().isReadOnly() == false &&
									_squeak.getOptions().allowsUsersToClaim() &&
									_squeak.isCompleted() == false &&
									(
											_site.getServerVersion() == null ||
													_site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0) == false
									)
		);

		// All three flags are false only when the shared conditions fail, and in that case the
		// whole bottom bar is hidden.
		if(!claimVisible && !releaseVisible && !completedVisible)
			getBottomBarLayout().setVisibility(View.GONE);
		else {
			getBottomBarLayout().setVisibility(View.VISIBLE);

			// The one got-it button serves both roles. Its icon and label switch to release for a
			// claimed Squeak and to claim otherwise, and onGotItClicked makes the same isClaimed
			// check when tapped.
			if(!claimVisible && releaseVisible) {
				getGotItButton().setVisibility(View.VISIBLE);
				getGotItButtonIcon().setImageResource(R.drawable.ic_release_it);
				getGotItButtonLabel().setText("RELEASE IT");
			} else if(claimVisible && !releaseVisible) {
				getGotItButton().setVisibility(View.VISIBLE);
				getGotItButtonIcon().setImageResource(R.drawable.ic_got_it);
				getGotItButtonLabel().setText("GOT IT!");
			} else {
				getGotItButton().setVisibility(View.GONE);
			}

			getCompletedButton().setVisibility(completedVisible ? View.VISIBLE : View.GONE);
		}

		// Make sure the menu is up to date
		invalidateOptionsMenu();
	}

	/**
	 * JavaScript is off and caching is disabled. The view wraps its content height and has no
	 * scroll bars, so the outer scroll view does all the scrolling.
	 */
	private WebView initWebView(Context context) {
		WebView view = new WebView(context);
		view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		view.getSettings().setJavaScriptEnabled(false);

		// Disables scroll bar on the web view
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);

		// Allows items defined in XML to be edited programmatically
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		// The body HTML is placed into the %s of HTML_BODY as the format argument, so any '%'
		// inside the body is not read as a format code. The assets folder is the base URL for
		// relative references.
		view.loadDataWithBaseURL("file:///android_asset/", String.format(Locale.getDefault(), HTML_BODY, _squeak.getBodyHTML()), "text/html", "utf-8", null);

		return view;
	}

	@Override
	public void showNetworkSpinner() {
		// Called by NetworkHelper while a request runs. INVISIBLE in hideNetworkSpinner keeps the
		// toolbar layout from shifting.
		getSpinner().setVisibility(View.VISIBLE);
	}

	@Override
	public void hideNetworkSpinner() {
		getSpinner().setVisibility(View.INVISIBLE);
	}


	// Click handlers
	public void onDeleteClicked() {
		// Deleting needs an explicit confirmation. The result arrives in _deleteCallback, which
		// finishes the activity or explains the failure.
		new AlertDialog.Builder(this).setTitle("Delete Squeak?")
									 .setMessage("Are you sure you want to delete this Squeak?")
									 .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											_squeak.delete(_deleteCallback);
										}
									 })
									 .setNegativeButton("NO", null)
									 .show();
	}

	public void onEditClicked() {
		// Opens the editor with the "type", "siteID" and "squeakID" extras. The last two are the
		// same strings as the BUNDLE_ keys.
		Intent newMessageIntent = new Intent(this, MessageNewEditActivity.class);
		Bundle extras = new Bundle();

		extras.putInt("type", 2);
		extras.putString("siteID", _squeak.getSite().getID());
		extras.putString("squeakID", _squeak.getID());

		newMessageIntent.putExtras(extras);

		startActivity(newMessageIntent);
	}

	public void onPinClicked() {
		// Pinning is stored in the current user's preferences, not on the Squeak. _pinCallback
		// refreshes the Squeak so that the icon and menu follow.
		_site.getCurrentUser().getPreferences().addPinnedMessageID(_squeak.getID(), _pinCallback);
	}

	public void onHistoryClicked() {
		// Passes the same site and Squeak ID extras as the editor. History is a separate screen,
		// and no result comes back.
		Intent historyIntent = new Intent(this, SqueakHistoryActivity.class);
		Bundle extras = new Bundle();

		extras.putString("siteID", _squeak.getSite().getID());
		extras.putString("squeakID", _squeak.getID());

		historyIntent.putExtras(extras);

		startActivity(historyIntent);
	}

	public void onActionClicked(MenuItem item) {
		// The menu item ID is the action's list index, as set in onPrepareOptionsMenu.
		final Squeak.Action action = _squeak.getActions().get(item.getItemId());
		View contentView = LayoutInflater.from(this).inflate(R.layout.d_confirm_comment, null, false);

		((TextView)contentView.findViewById(R.id.dcc_text_message)).setText(action.getName());

		// The note names the comment that will be sent when the field is left empty. It is the
		// action's default comment, or its name when the default is empty. For example, an action
		// with an empty default shows its own name.
		String defaultComment = !"".equals(action.getDefaultComment()) ? action.getDefaultComment() : action.getName();
		((TextView)contentView.findViewById(R.id.dcc_text_note)).setText("The text '" + defaultComment + "' will be used when the comment is not supplied.");

		final EditText editText = (EditText)contentView.findViewById(R.id.dcc_field_comment);

		new AlertDialog.Builder(this).setView(contentView)
									 .setNegativeButton("NO", null)
									 .setPositiveButton(action.getName(), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Typed text wins. An empty field sends defaultComment
											// instead, so the action always carries a non-empty
											// comment when its name is non-empty.
											String comment = !"".equals(editText.getText().toString()) ? editText.getText().toString() : defaultComment;

											action.execute(_site, _squeak.getID(), _gotItCallback, comment);
										}
									 })
									 .show();
	}

	public void onUnpinClicked() {
		// Removes the pin from the user's preferences. _unpinCallback refreshes the Squeak or
		// reports the failure.
		_site.getCurrentUser().getPreferences().removePinnedMessageID(_squeak.getID(), _unpinCallback);
	}

	public void onLikeClicked() {
		// The outcome goes to _likeCallback. It redraws from _squeak on success or shows a dialog
		// worded from the current liked state on error.
		_squeak.like(_likeCallback);
	}

	public void onGotItClicked() {
		// The isClaimed check picks release or claim, matching the label updateFields gave the
		// button. In both cases the typed text is passed on as is, empty string included.
		if(_squeak.isClaimed()) {
			View contentView = LayoutInflater.from(SqueakDetailActivity.this).inflate(R.layout.d_confirm_comment, null, false);

			((TextView)contentView.findViewById(R.id.dcc_text_message)).setText("Release Squeak?");
			((TextView)contentView.findViewById(R.id.dcc_text_note)).setText("The text 'Release It' will be used when the comment is not supplied.");

			final EditText editText = (EditText)contentView.findViewById(R.id.dcc_field_comment);

			new AlertDialog.Builder(this).setView(contentView)
					 					 .setNegativeButton("NO", null)
										 .setPositiveButton("RELEASE", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												_squeak.releaseIt(editText.getEditableText().toString(), _gotItCallback);
											}
										 })
										 .show();
		} else {
			View contentView = LayoutInflater.from(SqueakDetailActivity.this).inflate(R.layout.d_confirm_comment, null, false);

			((TextView)contentView.findViewById(R.id.dcc_text_message)).setText("Claim Squeak?");
			((TextView)contentView.findViewById(R.id.dcc_text_note)).setText("The text 'Got It' will be used when the comment is not supplied.");

			final EditText editText = (EditText)contentView.findViewById(R.id.dcc_field_comment);

			new AlertDialog.Builder(SqueakDetailActivity.this).setView(contentView)
														 .setNegativeButton("NO", null)
														 .setPositiveButton("CLAIM", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																_squeak.gotIt(editText.getEditableText().toString(), _gotItCallback);
															}
														 })
														 .show();
		}
	}

	/**
	 * Same confirm-with-comment dialog as claim and release. The text goes to complete()
	 * unchanged, and the result comes back through _gotItCallback.
	 */
	public void onCompletedClicked() {
		View contentView = LayoutInflater.from(SqueakDetailActivity.this).inflate(R.layout.d_confirm_comment, null, false);

		((TextView)contentView.findViewById(R.id.dcc_text_message)).setText("Complete Squeak?");
		((TextView)contentView.findViewById(R.id.dcc_text_note)).setText("The text 'Completed' will be used when the comment is not supplied.");

		final EditText editText = (EditText)contentView.findViewById(R.id.dcc_field_comment);

		new AlertDialog.Builder(SqueakDetailActivity.this).setView(contentView)
														  .setNegativeButton("NO", null)
														  .setPositiveButton("COMPLETE", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																_squeak.complete(editText.getEditableText().toString(), _gotItCallback);
															}
														  })
														  .show();
	}


	// Helper Classes
	private static class DetailsPortraitCallback implements Principal.GetPortraitCallback {

		/**
		 * Keeps a static reference to each callback from construction until its onEnd runs.
		 */
		private static List<DetailsPortraitCallback> _entries = new ArrayList<DetailsPortraitCallback>();

		private ImageView _target;
		private FrameLayout _progressTarget;

		/**
		 * Registers itself in _entries when constructed. updateFields builds one on every redraw,
		 * whether or not the portrait turns out to be cached.
		 */
		public DetailsPortraitCallback(ImageView target, FrameLayout progressTarget) {
			super();
			_target = target;
			_progressTarget = progressTarget;
			_entries.add(this);
		}

		@Override
		public void onEnd(Bitmap bitmap) {
			if(_progressTarget != null)
				_progressTarget.setVisibility(View.GONE);
			if(_target != null)
				_target.setImageBitmap(bitmap);
			_entries.remove(this);
		}

	}


}

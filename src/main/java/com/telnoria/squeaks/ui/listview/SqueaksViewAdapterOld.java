/*
 * Shows the squeaks of one Source in a RecyclerView: one card per squeak, followed by synthetic
 * rows for the empty state, a next-page button and end padding. Setting a source registers a
 * refresh listener on its squeaks manager and starts a refresh. The listener fetches the first
 * page, and the next-page button asks for further pages of PAGE_SIZE. Both paths end in
 * beginAsyncSqueakInserts, which builds SqueakEntry wrappers on a worker thread and then replaces
 * or appends the list on the main thread. Each request remembers the source it was made for, so
 * results that arrive after a source switch are dropped. Card menus and buttons call back into the
 * adapter, which runs squeak or user-preference operations and then refreshes the source, redraws
 * one row, or shows an alert while the activity is alive.
 */
package com.telnoria.squeaks.ui.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.MentionsUser;
import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.Tag;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.message.squeak.Squeaks;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.data.model.source.concrete.CalledFor;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.ui.activity.MessageNewEditActivity;
import com.telnoria.squeaks.ui.activity.SqueakDetailActivity;
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener;
import com.telnoria.squeaks.ui.fragment.MainFragment;
import com.telnoria.squeaks.utility.AlertDialogHelper;
import com.telnoria.squeaks.utility.Common;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Positions 0 to size-1 map to _squeaks entries, and the rows after them are synthetic. A
 * next-page row follows when the list size is a non-zero multiple of PAGE_SIZE, then a padding
 * row; an empty list becomes a single TYPE_EMPTY row. getItemCount and getItemViewType must agree
 * on this layout, and DeleteCallback depends on it when it adjusts rows after a removal.
 */
public class SqueaksViewAdapterOld
   extends RecyclerView.Adapter<RecyclerView.ViewHolder>
   implements UpdateFragmentDependantUIElementsListener
{
   /**
    * View-type codes for metric cards; onCreateViewHolder maps each to its own holder class.
    * getItemViewType in this class returns the base adapter's type 0 for squeak rows, which falls
    * through to SqueaksViewHolder.
    */
   static final int TYPE_METRIC_SIMPLE = 20;
   static final int TYPE_METRIC_HISTORICAL_BAR = 21;
   static final int TYPE_METRIC_HISTORICAL_AREA = 22;
   static final int TYPE_METRIC_HISTORICAL_LINE = 23;
   /**
    * Negative codes keep the synthetic rows apart from the metric codes and from the base
    * adapter's default type 0.
    */
   protected static final int TYPE_EMPTY = -99;
   static final int TYPE_PADDING = -98;
   private static final int TYPE_NEXT_PAGE = -97;


   /**
    * Creates an adapter with no source. Until setSource is called the list is empty, and the empty
    * row reads "Loading Squeaks..." because _isFirstLoad starts true.
    */
   public SqueaksViewAdapterOld(Activity activity)
   {
      // Held weakly so the adapter does not keep the activity from being collected; getContext
      // then yields null and isActivityFinishing yields true.
      _activityRef = new WeakReference<>(activity);
   }


   /**
    * This constructor registers the refresh listener but, unlike setSource, does not start a
    * refresh. Rows fill in only after the manager's next refresh reports to the listener.
    */
   public SqueaksViewAdapterOld(Source source, Activity activity)
   {
      _activityRef = new WeakReference<>(activity);
      _source = source;
      if (_source != null)
         _source.getSqueaksManager().addOnRefreshListener(_squeaksRefreshListener);
   }


   /**
    * Returns the activity as a Context, or null once the weak reference has been cleared.
    */
   protected Context getContext()
   {
      return _activityRef.get();
   }


   /**
    * Treats a collected activity the same as a finishing one, so one check covers both before UI
    * that needs a live window is touched.
    */
   protected boolean isActivityFinishing()
   {
      try
      {
         if (_activityRef.get() == null) return true;
         return _activityRef.get().isFinishing() ? true : false;
      }
      catch (NullPointerException e)
      {
         // The reference is read twice above. If it is cleared between the null test and
         // isFinishing, the resulting NullPointerException also reports finishing.
         return true;
      }
   }

   /**
    * Runs after each refresh of the current source's squeaks manager. The constructor or setSource
    * registers it, and setSource removes it from the old source when the source changes.
    */
   private Squeaks.OnRefreshListener _squeaksRefreshListener = new Squeaks.OnRefreshListener()
   {
      @Override
      public void onSqueaksRefresh(Squeaks squeaks)
      {
         // Reloads unless one case holds: the refresh failed, the sub-source is "metrics" in any
         // letter case, and the server version is known and not greater than
         // Common.VERSION_1_0_5_0. Example: a failed refresh of a metrics sub-source on such a
         // server clears the list instead, leaving the empty row where bindEmptyHolder shows the
         // upgrade message.
         if (squeaks.wasRefreshSuccessful()
                   || squeaks.getSource().getSubSource() == null
                   || !squeaks.getSource().getSubSource().toLowerCase().equals("metrics")
                   || squeaks.getSource().getSite().getServerVersion() == null
                   || squeaks.getSource().getSite().getServerVersion()
                             .isGreaterThan(Common.VERSION_1_0_5_0))
         {
            // A successful refresh, or any failure outside that case, fetches the first page. The
            // result replaces the list, and _failedFirst is then derived from the manager's
            // refresh outcome.
            loadSqueaks();
         }
         else
         {
            // Clearing and notifying makes getItemCount return 1, so only the empty-state row
            // remains.
            _squeaks.clear();
            notifyDataSetChanged();
         }
      }
   };

   /**
    * Completion callback for loadSqueaks; it keeps no state of its own and passes the list to
    * beginAsyncSqueakInserts.
    */
   private Squeaks.GetSqueaksCallback _getSqueaksCallback = new Squeaks.GetSqueaksCallback()
   {
      @Override
      public void onFetch(List<Squeak> squeaks)
      {
         // A full fetch resets the page count to 1 before inserting, so the insert replaces the
         // list instead of appending. A fetch asked for by an earlier source is dropped.
         if (_fetchSource != _source) return;
         _pagesLoaded = 1;
         beginAsyncSqueakInserts(squeaks);
      }
   };

   /**
    * Completion callback for onNextPageClicked. A failed page leaves the list and _pagesLoaded
    * unchanged and only shows an alert.
    */
   private Squeaks.GetPageCallback _getPageCallback = new Squeaks.GetPageCallback()
   {
      @Override
      public void onSuccess(List<Squeak> squeaks)
      {
         // Counted before inserting so the insert appends; the next request then asks for the page
         // after this one. A page asked for by an earlier source is dropped.
         if (_pageSource != _source) return;
         _pagesLoaded++;
         beginAsyncSqueakInserts(squeaks);
      }


      @Override
      public void onFailure(NetworkHelper.FailReason reason, String errorMessage)
      {
         // Builds a user-facing message from the failure reason. CONFLICT and SERVER_ERROR share
         // the internal-error text, JSON_ERROR appends the server detail on a new line, and any
         // reason not listed falls back to the raw errorMessage.
         String message;

         switch (reason)
         {
            case NO_NETWORK_CONNECTION:
               message = "Failed to get Squeaks; there is no network connection.";
               break;
            case NOT_FOUND:
               message = "Failed to get Squeaks; SQUEAKS server was not found.";
               break;
            case NOT_LOGGED_IN:
               message = "Failed to get Squeaks; user is not logged in.";
               break;
            case NOT_AUTHORIZED:
               message = "Failed to get Squeaks; user's credentials are invalid.";
               break;
            case MALFORMED_URL:
               message = "Failed to get Squeaks; SQUEAKS server endpoint URL is malformed.";
               break;
            case TIMEOUT:
               message = "Failed to get Squeaks; connection with SQUEAKS server timed out.";
               break;
            case CONFLICT:
            case SERVER_ERROR:
               message = "Failed to get Squeaks; the SQUEAKS server had an internal error.";
               break;
            case JSON_ERROR:
               message = "Failed to get Squeaks; the SQUEAKS server's response was malformed.\n" +
                         errorMessage;
               break;
            case CANCELLED:
               message = "Failed to get Squeaks; the request was cancelled.";
               break;
            case CONNECT_ERROR:
               message = "Failed to get Squeaks; unable to connect to the SQUEAKS server.";
               break;
            case REFUSED:
               message = "Failed to get Squeaks; the SQUEAKS server refused the connection.";
               break;
            case UNKNOWN_HOST:
               message = "Failed to get Squeaks; the hostname of the SQUEAKS server could not be " +
                         "resolved.";
               break;
            default:
               message = "Failed to get Squeaks; " + errorMessage;
               break;
         }

         // The message is built first, but the dialog is skipped when the activity is gone, since
         // showing it needs a live window.
         if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
         AlertDialogHelper.showAlertDialog(getContext(),
                                           "Unable to Load SQUEAKS",
                                           message,
                                           "OK",
                                           null);
      }

   };

   /**
    * Starts true and is cleared by the first batch applied on the main thread. While it is true
    * and nothing has failed, the empty row reads "Loading Squeaks..." rather than "There are no
    * Squeaks.".
    */
   private boolean _isFirstLoad = true;
   /**
    * Set when a refresh failed and the resulting list is empty. It makes bindEmptyHolder show the
    * manager's failure reason instead of a loading or no-squeaks text. setSource resets both
    * flags.
    */
   private boolean _failedFirst = false;
   /**
    * Number of pages currently in _squeaks: 0 before any fetch, 1 after a full fetch, then one
    * more for each page loaded. beginAsyncSqueakInserts appends when it is above 1 and replaces
    * otherwise, and onNextPageClicked requests page _pagesLoaded + 1.
    */
   private int _pagesLoaded = 0;


   /**
    * Uses the fragment's activity. If the fragment is not attached yet, getActivity returns null
    * and isActivityFinishing reports true until setFragment supplies an activity.
    */
   public SqueaksViewAdapterOld(Fragment fragment)
   {
      this(fragment.getActivity());
   }


   /**
    * Same as the two-argument activity constructor, including registering the refresh listener on
    * a non-null source.
    */
   public SqueaksViewAdapterOld(Source source, Fragment fragment)
   {
      this(source, fragment.getActivity());
   }


   /**
    * Replaces the activity reference and keeps the fragment. A non-null _mainFragment enables the
    * profile-image click and the popup's view-squeaks button, which writes this fragment's fields
    * and calls its onResume.
    */
   public void setFragment(MainFragment mainFragment)
   {
      _activityRef = new WeakReference<>(mainFragment.getActivity());
      _mainFragment = mainFragment;
   }


   /**
    * Overridable access to the rows. Position mapping, binding, the click handlers and
    * DeleteCallback read the list through it, while loading and setSource write _squeaks directly.
    */
   protected List<SqueakEntry> getSqueaksList()
   {
      return _squeaks;
   }


   public Source getSource()
   {
      return _source;
   }


   /**
    * Switching sources moves the refresh listener, resets the load flags, empties the list and
    * evicts the shared web-view cache before notifying, so the empty row reads "Loading
    * Squeaks..." while the new source refreshes. Passing the current source again skips the reset
    * and only starts another refresh. Passing null detaches the listener and leaves the list
    * empty.
    */
   public void setSource(Source source)
   {
      Source currentSource = _source;
      _source = source;

      // This is a reference comparison: a different Source object counts as a switch even if it
      // describes the same source.
      if (currentSource != source)
      {
         if (currentSource != null)
            currentSource.getSqueaksManager().
               removeOnRefreshListener(_squeaksRefreshListener);

         if (source != null)
            source.getSqueaksManager().addOnRefreshListener(_squeaksRefreshListener);

         _isFirstLoad = true;
         _failedFirst = false;
         _squeaks.clear();
         Common.WEB_VIEW_LRU_CACHE.evictAll();
         notifyDataSetChanged();

         // The refresh starts only after the listener is attached, so its completion reaches
         // _squeaksRefreshListener and loads the first page.
         if (source != null)
            source.getSqueaksManager().startRefresh();
      }
      else if (source != null)
         source.getSqueaksManager().startRefresh();
   }


   /**
    * Maps a position to a row type using the same layout as getItemCount. With PAGE_SIZE 25 and 25
    * entries, positions 0-24 are squeak rows, 25 is TYPE_NEXT_PAGE and 26 is TYPE_PADDING. With 10
    * entries, positions 0-9 are squeak rows and 10 is TYPE_PADDING. With no entries, position 0 is
    * TYPE_EMPTY.
    */
   @Override
   public int getItemViewType(int position)
   {
      // A null or empty list has exactly one row, so any position asked for here is the empty row.
      if (getSqueaksList() == null || getSqueaksList().size() == 0) return TYPE_EMPTY;

      // A size of 50 also passes the modulo test, so the next-page row follows every complete
      // page, not just the first.
      if (getSqueaksList().size() > 0 && getSqueaksList().size() % PAGE_SIZE == 0)
      {
         if (position == getSqueaksList().size()) return TYPE_NEXT_PAGE;
         else if (position == getSqueaksList().size() + 1) return TYPE_PADDING;
      }
      else if (position == getSqueaksList().size()) return TYPE_PADDING;

      SqueakEntry entry = getSqueaksList().get(position);

      // Squeak rows return the base adapter's type, which the inner default of onCreateViewHolder
      // turns into a SqueaksViewHolder.
      return super.getItemViewType(position);
   }


   /**
    * Inflates one layout per view type. Unknown types, including the base type used for squeak
    * rows, get the squeak card.
    */
   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
   {
      switch (viewType)
      {
         case TYPE_EMPTY:
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.re_squeaks, parent, false);
            return new EmptyViewHolder(view);

         case TYPE_PADDING:
            View padding = LayoutInflater.from(parent.getContext())
                                         .inflate(R.layout.vh_endpadding, parent, false);
            return new EndPaddingHolder(padding);

         case TYPE_NEXT_PAGE:
            View nextPage = LayoutInflater.from(parent.getContext())
                                          .inflate(R.layout.vh_squeak_next_page, parent, false);
            return new LoadPageHolder(nextPage);

         default:
            switch (viewType)
            {
               case TYPE_METRIC_SIMPLE:
                  View metricSimple = LayoutInflater.from(parent.getContext())
                                                    .inflate(R.layout.vh_metric_simple, parent,
                                                             false);
                  return new SimpleMetricViewHolder(metricSimple);

               case TYPE_METRIC_HISTORICAL_BAR:
                  View metricBar = LayoutInflater.from(parent.getContext())
                                                 .inflate(R.layout.vh_metric_historical_bar, parent,
                                                          false);
                  return new HistoricalBarMetricViewHolder(metricBar);

               // Area and line metrics share the vh_metric_historical_line layout and differ only
               // in how their holders configure the LineChart and its data set.
               case TYPE_METRIC_HISTORICAL_AREA:
                  View metricArea = LayoutInflater.from(parent.getContext())
                                                  .inflate(R.layout.vh_metric_historical_line,
                                                           parent, false);
                  return new HistoricalAreaMetricViewHolder(metricArea);

               case TYPE_METRIC_HISTORICAL_LINE:
                  View metricLine = LayoutInflater.from(parent.getContext())
                                                  .inflate(R.layout.vh_metric_historical_line,
                                                           parent, false);
                  return new HistoricalLineMetricViewHolder(metricLine);

               default:
                  View view1 = LayoutInflater.from(parent.getContext())
                                             .inflate(R.layout.vh_squeak, parent, false);
                  return new SqueaksViewHolder(view1, this);
            }
      }
   }


   @Override
   public void onAttachedToRecyclerView(RecyclerView recyclerView)
   {
      super.onAttachedToRecyclerView(recyclerView);
   }


   /**
    * Synthetic rows are handled first, because their positions lie past the end of the list and
    * must not index it. A squeak row is then filled from its SqueakEntry, setting both the shown
    * and the hidden case of each part, because a recycled holder still carries the previous
    * squeak's state.
    */
   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
   {
      if (holder instanceof EmptyViewHolder)
      {
         bindEmptyHolder((EmptyViewHolder)holder);
         return;
      }
      else if (holder instanceof EndPaddingHolder)
      {
         return;
      }
      else if (holder instanceof LoadPageHolder)
         return;

      // Binding needs the active site for version checks and the current user. Without an active
      // site the card is left as it was.
      if (getSqueaksList() == null) return;
      Site activeSite = Sites.getActiveSite();
      if (activeSite == null) return;

      SqueakEntry squeakEntry = getSqueaksList().get(position);
      if (squeakEntry.getSqueak() == null) return;

      // Only squeak cards are filled below; any other holder type for a list row is left
      // untouched.
      if (!(holder instanceof SqueaksViewHolder)) return;
      SqueaksViewHolder squeakHolder = (SqueaksViewHolder)holder;

      final UUID uid = Common.findUniqueIdForMap(_stupidMap);

      final Principal.GetPortraitCallback getPortraitCallback = bitmap ->
      {
         _stupidMap.remove(uid);
         if (bitmap != null) notifyDataSetChanged();
      };

      /*
         Action staging
       */
      Menu menu = squeakHolder._toolbar.getMenu();

      // Action items are added on each bind, so their group is removed first. Otherwise a recycled
      // card would keep the previous squeak's actions next to the new ones.
      menu.removeGroup(R.id.vhs_menu_group_actions);

      // Actions are listed only when the server version is known and greater than
      // Common.VERSION_1_0_5_0 and the current user is not read-only.
      if (!(activeSite.getServerVersion() == null
            || !activeSite.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0)
            || activeSite.getCurrentUser().isReadOnly()))
         for (int i = 0; i < squeakEntry.getSqueak().getActions().size(); i++)
         {
            // Each action's menu item id is its index in getActions(). The toolbar's default click
            // branch passes that id to SqueakEntry.onActionClicked, which uses it as the list
            // index. Example: the third action gets id 2, and tapping it runs getActions().get(2).
            menu.add(R.id.vhs_menu_group_actions, i, 0,
                     squeakEntry.getSqueak().getActions().get(i).getName());
         }

      // getWebView builds a new WebView on each call, and setWebView moves it into this card's
      // frame. While the activity is finishing it returns null, and setWebView then leaves the
      // previous body in place.
      squeakHolder.setWebView(squeakEntry.getWebView());

      squeakHolder.setUsernameText(squeakEntry.getSqueak().getOriginator().getFriendlyName());
      squeakHolder.setTimestampText(squeakEntry.getSqueak().getDisplayTimestamp());

      squeakHolder.setTitleText(squeakEntry.getSqueak().getTitle());

      // The follow-status icon is hidden on the current user's own squeaks and on squeaks that are
      // not tuned in. Otherwise it shows the muted icon for a muted squeak, else the tuned-in
      // icon.
      if (squeakEntry.getSqueak().getOriginator().getID().toString().equals(
         Sites.getActiveSite().getCurrentUser().getID())
             || !squeakEntry.getSqueak().isTunedInSqueak())
         squeakHolder._followStatusImageView.setVisibility(View.GONE);
      else
      {
         squeakHolder._followStatusImageView.setVisibility(View.VISIBLE);
         if (squeakEntry.getSqueak().isSqueakMuted())
            squeakHolder._followStatusImageView.setImageResource(R.drawable.ic_muted);
         else
            squeakHolder._followStatusImageView.setImageResource(R.drawable.ic_tuned_in);
      }

      // The workflow state is shown only on servers above Common.VERSION_1_0_5_0, and only when it
      // has non-blank text.
      if ((activeSite.getServerVersion() == null
           || !activeSite.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))
          || squeakEntry.getSqueak().getWorkflowState() == null
          || squeakEntry.getSqueak().getWorkflowState().trim().length() <= 0)
         squeakHolder._workflowStatusText.setVisibility(View.GONE);
      else
      {
         squeakHolder._workflowStatusText.setVisibility(View.VISIBLE);
         squeakHolder._workflowStatusText.setText(squeakEntry.getSqueak().getWorkflowState());
      }

      // The portrait URL is the site's active endpoint followed by the originator's image path.
      // Picasso shows ic_worker in the view until the portrait has loaded.
      String endpoint = String.valueOf(squeakEntry.getSqueak().getSite().getNetworkStateManager()
                                   .getActiveEndpoint());
      String portraitURL = endpoint + squeakEntry.getSqueak().getOriginator().getProfileImagePath();
      squeakEntry.getSqueak().getSite().getPicasso().load(portraitURL)
                 .placeholder(R.drawable.ic_worker).into(squeakHolder._profileImageView);

      // Profile popups are offered only when a MainFragment is set and it is not already showing
      // one user's squeaks. The popup's view-squeaks button writes to _mainFragment, which this
      // check guarantees is non-null.
      if (_mainFragment == null || _mainFragment._isProfileDetailView)
         squeakHolder._profileImageView.setEnabled(false);
      else
      {
         squeakHolder._profileImageView.setOnClickListener(clickedView ->
                                                           {
                                                              onProfileImageClicked(squeakEntry);
                                                           });
      }

      // "Edited" is shown only when the squeak was edited and its options allow showing who edited
      // it.
      squeakHolder.setEditedTextVisibility(squeakEntry.getSqueak().isEdited()
                                           && squeakEntry.getSqueak().getOptions()
                                                         .getShowEditedBy());
      squeakHolder.setPriorityImageViewVisibility(squeakEntry.getSqueak().isEscalated());
      squeakHolder.setMediaViewAdapter(squeakEntry.getMediaViewAdapter());
      squeakHolder.setPinnedImageViewVisibility(squeakEntry.getSqueak().isPinned());

      // Badges cap at "9+": 3 comments show "3" and 12 show "9+". With comments, the expander
      // reads "Comments" and toggles the inline list. Without comments, it reads "Comment" and is
      // shown only when commenting is allowed.
      int numComments = squeakEntry.getSqueak().getComments().size();
      if (numComments > 0)
      {
         squeakHolder.setCommentsExpanderVisibility(true, true);
         squeakHolder.setCommentsStatusVisibility(true);
         squeakHolder.setCommentsStatusText(numComments > 9 ? "9+"
                                                            : String.valueOf(numComments));
      }
      else
      {
         squeakHolder.setCommentsStatusVisibility(false);
         if (squeakEntry.getSqueak().getOptions().getCommentsAllowed())
            squeakHolder.setCommentsExpanderVisibility(true, false);
         else
            squeakHolder.setCommentsExpanderVisibility(false, false);
      }

      // Attachments use the same cap with the test written the other way round: 9 shows "9" and 10
      // shows "9+".
      int numAttachments = squeakEntry.getSqueak().getReferences().size();
      if (numAttachments > 0)
      {
         squeakHolder.setAttachmentsStatusVisibility(true);
         squeakHolder.setAttachmentsStatusText(numAttachments <= 9 ? String.valueOf(
            numAttachments) : "9+");
      }
      else
         squeakHolder.setAttachmentsStatusVisibility(false);

      // The labels adapter is attached only when there are labels; an empty label list just hides
      // the recycler.
      if (squeakEntry.getSqueak().getLabels().size() > 0)
      {
         squeakHolder.setLabelsRecyclerAdapter(squeakEntry.getLabelsViewAdapter());
         squeakHolder.setLabelsRecyclerVisibility(true);
      }
      else
         squeakHolder.setLabelsRecyclerVisibility(false);

      // The inline recycler is closed on each bind, so a recycled card does not open with another
      // squeak's comments; onCommentsExpanderClicked reopens it.
      squeakHolder.setRecyclerViewVisibility(false);
      squeakHolder.setRecyclerMode(SqueaksViewHolder.RecyclerMode.NONE);

      // Menu visibilities are set last, after the action group has been rebuilt above.
      setMenuVisibilities(squeakHolder, squeakEntry.getSqueak());
   }

   /**
    * Shows the profile dialog, then sizes its window to 700 pixels wide. The height is 500 for the
    * current user's own profile, whose switches are collapsed, and 650 for anyone else.
    */
   private void onProfileImageClicked(SqueakEntry squeakEntry)
   {
      AlertDialog popup = getProfileDetailsPopupWindow(squeakEntry);
      popup.show();
      Integer height;
      Principal originator = squeakEntry._squeak.getOriginator();
      if (originator.getID().equals(Sites.getActiveSite().getCurrentUser().getID()))
         height = 500;
      else
         height = 650;
      // The size is applied after show(), since the dialog's window takes its default layout when
      // it is shown.
      popup.getWindow().setLayout(700, height);
   }

   private AlertDialog getProfileDetailsPopupWindow(SqueakEntry squeakEntry)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      final AlertDialog alertDialog = builder
         .setNegativeButton("CANCEL", null).create();
      View view = LayoutInflater.from(getContext()).inflate(R.layout.d_profile_details, null);

      Principal originator = squeakEntry._squeak.getOriginator();

      TextView fullName = view.findViewById(R.id.friendly_name);
      fullName.setText(originator.getFriendlyName());

      TextView username = view.findViewById(R.id.user_name);
      // The handle is the originator's name with an "@" in front, while the line above shows the
      // friendly name.
      username.setText("@" + originator.getName());

      ImageView profileImage = view.findViewById(R.id.profile_image);
      String endpoint = String.valueOf(squeakEntry.getSqueak().getSite().getNetworkStateManager()
                                   .getActiveEndpoint());
      String portraitURL = endpoint + squeakEntry.getSqueak().getOriginator().getProfileImagePath();
      // Both Picasso caches are bypassed here, so the popup fetches the portrait again instead of
      // reusing the copy the card loaded.
      squeakEntry.getSqueak().getSite().getPicasso().load(portraitURL)
                 .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                 .placeholder(R.drawable.ic_worker).into(profileImage);

      Switch tuneInOutSwitch = view.findViewById(R.id.tune_in_out_switch);
      Switch muteUnmuteSwitch = view.findViewById(R.id.mute_switch);
      final String originatorID = originator.getID();
      final Site activeSite = Sites.getActiveSite();
      // The switches are wired only for other users; on one's own profile they are collapsed to
      // zero size below.
      if (!Sites.getActiveSite().getCurrentUser().getID().equals(originatorID))
      {
         boolean follows = Sites.getActiveSite().getCurrentUser().getPreferences()
                                .getFollows().contains(originatorID);
         // The initial state is set before the listener is attached, so opening the dialog does
         // not send a follow or unfollow request.
         tuneInOutSwitch.setChecked(follows);
         tuneInOutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
               // The action is decided from the stored follow list at the moment of the toggle,
               // not from the switch's new state b. A user already followed is unfollowed, and one
               // not followed is followed.
               boolean follows = Sites.getActiveSite().getCurrentUser().getPreferences()
                                      .getFollows().contains(originatorID);
               if (follows)
               {
                  //Tune out
                  onTuneOutSourceSwitch(originatorID);
               }
               else
               {
                  onTuneInSourceSwitch(originatorID);
               }
            }
         });

         boolean mute = Sites.getActiveSite().getCurrentUser().getPreferences()
                             .getMuteList().contains(originatorID);
         // Same order as the tune-in switch, state first and listener second, so no mute request
         // is sent when the dialog opens.
         muteUnmuteSwitch.setChecked(mute);
         muteUnmuteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
               // Reads the mute list again at toggle time and sends the opposite request.
               boolean mute = Sites.getActiveSite().getCurrentUser().getPreferences()
                                   .getMuteList().contains(originatorID);
               if (mute)
               {
                  //Unmute
                  onUnMuteSourceSwitch(originatorID);
               }
               else
               {
                  onMuteSourceSwitch(originatorID);
               }
            }
         });
      }
      else
      {
         // Zero-by-zero LinearLayout parameters hide the switches without changing their
         // visibility flag.
         tuneInOutSwitch.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
         muteUnmuteSwitch.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
      }

      // Makes the originator the active source and hands its Source to the main fragment. It then
      // marks the fragment as a profile view, calls onResume so the fragment reloads, and closes
      // the popup. With _isProfileDetailView set, onBindViewHolder disables profile images, so
      // popups are not opened from within that view.
      Button button = view.findViewById(R.id.view_squeaks_button);
      button.setOnClickListener(clickedView ->
                                {
                                   Source source =
                                      activeSite.getSourceManager().getSource(originatorID);
                                   activeSite.setActiveSourceID(originatorID);
                                   _mainFragment._source = source;
                                   _mainFragment._isProfileDetailView = true;
                                   _mainFragment.onResume();
                                   alertDialog.dismiss();
                                });

      alertDialog.setView(view);
      return alertDialog;
   }

   /**
    * Follows a source from the profile switch. Success only writes to standard output; failure
    * shows a dialog if the activity is alive. Unlike the menu handlers below, it neither stores
    * the callback in _stupidMap nor refreshes the source afterwards.
    */
   private void onTuneInSourceSwitch(String sourceID)
   {
      UserInfo.ChangePreferencesCallback changePreferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               System.out.println("tune in success");
            }


            @Override
            public void onFailure()
            {
               if (isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "Tune In Failed",
                                                 "An error occurred while attempting to tune into the " +
                                                 "Squeak's source.",
                                                 "OK",
                                                 null);

            }
         };

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .follow(sourceID, changePreferencesCallback);
   }

   /**
    * Unfollow counterpart of onTuneInSourceSwitch, with the same callback behaviour.
    */
   private void onTuneOutSourceSwitch(String sourceID)
   {
      UserInfo.ChangePreferencesCallback changePreferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               System.out.println("tune out success");
            }


            @Override
            public void onFailure()
            {
               if (isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "Tune Out Failed",
                                                 "An error occurred while attempting to tune out the " +
                                                 "Squeak's source.",
                                                 "OK",
                                                 null);

            }
         };

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .unfollow(sourceID, changePreferencesCallback);
   }

   /**
    * Adds the source to the current user's mute list from the profile switch; success is only
    * written to standard output.
    */
   private void onMuteSourceSwitch(String sourceID)
   {
      UserInfo.ChangePreferencesCallback changePreferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               System.out.println("mute success");
            }


            @Override
            public void onFailure()
            {
               if (isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "Mute Failed",
                                                 "An error occurred while attempting to mute the " +
                                                 "Squeak's source.",
                                                 "OK",
                                                 null);

            }
         };

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .muteSource(sourceID, changePreferencesCallback);
   }

   /**
    * Removes the source from the mute list from the profile switch; a failure shows the "UnMute
    * Failed" dialog.
    */
   private void onUnMuteSourceSwitch(String sourceID)
   {
      UserInfo.ChangePreferencesCallback changePreferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               System.out.println("mute success");
            }


            @Override
            public void onFailure()
            {
               if (isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "UnMute Failed",
                                                 "An error occurred while attempting to unmute the " +
                                                 "Squeak's source.",
                                                 "OK",
                                                 null);

            }
         };

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .unmuteSource(sourceID, changePreferencesCallback);
   }


   /**
    * Picks the empty-row text by precedence: an unsupported metrics sub-source, then an
    * unsupported CalledFor source, then a first-load failure, then loading or no squeaks. Only the
    * loading case keeps the progress bar visible.
    */
   protected void bindEmptyHolder(EmptyViewHolder emptyHolder)
   {
      // Same metrics test as the refresh listener, so the list that listener cleared is explained
      // here. The test is a "metrics" sub-source on a server whose version is known and not above
      // Common.VERSION_1_0_5_0.
      if (getSource() != null
          && getSource().getSubSource() != null
          && getSource().getSubSource().toLowerCase().equals("metrics")
          && getSource().getSite().getServerVersion() != null
          && !getSource().getSite().getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))
      {
         emptyHolder.setProgressBarVisibility(false);
         emptyHolder.setText(
            "The targeted site does not support Metrics.\n" +
            "Please talk to your SQUEAKS administrator about upgrading the SQUEAKS engine to use " +
            "this feature.");
      }
      else if (getSource() != null
               && getSource() instanceof CalledFor
                     && getSource().getSite().getServerVersion() != null
               && !getSource().getSite().getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))
      {
         // CalledFor sources on such a server get their own upgrade text.
         emptyHolder.setProgressBarVisibility(false);
         emptyHolder.setText(
            "The targeted site does not support Call For templates.\n" +
            "Please talk to your SQUEAKS administrator about upgrading the SQUEAKS engine to use " +
            "this feature.");
      }
      else if (_failedFirst)
      {
         emptyHolder.setProgressBarVisibility(false);
         // The source is read once into a local; with no source the text is left unchanged.
         Source source = _source;
         if (source != null)
            emptyHolder.setText(source.getSqueaksManager().getReasonForRefreshFailure());
      }
      else
      {
         // _isFirstLoad tells a first load still pending apart from a loaded list that turned out
         // empty.
         if (_isFirstLoad)
         {
            emptyHolder.setProgressBarVisibility(true);
            emptyHolder.setText("Loading Squeaks...");
         }
         else
         {
            emptyHolder.setProgressBarVisibility(false);
            emptyHolder.setText("There are no Squeaks.");
         }
      }
   }


   /**
    * Counts the list rows plus the synthetic ones. An empty list gives 1 (the empty row), 10
    * entries give 11 (with padding), and 25 entries give 27 (with next-page and padding rows).
    */
   @Override
   public int getItemCount()
   {
      int count;
      if (getSqueaksList() == null || getSqueaksList().size() <= 0)
         count = 1;
      else
         count = getSqueaksList().size() + 1;

      // A full page gets an extra row for the next-page button
      if (getSqueaksList() != null && getSqueaksList().size() > 0
          && getSqueaksList().size() % PAGE_SIZE == 0)
         count++;

      return count;
   }


   /**
    * Read-only users get no edit, delete, pin, tune or mute items. Their actions bar appears only
    * on squeaks with comments, and then without the got-it and completed buttons. Other users see
    * pin or unpin by the squeak's pinned state, the tune and mute items as the squeak allows, and
    * edit and delete when they are an admin or the author.
    */
   private void setMenuVisibilities(SqueaksViewHolder squeaksHolder, Squeak squeak)
   {
      Site site = Sites.getActiveSite();

      if (site.getCurrentUser().isReadOnly())
      {
         squeaksHolder.setEditMenuVisibility(false);
         squeaksHolder.setDeleteMenuVisibility(false);
         squeaksHolder.setPinVisibility(false);
         squeaksHolder.setUnpinVisibility(false);
         squeaksHolder.setMuteMenuVisibility(false);
         squeaksHolder.setUnMuteMenuVisibility(false);
         squeaksHolder.setTuneInMenuVisibility(false);
         squeaksHolder.setTuneOutMenuVisibility(false);
         squeaksHolder.setMuteSourceMenuVisibility(false, "");
         squeaksHolder.setUnMuteSourceMenuVisibility(false, "");
         squeaksHolder.setTuneInSourceMenuVisibility(false, "");
         squeaksHolder.setTuneOutSourceMenuVisibility(false, "");
         if (squeak.getComments().size() == 0)
            squeaksHolder.setActionsLayoutVisibility(false);
         else
         {
            squeaksHolder.setActionsLayoutVisibility(true);
            squeaksHolder.setGotItVisibility(false);
            squeaksHolder.setCompletedVisibility(false);
         }
      }
      else
      {
         squeaksHolder.setPinVisibility(!squeak.isPinned());
         squeaksHolder.setUnpinVisibility(squeak.isPinned());
         squeaksHolder.setTuneInMenuVisibility(squeak.canTuneIn());
         squeaksHolder.setTuneOutMenuVisibility(squeak.canTuneOut());
         squeaksHolder.setMuteMenuVisibility(squeak.canMute());
         squeaksHolder.setUnMuteMenuVisibility(squeak.canUnmute());
         // The source items carry the originator's name in their title, for example "Mute "
         // followed by the name. They are shown as canTuneInSource and the related squeak checks
         // decide.
         squeaksHolder.setTuneInSourceMenuVisibility(squeak.canTuneInSource(),
                                                     squeak.getOriginator().getName());
         squeaksHolder.setTuneOutSourceMenuVisibility(squeak.canTuneOutSource(),
                                                      squeak.getOriginator().getName());
         squeaksHolder.setMuteSourceMenuVisibility(squeak.canMuteSource(),
                                                   squeak.getOriginator().getName());
         squeaksHolder.setUnMuteSourceMenuVisibility(squeak.canUnmuteSource(),
                                                     squeak.getOriginator().getName());

         if (site.getCurrentUser().isAdmin() ||
             squeak.getOriginator().getID().toString().equals(site.getCurrentUser().getID()))
         {
            squeaksHolder.setEditMenuVisibility(true);
            squeaksHolder.setDeleteMenuVisibility(true);
         }
         else
         {
            squeaksHolder.setEditMenuVisibility(false);
            squeaksHolder.setDeleteMenuVisibility(false);
         }

         // On servers above Common.VERSION_1_0_5_0 the got-it and completed buttons are hidden. On
         // older or unknown versions, their visibility is left as the previous bind set it.
         if (site.getServerVersion() != null
             && site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))
         {
            squeaksHolder.setGotItVisibility(false);
            squeaksHolder.setCompletedVisibility(false);
         }
      }
   }


   /**
    * Opens the detail screen for the tapped card, which is identified by site ID and squeak ID as
    * strings.
    */
   private void onDetailsLauncherClicked(SqueaksViewHolder viewHolder)
   {
      // NO_POSITION means the holder is not bound to a row at this moment, for example during a
      // pending layout. The tap is ignored rather than indexing the list with -1.
      int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      Squeak squeak = getSqueaksList().get(position).getSqueak();
      Site site = Sites.getActiveSite();

      if (squeak == null)
      {
         Log.w("SqueaksAdapter", "The selected Squeak was not found.");
         return;
      }

      // The card view's context starts the activity, so this path does not go through the weak
      // activity reference.
      Context context = viewHolder._layout.getContext();

      Bundle bundle = new Bundle();
      bundle.putString("siteID", site.getID());
      bundle.putString("squeakID", squeak.getID().toString());

      Intent intent = new Intent(context, SqueakDetailActivity.class);
      intent.putExtras(bundle);
      context.startActivity(intent);
   }


   /**
    * Adds the squeak to the user's pinned list. On success the whole source is refreshed, so the
    * list reloads through the refresh listener; on failure a dialog is shown if the activity is
    * alive.
    */
   public void onPinClicked(final RecyclerView.ViewHolder viewHolder)
   {
      int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      Squeak squeak = getSqueaksList().get(position).getSqueak();

      // Common.findUniqueIdForMap supplies a key not yet in _stupidMap. The callback is stored
      // under that key, so the adapter keeps a strong reference to it while the request runs.
      final UUID uid = Common.findUniqueIdForMap(_stupidMap);

      final UserInfo.ChangePreferencesCallback preferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               if (_source != null)
                  _source.getSqueaksManager().startRefresh();
            }


            @Override
            public void onFailure()
            {
               if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "Pin Error",
                                                 "An error occurred while attempting to pin the " +
                                                 "Squeak.",
                                                 "OK",
                                                 null);
            }
         };

      _stupidMap.put(uid, preferencesCallback);

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .addPinnedMessageID(squeak.getID().toString(), preferencesCallback);
   }

   /**
    * Mirror of onPinClicked that removes the squeak ID from the pinned list and refreshes the
    * source on success.
    */
   public void onUnpinClicked(final RecyclerView.ViewHolder viewHolder)
   {
      int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      Squeak squeak = getSqueaksList().get(position).getSqueak();

      final UUID uid = Common.findUniqueIdForMap(_stupidMap);

      final UserInfo.ChangePreferencesCallback preferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               if (_source != null)
                  _source.getSqueaksManager().startRefresh();
            }


            @Override
            public void onFailure()
            {
               if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "Pin Error",
                                                 "An error occurred while attempting to unpin the " +
                                                 "Squeak.",
                                                 "OK",
                                                 null);

            }
         };

      _stupidMap.put(uid, preferencesCallback);

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .removePinnedMessageID(squeak.getID(), preferencesCallback);
   }


   public void onDeleteClicked(final RecyclerView.ViewHolder viewHolder)
   {
      // The row's entry is taken when the menu item is tapped; the confirm dialog deletes that
      // squeak and DeleteCallback looks its row up again, since rows may have moved meanwhile.
      final int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;
      final SqueakEntry entry = getSqueaksList().get(position);

      if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
      // The confirmation dialog needs a live activity context, which the check above confirms.
      new AlertDialog.Builder(SqueaksViewAdapterOld.this.getContext())
         .setTitle("Delete Squeak?")
         .setMessage("Are you sure you want to delete this Squeak?")
         .setPositiveButton("DELETE", (dialog, which) ->
         {
            Squeak squeak = entry.getSqueak();
            // Inside this lambda, this is the adapter. DeleteCallback uses it for getSqueaksList,
            // getItemCount and the row notifications, and registers itself in _deleteCallbacks on
            // construction.
            squeak.delete(new DeleteCallback(this, entry));
         })
         .setNegativeButton("NO", null).show();
   }


   /**
    * Opens MessageNewEditActivity with "type" 2 and the site and squeak IDs. The squeak is read at
    * the current adapter position after the finishing check.
    */
   private void onEditClicked(final SqueaksViewHolder viewHolder)
   {
      int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
      Squeak squeak = getSqueaksList().get(position).getSqueak();

      Intent intent = new Intent(getContext(), MessageNewEditActivity.class);
      Bundle bundle = new Bundle();
      bundle.putInt("type", 2);
      bundle.putString("siteID", Sites.getActiveSite().getID());
      bundle.putString("squeakID", squeak.getID().toString());
      intent.putExtras(bundle);
      getContext().startActivity(intent);
   }


   /**
    * Mutes one squeak. The callback stays in _stupidMap until it reports back and removes its own
    * key. Success redraws the row at the position captured when the item was tapped, so binding
    * reruns with the squeak's new state.
    */
   private void onMuteClicked(final RecyclerView.ViewHolder viewHolder)
   {
      final int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;
      Squeak squeak = getSqueaksList().get(position).getSqueak();

      final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);

      Squeak.ActionCallback actionCallback = new Squeak.ActionCallback()
      {
         @Override
         public void onSuccess()
         {
            _stupidMap.remove(stupidID);
            notifyItemChanged(position);
         }


         @Override
         public void onError(String message)
         {
            _stupidMap.remove(stupidID);
            if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
            AlertDialogHelper.showAlertDialog(getContext(),
                                              "Mute Failed",
                                              message,
                                              "OK",
                                              null);

         }
      };

      _stupidMap.put(stupidID, actionCallback);
      squeak.mute(actionCallback);
   }

   /**
    * Same pattern as onMuteClicked for unmuting; a failure shows an "Unmute Failed" dialog with
    * the server's message.
    */
   private void onUnmuteClicked(final RecyclerView.ViewHolder viewHolder)
   {
      final int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;
      Squeak squeak = getSqueaksList().get(position).getSqueak();

      final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);

      Squeak.ActionCallback actionCallback = new Squeak.ActionCallback()
      {
         @Override
         public void onSuccess()
         {
            _stupidMap.remove(stupidID);
            notifyItemChanged(position);
         }


         @Override
         public void onError(String message)
         {
            _stupidMap.remove(stupidID);
            if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
            AlertDialogHelper.showAlertDialog(getContext(),
                                              "Unmute Failed",
                                              message,
                                              "OK",
                                              null);

         }
      };

      _stupidMap.put(stupidID, actionCallback);
      squeak.unmute(actionCallback);
   }

   /**
    * Same pattern as onMuteClicked for tuning into the squeak; a failure shows "Tune In Failed"
    * with the server's message.
    */
   private void onTuneInClicked(final RecyclerView.ViewHolder viewHolder)
   {
      final int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;
      Squeak squeak = getSqueaksList().get(position).getSqueak();

      final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);

      Squeak.ActionCallback actionCallback = new Squeak.ActionCallback()
      {
         @Override
         public void onSuccess()
         {
            _stupidMap.remove(stupidID);
            notifyItemChanged(position);
         }


         @Override
         public void onError(String message)
         {
            _stupidMap.remove(stupidID);
            if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
            AlertDialogHelper.showAlertDialog(getContext(),
                                              "Tune In Failed",
                                              message,
                                              "OK",
                                              null);

         }
      };

      _stupidMap.put(stupidID, actionCallback);
      squeak.tuneIn(actionCallback);
   }

   /**
    * Same pattern as onMuteClicked for tuning out of the squeak; a failure shows "Tune Out Failed"
    * with the server's message.
    */
   private void onTuneOutClicked(final RecyclerView.ViewHolder viewHolder)
   {
      final int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;
      Squeak squeak = getSqueaksList().get(position).getSqueak();

      final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);

      Squeak.ActionCallback actionCallback = new Squeak.ActionCallback()
      {
         @Override
         public void onSuccess()
         {
            _stupidMap.remove(stupidID);
            notifyItemChanged(position);
         }


         @Override
         public void onError(String message)
         {
            _stupidMap.remove(stupidID);
            if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
            AlertDialogHelper.showAlertDialog(getContext(),
                                              "Tune Out Failed",
                                              message,
                                              "OK",
                                              null);

         }
      };

      _stupidMap.put(stupidID, actionCallback);
      squeak.tuneOut(actionCallback);
   }


   /**
    * Mutes the squeak's originator through the user's preferences rather than the squeak itself.
    * On success it refreshes the whole source instead of redrawing one row.
    */
   private void onMuteSourceClicked(final RecyclerView.ViewHolder viewHolder)
   {
      int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      Squeak squeak = getSqueaksList().get(position).getSqueak();

      final UUID uid = Common.findUniqueIdForMap(_stupidMap);

      final UserInfo.ChangePreferencesCallback preferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               if (_source != null)
                  _source.getSqueaksManager().startRefresh();
            }


            @Override
            public void onFailure()
            {
               if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "Mute Failed",
                                                 "An error occurred while attempting to mute the " +
                                                 "Squeak's source.",
                                                 "OK",
                                                 null);
            }
         };

      _stupidMap.put(uid, preferencesCallback);

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .muteSource(squeak.getOriginator().getID(), preferencesCallback);
   }

   /**
    * Unmutes the squeak's originator through the preferences and refreshes the source on success.
    */
   private void onUnMuteSourceClicked(final RecyclerView.ViewHolder viewHolder)
   {
      int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      Squeak squeak = getSqueaksList().get(position).getSqueak();

      final UUID uid = Common.findUniqueIdForMap(_stupidMap);

      final UserInfo.ChangePreferencesCallback preferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               if (_source != null)
                  _source.getSqueaksManager().startRefresh();
            }


            @Override
            public void onFailure()
            {
               if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "Unmute Failed",
                                                 "An error occurred while attempting to unmute the " +
                                                 "Squeak's source.",
                                                 "OK",
                                                 null);
            }
         };

      _stupidMap.put(uid, preferencesCallback);

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .unmuteSource(squeak.getOriginator().getID().toString(), preferencesCallback);
   }


   /**
    * Follows the squeak's originator through the preferences and refreshes the source on success.
    */
   private void onTuneInSourceClicked(final RecyclerView.ViewHolder viewHolder)
   {
      int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      Squeak squeak = getSqueaksList().get(position).getSqueak();

      final UUID uid = Common.findUniqueIdForMap(_stupidMap);

      final UserInfo.ChangePreferencesCallback preferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               if (_source != null)
                  _source.getSqueaksManager().startRefresh();
            }


            @Override
            public void onFailure()
            {
               if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "Tune In Failed",
                                                 "An error occurred while attempting to tune into " +
                                                 "the Squeak's source.",
                                                 "OK",
                                                 null);
            }
         };

      _stupidMap.put(uid, preferencesCallback);

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .follow(squeak.getOriginator().getID().toString(), preferencesCallback);
   }

   /**
    * Unfollows the squeak's originator through the preferences and refreshes the source on
    * success.
    */
   private void onTuneOutSourceClicked(final RecyclerView.ViewHolder viewHolder)
   {
      int position = viewHolder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      Squeak squeak = getSqueaksList().get(position).getSqueak();

      final UUID uid = Common.findUniqueIdForMap(_stupidMap);

      final UserInfo.ChangePreferencesCallback preferencesCallback =
         new UserInfo.ChangePreferencesCallback()
         {
            @Override
            public void onSuccess()
            {
               if (_source != null)
                  _source.getSqueaksManager().startRefresh();
            }


            @Override
            public void onFailure()
            {
               if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(),
                                                 "Tune Out Failed",
                                                 "An error occurred while attempting to tune out of" +
                                                 " the Squeak's source.",
                                                 "OK",
                                                 null);
            }
         };

      _stupidMap.put(uid, preferencesCallback);

      Sites.getActiveSite().getCurrentUser().getPreferences()
           .unfollow(squeak.getOriginator().getID(), preferencesCallback);
   }


   /**
    * With no comments yet, the expander opens MessageNewEditActivity with "type" 1 and the squeak
    * as JSON. With comments, it toggles the inline recycler between COMMENTS and NONE.
    */
   private void onCommentsExpanderClicked(SqueaksViewHolder holder)
   {
      int position = holder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      SqueakEntry entry = getSqueaksList().get(position);

      if (entry == null) return;

      if (entry.getSqueak().getComments().size() == 0)
      {
         if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
         Intent intent = new Intent(getContext(), MessageNewEditActivity.class);
         Bundle bundle = new Bundle();
         bundle.putInt("type", 1);
         bundle.putString("siteID", Sites.getActiveSite().getID());
         // The whole squeak is serialised into the bundle, unlike the edit path, which passes only
         // its ID.
         bundle.putString("squeakJSON", entry.getSqueak().toJSONObject().toString());
         intent.putExtras(bundle);
         getContext().startActivity(intent);
      }
      else
      {
         // A second tap on an open comments list closes it. Any other mode, including NONE,
         // attaches the entry's comments adapter and opens the list.
         if (holder.getRecyclerMode() == SqueaksViewHolder.RecyclerMode.COMMENTS)
         {
            holder.setRecyclerViewVisibility(false);
            holder.setRecyclerMode(SqueaksViewHolder.RecyclerMode.NONE);
         }
         else
         {
            holder.setRecyclerAdapter(entry.getCommentsViewAdapter());
            if (!holder.getRecyclerViewVisibility()) holder.setRecyclerViewVisibility(true);
            holder.setRecyclerMode(SqueaksViewHolder.RecyclerMode.COMMENTS);
         }
      }
   }


   /**
    * The menu item id is the action's index, as assigned in onBindViewHolder. The entry shows the
    * confirmation dialog and runs the action.
    */
   private void onActionClicked(SqueaksViewHolder holder, int menuItemID)
   {
      int position = holder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;

      getSqueaksList().get(position).onActionClicked(menuItemID);
   }


   /**
    * Requests the page after the last one loaded, with PAGE_SIZE items. Example: after the first
    * fetch _pagesLoaded is 1, so page 2 of 25 is asked for; on success _pagesLoaded becomes 2 and
    * the rows are appended. The source is recorded in _pageSource, so a late page for an earlier
    * source is ignored.
    */
   private void onNextPageClicked()
   {
      Source source = _source;
      if (source == null) return;
      _pageSource = source;

      source.getSqueaksManager().getSqueaksPage(_pagesLoaded + 1, PAGE_SIZE,
                                                _getPageCallback);
   }


   /**
    * Wraps squeaks in SqueakEntry objects on a new thread, then applies them on the main thread:
    * it replaces the list when _pagesLoaded is 1 or less and appends when it is above 1. It also
    * derives _failedFirst, may show the refresh-failure dialog, and then redraws every row.
    */
   private void beginAsyncSqueakInserts(final List<Squeak> squeaks)
   {
      // The source at call time is captured, so the main-thread step can tell whether setSource
      // has switched sources in the meantime.
      final Source source = _source;
      new Thread(() ->
                 {
                    final List<SqueakEntry> squeaksList = new ArrayList<>();
                    for (Squeak squeak : squeaks)
                       squeaksList.add(new SqueakEntry(squeak, SqueakState.INITIALIZED, this));

                    // Adapter state and views are changed on the main thread, so the list swap is
                    // posted to the main looper.
                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(() ->
                                   {
                                      // A switch to another source, or to none, while the entries
                                      // were being built discards this batch.
                                      if (source == null || source != _source) return;
                                      _isFirstLoad = false;
                                      // Example: a first fetch of 25 replaces the list. The next
                                      // page arrives with _pagesLoaded at 2 and appends 25 more,
                                      // giving 50 entries and another next-page row.
                                      if (_pagesLoaded > 1)
                                         _squeaks.addAll(squeaksList);
                                      else
                                         _squeaks = squeaksList;

                                      // A successful refresh clears _failedFirst. A failed one
                                      // with no rows sets it, so the empty row shows the reason. A
                                      // failed one that still produced rows leaves the flag alone
                                      // and reports the reason in a dialog instead.
                                      if (_source.getSqueaksManager().wasRefreshSuccessful())
                                         _failedFirst = false;
                                      else if (_squeaks.size() == 0)
                                         _failedFirst = true;
                                      else
                                      {
                                         // The dialog is shown only while the app's lifecycle
                                         // monitor reports a resumed state, the activity is alive,
                                         // and the manager has a reason text.
                                         if (SqueaksApplication.getLifecycleMonitor() != null
                                             && SqueaksApplication.getLifecycleMonitor()
                                                                  .isResumed())
                                         {
                                            if (isActivityFinishing()) return;
                                            if (_source.getSqueaksManager()
                                                                  .getReasonForRefreshFailure()
                                                                  == null)
                                               return;
                                            // Showing a dialog for an activity whose window is
                                            // already gone throws BadTokenException; the exception
                                            // is logged instead of propagating.
                                            try
                                            {
                                               AlertDialogHelper
                                                  .showAlertDialog(getContext(),
                                                                   "SQUEAKS Error",
                                                                   _source.getSqueaksManager()
                                                                                        .getReasonForRefreshFailure(),
                                                                   "OK",
                                                                   null);
                                            }
                                            catch (WindowManager.BadTokenException e)
                                            {
                                               Log.e("SqueakAdapter", "Alert Dialog attempting " +
                                                                      "to show on dead activity.",
                                                     e);
                                            }
                                         }
                                      }
                                      // Cached web views belong to the previous rows, so the cache
                                      // is emptied before the full redraw.
                                      Common.WEB_VIEW_LRU_CACHE.evictAll();
                                      notifyDataSetChanged();
                                   });
                 }).start();
   }


   /**
    * Starts the first-page fetch for the current source and records that source in _fetchSource,
    * so the callback can reject results for a source that has since been replaced.
    */
   private void loadSqueaks()
   {
      if (_source == null) return;
      _fetchSource = _source;
      _source.getSqueaksManager().getSqueaksAsync(_getSqueaksCallback);
   }


   /**
    * Fetches the mention candidates as a JSON array from the active site; MentionsCallback then
    * chains on to getTags.
    */
   private void getMentionsUsers(MentionsCallback mentionsCallback)
   {
      NetworkHelper.getJsonArrayFromSite(Sites.getActiveSite(),
                                         "/mentions?includeAuthenticatedUser=true",
                                         mentionsCallback, true);
   }


   /**
    * Fetches the tag candidates as a JSON array from the active site for TagsCallback.
    */
   private void getTags(TagsCallback tagsCallback)
   {
      NetworkHelper.getJsonArrayFromSite(Sites.getActiveSite(),
                                         "/teams/filterKeywords", tagsCallback, true);
   }


   /**
    * Expects _pendingAdapter to be set. It clears that adapter's pending reference and then drops
    * the adapter.
    */
   public void clearPendingReference()
   {
      _pendingAdapter.clearPendingReference();
      _pendingAdapter = null;
   }


   /**
    * Returns null when no pending adapter is set.
    */
   public Reference getPendingReference()
   {
      if (_pendingAdapter == null) return null;
      return _pendingAdapter.getPendingReference();
   }


   /**
    * Has no effect in this adapter.
    */
   @Override
   public void updateUIElements(boolean showFab, String title, boolean showBackButton,
                                boolean showTabs, boolean isProfileDetailView)
   {

   }


   /**
    * Base for metric cards. It inflates the metric menu into the card's toolbar and routes item
    * clicks to the adapter's pin, delete, mute and tune handlers, passing this holder, whose
    * adapter position those handlers read.
    */
   private abstract class BaseMetricHolder
      extends RecyclerView.ViewHolder
   {
      /**
       * Each setter looks up its item in the metric menu and does nothing when the toolbar or the
       * item is absent.
       */
      void setPinVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_pin);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setUnpinVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_unpin);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setDeleteMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_delete);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setMuteMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_mute);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setUnmuteMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_unmute);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setTuneInMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_tune_in);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setTuneOutMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_tune_out);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      /**
       * The source items also get a title with the originator's name appended, such as "Mute "
       * followed by the name.
       */
      void setMuteSourceMenuVisibility(boolean isVisible, String originator)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_mute_source);
         if (menuItem != null)
         {
            menuItem.setVisible(isVisible);
            menuItem.setTitle("Mute " + originator);
         }
      }


      void setUnmuteSourceMenuVisibility(boolean isVisible, String originator)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_unmute_source);
         if (menuItem != null)
         {
            menuItem.setVisible(isVisible);
            menuItem.setTitle("Unmute " + originator);
         }
      }


      void setTuneInSourceMenuVisibility(boolean isVisible, String originator)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_tune_in_source);
         if (menuItem != null)
         {
            menuItem.setVisible(isVisible);
            menuItem.setTitle("Tune In " + originator);
         }
      }


      void setTuneOutSourceMenuVisibility(boolean isVisible, String originator)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhm_menu_tune_out_source);
         if (menuItem != null)
         {
            menuItem.setVisible(isVisible);
            menuItem.setTitle("Tune Out " + originator);
         }
      }


      Toolbar _toolbar;


      /**
       * Expects a vhm_toolbar view in the card layout, since the toolbar is used as soon as it is
       * found.
       */
      BaseMetricHolder(View itemView)
      {
         super(itemView);

         _toolbar = itemView.findViewById(R.id.vhm_toolbar);
         // The menu is inflated in the constructor, so the setters above can find items as soon as
         // the holder exists.
         _toolbar.inflateMenu(R.menu.metric);
         _toolbar.setOverflowIcon(ResourcesCompat.getDrawable(
            SqueaksApplication.getApplicationInstance().getResources(),
            R.drawable.ic_dots_vertical_white, null));
         _toolbar.setOnMenuItemClickListener(menuItem ->
                                             {
                                                switch (menuItem.getItemId())
                                                {
                                                   case R.id.vhm_menu_pin:
                                                      onPinClicked(this);
                                                      return true;
                                                   case R.id.vhm_menu_unpin:
                                                      onUnpinClicked(this);
                                                      return true;

                                                   // Delete shares the vhs_menu_delete id with the
                                                   // squeak menu, so one handler serves both card
                                                   // kinds.
                                                   case R.id.vhs_menu_delete:
                                                      onDeleteClicked(this);
                                                      return true;

                                                   case R.id.vhm_menu_mute:
                                                      onMuteClicked(this);
                                                      return true;
                                                   case R.id.vhm_menu_unmute:
                                                      onUnmuteClicked(this);
                                                      return true;
                                                   case R.id.vhm_menu_tune_in:
                                                      onTuneInClicked(this);
                                                      return true;
                                                   case R.id.vhm_menu_tune_out:
                                                      onTuneOutClicked(this);
                                                      return true;

                                                   case R.id.vhm_menu_mute_source:
                                                      onMuteSourceClicked(this);
                                                      return true;
                                                   case R.id.vhm_menu_unmute_source:
                                                      onUnMuteSourceClicked(this);
                                                      return true;
                                                   case R.id.vhm_menu_tune_in_source:
                                                      onTuneInSourceClicked(this);
                                                      return true;
                                                   case R.id.vhm_menu_tune_out_source:
                                                      onTuneOutSourceClicked(this);
                                                      return true;

                                                   default:
                                                      return false;
                                                }
                                             });
      }
   }


   /**
    * Holder for the single row shown when the list is empty; bindEmptyHolder sets its text and
    * progress bar.
    */
   public static class EmptyViewHolder
      extends RecyclerView.ViewHolder
   {
      private ProgressBar _progressBar;
      private TextView _emptyText;


      void setProgressBarVisibility(boolean isVisible)
      {
         _progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      public void setText(String text)
      {
         _emptyText.setText(text);
      }


      EmptyViewHolder(View itemView)
      {
         super(itemView);
         _progressBar = itemView.findViewById(R.id.res_progress);
         _emptyText = itemView.findViewById(R.id.res_text);
      }

   }


   /**
    * Empty spacer row that ends the list; binding does nothing for it.
    */
   public static class EndPaddingHolder
      extends RecyclerView.ViewHolder
   {
      EndPaddingHolder(View itemView)
      {
         super(itemView);
      }
   }


   /**
    * Holder for the next-page row. Its button calls onNextPageClicked on the enclosing adapter,
    * which is why it is an inner class rather than a static one.
    */
   private class LoadPageHolder
      extends RecyclerView.ViewHolder
   {
      Button _button;


      LoadPageHolder(View itemView)
      {
         super(itemView);
         _button = itemView.findViewById(R.id.vhsnp_button_next_page);
         // A method reference keeps the click handling in onClick, which forwards to the adapter
         // instance that created this holder.
         _button.setOnClickListener(this::onClick);
      }


      private void onClick(View clickedView)
      {
         SqueaksViewAdapterOld.this.onNextPageClicked();
      }
   }


   /**
    * Metric card with a value, a progress bar sized by percentage, and text fields for change,
    * goal, index and time.
    */
   private class SimpleMetricViewHolder
      extends BaseMetricHolder
   {
      CardView _root;
      TextView _description;
      LinearLayout _changeLayout;
      TextView _name;
      TextView _value;
      TextView _percentChange;
      TextView _goal;
      TextView _performanceIndex;
      View _progressBar;
      TextView _timestamp;
      ImageView _pinnedStatus;


      /**
       * Shows the value text and sets the bar's width percentage from progress, capped at 1.0.
       * Example: 0.35 gives 35% width and 1.4 gives a full bar.
       */
      void setProgress(String value, double progress)
      {
         _value.setText(value);
         ((PercentFrameLayout.LayoutParams)_progressBar.getLayoutParams()).getPercentLayoutInfo().
            widthPercent = progress > 1.0f ? 1.0f : (float)progress;
         // Changing the percent info inside the existing layout params does not start a layout
         // pass by itself, so one is requested.
         _progressBar.requestLayout();
      }


      SimpleMetricViewHolder(View itemView)
      {
         super(itemView);
         _root = (CardView)itemView;
         _description = itemView.findViewById(R.id.vhms_text_description);
         _changeLayout = itemView.findViewById(R.id.vhms_layout_change);
         _name = itemView.findViewById(R.id.vhms_text_name);
         _value = itemView.findViewById(R.id.vhms_text_progress);
         _percentChange = itemView.findViewById(R.id.vhms_text_percentChangeValue);
         _goal = itemView.findViewById(R.id.vhms_text_goalValue);
         _performanceIndex = itemView.findViewById(R.id.vhms_text_perfIndex);
         _progressBar = itemView.findViewById(R.id.vhms_view_progress);
         _timestamp = itemView.findViewById(R.id.vhms_text_timestamp);
         _pinnedStatus = itemView.findViewById(R.id.vhms_image_pin);
      }
   }


   /**
    * Metric card that draws history as a bar chart, with touch, axes, grid lines, labels, legend
    * and description all turned off.
    */
   private class HistoricalBarMetricViewHolder
      extends BaseMetricHolder
   {
      CardView _root;
      TextView _name;
      TextView _description;
      TextView _performanceIndex;
      TextView _currentChange;
      TextView _currentValue;
      TextView _timestamp;
      ImageView _pinnedStatus;
      BarChart _chart;


      /**
       * Replaces the chart data with one white bar set. minValue is the smallest Y value or 0,
       * whichever is lower. Example: values 3, -2 and 5 give -2, while values 3 and 5 give 0.
       */
      void setChartData(List<BarEntry> data)
      {
         float minValue = 0.0f;

         for (Entry entry : data)
            if (entry.getY() < minValue)
               minValue = entry.getY();

         BarDataSet set = new BarDataSet(data, "");
         set.setColor(Color.parseColor("#FFFFFFFF"));
         set.setDrawValues(false);
         BarData barData = new BarData(set);
         // The chart is cleared before new data is set, so a recycled card drops the previous
         // metric's bars.
         _chart.clear();
         _chart.setData(barData);
         _chart.setVisibleYRangeMinimum(minValue, YAxis.AxisDependency.LEFT);
      }


      HistoricalBarMetricViewHolder(View itemView)
      {
         super(itemView);
         _root = (CardView)itemView;
         _name = itemView.findViewById(R.id.vhmhb_text_name);
         _description = itemView.findViewById(R.id.vhmhb_text_description);
         _performanceIndex = itemView.findViewById(R.id.vhmhb_text_perfIndex);
         _currentChange = itemView.findViewById(R.id.vhmhb_text_currentChange);
         _currentValue = itemView.findViewById(R.id.vhmhb_text_currentValue);
         _timestamp = itemView.findViewById(R.id.vhmhb_text_timestamp);
         _pinnedStatus = itemView.findViewById(R.id.vhmhb_image_pin);
         _chart = itemView.findViewById(R.id.vhmhb_chart);
         _chart.setDrawValueAboveBar(false);
         _chart.setTouchEnabled(false);
         _chart.setBackgroundColor(Color.argb(0, 0, 0, 0));
         _chart.setDrawBarShadow(false);
         _chart.getXAxis().setDrawAxisLine(false);
         _chart.getXAxis().setDrawGridLines(false);
         _chart.getXAxis().setDrawLabels(false);
         // Both Y axes start at 0 from the constructor; setChartData computes its own minimum for
         // each data set.
         _chart.getAxisLeft().setAxisMinimum(0.0f);
         _chart.getAxisLeft().setDrawAxisLine(false);
         _chart.getAxisLeft().setDrawGridLines(false);
         _chart.getAxisLeft().setDrawLabels(false);
         _chart.getAxisRight().setAxisMinimum(0.0f);
         _chart.getAxisRight().setDrawAxisLine(false);
         _chart.getAxisRight().setDrawGridLines(false);
         _chart.getAxisRight().setDrawLabels(false);
         Description desc = new Description();
         desc.setEnabled(false);
         _chart.setDescription(desc);
         _chart.getLegend().setEnabled(false);
      }
   }


   /**
    * Metric card that draws history as a filled line chart on the shared historical-line layout.
    */
   private class HistoricalAreaMetricViewHolder
      extends BaseMetricHolder
   {
      CardView _root;
      TextView _name;
      TextView _description;
      TextView _performanceIndex;
      TextView _currentChange;
      TextView _currentValue;
      TextView _timestamp;
      ImageView _pinnedStatus;
      LineChart _chart;


      /**
       * Same minimum rule as the bar chart. The set is white with an opaque fill under the line
       * (fill alpha 255), and the data is set without clearing the chart first.
       */
      void setChartData(List<Entry> data)
      {
         float minValue = 0.0f;

         for (Entry entry : data)
            if (entry.getY() < minValue)
               minValue = entry.getY();

         LineDataSet set = new LineDataSet(data, "");
         set.setColor(Color.parseColor("#FFFFFFFF"));
         set.setCircleColor(Color.parseColor("#FFFFFFFF"));
         set.setFillColor(Color.parseColor("#FFFFFF"));
         set.setDrawValues(false);
         set.setFillAlpha(255);
         set.setDrawFilled(true);
         LineData lineData = new LineData(set);
         _chart.setData(lineData);
         _chart.setVisibleYRangeMinimum(minValue, YAxis.AxisDependency.LEFT);
      }


      HistoricalAreaMetricViewHolder(View itemView)
      {
         super(itemView);
         _root = (CardView)itemView;
         _name = itemView.findViewById(R.id.vhmhl_text_name);
         _description = itemView.findViewById(R.id.vhmhl_text_description);
         _performanceIndex = itemView.findViewById(R.id.vhmhl_text_perfIndex);
         _currentChange = itemView.findViewById(R.id.vhmhl_text_currentChange);
         _currentValue = itemView.findViewById(R.id.vhmhl_text_currentValue);
         _timestamp = itemView.findViewById(R.id.vhmhl_text_timestamp);
         _pinnedStatus = itemView.findViewById(R.id.vhmhl_image_pin);
         _chart = itemView.findViewById(R.id.vhmhl_chart);
         _chart.setTouchEnabled(false);
         _chart.setBackgroundColor(Color.argb(0, 0, 0, 0));
         _chart.getXAxis().setDrawAxisLine(false);
         _chart.getXAxis().setDrawGridLines(false);
         _chart.getXAxis().setDrawLabels(false);
         _chart.getAxisLeft().setAxisMinimum(0.0f);
         _chart.getAxisLeft().setDrawAxisLine(false);
         _chart.getAxisLeft().setDrawGridLines(false);
         _chart.getAxisLeft().setDrawLabels(false);
         _chart.getAxisRight().setAxisMinimum(0.0f);
         _chart.getAxisRight().setDrawAxisLine(false);
         _chart.getAxisRight().setDrawGridLines(false);
         _chart.getAxisRight().setDrawLabels(false);
         Description desc = new Description();
         desc.setEnabled(false);
         _chart.setDescription(desc);
         _chart.getLegend().setEnabled(false);
         // The area chart turns off hardware acceleration for its drawing; the plain line chart
         // keeps the default.
         _chart.setHardwareAccelerationEnabled(false);
      }
   }


   /**
    * Metric card that draws history as an unfilled white line, using the same layout and view IDs
    * as the area card.
    */
   private class HistoricalLineMetricViewHolder
      extends BaseMetricHolder
   {
      CardView _root;
      TextView _name;
      TextView _description;
      TextView _performanceIndex;
      TextView _currentChange;
      TextView _currentValue;
      TextView _timestamp;
      ImageView _pinnedStatus;
      LineChart _chart;


      /**
       * Same minimum rule as the other charts, with no fill under the line.
       */
      void setChartData(List<Entry> entries)
      {
         float minValue = 0.0f;

         for (Entry entry : entries)
            if (entry.getY() < minValue)
               minValue = entry.getY();

         LineDataSet set = new LineDataSet(entries, "");
         set.setColor(Color.parseColor("#FFFFFFFF"));
         set.setCircleColor(Color.parseColor("#FFFFFFFF"));
         set.setDrawValues(false);
         LineData lineData = new LineData(set);
         _chart.setData(lineData);
         _chart.setVisibleYRangeMinimum(minValue, YAxis.AxisDependency.LEFT);
      }


      HistoricalLineMetricViewHolder(View itemView)
      {
         super(itemView);
         _root = (CardView)itemView;
         _name = itemView.findViewById(R.id.vhmhl_text_name);
         _description = itemView.findViewById(R.id.vhmhl_text_description);
         _performanceIndex = itemView.findViewById(R.id.vhmhl_text_perfIndex);
         _currentChange = itemView.findViewById(R.id.vhmhl_text_currentChange);
         _currentValue = itemView.findViewById(R.id.vhmhl_text_currentValue);
         _timestamp = itemView.findViewById(R.id.vhmhl_text_timestamp);
         _pinnedStatus = itemView.findViewById(R.id.vhmhl_image_pin);
         _chart = itemView.findViewById(R.id.vhmhl_chart);
         _chart.setTouchEnabled(false);
         _chart.setBackgroundColor(Color.argb(0, 0, 0, 0));
         _chart.getXAxis().setDrawAxisLine(false);
         _chart.getXAxis().setDrawGridLines(false);
         _chart.getXAxis().setDrawLabels(false);
         _chart.getAxisLeft().setAxisMinimum(0.0f);
         _chart.getAxisLeft().setDrawAxisLine(false);
         _chart.getAxisLeft().setDrawGridLines(false);
         _chart.getAxisLeft().setDrawLabels(false);
         _chart.getAxisRight().setAxisMinimum(0.0f);
         _chart.getAxisRight().setDrawAxisLine(false);
         _chart.getAxisRight().setDrawGridLines(false);
         _chart.getAxisRight().setDrawLabels(false);
         Description desc = new Description();
         desc.setEnabled(false);
         _chart.setDescription(desc);
         _chart.getLegend().setEnabled(false);
      }
   }


   /**
    * Squeak card holder. It is static, so it reaches the adapter through _squeaksViewAdapter for
    * its menu and comments clicks.
    */
   public static class SqueaksViewHolder
      extends RecyclerView.ViewHolder
   {
      /**
       * What the inline recycler is showing. onBindViewHolder resets it to NONE, and
       * onCommentsExpanderClicked switches between NONE and COMMENTS.
       */
      public enum RecyclerMode
      {
         NONE,
         ATTACHMENTS,
         COMMENTS
      }

      private CardView _layout;
      private SqueaksViewAdapterOld _squeaksViewAdapter;
      private FrameLayout _webViewHolder;
      private Toolbar _toolbar;
      private LinearLayout _commentsStatusLayout;
      private LinearLayout _attachmentsStatusLayout;
      private LinearLayout _likesStatusLayout;
      private TextView _titleText;
      private TextView _usernameTextView;
      private TextView _timestampTextView;
      private TextView _numLikesTextView;
      private ImageView _profileImageView;
      private ImageView _priorityImageView;
      private ImageView _statusImageView;
      private TextView _workflowStatusText;
      private ImageView _pinnedImageView;
      private ImageView _followStatusImageView;
      private ImageView _likesImageView;
      private TextView _editedText;
      private LinearLayout _actionsLayout;
      private LinearLayout _commentsExpander;
      private TextView _commentsStatusText;
      private TextView _attachmentsStatusText;
      private RecyclerView _recyclerView;
      private RecyclerView _labelsRecycler;
      private RecyclerView _mediaRecycler;
      /**
       * Null until the first bind sets it; onBindViewHolder always sets NONE before the expander
       * can be tapped on a bound card.
       */
      private RecyclerMode _recyclerMode;
      private LinearLayout _gotItButton;
      private ImageView _gotItButtonImage;
      private TextView _gotItButtonText;
      private LinearLayout _completedButton;


      /**
       * Moves a web view into this card. A view can have only one parent, so it is first taken out
       * of any previous parent, whose children are all removed; then this card's frame is emptied
       * and the view added.
       */
      void setWebView(WebView webView)
      {
         if (webView == null || _webViewHolder == null) return;
         ViewParent parent = webView.getParent();
         if (parent != null) ((ViewGroup)parent).removeAllViews();
         _webViewHolder.removeAllViews();
         _webViewHolder.addView(webView);
         webView.invalidate();
      }


      void setUsernameText(String text)
      {
         _usernameTextView.setText(text);
      }


      void setTimestampText(String text)
      {
         _timestampTextView.setText(text);
      }


      void setNumLikesText(String text)
      {
         _numLikesTextView.setText(text);
      }


      void setNumLikesImageResource(int resourceID)
      {
         _likesImageView.setImageResource(resourceID);
      }


      void setProfileImage(Bitmap bitmap)
      {
         _profileImageView.setImageBitmap(bitmap);
      }


      void setStatusImageView(int resourceID)
      {
         if (_statusImageView != null)
            _statusImageView.setImageResource(resourceID);
      }


      void setPriorityImageViewVisibility(boolean isVisible)
      {
         if (_priorityImageView != null)
            _priorityImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      void setStatusImageViewVisibility(boolean isVisible)
      {
         if (_statusImageView != null)
            _statusImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      void setPinnedImageViewVisibility(boolean isVisible)
      {
         if (_pinnedImageView != null)
            _pinnedImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      /**
       * Shows an OK dialog using the card's own context.
       */
      void showErrorMessage(String title, String message)
      {
         AlertDialogHelper.showAlertDialog(_layout.getContext(),
                                           title,
                                           message,
                                           "OK",
                                           null);
      }


      void setRecyclerAdapter(RecyclerView.Adapter adapter)
      {
         _recyclerView.setAdapter(adapter);
      }


      void setLabelsRecyclerAdapter(RecyclerView.Adapter adapter)
      {
         _labelsRecycler.setAdapter(adapter);
      }


      void setLabelsRecyclerVisibility(boolean visible)
      {
         _labelsRecycler.setVisibility(visible ? View.VISIBLE : View.GONE);
      }


      /**
       * The visible flag controls the expander, while hasComments only picks the icon and label:
       * "Comments" with the comments icon, or "Comment" with the add-comment icon.
       */
      void setCommentsExpanderVisibility(boolean visible, boolean hasComments)
      {
         _commentsExpander.setVisibility(visible ? View.VISIBLE : View.GONE);
         if (!hasComments)
         {
            ImageView iconImageView = _commentsExpander.findViewById(R.id.vhs_button_comments_image);
            iconImageView.setImageDrawable(AppCompatResources.getDrawable(iconImageView.getContext(),
                                                                          R.drawable.ic_comment_add_dark));
            TextView buttonText = _commentsExpander.findViewById(R.id.vhs_button_comments_textview);
            buttonText.setText("Comment");
         }
         else
         {
            ImageView iconImageView = _commentsExpander.findViewById(R.id.vhs_button_comments_image);
            iconImageView.setImageDrawable(AppCompatResources.getDrawable(iconImageView.getContext(),
                                                                          R.drawable.ic_comments_dark));
            TextView buttonText = _commentsExpander.findViewById(R.id.vhs_button_comments_textview);
            buttonText.setText("Comments");
         }
      }


      void setCommentsStatusText(String text)
      {
         _commentsStatusText.setText(text);
      }


      void setAttachmentsStatusText(String text)
      {
         _attachmentsStatusText.setText(text);
      }


      void setRecyclerViewVisibility(boolean isVisible)
      {
         _recyclerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      /**
       * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
       */
      boolean getRecyclerViewVisibility()
      {
         return _recyclerView.getVisibility() == View.VISIBLE;
      }


      void setEditedTextVisibility(boolean isVisible)
      {
         _editedText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      void setActionsLayoutVisibility(boolean isVisible)
      {
         if (_actionsLayout != null)
            _actionsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      RecyclerMode getRecyclerMode()
      {
         return _recyclerMode;
      }


      void setRecyclerMode(RecyclerMode mode)
      {
         _recyclerMode = mode;
      }


      /**
       * Null or whitespace-only titles hide the title view instead of showing an empty line.
       */
      void setTitleText(String text)
      {
         if (text == null || text.trim().length() == 0)
         {
            _titleText.setVisibility(View.GONE);
         }
         else
         {
            _titleText.setVisibility(View.VISIBLE);
            _titleText.setText(text);
         }
      }


      void setGotItVisibility(boolean isVisible)
      {
         if (_gotItButton != null)
            _gotItButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      void setGotItImage(int resourceID)
      {
         if (_gotItButtonImage != null)
            _gotItButtonImage.setImageResource(resourceID);
      }


      void setGotItText(String text)
      {
         if (_gotItButtonText != null)
            _gotItButtonText.setText(text);
      }


      void setCompletedVisibility(boolean isVisible)
      {
         if (_completedButton != null)
            _completedButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      void setAttachmentsStatusVisibility(boolean isVisible)
      {
         if (_attachmentsStatusLayout != null)
            _attachmentsStatusLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      void setLikesStatusVisibility(boolean isVisible)
      {
         if (_likesStatusLayout != null)
            _likesStatusLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      void setCommentsStatusVisibility(boolean isVisible)
      {
         if (_commentsStatusLayout != null)
            _commentsStatusLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }


      /**
       * These setters mirror the metric ones but use the vhs_ item IDs from R.menu.squeak. Each
       * does nothing when the toolbar or the item is missing.
       */
      void setPinVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_pin);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setUnpinVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_unpin);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setEditMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_edit);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setDeleteMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_delete);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setMuteMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_mute);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setUnMuteMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_unmute);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setTuneInMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_tune_in);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setTuneOutMenuVisibility(boolean isVisible)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_tune_out);
         if (menuItem != null)
            menuItem.setVisible(isVisible);
      }


      void setMuteSourceMenuVisibility(boolean isVisible, String originator)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_mute_source);
         if (menuItem != null)
         {
            menuItem.setVisible(isVisible);
            menuItem.setTitle("Mute " + originator);
         }
      }


      void setUnMuteSourceMenuVisibility(boolean isVisible, String originator)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_unmute_source);
         if (menuItem != null)
         {
            menuItem.setVisible(isVisible);
            menuItem.setTitle("Unmute " + originator);
         }
      }


      void setTuneInSourceMenuVisibility(boolean isVisible, String originator)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_tune_in_source);
         if (menuItem != null)
         {
            menuItem.setVisible(isVisible);
            menuItem.setTitle("Tune In " + originator);
         }
      }


      void setTuneOutSourceMenuVisibility(boolean isVisible, String originator)
      {
         if (_toolbar == null) return;
         Menu menu = _toolbar.getMenu();
         MenuItem menuItem = menu.findItem(R.id.vhs_menu_tune_out_source);
         if (menuItem != null)
         {
            menuItem.setVisible(isVisible);
            menuItem.setTitle("Tune Out " + originator);
         }
      }


      /**
       * Does nothing when the card has no media recycler.
       */
      void setMediaViewAdapter(SqueakMediaViewAdapter mediaViewAdapter)
      {
         if (_mediaRecycler != null)
            _mediaRecycler.setAdapter(mediaViewAdapter);
      }


      /**
       * Looks up each view once, inflates the squeak menu, and wires the toolbar and comments
       * clicks to the adapter held in _squeaksViewAdapter.
       */
      SqueaksViewHolder(View itemView, final SqueaksViewAdapterOld squeaksViewAdapter)
      {
         super(itemView);
         _layout = (CardView)itemView;
         _squeaksViewAdapter = squeaksViewAdapter;
         _webViewHolder = itemView.findViewById(R.id.vhs_layout_webholder);
         _toolbar = itemView.findViewById(R.id.vhs_toolbar);
         _toolbar.setOverflowIcon(ContextCompat.getDrawable(SqueaksApplication.
                                                               getApplicationInstance(),
                                                            R.drawable.ic_dots_vertical));
         _toolbar.inflateMenu(R.menu.squeak);

         // The last menu entry is shown in red
         Menu menu = _toolbar.getMenu();
         // The item coloured here is whichever comes last in R.menu.squeak; the red span covers
         // its whole title.
         MenuItem removeItem = menu.getItem(menu.size() - 1);
         SpannableString s = new SpannableString(removeItem.getTitle().toString());
         s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
         removeItem.setTitle(s);

         // Known item IDs go to their handlers, and any other ID is taken as an action index added
         // by onBindViewHolder. The listener reports each click as handled.
         _toolbar.setOnMenuItemClickListener(item ->
                                             {
                                                switch (item.getItemId())
                                                {
                                                   case R.id.vhs_menu_details:
                                                      _squeaksViewAdapter.onDetailsLauncherClicked(
                                                         SqueaksViewHolder.this);
                                                      return true;

                                                   case R.id.vhs_menu_delete:
                                                      _squeaksViewAdapter.onDeleteClicked(SqueaksViewHolder.this);
                                                      return true;

                                                   case R.id.vhs_menu_edit:
                                                      _squeaksViewAdapter.onEditClicked(SqueaksViewHolder.this);
                                                      return true;
                                                   case R.id.vhs_menu_mute:
                                                      _squeaksViewAdapter.onMuteClicked(SqueaksViewHolder.this);
                                                      return true;
                                                   case R.id.vhs_menu_unmute:
                                                      _squeaksViewAdapter.onUnmuteClicked(SqueaksViewHolder.this);
                                                      return true;
                                                   case R.id.vhs_menu_tune_in:
                                                      _squeaksViewAdapter.onTuneInClicked(SqueaksViewHolder.this);
                                                      return true;
                                                   case R.id.vhs_menu_tune_out:
                                                      _squeaksViewAdapter.onTuneOutClicked(SqueaksViewHolder.this);
                                                      return true;

                                                   case R.id.vhs_menu_pin:
                                                      _squeaksViewAdapter.onPinClicked(SqueaksViewHolder.this);
                                                      return true;
                                                   case R.id.vhs_menu_unpin:
                                                      _squeaksViewAdapter.onUnpinClicked(SqueaksViewHolder.this);
                                                      return true;

                                                   case R.id.vhs_menu_mute_source:
                                                      _squeaksViewAdapter.onMuteSourceClicked(
                                                         SqueaksViewHolder.this);
                                                      return true;

                                                   case R.id.vhs_menu_unmute_source:
                                                      _squeaksViewAdapter.onUnMuteSourceClicked(
                                                         SqueaksViewHolder.this);
                                                      return true;
                                                   case R.id.vhs_menu_tune_in_source:
                                                      _squeaksViewAdapter.onTuneInSourceClicked(
                                                         SqueaksViewHolder.this);
                                                      return true;
                                                   case R.id.vhs_menu_tune_out_source:
                                                      _squeaksViewAdapter.onTuneOutSourceClicked(
                                                         SqueaksViewHolder.this);
                                                      return true;

                                                   default:
                                                      _squeaksViewAdapter.onActionClicked(
                                                         SqueaksViewHolder.this, item.getItemId());
                                                }
                                                return true;
                                             });

         _commentsStatusLayout = itemView.findViewById(R.id.vhs_layout_comments);
         _attachmentsStatusLayout = itemView.findViewById(R.id.vhs_layout_attachments);
         _likesStatusLayout = itemView.findViewById(R.id.vhs_layout_likes);
         _titleText = itemView.findViewById(R.id.vhs_text_title);
         _usernameTextView = itemView.findViewById(R.id.vhs_text_username);
         _timestampTextView = itemView.findViewById(R.id.vhs_text_timestamp);
         _numLikesTextView = itemView.findViewById(R.id.vhs_text_likes);
         _profileImageView = itemView.findViewById(R.id.vhs_image_profile);
         _priorityImageView = itemView.findViewById(R.id.vhs_image_priority);
         _statusImageView = itemView.findViewById(R.id.vhs_image_status);
         _workflowStatusText = itemView.findViewById(R.id.vhs_text_workflow_status);
         _pinnedImageView = itemView.findViewById(R.id.vhs_image_pinned);
         _followStatusImageView = itemView.findViewById(R.id.vhs_image_follow_status);
         _likesImageView = itemView.findViewById(R.id.vhs_image_likes);
         _editedText = itemView.findViewById(R.id.vhs_text_edited);
         _actionsLayout = itemView.findViewById(R.id.vhs_layout_actions);
         _commentsExpander = itemView.findViewById(R.id.vhs_button_comments);
         // The holder is passed to the handler, so the adapter reads its adapter position at the
         // time of the tap.
         _commentsExpander.setOnClickListener(view -> _squeaksViewAdapter.onCommentsExpanderClicked(
            SqueaksViewHolder.this));
         _commentsStatusText = itemView.findViewById(R.id.vhs_text_comments);
         _attachmentsStatusText = itemView.findViewById(R.id.vhs_text_attachments);
         _recyclerView = itemView.findViewById(R.id.vhs_recycler);
         LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
         _recyclerView.setLayoutManager(layoutManager);
         // The comments and media lists are vertical with nested scrolling off, so they move with
         // the outer list. The labels list runs horizontally with nested scrolling on.
         _recyclerView.setNestedScrollingEnabled(false);
         _labelsRecycler = itemView.findViewById(R.id.vhs_recycler_labels);
         LinearLayoutManager labelsLayoutManager = new LinearLayoutManager(itemView.getContext(),
                                                                           LinearLayoutManager.HORIZONTAL,
                                                                           false);
         _labelsRecycler.setLayoutManager(labelsLayoutManager);
         _labelsRecycler.setNestedScrollingEnabled(true);
         _mediaRecycler = itemView.findViewById(R.id.vhs_recycler_media);
         LinearLayoutManager mediaLayoutManager = new LinearLayoutManager(itemView.getContext());
         _mediaRecycler.setLayoutManager(mediaLayoutManager);
         _mediaRecycler.setNestedScrollingEnabled(false);
      }
   }


   /**
    * Per-row state for one squeak: the squeak, its state flag, comments and labels adapters
    * created up front, and a media adapter created on first use. As an inner class it reaches the
    * adapter's context, source and list.
    */
   protected class SqueakEntry
   {
      private SqueakMediaViewAdapter _mediaViewAdapter;


      /**
       * Both child adapters are parented to the squeak's entity at creation; resetAdapters and a
       * successful action parent them again to a fresh entity.
       */
      public SqueakEntry(Squeak squeak, SqueakState state,
                         SqueaksViewAdapterOld adapter)
      {
         _squeak = squeak;
         // Only the enum's int value is stored; beginAsyncSqueakInserts creates each entry as
         // INITIALIZED, value 1.
         _squeakState = state.getValue();
         _commentsViewAdapter = new CommentsViewAdapter(adapter.getContext());
         _commentsViewAdapter.setParent(_squeak.toEntity());
         _labelsViewAdapter = new LabelsViewAdapter();
         _labelsViewAdapter.setParent(_squeak.toEntity());
      }


      public Squeak getSqueak()
      {
         return _squeak;
      }

      public int getState()
      {
         return _squeakState;
      }

      /**
       * Returns a newly built web view on each call, or null while the activity is finishing.
       */
      WebView getWebView()
      {
         if (isActivityFinishing()) return null;
         return initWebView(getContext());
      }

      /**
       * Loads the squeak's HTML body into the HTML_BODY page, with caching and JavaScript off, a
       * horizontal but no vertical scroll bar, full width and content height.
       */
      private WebView initWebView(Context context)
      {
         WebView result = new WebView(context);
         WebSettings webSettings = result.getSettings();
         // LOAD_NO_CACHE makes resources the body refers to load from the network instead of the
         // web cache.
         webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
         webSettings.setJavaScriptEnabled(false);
         result.setVerticalScrollBarEnabled(false);
         result.setHorizontalScrollBarEnabled(true);

         result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.WRAP_CONTENT));

         // The body is passed as the argument to %s, so percent signs inside the body are copied
         // as they are; HTML_BODY itself must keep exactly one format specifier and no other
         // percent sign.
         String htmlString = String.format(Locale.getDefault(),
                                           HTML_BODY, _squeak.getBodyHTML());

         // The asset base URL lets relative references in the body resolve against the app's asset
         // folder; the trailing null means no history URL.
         result.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html",
                                    "utf-8", null);
         result.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

         return result;
      }

      /**
       * Created on the first call and reused afterwards. Returns null if the first call happens
       * while the activity is finishing.
       */
      SqueakMediaViewAdapter getMediaViewAdapter()
      {
         if (_mediaViewAdapter == null)
         {
            if (isActivityFinishing()) return null;
            _mediaViewAdapter = new SqueakMediaViewAdapter(getContext());
            _mediaViewAdapter.setParent(_squeak.toEntity());
         }
         return _mediaViewAdapter;
      }


      CommentsViewAdapter getCommentsViewAdapter()
      {
         return _commentsViewAdapter;
      }

      LabelsViewAdapter getLabelsViewAdapter()
      {
         return _labelsViewAdapter;
      }

      /**
       * Parents the comments and labels adapters to a fresh entity built from the squeak; the
       * media adapter is left as it is.
       */
      void resetAdapters()
      {
         _commentsViewAdapter.setParent(_squeak.toEntity());
         _labelsViewAdapter.setParent(_squeak.toEntity());
      }


      private Squeak _squeak;
      private int _squeakState;
      private CommentsViewAdapter _commentsViewAdapter;
      private LabelsViewAdapter _labelsViewAdapter;
      /**
       * Keeps action callbacks referenced from creation until they report success or error.
       */
      private List<Squeak.ActionCallback> _actionCallbacks = new ArrayList<>();


      /**
       * Confirms and runs one of the squeak's actions. It builds the action's callback and shows a
       * dialog with the action name, the default-comment note, and a comment field with @ and #
       * suggestions. The action is executed with the typed comment when the positive button is
       * pressed.
       */
      void onActionClicked(int menuItemID)
      {
         // menuItemID is the index into getActions() assigned in onBindViewHolder.
         final Squeak.Action action = getSqueak().getActions().get(menuItemID);

         final Squeak.ActionCallback actionCallback = new Squeak.ActionCallback()
         {
            @Override
            public void onSuccess()
            {
               // On success the child adapters are parented again from the squeak's current
               // entity, and the row is redrawn at its present index, found with indexOf because
               // rows may have moved since the tap.
               _actionCallbacks.remove(this);
               _commentsViewAdapter.setParent(getSqueak().toEntity());
               _labelsViewAdapter.setParent(getSqueak().toEntity());
               _mediaViewAdapter.setParent(getSqueak().toEntity());
               notifyItemChanged(_squeaks.indexOf(SqueakEntry.this));
            }


            @Override
            public void onError(String reason)
            {
               _actionCallbacks.remove(this);
               if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
               AlertDialogHelper.showAlertDialog(getContext(), "Action Failed",
                                                 "Failed! " + reason, "OK", null);
            }
         };

         // Registered before the dialog is built, so the entry holds the callback for as long as
         // the action can still run.
         _actionCallbacks.add(actionCallback);

         if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
         LayoutInflater inflater = LayoutInflater.from(getContext());
         View viewAddComment = inflater.inflate(R.layout.d_confirm_comment, null, false);

         TextView message = viewAddComment.findViewById(R.id.dcc_text_message);
         // Example: an action named "Approve" shows "Approve?" as the prompt.
         message.setText(action.getName() + "?");

         TextView note = viewAddComment.findViewById(R.id.dcc_text_note);
         note.setText("The text '" + action.getDefaultComment() +
                      "' will be used when the comment is not supplied.");

         // Tokens start at '@' or '#' preceded by whitespace or the start of the text
         final MultiAutoCompleteTextView commentField =
            viewAddComment.findViewById(R.id.dcc_field_comment);
         commentField.setTokenizer(new MultiAutoCompleteTextView.Tokenizer()
         {
            // Scans back from the cursor for an '@' or '#' that is at the very start or follows a
            // space or newline, and returns its index. With no match it returns the cursor, which
            // leaves nothing to complete. Example: in "hi @jo" with the cursor at 6, the scan
            // passes 'o' and 'j', finds '@' at 3 after a space, and returns 3.
            @Override
            public int findTokenStart(CharSequence text, int cursor)
            {
               int length = text.length();
               if (length == 0) return 0;

               for (int i = cursor - 1; i >= 0; i--)
               {
                  char h = text.charAt(i);
                  if (h == '@' || h == '#')
                  {
                     if (i != 0)
                     {
                        char h2 = text.charAt(i - 1);
                        if (h2 == ' ' || h2 == '\n') return i;
                     }
                     else
                        return i;
                  }
               }
               return cursor;
            }


            // Returns the first space or newline at or after the cursor, or the text length if
            // there is none. Example: in "@jo hi" from cursor 1 it returns 3.
            @Override
            public int findTokenEnd(CharSequence text, int cursor)
            {
               int length = text.length();
               if (length == 0) return 0;

               for (int i = cursor; i < length; i++)
                  if (text.charAt(i) == ' ' || text.charAt(i) == '\n')
                     return i;
               return length;
            }


            // Adds a trailing space after a chosen suggestion unless the text is empty or already
            // ends with one. Spanned text is copied into a SpannableString, so its styling
            // survives the added space.
            @Override
            public CharSequence terminateToken(CharSequence text)
            {
               int i = text.length();
               if (i == 0) return text;
               if ((i > 0 && text.charAt(i - 1) == ' ')) return text;
               if (text instanceof Spanned)
               {
                  SpannableString sp = new SpannableString(text + " ");
                  TextUtils.copySpansFrom((Spanned)text, 0, text.length(),
                                          Object.class, sp, 0);
                  return sp;
               }
               else
                  return text + " ";
            }
         });

         // The suggestion list is shared with both callbacks and cleared for each dialog, so it
         // holds only this dialog's users and tags.
         _suggestions.clear();
         _tagsCallback = new TagsCallback(commentField, _suggestions);
         // The two fetches are chained. The mentions callback adds users and then requests tags,
         // and the tags callback adds tags and attaches the suggestions adapter. If the mentions
         // request fails, no tags are fetched and the field gets no suggestions.
         _mentionsCallback = new MentionsCallback(_tagsCallback, _suggestions);

         getMentionsUsers(_mentionsCallback);

         if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
         new AlertDialog.Builder(SqueaksViewAdapterOld.this.getContext()).setView(viewAddComment)
            .setPositiveButton(action.getName(), (dialog, id) ->
            {
               String comment = commentField.getEditableText().toString();
               // The action runs against the current source's site and this squeak's ID with
               // whatever comment was typed, possibly an empty one.
               action.execute(_source.getSite(), _squeak.getID(), actionCallback, comment);
            }).setNegativeButton("NO", null).show();
      }


      private List<Object> _suggestions = new ArrayList<>();

      MentionsCallback _mentionsCallback;
      TagsCallback _tagsCallback;
   }


   /**
    * Row states as single-bit values (1, 2, 4 and 8), so several can be combined in one int.
    */
   protected enum SqueakState
   {
      INITIALIZED(1),
      NOT_CONSTRAINED(1 << 1),
      CONSTRAINED(1 << 2),
      EXPANDED(1 << 3);

      private final int _value;


      SqueakState(int value)
      {
         _value = value;
      }


      public int getValue()
      {
         return _value;
      }
   }


   /**
    * Size of one page of results; also the divisor that decides whether the next-page row is
    * shown.
    */
   private static final int PAGE_SIZE = 25;
   /**
    * Page wrapper for squeak bodies: fixed font settings, badge styles for mentions and tags, and
    * a div where the body is inserted through the single %s.
    */
   private static final String HTML_BODY =
      "<html>" +
      "<head>" +
      "<style>" +
      "body { font-size: 16px !important; font-weight: 400 !important; " +
      "line-height: 25px !important; font-family: sans-serif !important; } " +
      ".ig-post-mention  {  border-radius: 4px;  margin: -4px 5px 10px 0;  " +
      "color: rgba(0,0,0,.87);  background-color: rgba(255,255,61,.32);  font-size: 12px;  " +
      "font-weight: 700;  text-align: center;  height: 16px;  padding: 2px 7px 2px 7px;  " +
      "text-transform: lowercase;  } " +
      " .ig-post-tag {  border-radius: 4px;  margin: -4px 5px 10px 0;  " +
      "color: rgba(0,0,0,.87);  background-color: rgba(57,120,255,.24);  font-size: 12px;  " +
      "font-weight: 700;  text-align: center;  height: 16px;  padding: 2px 7px 2px 7px;  " +
      "text-transform: lowercase; }" +
      "</style>" +
      "<script>" +
      "function setText(text) { document.getElementById(\"text\").innerHTML = text; }" +
      "</script>" +
      "</head>" +
      "<body style=\"word-wrap:break-word; margin: 0; padding: 0; " +
      "background-color: #FFFFFF; color: rgba(0,0,0,.87)\">" +
      "<div id=\"text\">%s</div>" +
      "</body>" +
      "</html>";

   /**
    * Source whose squeaks are shown. It is compared by reference with _fetchSource, _pageSource
    * and the source captured in beginAsyncSqueakInserts to discard late results.
    */
   private Source _source;
   /**
    * Source that was current when the first-page fetch started.
    */
   private Source _fetchSource;
   /**
    * Source that was current when the last next-page request was made.
    */
   private Source _pageSource;
   /**
    * Rows in display order: replaced on a full fetch, appended on a page, cleared on a source
    * switch, and shortened by DeleteCallback.
    */
   private List<SqueakEntry> _squeaks = new ArrayList<>();
   private WeakReference<Activity> _activityRef;
   /**
    * Attachments adapter whose pending reference is exposed by getPendingReference and cleared by
    * clearPendingReference.
    */
   private AttachmentsViewAdapter _pendingAdapter;
   private List<DeleteCallback> _deleteCallbacks = new ArrayList<>();
   /**
    * Pending callbacks keyed by a UUID from Common.findUniqueIdForMap; the mute and tune callbacks
    * remove their own key when they report.
    */
   private Map<UUID, Object> _stupidMap = new HashMap<>();

   /**
    * Set by setFragment. While it is null, profile popups are not offered.
    */
   private MainFragment _mainFragment;


   /**
    * First step of the suggestion chain: parses mention users, then asks for tags.
    */
   private class MentionsCallback
      implements NetworkHelper.ArrayJsonCallback
   {
      MentionsCallback(TagsCallback tagsCallback, List<Object> suggestions)
      {
         _tagsCallback = tagsCallback;
         _suggestions = suggestions;
      }


      private TagsCallback _tagsCallback;
      private List<Object> _suggestions;

      @Override
      public void onSuccess(final JSONArray jsonArray)
      {
         // Parsing runs on a new thread, and the shared list is changed only on the main thread.
         // Users are added before tags are requested, which places users ahead of tags in the
         // suggestions.
         new Thread(() ->
         {
            // optJSONObject yields null for an element that is not an object; each element is
            // handed to MentionsUser as it is.
            final Site site = Sites.getActiveSite();

            final List<MentionsUser> users = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++)
               users.add(new MentionsUser(site, jsonArray.optJSONObject(i)));

            final Handler uiHandler = new Handler(SqueaksApplication.getApplicationInstance()
                                               .getMainLooper());
            uiHandler.post(() ->
            {
               _suggestions.addAll(users);
               getTags(_tagsCallback);
            });

         }).start();
      }


      /**
       * A failed mentions request ends the chain without a message.
       */
      @Override
      public void onFail(NetworkHelper.FailReason reason, String message)
      {

      }
   }


   /**
    * Last step of the suggestion chain: adds tags and attaches the suggestions adapter to the
    * comment field.
    */
   private class TagsCallback
      implements NetworkHelper.ArrayJsonCallback
   {
      private MultiAutoCompleteTextView _editor;
      private List<Object> _suggestions;


      TagsCallback(MultiAutoCompleteTextView editor, List<Object> suggestions)
      {
         _editor = editor;
         _suggestions = suggestions;
      }


      @Override
      public void onSuccess(final JSONArray jsonArray)
      {
         new Thread(() ->
                    {
                       final List<Tag> tags = new ArrayList<>();
                       for (int i = 0; i < jsonArray.length(); i++)
                          tags.add(new Tag(jsonArray.optJSONObject(i)));

                       final Handler uiHandler = new Handler(SqueaksApplication
                                                                .getApplicationInstance()
                                                                .getMainLooper());
                       // The adapter is attached only here, after both users and tags have been
                       // added, so the field offers no suggestions before then.
                       uiHandler.post(() ->
                                      {
                                         _suggestions.addAll(tags);
                                         _editor.setAdapter(new MentionsHelperAdapter(getContext(),
                                                                                      _suggestions));
                                      });
                    }).start();
      }


      /**
       * A failed tags request leaves the field without a suggestions adapter, even though users
       * were already added.
       */
      @Override
      public void onFail(NetworkHelper.FailReason reason, String message)
      {

      }
   }


   private class DeleteCallback
      implements NetworkHelper.DeleteCallback
   {
      /**
       * Each callback is kept in _deleteCallbacks from creation until it reports success or
       * failure, and on success removes its row wherever that row is at that time.
       */
      DeleteCallback(SqueaksViewAdapterOld adapter, SqueakEntry entry)
      {
         _adapter = adapter;
         _entry = entry;
         _deleteCallbacks.add(this);
      }


      @Override
      public void onSuccess()
      {
         _deleteCallbacks.remove(this);
         List<SqueakEntry> squeaks = _adapter.getSqueaksList();
         int index = squeaks.indexOf(_entry);
         // If indexOf finds no entry, for example because a reload replaced the list, the rows are
         // left as they are.
         if (index < 0) return;
         // Row counts come from getItemCount, since SqueaksSearchAdapter has no next-page row.
         int rowsBefore = _adapter.getItemCount();
         squeaks.remove(index);
         int rowsAfter = _adapter.getItemCount();
         _adapter.notifyItemRemoved(index);
         // Example with a full page of 25: there are 27 rows before and 25 after, so the next-page
         // row is removed too. With 26 entries there are 27 rows before and after, since 25 is a
         // full page again, so a next-page row is inserted at index 25. With 10 entries the count
         // drops by one, and only the entry's row is removed.
         if (rowsAfter == rowsBefore - 2)
            _adapter.notifyItemRemoved(squeaks.size());
         else if (rowsAfter == rowsBefore)
            _adapter.notifyItemInserted(squeaks.size());
      }


      /**
       * Replaces the message for the listed reasons; any other reason keeps the message passed in.
       * The dialog is skipped once the activity is gone.
       */
      @Override
      public void onFail(NetworkHelper.FailReason reason, String message)
      {
         _deleteCallbacks.remove(this);

         switch (reason)
         {
            case NO_NETWORK_CONNECTION:
               message = "Unable to delete Squeak; no network connection found.";
               break;
            case NOT_FOUND:
               message = "Unable to delete Squeak; SQUEAKS server not found.";
               break;
            case NOT_LOGGED_IN:
               message = "Unable to delete Squeak; user is not logged in.";
               break;
            case NOT_AUTHORIZED:
               message = "Unable to delete Squeak; user's credentials are invalid.";
               break;
            case MALFORMED_URL:
               message = "Unable to delete Squeak; the SQUEAKS server's URL is malformed.";
               break;
            case TIMEOUT:
               message = "Unable to delete Squeak; the connection to the SQUEAKS server timed out.";
               break;
            case CONFLICT:
               message = "Unable to delete Squeak; there was an unresolved conflict with the " +
                         "SQUEAKS server.";
               break;
            case JSON_ERROR:
               message = "An error occurred while deleting the Squeak; the JSON response from the " +
                         "server could not be parsed.";
               break;
            case CANCELLED:
               message = "Unable to delete Squeak; task was cancelled.";
               break;
            case CONNECT_ERROR:
               message = "Unable to delete Squeak; an error occurred while attempting to connect " +
                         "with the SQUEAKS server.";
               break;
            case REFUSED:
               message = "Unable to delete Squeak; the SQUEAKS server refused the connection.";
               break;
            case UNKNOWN_HOST:
               message = "Unable to delete Squeak; hostname of SQUEAKS server could not be " +
                         "resolved.";
               break;
         }

         if (SqueaksViewAdapterOld.this.isActivityFinishing()) return;
         AlertDialogHelper.showAlertDialog(getContext(),
                                           "Delete Failed",
                                           message,
                                           "OK",
                                           null);
      }


      private SqueakEntry _entry;
      private SqueaksViewAdapterOld _adapter;
   }
}

/*
 * Binds the nsv_squeak_details layout, a CoordinatorLayout holding a squeak's header, body text,
 * status lines, a labels list and a tab bar with its pager, to typed fields. inflate produces the
 * tree and bind resolves each required child by id in a fixed order. A missing child stops bind
 * with an exception naming its id. A returned binding therefore has every field non-null. bind
 * only locates views: it sets no adapter on the list or pager and does not connect the tabs to the
 * pager, so none of that wiring happens here.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telnoria.squeaks.R;

public final class NsvSqueakDetailsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView nsvsdImageProfile;

  @NonNull
  public final ImageView nsvsdImageStatus;

  @NonNull
  public final LinearLayout nsvsdLayoutHeader;

  @NonNull
  public final LinearLayout nsvsdLayoutMain;

  /**
   * Refers to the very same view as rootView, since bind assigns it by casting the root rather
   * than by lookup.
   */
  @NonNull
  public final CoordinatorLayout nsvsdLayoutRoot;

  @NonNull
  public final LinearLayout nsvsdLayoutSubDetails;

  @NonNull
  public final LinearLayout nsvsdLayoutSuperDetails;

  @NonNull
  public final TabLayout nsvsdLayoutTabs;

  /**
   * Found here without an adapter or layout manager; whatever uses the binding has to supply both
   * before items can show.
   */
  @NonNull
  public final RecyclerView nsvsdRecyclerLabels;

  @NonNull
  public final TextView nsvsdTextBody;

  @NonNull
  public final TextView nsvsdTextEditStatus;

  @NonNull
  public final TextView nsvsdTextStatus;

  @NonNull
  public final TextView nsvsdTextTimestamp;

  @NonNull
  public final TextView nsvsdTextUsername;

  /**
   * Paired with nsvsdLayoutTabs by layout only; this class does not call setupWithViewPager or set
   * a pager adapter.
   */
  @NonNull
  public final ViewPager nsvsdViewpagerTabs;

  /**
   * Callable only from bind, which passes values it has already null-checked, so no field can hold
   * null.
   */
  private NsvSqueakDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView nsvsdImageProfile, @NonNull ImageView nsvsdImageStatus,
      @NonNull LinearLayout nsvsdLayoutHeader, @NonNull LinearLayout nsvsdLayoutMain,
      @NonNull CoordinatorLayout nsvsdLayoutRoot, @NonNull LinearLayout nsvsdLayoutSubDetails,
      @NonNull LinearLayout nsvsdLayoutSuperDetails, @NonNull TabLayout nsvsdLayoutTabs,
      @NonNull RecyclerView nsvsdRecyclerLabels, @NonNull TextView nsvsdTextBody,
      @NonNull TextView nsvsdTextEditStatus, @NonNull TextView nsvsdTextStatus,
      @NonNull TextView nsvsdTextTimestamp, @NonNull TextView nsvsdTextUsername,
      @NonNull ViewPager nsvsdViewpagerTabs) {
    this.rootView = rootView;
    this.nsvsdImageProfile = nsvsdImageProfile;
    this.nsvsdImageStatus = nsvsdImageStatus;
    this.nsvsdLayoutHeader = nsvsdLayoutHeader;
    this.nsvsdLayoutMain = nsvsdLayoutMain;
    this.nsvsdLayoutRoot = nsvsdLayoutRoot;
    this.nsvsdLayoutSubDetails = nsvsdLayoutSubDetails;
    this.nsvsdLayoutSuperDetails = nsvsdLayoutSuperDetails;
    this.nsvsdLayoutTabs = nsvsdLayoutTabs;
    this.nsvsdRecyclerLabels = nsvsdRecyclerLabels;
    this.nsvsdTextBody = nsvsdTextBody;
    this.nsvsdTextEditStatus = nsvsdTextEditStatus;
    this.nsvsdTextStatus = nsvsdTextStatus;
    this.nsvsdTextTimestamp = nsvsdTextTimestamp;
    this.nsvsdTextUsername = nsvsdTextUsername;
    this.nsvsdViewpagerTabs = nsvsdViewpagerTabs;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NsvSqueakDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root's layout_ attributes are not turned into layout params at
    // inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NsvSqueakDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater's return value equal to the layout's own
    // CoordinatorLayout. Forwarding attachToParent would make it return parent, which bind would
    // then cast and search by mistake. Attaching is therefore done here after inflation. parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.nsv_squeak_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NsvSqueakDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup first stores its id, so a break leaves id naming the first absent view. Later
    // lookups are skipped, so only that one is reported.
    missingId: {
      id = R.id.nsvsd_image_profile;
      ImageView nsvsdImageProfile = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdImageProfile == null) {
        break missingId;
      }

      id = R.id.nsvsd_image_status;
      ImageView nsvsdImageStatus = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdImageStatus == null) {
        break missingId;
      }

      id = R.id.nsvsd_layout_header;
      LinearLayout nsvsdLayoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdLayoutHeader == null) {
        break missingId;
      }

      id = R.id.nsvsd_layout_main;
      LinearLayout nsvsdLayoutMain = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdLayoutMain == null) {
        break missingId;
      }

      // The root carries this view's id, and child lookups only search below the root, hence the
      // direct cast. id is not changed here, so a non-CoordinatorLayout root throws
      // ClassCastException rather than the missing-view error.
      CoordinatorLayout nsvsdLayoutRoot = (CoordinatorLayout) rootView;

      id = R.id.nsvsd_layout_sub_details;
      LinearLayout nsvsdLayoutSubDetails = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdLayoutSubDetails == null) {
        break missingId;
      }

      id = R.id.nsvsd_layout_super_details;
      LinearLayout nsvsdLayoutSuperDetails = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdLayoutSuperDetails == null) {
        break missingId;
      }

      id = R.id.nsvsd_layout_tabs;
      // The target type comes from the assignment, so a view with this id that is not a TabLayout
      // fails with ClassCastException, not a null result.
      TabLayout nsvsdLayoutTabs = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdLayoutTabs == null) {
        break missingId;
      }

      id = R.id.nsvsd_recycler_labels;
      RecyclerView nsvsdRecyclerLabels = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdRecyclerLabels == null) {
        break missingId;
      }

      id = R.id.nsvsd_text_body;
      TextView nsvsdTextBody = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdTextBody == null) {
        break missingId;
      }

      id = R.id.nsvsd_text_edit_status;
      TextView nsvsdTextEditStatus = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdTextEditStatus == null) {
        break missingId;
      }

      id = R.id.nsvsd_text_status;
      TextView nsvsdTextStatus = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdTextStatus == null) {
        break missingId;
      }

      id = R.id.nsvsd_text_timestamp;
      TextView nsvsdTextTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdTextTimestamp == null) {
        break missingId;
      }

      id = R.id.nsvsd_text_username;
      TextView nsvsdTextUsername = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdTextUsername == null) {
        break missingId;
      }

      id = R.id.nsvsd_viewpager_tabs;
      ViewPager nsvsdViewpagerTabs = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdViewpagerTabs == null) {
        break missingId;
      }

      return new NsvSqueakDetailsBinding((CoordinatorLayout) rootView, nsvsdImageProfile,
          nsvsdImageStatus, nsvsdLayoutHeader, nsvsdLayoutMain, nsvsdLayoutRoot,
          nsvsdLayoutSubDetails, nsvsdLayoutSuperDetails, nsvsdLayoutTabs, nsvsdRecyclerLabels,
          nsvsdTextBody, nsvsdTextEditStatus, nsvsdTextStatus, nsvsdTextTimestamp,
          nsvsdTextUsername, nsvsdViewpagerTabs);
    }
    // Resolves the numeric id left by the failed step into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the test_squeak_detail layout, whose root is a CoordinatorLayout, to eighteen public typed
 * view fields plus the private root. inflate builds the tree and hands it to bind. bind fetches
 * the required children in a fixed order, stops at the first one that is absent, and throws with
 * that child's resource name. Otherwise it passes every view to the private constructor. Because
 * all fields are final and set only there, a binding always refers to one complete tree.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telnoria.squeaks.R;

public final class TestSqueakDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot and typed as CoordinatorLayout because bind casts the root to that class.
   * A root of any other class makes that cast throw ClassCastException before a binding is built.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView nsvsdImagePriority;

  @NonNull
  public final ImageView nsvsdImageProfile;

  @NonNull
  public final ImageView nsvsdImageStatus;

  @NonNull
  public final LinearLayout nsvsdLayoutHeader;

  @NonNull
  public final LinearLayout nsvsdLayoutMain;

  @NonNull
  public final LinearLayout nsvsdLayoutPriority;

  @NonNull
  public final LinearLayout nsvsdLayoutStatus;

  @NonNull
  public final LinearLayout nsvsdLayoutSuperDetails;

  @NonNull
  public final RecyclerView nsvsdRecyclerLabels;

  @NonNull
  public final TextView nsvsdTextStatus;

  @NonNull
  public final TextView nsvsdTextTimestamp;

  @NonNull
  public final TextView nsvsdTextUsername;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CardView tsdCardLabels;

  /**
   * Not found by a child lookup: bind fills it with the root view itself, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout tsdLayoutRoot;

  @NonNull
  public final TabLayout tsdLayoutTabs;

  @NonNull
  public final ViewPager tsdViewpagerTabs;

  private TestSqueakDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView nsvsdImagePriority, @NonNull ImageView nsvsdImageProfile,
      @NonNull ImageView nsvsdImageStatus, @NonNull LinearLayout nsvsdLayoutHeader,
      @NonNull LinearLayout nsvsdLayoutMain, @NonNull LinearLayout nsvsdLayoutPriority,
      @NonNull LinearLayout nsvsdLayoutStatus, @NonNull LinearLayout nsvsdLayoutSuperDetails,
      @NonNull RecyclerView nsvsdRecyclerLabels, @NonNull TextView nsvsdTextStatus,
      @NonNull TextView nsvsdTextTimestamp, @NonNull TextView nsvsdTextUsername,
      @NonNull ProgressBar spinner, @NonNull Toolbar toolbar, @NonNull CardView tsdCardLabels,
      @NonNull CoordinatorLayout tsdLayoutRoot, @NonNull TabLayout tsdLayoutTabs,
      @NonNull ViewPager tsdViewpagerTabs) {
    this.rootView = rootView;
    this.nsvsdImagePriority = nsvsdImagePriority;
    this.nsvsdImageProfile = nsvsdImageProfile;
    this.nsvsdImageStatus = nsvsdImageStatus;
    this.nsvsdLayoutHeader = nsvsdLayoutHeader;
    this.nsvsdLayoutMain = nsvsdLayoutMain;
    this.nsvsdLayoutPriority = nsvsdLayoutPriority;
    this.nsvsdLayoutStatus = nsvsdLayoutStatus;
    this.nsvsdLayoutSuperDetails = nsvsdLayoutSuperDetails;
    this.nsvsdRecyclerLabels = nsvsdRecyclerLabels;
    this.nsvsdTextStatus = nsvsdTextStatus;
    this.nsvsdTextTimestamp = nsvsdTextTimestamp;
    this.nsvsdTextUsername = nsvsdTextUsername;
    this.spinner = spinner;
    this.toolbar = toolbar;
    this.tsdCardLabels = tsdCardLabels;
    this.tsdLayoutRoot = tsdLayoutRoot;
    this.tsdLayoutTabs = tsdLayoutTabs;
    this.tsdViewpagerTabs = tsdViewpagerTabs;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to derive layout params from, and the
   * returned tree is attached to nothing. The caller must add getRoot to a parent itself.
   */
  @NonNull
  public static TestSqueakDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestSqueakDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attachToRoot false, even when a parent is given, so the parent only
    // supplies layout params here. The explicit addView below does the attaching, and it needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.test_squeak_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestSqueakDetailBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Each step assigns id before searching, so the break reports the failing child and skips
    // every later lookup. For example, with nsvsd_image_priority present but nsvsd_image_profile
    // absent, the second check breaks with id equal to R.id.nsvsd_image_profile. The message then
    // names that id, and the remaining sixteen lookups never run.
    missingId: {
      id = R.id.nsvsd_image_priority;
      // The generic return type is checked by the assignment. If a view with this id exists but is
      // not an ImageView, the assignment throws ClassCastException rather than taking the
      // missing-view path.
      ImageView nsvsdImagePriority = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdImagePriority == null) {
        break missingId;
      }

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

      id = R.id.nsvsd_layout_priority;
      LinearLayout nsvsdLayoutPriority = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdLayoutPriority == null) {
        break missingId;
      }

      id = R.id.nsvsd_layout_status;
      LinearLayout nsvsdLayoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdLayoutStatus == null) {
        break missingId;
      }

      id = R.id.nsvsd_layout_super_details;
      LinearLayout nsvsdLayoutSuperDetails = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdLayoutSuperDetails == null) {
        break missingId;
      }

      id = R.id.nsvsd_recycler_labels;
      RecyclerView nsvsdRecyclerLabels = ViewBindings.findChildViewById(rootView, id);
      if (nsvsdRecyclerLabels == null) {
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

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tsd_card_labels;
      CardView tsdCardLabels = ViewBindings.findChildViewById(rootView, id);
      if (tsdCardLabels == null) {
        break missingId;
      }

      // Taken by a cast rather than a lookup, because findChildViewById searches the root's
      // descendants and would not match the root itself. No id is assigned, so this step can never
      // break to the error path.
      CoordinatorLayout tsdLayoutRoot = (CoordinatorLayout) rootView;

      // The lookups resume after the root. A layout missing both the tabs and the pager reports
      // only tsd_layout_tabs, because this check runs first.
      id = R.id.tsd_layout_tabs;
      TabLayout tsdLayoutTabs = ViewBindings.findChildViewById(rootView, id);
      if (tsdLayoutTabs == null) {
        break missingId;
      }

      id = R.id.tsd_viewpager_tabs;
      ViewPager tsdViewpagerTabs = ViewBindings.findChildViewById(rootView, id);
      if (tsdViewpagerTabs == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly. Five LinearLayouts, three
      // ImageViews and three TextViews share types, so swapping two of the same type would still
      // compile but would bind those fields to the wrong views.
      return new TestSqueakDetailBinding((CoordinatorLayout) rootView, nsvsdImagePriority,
          nsvsdImageProfile, nsvsdImageStatus, nsvsdLayoutHeader, nsvsdLayoutMain,
          nsvsdLayoutPriority, nsvsdLayoutStatus, nsvsdLayoutSuperDetails, nsvsdRecyclerLabels,
          nsvsdTextStatus, nsvsdTextTimestamp, nsvsdTextUsername, spinner, toolbar, tsdCardLabels,
          tsdLayoutRoot, tsdLayoutTabs, tsdViewpagerTabs);
    }
    // Reached only through a break, when id still names the absent child. getResourceName expands
    // it to its full resource name, and the failure surfaces as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

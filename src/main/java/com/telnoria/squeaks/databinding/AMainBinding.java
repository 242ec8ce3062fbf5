/*
 * Wraps the a_main layout, whose top view is a DrawerLayout, and exposes its children as typed
 * final fields. Inflate builds the tree and hands the root to bind, which looks up each child by
 * ID in field order and stops at the first one absent. Two fields differ from plain lookups:
 * amLayout is the root itself, and drDrawerSettings holds a nested DrSettingsBinding built from a
 * sub-tree rather than the view. The finished holder is not changed after construction.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.telnoria.squeaks.R;

public final class AMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout amButtonDrawer;

  @NonNull
  public final FrameLayout amContent;

  /**
   * Same object as rootView. bind fills it by casting the root, not by searching for an ID.
   */
  @NonNull
  public final DrawerLayout amLayout;

  @NonNull
  public final FrameLayout amLayoutBadge;

  @NonNull
  public final CoordinatorLayout amLayoutCoordinator;

  @NonNull
  public final NavigationView amMenuProfile;

  @NonNull
  public final TabLayout amTabs;

  @NonNull
  public final TextView amTextBadge;

  @NonNull
  public final TextView amTextTitle;

  /**
   * A binding wrapping the dr_drawer_settings sub-tree, not a view. Reach that sub-tree's views
   * through it.
   */
  @NonNull
  public final DrSettingsBinding drDrawerSettings;

  @NonNull
  public final FloatingActionButton fmButtonAddSqueak;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so only bind creates instances, after every lookup has passed its null check.
   */
  private AMainBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout amButtonDrawer,
      @NonNull FrameLayout amContent, @NonNull DrawerLayout amLayout,
      @NonNull FrameLayout amLayoutBadge, @NonNull CoordinatorLayout amLayoutCoordinator,
      @NonNull NavigationView amMenuProfile, @NonNull TabLayout amTabs,
      @NonNull TextView amTextBadge, @NonNull TextView amTextTitle,
      @NonNull DrSettingsBinding drDrawerSettings,
      @NonNull FloatingActionButton fmButtonAddSqueak, @NonNull ProgressBar spinner,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.amButtonDrawer = amButtonDrawer;
    this.amContent = amContent;
    this.amLayout = amLayout;
    this.amLayoutBadge = amLayoutBadge;
    this.amLayoutCoordinator = amLayoutCoordinator;
    this.amMenuProfile = amMenuProfile;
    this.amTabs = amTabs;
    this.amTextBadge = amTextBadge;
    this.amTextTitle = amTextTitle;
    this.drDrawerSettings = drDrawerSettings;
    this.fmButtonAddSqueak = fmButtonAddSqueak;
    this.spinner = spinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false so that inflate returns the layout's DrawerLayout root instead of the
    // parent. Passing attachToParent as true with a null parent would reach addView on null.
    View root = inflater.inflate(R.layout.a_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the first missing view.
    int id;
    // Each failed check breaks out of this labeled block with id left at the ID being looked up,
    // which the code after the block reports.
    missingId: {
      id = R.id.am_button_drawer;
      FrameLayout amButtonDrawer = ViewBindings.findChildViewById(rootView, id);
      if (amButtonDrawer == null) {
        break missingId;
      }

      id = R.id.am_content;
      FrameLayout amContent = ViewBindings.findChildViewById(rootView, id);
      if (amContent == null) {
        break missingId;
      }

      // The root itself fills this field, so no lookup, null check or id update happens here. A
      // root that is not a DrawerLayout fails at this cast with ClassCastException.
      DrawerLayout amLayout = (DrawerLayout) rootView;

      id = R.id.am_layout_badge;
      FrameLayout amLayoutBadge = ViewBindings.findChildViewById(rootView, id);
      if (amLayoutBadge == null) {
        break missingId;
      }

      id = R.id.am_layout_coordinator;
      CoordinatorLayout amLayoutCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (amLayoutCoordinator == null) {
        break missingId;
      }

      id = R.id.am_menu_profile;
      NavigationView amMenuProfile = ViewBindings.findChildViewById(rootView, id);
      if (amMenuProfile == null) {
        break missingId;
      }

      id = R.id.am_tabs;
      TabLayout amTabs = ViewBindings.findChildViewById(rootView, id);
      if (amTabs == null) {
        break missingId;
      }

      id = R.id.am_text_badge;
      TextView amTextBadge = ViewBindings.findChildViewById(rootView, id);
      if (amTextBadge == null) {
        break missingId;
      }

      id = R.id.am_text_title;
      TextView amTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (amTextTitle == null) {
        break missingId;
      }

      id = R.id.dr_drawer_settings;
      // Found as a plain View because only its presence and ID matter at this point. The typed
      // wrapping happens on the next line.
      View drDrawerSettings = ViewBindings.findChildViewById(rootView, id);
      if (drDrawerSettings == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so DrSettingsBinding.bind is called even when a later
      // view such as toolbar then turns out to be missing.
      DrSettingsBinding binding_drDrawerSettings = DrSettingsBinding.bind(drDrawerSettings);

      id = R.id.fm_button_add_squeak;
      FloatingActionButton fmButtonAddSqueak = ViewBindings.findChildViewById(rootView, id);
      if (fmButtonAddSqueak == null) {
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

      // The same DrawerLayout goes in twice, once as the root and once as amLayout, so getRoot and
      // amLayout return one object.
      return new AMainBinding((DrawerLayout) rootView, amButtonDrawer, amContent, amLayout,
          amLayoutBadge, amLayoutCoordinator, amMenuProfile, amTabs, amTextBadge, amTextTitle,
          binding_drDrawerSettings, fmButtonAddSqueak, spinner, toolbar);
    }
    // Example: if toolbar is the missing view, every earlier lookup succeeded and id still holds
    // R.id.toolbar, so the message ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

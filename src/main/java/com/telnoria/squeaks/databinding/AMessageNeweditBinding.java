/*
 * Wraps the a_message_newedit layout, a CoordinatorLayout holding tabs, a ViewPager, a ProgressBar
 * and a Toolbar, as four typed final fields. Inflate builds the tree and passes the root to bind.
 * bind resolves the four children by ID in order, building the holder only if all exist and
 * otherwise throwing with the first missing ID's name.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telnoria.squeaks.R;

public final class AMessageNeweditBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TabLayout amneTabs;

  @NonNull
  public final ViewPager amneViewPager;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so only bind constructs instances, and only after all four views were found.
   */
  private AMessageNeweditBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TabLayout amneTabs, @NonNull ViewPager amneViewPager,
      @NonNull ProgressBar spinner, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.amneTabs = amneTabs;
    this.amneViewPager = amneViewPager;
    this.spinner = spinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AMessageNeweditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AMessageNeweditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the CoordinatorLayout root itself, which bind then
    // casts. With attachToParent true, addView needs a non-null parent.
    View root = inflater.inflate(R.layout.a_message_newedit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AMessageNeweditBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the first missing view.
    int id;
    // A failed check leaves this labeled block with id at the searched ID, so lookups stop at the
    // first view that is absent.
    missingId: {
      id = R.id.amne_tabs;
      TabLayout amneTabs = ViewBindings.findChildViewById(rootView, id);
      if (amneTabs == null) {
        break missingId;
      }

      id = R.id.amne_viewPager;
      ViewPager amneViewPager = ViewBindings.findChildViewById(rootView, id);
      if (amneViewPager == null) {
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

      // The cast requires the layout's top element to be a CoordinatorLayout, or it throws
      // ClassCastException.
      return new AMessageNeweditBinding((CoordinatorLayout) rootView, amneTabs, amneViewPager,
          spinner, toolbar);
    }
    // Example: with amne_tabs and amne_viewPager found but spinner absent, id equals R.id.spinner
    // and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the a_sites layout, whose root is a CoordinatorLayout, to final references for a
 * FloatingActionButton, a FrameLayout used as a back button and a RecyclerView. Either inflate
 * overload inflates the layout and delegates to bind. bind looks up the three children in order
 * and constructs the object only when all are found. The first missing ID is reported by name
 * through a NullPointerException.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telnoria.squeaks.R;

public final class ASitesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton aSitesButtonAdd;

  @NonNull
  public final FrameLayout aSitesButtonBack;

  @NonNull
  public final RecyclerView aSitesRecycler;

  /**
   * Reachable only from bind, which guarantees all three children exist before calling it.
   */
  private ASitesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton aSitesButtonAdd, @NonNull FrameLayout aSitesButtonBack,
      @NonNull RecyclerView aSitesRecycler) {
    this.rootView = rootView;
    this.aSitesButtonAdd = aSitesButtonAdd;
    this.aSitesButtonBack = aSitesButtonBack;
    this.aSitesRecycler = aSitesRecycler;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ASitesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ASitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is never delegated to the inflater; a non-null parent only supplies layout
    // parameters, and addView attaches the root once.
    View root = inflater.inflate(R.layout.a_sites, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ASitesBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The first null lookup breaks out with id naming that view. For example, a layout without the
    // recycler fails on R.id.a_sites_recycler after the two buttons were found.
    missingId: {
      id = R.id.a_sites_button_add;
      FloatingActionButton aSitesButtonAdd = ViewBindings.findChildViewById(rootView, id);
      if (aSitesButtonAdd == null) {
        break missingId;
      }

      id = R.id.a_sites_button_back;
      FrameLayout aSitesButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (aSitesButtonBack == null) {
        break missingId;
      }

      id = R.id.a_sites_recycler;
      RecyclerView aSitesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (aSitesRecycler == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a CoordinatorLayout.
      return new ASitesBinding((CoordinatorLayout) rootView, aSitesButtonAdd, aSitesButtonBack,
          aSitesRecycler);
    }
    // Converts the failing numeric ID to its resource name so the error message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

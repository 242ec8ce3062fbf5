/*
 * Binds the f_dashboards layout, which has a ConstraintLayout root, to a floating action button, a
 * swipe-refresh container and a RecyclerView. Either inflate overload inflates the layout,
 * attaches it if asked, and calls bind. bind resolves the three children in order and returns a
 * binding only when all exist, otherwise it throws with the name of the first missing ID.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telnoria.squeaks.R;

public final class FDashboardsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fdbFab;

  @NonNull
  public final SwipeRefreshLayout fdbLayoutSwipeRefresh;

  /**
   * A plain RecyclerView here, not the NestedRecyclerView used by FDashboardScreensBinding.
   */
  @NonNull
  public final RecyclerView fdbRecycler;

  private FDashboardsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fdbFab,
      @NonNull SwipeRefreshLayout fdbLayoutSwipeRefresh,
      @NonNull RecyclerView fdbRecycler) {
    this.rootView = rootView;
    this.fdbFab = fdbFab;
    this.fdbLayoutSwipeRefresh = fdbLayoutSwipeRefresh;
    this.fdbRecycler = fdbRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FDashboardsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FDashboardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the new root instead of the parent; the following addView
    // does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.f_dashboards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FDashboardsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a view is missing the code after the block reports
    // that exact ID; a missing fdb_fab means the swipe-refresh and recycler lookups never run.
    missingId: {
      id = R.id.fdb_fab;
      FloatingActionButton fdbFab = ViewBindings.findChildViewById(rootView, id);
      if (fdbFab == null) {
        break missingId;
      }

      id = R.id.fdb_layout_swipe_refresh;
      SwipeRefreshLayout fdbLayoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (fdbLayoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.fdb_recycler;
      RecyclerView fdbRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fdbRecycler == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a ConstraintLayout.
      return new FDashboardsBinding((ConstraintLayout) rootView, fdbFab, fdbLayoutSwipeRefresh,
          fdbRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

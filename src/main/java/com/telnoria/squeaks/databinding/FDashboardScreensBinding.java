/*
 * Binds the f_dashboard_screens layout, which has a FrameLayout root, to a loading overlay with
 * its text, a swipe-refresh container and a NestedRecyclerView. Each inflate overload inflates the
 * layout, attaches it only on request, and passes it to bind. bind finds the four children by ID
 * and returns a binding only when all are present, otherwise it throws naming the first absent
 * one.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.NestedRecyclerView;

public final class FDashboardScreensBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Kept separate from fdsTextLoading so callers can show or hide the whole loading area while
   * still setting its text on its own.
   */
  @NonNull
  public final RelativeLayout fdsLayoutLoading;

  @NonNull
  public final SwipeRefreshLayout fdsLayoutSwipeRefresh;

  @NonNull
  public final NestedRecyclerView fdsRecycler;

  @NonNull
  public final TextView fdsTextLoading;

  private FDashboardScreensBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout fdsLayoutLoading,
      @NonNull SwipeRefreshLayout fdsLayoutSwipeRefresh,
      @NonNull NestedRecyclerView fdsRecycler, @NonNull TextView fdsTextLoading) {
    this.rootView = rootView;
    this.fdsLayoutLoading = fdsLayoutLoading;
    this.fdsLayoutSwipeRefresh = fdsLayoutSwipeRefresh;
    this.fdsRecycler = fdsRecycler;
    this.fdsTextLoading = fdsTextLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FDashboardScreensBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FDashboardScreensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false so the call returns the new root; attaching
    // happens in the next step and needs parent to be non-null when the flag is true.
    View root = inflater.inflate(R.layout.f_dashboard_screens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FDashboardScreensBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order loading layout, swipe refresh, recycler, loading text; id is
    // updated before each one, so a break reports the first missing view in that order and skips
    // the rest.
    missingId: {
      id = R.id.fds_layout_loading;
      RelativeLayout fdsLayoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (fdsLayoutLoading == null) {
        break missingId;
      }

      id = R.id.fds_layout_swipe_refresh;
      SwipeRefreshLayout fdsLayoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (fdsLayoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.fds_recycler;
      NestedRecyclerView fdsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fdsRecycler == null) {
        break missingId;
      }

      id = R.id.fds_text_loading;
      TextView fdsTextLoading = ViewBindings.findChildViewById(rootView, id);
      if (fdsTextLoading == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the root is not a FrameLayout, after all children
      // have already been found.
      return new FDashboardScreensBinding((FrameLayout) rootView, fdsLayoutLoading,
          fdsLayoutSwipeRefresh, fdsRecycler, fdsTextLoading);
    }
    // The numeric id is turned into its resource name so the error shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

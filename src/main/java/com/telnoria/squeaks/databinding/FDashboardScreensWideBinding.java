/*
 * Binds the f_dashboard_screens_wide layout, whose root is a FrameLayout, to a ConstraintLayout
 * container, a loading overlay with its text and a swipe-refresh container. Unlike
 * FDashboardScreensBinding there is no recycler field; the items are held by fdsLayoutConstraint
 * instead. Either inflate overload produces the root and delegates to bind, which returns a
 * binding with all four children or throws naming the first one it cannot find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class FDashboardScreensWideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Only a container is exposed here, so whatever goes inside it must be added and positioned by
   * the caller.
   */
  @NonNull
  public final ConstraintLayout fdsLayoutConstraint;

  @NonNull
  public final RelativeLayout fdsLayoutLoading;

  @NonNull
  public final SwipeRefreshLayout fdsLayoutSwipeRefresh;

  @NonNull
  public final TextView fdsTextLoading;

  private FDashboardScreensWideBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout fdsLayoutConstraint, @NonNull RelativeLayout fdsLayoutLoading,
      @NonNull SwipeRefreshLayout fdsLayoutSwipeRefresh, @NonNull TextView fdsTextLoading) {
    this.rootView = rootView;
    this.fdsLayoutConstraint = fdsLayoutConstraint;
    this.fdsLayoutLoading = fdsLayoutLoading;
    this.fdsLayoutSwipeRefresh = fdsLayoutSwipeRefresh;
    this.fdsTextLoading = fdsTextLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FDashboardScreensWideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FDashboardScreensWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the call return the inflated root; addView below attaches
    // it, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.f_dashboard_screens_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FDashboardScreensWideBinding bind(@NonNull View rootView) {
    int id;
    // The constraint layout is looked up first, so a layout missing both it and the loading views
    // reports fds_layout_constraint, because id holds the last ID tried when the block is left.
    missingId: {
      id = R.id.fds_layout_constraint;
      ConstraintLayout fdsLayoutConstraint = ViewBindings.findChildViewById(rootView, id);
      if (fdsLayoutConstraint == null) {
        break missingId;
      }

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

      id = R.id.fds_text_loading;
      TextView fdsTextLoading = ViewBindings.findChildViewById(rootView, id);
      if (fdsTextLoading == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the root is not a FrameLayout, even when
      // every child was found.
      return new FDashboardScreensWideBinding((FrameLayout) rootView, fdsLayoutConstraint,
          fdsLayoutLoading, fdsLayoutSwipeRefresh, fdsTextLoading);
    }
    // The message carries the resource name of the ID that was being looked up when the block was
    // left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

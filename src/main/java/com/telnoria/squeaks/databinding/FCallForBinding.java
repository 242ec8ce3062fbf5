/*
 * Binds the f_call_for layout, which has a swipe-refresh container, a RecyclerView, and a
 * FloatingActionButton. The inflate overloads inflate the layout and hand the root to bind. bind
 * resolves the three child IDs in order and throws on the first one absent. The root must be a
 * FrameLayout.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telnoria.squeaks.R;

public final class FCallForBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout fcfLayoutSwipeRefresh;

  @NonNull
  public final RecyclerView fcfRecycler;

  /**
   * Its ID uses a different prefix from the other two fields, and bind looks it up by that ID.
   */
  @NonNull
  public final FloatingActionButton fmButtonAddCallFor;

  private FCallForBinding(@NonNull FrameLayout rootView,
      @NonNull SwipeRefreshLayout fcfLayoutSwipeRefresh, @NonNull RecyclerView fcfRecycler,
      @NonNull FloatingActionButton fmButtonAddCallFor) {
    this.rootView = rootView;
    this.fcfLayoutSwipeRefresh = fcfLayoutSwipeRefresh;
    this.fcfRecycler = fcfRecycler;
    this.fmButtonAddCallFor = fmButtonAddCallFor;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FCallForBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller attaches the root and provides its layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FCallForBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; attaching happens below, and only when asked,
    // with a non-null parent.
    View root = inflater.inflate(R.layout.f_call_for, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FCallForBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // A break leaves id at the failed lookup; falling through to the return means all three views
    // exist.
    missingId: {
      id = R.id.fcf_layout_swipe_refresh;
      SwipeRefreshLayout fcfLayoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (fcfLayoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.fcf_recycler;
      RecyclerView fcfRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fcfRecycler == null) {
        break missingId;
      }

      id = R.id.fm_button_add_call_for;
      FloatingActionButton fmButtonAddCallFor = ViewBindings.findChildViewById(rootView, id);
      if (fmButtonAddCallFor == null) {
        break missingId;
      }

      // The FrameLayout cast runs after the lookups, so a root of another type throws
      // ClassCastException even with every child present.
      return new FCallForBinding((FrameLayout) rootView, fcfLayoutSwipeRefresh, fcfRecycler,
          fmButtonAddCallFor);
    }
    // Example: if fcf_recycler is missing, id holds R.id.fcf_recycler and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

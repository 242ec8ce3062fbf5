/*
 * Binds the f_board_screens layout, which has column and row header bars, an announcements
 * container, a loading overlay, and a swipe-refresh wrapper around a NestedRecyclerView. Callers
 * use an inflate overload or call bind on an existing view. bind checks all seven child IDs in a
 * fixed order and builds the holder only when each is present; otherwise it throws, naming the
 * first absent ID. The root must be a FrameLayout. The fields never change after construction.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.NestedRecyclerView;

public final class FBoardScreensBinding implements ViewBinding {
  /**
   * Outer FrameLayout; getRoot returns it, and the child fields sit beneath it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fbsAnnouncementsView;

  @NonNull
  public final LinearLayout fbsColumnHeader;

  @NonNull
  public final RelativeLayout fbsLayoutLoading;

  @NonNull
  public final SwipeRefreshLayout fbsLayoutSwipeRefresh;

  @NonNull
  public final NestedRecyclerView fbsRecycler;

  @NonNull
  public final LinearLayout fbsRowHeader;

  @NonNull
  public final TextView fbsTextLoading;

  /**
   * Reached only from bind, once every view reference has been found, which is why each parameter
   * is marked NonNull.
   */
  private FBoardScreensBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fbsAnnouncementsView, @NonNull LinearLayout fbsColumnHeader,
      @NonNull RelativeLayout fbsLayoutLoading, @NonNull SwipeRefreshLayout fbsLayoutSwipeRefresh,
      @NonNull NestedRecyclerView fbsRecycler, @NonNull LinearLayout fbsRowHeader,
      @NonNull TextView fbsTextLoading) {
    this.rootView = rootView;
    this.fbsAnnouncementsView = fbsAnnouncementsView;
    this.fbsColumnHeader = fbsColumnHeader;
    this.fbsLayoutLoading = fbsLayoutLoading;
    this.fbsLayoutSwipeRefresh = fbsLayoutSwipeRefresh;
    this.fbsRecycler = fbsRecycler;
    this.fbsRowHeader = fbsRowHeader;
    this.fbsTextLoading = fbsTextLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FBoardScreensBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root has no layout
    // parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FBoardScreensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to size the root; false leaves attaching to the step below.
    View root = inflater.inflate(R.layout.f_board_screens, parent, false);
    if (attachToParent) {
      // Runs only on request, and a null parent with attachToParent true would throw here before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FBoardScreensBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // IDs are checked in field order, so with fbs_recycler and fbs_text_loading both missing, id
    // stops at fbs_recycler and only that one is reported.
    missingId: {
      id = R.id.fbs_announcements_view;
      FrameLayout fbsAnnouncementsView = ViewBindings.findChildViewById(rootView, id);
      if (fbsAnnouncementsView == null) {
        break missingId;
      }

      id = R.id.fbs_column_header;
      LinearLayout fbsColumnHeader = ViewBindings.findChildViewById(rootView, id);
      if (fbsColumnHeader == null) {
        break missingId;
      }

      id = R.id.fbs_layout_loading;
      RelativeLayout fbsLayoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (fbsLayoutLoading == null) {
        break missingId;
      }

      id = R.id.fbs_layout_swipe_refresh;
      SwipeRefreshLayout fbsLayoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (fbsLayoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.fbs_recycler;
      NestedRecyclerView fbsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fbsRecycler == null) {
        break missingId;
      }

      id = R.id.fbs_row_header;
      LinearLayout fbsRowHeader = ViewBindings.findChildViewById(rootView, id);
      if (fbsRowHeader == null) {
        break missingId;
      }

      id = R.id.fbs_text_loading;
      TextView fbsTextLoading = ViewBindings.findChildViewById(rootView, id);
      if (fbsTextLoading == null) {
        break missingId;
      }

      // The FrameLayout cast is the last check; a root of another type passes all the lookups
      // above and then throws ClassCastException.
      return new FBoardScreensBinding((FrameLayout) rootView, fbsAnnouncementsView, fbsColumnHeader,
          fbsLayoutLoading, fbsLayoutSwipeRefresh, fbsRecycler, fbsRowHeader, fbsTextLoading);
    }
    // Converts the failed id into its resource name so the exception message shows which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

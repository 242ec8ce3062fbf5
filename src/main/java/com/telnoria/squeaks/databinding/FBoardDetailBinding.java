/*
 * Binds the f_board_detail layout to typed fields: a tab strip, a loading overlay with its text,
 * and a swipe-refresh container holding a NestedRecyclerView. The inflate overloads inflate the
 * layout and pass the root to bind. bind resolves the five child IDs in declaration order and
 * stops at the first one missing. The root has to be a FrameLayout because of the cast in bind.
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

import com.google.android.material.tabs.TabLayout;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.NestedRecyclerView;

public final class FBoardDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TabLayout boardDetailsTabs;

  @NonNull
  public final RelativeLayout fbdLayoutLoading;

  @NonNull
  public final SwipeRefreshLayout fbdLayoutSwipeRefresh;

  @NonNull
  public final NestedRecyclerView fbdRecycler;

  @NonNull
  public final TextView fbdTextLoading;

  private FBoardDetailBinding(@NonNull FrameLayout rootView, @NonNull TabLayout boardDetailsTabs,
      @NonNull RelativeLayout fbdLayoutLoading, @NonNull SwipeRefreshLayout fbdLayoutSwipeRefresh,
      @NonNull NestedRecyclerView fbdRecycler, @NonNull TextView fbdTextLoading) {
    this.rootView = rootView;
    this.boardDetailsTabs = boardDetailsTabs;
    this.fbdLayoutLoading = fbdLayoutLoading;
    this.fbdLayoutSwipeRefresh = fbdLayoutSwipeRefresh;
    this.fbdRecycler = fbdRecycler;
    this.fbdTextLoading = fbdTextLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FBoardDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the root and give it layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FBoardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false here keeps attachment to the addView call below, which runs only when
    // requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.f_board_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FBoardDetailBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run in field order, so when several views are absent the exception reports only the
    // earliest, for example board_details_tabs before fbd_recycler.
    missingId: {
      id = R.id.board_details_tabs;
      TabLayout boardDetailsTabs = ViewBindings.findChildViewById(rootView, id);
      if (boardDetailsTabs == null) {
        break missingId;
      }

      id = R.id.fbd_layout_loading;
      RelativeLayout fbdLayoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (fbdLayoutLoading == null) {
        break missingId;
      }

      id = R.id.fbd_layout_swipe_refresh;
      SwipeRefreshLayout fbdLayoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (fbdLayoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.fbd_recycler;
      NestedRecyclerView fbdRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fbdRecycler == null) {
        break missingId;
      }

      id = R.id.fbd_text_loading;
      TextView fbdTextLoading = ViewBindings.findChildViewById(rootView, id);
      if (fbdTextLoading == null) {
        break missingId;
      }

      // Only the root is cast; each child's type comes from the generic return of
      // findChildViewById, so a wrong child type fails when it is assigned.
      return new FBoardDetailBinding((FrameLayout) rootView, boardDetailsTabs, fbdLayoutLoading,
          fbdLayoutSwipeRefresh, fbdRecycler, fbdTextLoading);
    }
    // id holds the ID whose lookup failed, and getResourceName turns it into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

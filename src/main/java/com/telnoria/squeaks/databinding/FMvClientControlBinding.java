/*
 * Binds the f_mv_client_control layout, a LinearLayout root whose seven child views all become
 * required typed fields: three FrameLayout buttons, a play/pause icon, a SwipeRefreshLayout, a
 * RecyclerView and a title TextView. inflate builds the tree and hands it to bind, and bind may
 * also be called on a tree inflated elsewhere. An instance exists only if every view was found, so
 * no field is ever null.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class FMvClientControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fmvccButtonNext;

  @NonNull
  public final FrameLayout fmvccButtonPlayPause;

  /**
   * Held as its own field apart from the fmvccButtonPlayPause frame, so code can reach the image
   * directly rather than searching inside the frame.
   */
  @NonNull
  public final ImageView fmvccButtonPlayPauseIcon;

  @NonNull
  public final FrameLayout fmvccButtonPrevious;

  @NonNull
  public final SwipeRefreshLayout fmvccLayoutSwipeRefresh;

  @NonNull
  public final RecyclerView fmvccRecycler;

  @NonNull
  public final TextView fmvccTextTitle;

  /**
   * Only bind calls this, after each argument has passed its null check; the constructor stores
   * references and does nothing else.
   */
  private FMvClientControlBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fmvccButtonNext, @NonNull FrameLayout fmvccButtonPlayPause,
      @NonNull ImageView fmvccButtonPlayPauseIcon, @NonNull FrameLayout fmvccButtonPrevious,
      @NonNull SwipeRefreshLayout fmvccLayoutSwipeRefresh, @NonNull RecyclerView fmvccRecycler,
      @NonNull TextView fmvccTextTitle) {
    this.rootView = rootView;
    this.fmvccButtonNext = fmvccButtonNext;
    this.fmvccButtonPlayPause = fmvccButtonPlayPause;
    this.fmvccButtonPlayPauseIcon = fmvccButtonPlayPauseIcon;
    this.fmvccButtonPrevious = fmvccButtonPrevious;
    this.fmvccLayoutSwipeRefresh = fmvccLayoutSwipeRefresh;
    this.fmvccRecycler = fmvccRecycler;
    this.fmvccTextTitle = fmvccTextTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FMvClientControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params during inflation but is attached to only when attachToParent is
   * true, in which case it must not be null.
   */
  @NonNull
  public static FMvClientControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.f_mv_client_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up seven ids in declaration order, from fmvcc_button_next to fmvcc_text_title, and
   * breaks at the first one absent. For example, if the SwipeRefreshLayout and the title were both
   * absent, only fmvcc_layout_swipe_refresh is reported. A root of any type other than
   * LinearLayout fails at the cast.
   */
  @NonNull
  public static FMvClientControlBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing required view can be reported by name.
    int id;
    missingId: {
      id = R.id.fmvcc_button_next;
      FrameLayout fmvccButtonNext = ViewBindings.findChildViewById(rootView, id);
      if (fmvccButtonNext == null) {
        break missingId;
      }

      id = R.id.fmvcc_button_play_pause;
      FrameLayout fmvccButtonPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (fmvccButtonPlayPause == null) {
        break missingId;
      }

      id = R.id.fmvcc_button_play_pause_icon;
      ImageView fmvccButtonPlayPauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (fmvccButtonPlayPauseIcon == null) {
        break missingId;
      }

      id = R.id.fmvcc_button_previous;
      FrameLayout fmvccButtonPrevious = ViewBindings.findChildViewById(rootView, id);
      if (fmvccButtonPrevious == null) {
        break missingId;
      }

      id = R.id.fmvcc_layout_swipe_refresh;
      SwipeRefreshLayout fmvccLayoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (fmvccLayoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.fmvcc_recycler;
      RecyclerView fmvccRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fmvccRecycler == null) {
        break missingId;
      }

      id = R.id.fmvcc_text_title;
      TextView fmvccTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (fmvccTextTitle == null) {
        break missingId;
      }

      return new FMvClientControlBinding((LinearLayout) rootView, fmvccButtonNext,
          fmvccButtonPlayPause, fmvccButtonPlayPauseIcon, fmvccButtonPrevious,
          fmvccLayoutSwipeRefresh, fmvccRecycler, fmvccTextTitle);
    }
    // Runs only after a break; id is then the failing required view, and its resource name makes
    // the message point to it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

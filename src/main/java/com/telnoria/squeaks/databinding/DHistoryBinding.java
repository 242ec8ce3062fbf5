/*
 * Binds the history dialog layout, a LinearLayout root holding a toolbar with a back button and
 * title, a divider and a RecyclerView, to typed fields. The root itself is exposed twice, through
 * getRoot and as dHistory. Both inflate overloads end in bind, which looks up the five children by
 * id, throws naming the first that is missing, and only then calls the private constructor.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class DHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout asdButtonBack;

  @NonNull
  public final TextView asdTextTitle;

  /**
   * Same object as rootView: bind assigns it from the cast root instead of searching for it.
   */
  @NonNull
  public final LinearLayout dHistory;

  /**
   * Declared as plain View, so any widget type carrying this id passes the lookup.
   */
  @NonNull
  public final View dhDivider;

  @NonNull
  public final RecyclerView dhRecycler;

  @NonNull
  public final Toolbar toolbar;

  private DHistoryBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout asdButtonBack,
      @NonNull TextView asdTextTitle, @NonNull LinearLayout dHistory, @NonNull View dhDivider,
      @NonNull RecyclerView dhRecycler, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.asdButtonBack = asdButtonBack;
    this.asdTextTitle = asdTextTitle;
    this.dHistory = dHistory;
    this.dhDivider = dhDivider;
    this.dhRecycler = dhRecycler;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is left to the addView below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.d_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.asd_button_back;
      FrameLayout asdButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (asdButtonBack == null) {
        break missingId;
      }

      id = R.id.asd_text_title;
      TextView asdTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (asdTextTitle == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so it needs no null check and can never be
      // named in the error. The cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout dHistory = (LinearLayout) rootView;

      id = R.id.dh_divider;
      View dhDivider = ViewBindings.findChildViewById(rootView, id);
      if (dhDivider == null) {
        break missingId;
      }

      id = R.id.dh_recycler;
      RecyclerView dhRecycler = ViewBindings.findChildViewById(rootView, id);
      if (dhRecycler == null) {
        break missingId;
      }

      // Checked last, so the error names the toolbar only when the back button, title, divider and
      // recycler were all found.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new DHistoryBinding((LinearLayout) rootView, asdButtonBack, asdTextTitle, dHistory,
          dhDivider, dhRecycler, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

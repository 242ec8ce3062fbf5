/*
 * Binds the f_board_activity_cell layout: a root LinearLayout, three ConstraintLayout containers,
 * and title and description text views. Either inflate overload builds the tree and passes it to
 * bind, and bind can also wrap a view inflated elsewhere. bind looks up the five children in order
 * and returns a binding only when all exist; otherwise it throws a NullPointerException with the
 * resource name of the first missing id.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

@SuppressWarnings("unused")
public final class FBoardActivityCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout activityCellContainer;

  @NonNull
  public final ConstraintLayout activityCellDetailsContainer;

  /**
   * This is a child looked up by id under the root, separate from the LinearLayout that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout activityCellRoot;

  @NonNull
  public final TextView activityDescription;

  @NonNull
  public final TextView activityTitle;

  private FBoardActivityCellBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout activityCellContainer,
      @NonNull ConstraintLayout activityCellDetailsContainer,
      @NonNull ConstraintLayout activityCellRoot, @NonNull TextView activityDescription,
      @NonNull TextView activityTitle) {
    this.rootView = rootView;
    this.activityCellContainer = activityCellContainer;
    this.activityCellDetailsContainer = activityCellDetailsContainer;
    this.activityCellRoot = activityCellRoot;
    this.activityDescription = activityDescription;
    this.activityTitle = activityTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  @SuppressWarnings("unused")
  public static FBoardActivityCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the cell detached, so no container layout params are
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FBoardActivityCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with attachToRoot false keeps the inflated LinearLayout as the return value
    // while taking layout params from parent. addView on the next line needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.f_board_activity_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FBoardActivityCellBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.activity_cell_container;
      ConstraintLayout activityCellContainer = ViewBindings.findChildViewById(rootView, id);
      if (activityCellContainer == null) {
        break missingId;
      }

      id = R.id.activity_cell_details_container;
      ConstraintLayout activityCellDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (activityCellDetailsContainer == null) {
        break missingId;
      }

      // findChildViewById searches only the descendants of rootView, so this id must belong to a
      // child view, not to the root LinearLayout itself.
      id = R.id.activity_cell_root;
      ConstraintLayout activityCellRoot = ViewBindings.findChildViewById(rootView, id);
      if (activityCellRoot == null) {
        break missingId;
      }

      id = R.id.activity_description;
      TextView activityDescription = ViewBindings.findChildViewById(rootView, id);
      if (activityDescription == null) {
        break missingId;
      }

      id = R.id.activity_title;
      TextView activityTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FBoardActivityCellBinding((LinearLayout) rootView, activityCellContainer,
          activityCellDetailsContainer, activityCellRoot, activityDescription, activityTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

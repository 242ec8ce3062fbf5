/*
 * Gives typed access to the eleven views of the f_board_task_cell layout. These are a complete
 * button and its fill, title, description and steps label, and an attribute bar with its container
 * and divider. inflate builds the tree and calls bind. bind looks up each child ID in the listed
 * order and stops at the first miss with a NullPointerException naming it. The root must be a
 * ConstraintLayout. Many fields are themselves ConstraintLayouts, but only rootView is the one
 * getRoot returns.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class FBoardTaskCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a ConstraintLayout, so the view with this ID must be one.
   */
  @NonNull
  public final ConstraintLayout completeButton;

  /**
   * Typed as a plain View, so any view type with this ID is accepted.
   */
  @NonNull
  public final View completeButtonFill;

  @NonNull
  public final TextView reactionBarTextView;

  @NonNull
  public final ConstraintLayout taskAttributeBar;

  @NonNull
  public final ConstraintLayout taskAttributeBarContainer;

  @NonNull
  public final View taskAttributeBarDivider;

  @NonNull
  public final ConstraintLayout taskContainer;

  @NonNull
  public final TextView taskDescription;

  @NonNull
  public final ConstraintLayout taskDetails;

  @NonNull
  public final TextView taskStepsLabel;

  @NonNull
  public final TextView taskTitle;

  /**
   * Private; the only caller is bind, after all eleven lookups have returned non-null views.
   */
  private FBoardTaskCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout completeButton, @NonNull View completeButtonFill,
      @NonNull TextView reactionBarTextView, @NonNull ConstraintLayout taskAttributeBar,
      @NonNull ConstraintLayout taskAttributeBarContainer, @NonNull View taskAttributeBarDivider,
      @NonNull ConstraintLayout taskContainer, @NonNull TextView taskDescription,
      @NonNull ConstraintLayout taskDetails, @NonNull TextView taskStepsLabel,
      @NonNull TextView taskTitle) {
    this.rootView = rootView;
    this.completeButton = completeButton;
    this.completeButtonFill = completeButtonFill;
    this.reactionBarTextView = reactionBarTextView;
    this.taskAttributeBar = taskAttributeBar;
    this.taskAttributeBarContainer = taskAttributeBarContainer;
    this.taskAttributeBarDivider = taskAttributeBarDivider;
    this.taskContainer = taskContainer;
    this.taskDescription = taskDescription;
    this.taskDetails = taskDetails;
    this.taskStepsLabel = taskStepsLabel;
    this.taskTitle = taskTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FBoardTaskCellBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout parameters come from a container, and the caller must add the
    // root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FBoardTaskCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent's layout parameters but leaves attaching to the explicit addView;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.f_board_task_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FBoardTaskCellBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // Each step sets id before its lookup, so a break here always leaves id at the view that was
    // missing and never at one found earlier.
    missingId: {
      id = R.id.complete_button;
      ConstraintLayout completeButton = ViewBindings.findChildViewById(rootView, id);
      if (completeButton == null) {
        break missingId;
      }

      id = R.id.complete_button_fill;
      View completeButtonFill = ViewBindings.findChildViewById(rootView, id);
      if (completeButtonFill == null) {
        break missingId;
      }

      id = R.id.reaction_bar_text_view;
      TextView reactionBarTextView = ViewBindings.findChildViewById(rootView, id);
      if (reactionBarTextView == null) {
        break missingId;
      }

      id = R.id.task_attribute_bar;
      ConstraintLayout taskAttributeBar = ViewBindings.findChildViewById(rootView, id);
      if (taskAttributeBar == null) {
        break missingId;
      }

      // task_attribute_bar_container is looked up on its own, independent of task_attribute_bar;
      // both IDs must appear somewhere beneath the root.
      id = R.id.task_attribute_bar_container;
      ConstraintLayout taskAttributeBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskAttributeBarContainer == null) {
        break missingId;
      }

      id = R.id.task_attribute_bar_divider;
      View taskAttributeBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (taskAttributeBarDivider == null) {
        break missingId;
      }

      id = R.id.task_container;
      ConstraintLayout taskContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskContainer == null) {
        break missingId;
      }

      id = R.id.task_description;
      TextView taskDescription = ViewBindings.findChildViewById(rootView, id);
      if (taskDescription == null) {
        break missingId;
      }

      id = R.id.task_details;
      ConstraintLayout taskDetails = ViewBindings.findChildViewById(rootView, id);
      if (taskDetails == null) {
        break missingId;
      }

      id = R.id.task_steps_label;
      TextView taskStepsLabel = ViewBindings.findChildViewById(rootView, id);
      if (taskStepsLabel == null) {
        break missingId;
      }

      id = R.id.task_title;
      TextView taskTitle = ViewBindings.findChildViewById(rootView, id);
      if (taskTitle == null) {
        break missingId;
      }

      // Reached only when none of the eleven lookups broke out; a root that is not a
      // ConstraintLayout fails the cast here.
      return new FBoardTaskCellBinding((ConstraintLayout) rootView, completeButton,
          completeButtonFill, reactionBarTextView, taskAttributeBar, taskAttributeBarContainer,
          taskAttributeBarDivider, taskContainer, taskDescription, taskDetails, taskStepsLabel,
          taskTitle);
    }
    // Example: if task_steps_label is the only missing ID, nine lookups pass, id stays at
    // R.id.task_steps_label, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

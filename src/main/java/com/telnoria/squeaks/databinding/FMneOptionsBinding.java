/*
 * Binds the f_mne_options layout, whose root is a ScrollView, to typed fields for four
 * LinearLayout rows, two Spinners and five SwitchCompat toggles. Callers get an instance from
 * either inflate overload, which builds the tree and delegates to bind, or by calling bind on an
 * existing tree. Every field is required: bind throws on the first absent id, so a successfully
 * built instance never holds a null view.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class FMneOptionsBinding implements ViewBinding {
  /**
   * Root of the bound tree, cast to ScrollView in bind and returned unchanged by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout fmneoLayoutAcknowledge;

  @NonNull
  public final LinearLayout fmneoLayoutEscalation;

  @NonNull
  public final LinearLayout fmneoLayoutPriority;

  @NonNull
  public final LinearLayout fmneoLayoutWorkflow;

  @NonNull
  public final Spinner fmneoSpinnerEscalation;

  @NonNull
  public final Spinner fmneoSpinnerWorkflow;

  @NonNull
  public final SwitchCompat fmneoSwitchAcknowledge;

  @NonNull
  public final SwitchCompat fmneoSwitchComments;

  @NonNull
  public final SwitchCompat fmneoSwitchEmails;

  @NonNull
  public final SwitchCompat fmneoSwitchPriority;

  @NonNull
  public final SwitchCompat fmneoSwitchPush;

  /**
   * Private; only bind calls it, after checking each argument for null, so the constructor just
   * stores the eleven child references.
   */
  private FMneOptionsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout fmneoLayoutAcknowledge, @NonNull LinearLayout fmneoLayoutEscalation,
      @NonNull LinearLayout fmneoLayoutPriority, @NonNull LinearLayout fmneoLayoutWorkflow,
      @NonNull Spinner fmneoSpinnerEscalation, @NonNull Spinner fmneoSpinnerWorkflow,
      @NonNull SwitchCompat fmneoSwitchAcknowledge, @NonNull SwitchCompat fmneoSwitchComments,
      @NonNull SwitchCompat fmneoSwitchEmails, @NonNull SwitchCompat fmneoSwitchPriority,
      @NonNull SwitchCompat fmneoSwitchPush) {
    this.rootView = rootView;
    this.fmneoLayoutAcknowledge = fmneoLayoutAcknowledge;
    this.fmneoLayoutEscalation = fmneoLayoutEscalation;
    this.fmneoLayoutPriority = fmneoLayoutPriority;
    this.fmneoLayoutWorkflow = fmneoLayoutWorkflow;
    this.fmneoSpinnerEscalation = fmneoSpinnerEscalation;
    this.fmneoSpinnerWorkflow = fmneoSpinnerWorkflow;
    this.fmneoSwitchAcknowledge = fmneoSwitchAcknowledge;
    this.fmneoSwitchComments = fmneoSwitchComments;
    this.fmneoSwitchEmails = fmneoSwitchEmails;
    this.fmneoSwitchPriority = fmneoSwitchPriority;
    this.fmneoSwitchPush = fmneoSwitchPush;
  }

  /**
   * Returns the ScrollView type rather than plain View, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): the result has no parent and no layout params
   * taken from one.
   */
  @NonNull
  public static FMneOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used during inflation only to build the root's layout params; the false argument
   * keeps attaching separate, done through addView. Passing attachToParent true with a null parent
   * makes addView throw NullPointerException.
   */
  @NonNull
  public static FMneOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.f_mne_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the eleven ids in declaration order and throws on the first one not found under
   * rootView. A layout lacking several views therefore reports only the earliest, for example
   * fmneo_layout_acknowledge before fmneo_switch_push. The final cast requires rootView to be a
   * ScrollView.
   */
  @NonNull
  public static FMneOptionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing required view can be reported by name.
    int id;
    missingId: {
      id = R.id.fmneo_layout_acknowledge;
      LinearLayout fmneoLayoutAcknowledge = ViewBindings.findChildViewById(rootView, id);
      if (fmneoLayoutAcknowledge == null) {
        break missingId;
      }

      id = R.id.fmneo_layout_escalation;
      LinearLayout fmneoLayoutEscalation = ViewBindings.findChildViewById(rootView, id);
      if (fmneoLayoutEscalation == null) {
        break missingId;
      }

      id = R.id.fmneo_layout_priority;
      LinearLayout fmneoLayoutPriority = ViewBindings.findChildViewById(rootView, id);
      if (fmneoLayoutPriority == null) {
        break missingId;
      }

      id = R.id.fmneo_layout_workflow;
      LinearLayout fmneoLayoutWorkflow = ViewBindings.findChildViewById(rootView, id);
      if (fmneoLayoutWorkflow == null) {
        break missingId;
      }

      id = R.id.fmneo_spinner_escalation;
      Spinner fmneoSpinnerEscalation = ViewBindings.findChildViewById(rootView, id);
      if (fmneoSpinnerEscalation == null) {
        break missingId;
      }

      id = R.id.fmneo_spinner_workflow;
      Spinner fmneoSpinnerWorkflow = ViewBindings.findChildViewById(rootView, id);
      if (fmneoSpinnerWorkflow == null) {
        break missingId;
      }

      id = R.id.fmneo_switch_acknowledge;
      SwitchCompat fmneoSwitchAcknowledge = ViewBindings.findChildViewById(rootView, id);
      if (fmneoSwitchAcknowledge == null) {
        break missingId;
      }

      id = R.id.fmneo_switch_comments;
      SwitchCompat fmneoSwitchComments = ViewBindings.findChildViewById(rootView, id);
      if (fmneoSwitchComments == null) {
        break missingId;
      }

      id = R.id.fmneo_switch_emails;
      SwitchCompat fmneoSwitchEmails = ViewBindings.findChildViewById(rootView, id);
      if (fmneoSwitchEmails == null) {
        break missingId;
      }

      id = R.id.fmneo_switch_priority;
      SwitchCompat fmneoSwitchPriority = ViewBindings.findChildViewById(rootView, id);
      if (fmneoSwitchPriority == null) {
        break missingId;
      }

      id = R.id.fmneo_switch_push;
      SwitchCompat fmneoSwitchPush = ViewBindings.findChildViewById(rootView, id);
      if (fmneoSwitchPush == null) {
        break missingId;
      }

      // Reached only when no break fired; any break skips this return and falls through to the
      // name lookup below.
      return new FMneOptionsBinding((ScrollView) rootView, fmneoLayoutAcknowledge,
          fmneoLayoutEscalation, fmneoLayoutPriority, fmneoLayoutWorkflow, fmneoSpinnerEscalation,
          fmneoSpinnerWorkflow, fmneoSwitchAcknowledge, fmneoSwitchComments, fmneoSwitchEmails,
          fmneoSwitchPriority, fmneoSwitchPush);
    }
    // Because each assignment to id comes before its null check, id still carries the failing
    // lookup's id here, and its resource name makes the exception message identify the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

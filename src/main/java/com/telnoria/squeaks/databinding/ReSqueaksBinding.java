/*
 * Binds the re_squeaks layout, a LinearLayout containing an empty-state container, a progress bar
 * and a text view, to typed fields. inflate creates the tree and bind looks up the three children
 * by id, throwing on the first one it cannot find, so a returned binding has all fields set.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class ReSqueaksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fmSqueaksListEmpty;

  @NonNull
  public final ProgressBar resProgress;

  @NonNull
  public final TextView resText;

  private ReSqueaksBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fmSqueaksListEmpty, @NonNull ProgressBar resProgress,
      @NonNull TextView resText) {
    this.rootView = rootView;
    this.fmSqueaksListEmpty = fmSqueaksListEmpty;
    this.resProgress = resProgress;
    this.resText = resText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReSqueaksBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no layout params are produced for the root during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReSqueaksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching through the inflater keeps root the layout's own LinearLayout; a manual
    // addView follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.re_squeaks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReSqueaksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is updated before each lookup, the break leaves it naming the absent view; with
    // several missing, the first in this order is reported.
    missingId: {
      id = R.id.fm_squeaks_list_empty;
      LinearLayout fmSqueaksListEmpty = ViewBindings.findChildViewById(rootView, id);
      if (fmSqueaksListEmpty == null) {
        break missingId;
      }

      id = R.id.res_progress;
      ProgressBar resProgress = ViewBindings.findChildViewById(rootView, id);
      if (resProgress == null) {
        break missingId;
      }

      id = R.id.res_text;
      TextView resText = ViewBindings.findChildViewById(rootView, id);
      if (resText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new ReSqueaksBinding((LinearLayout) rootView, fmSqueaksListEmpty, resProgress,
          resText);
    }
    // getResourceName turns the failing numeric id into its full resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

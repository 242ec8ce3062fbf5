/*
 * Binds the f_mne_targets layout, a LinearLayout root holding a filter EditText and a
 * RecyclerView, and exposes both as required fields. The inflate overloads build the tree and pass
 * it to bind, which throws if either child is absent.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class FMneTargetsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText fmnetFieldFilter;

  @NonNull
  public final RecyclerView fmnetRecycler;

  private FMneTargetsBinding(@NonNull LinearLayout rootView, @NonNull EditText fmnetFieldFilter,
      @NonNull RecyclerView fmnetRecycler) {
    this.rootView = rootView;
    this.fmnetFieldFilter = fmnetFieldFilter;
    this.fmnetRecycler = fmnetRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FMneTargetsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only shapes the root's layout params during inflation; attachToParent true needs a
   * non-null parent, because addView is then called on it.
   */
  @NonNull
  public static FMneTargetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.f_mne_targets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The filter field is checked before the recycler, so if both are absent the exception names
   * fmnet_field_filter; a root that is not a LinearLayout fails at the cast instead.
   */
  @NonNull
  public static FMneTargetsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing required view can be reported by name.
    int id;
    missingId: {
      id = R.id.fmnet_field_filter;
      EditText fmnetFieldFilter = ViewBindings.findChildViewById(rootView, id);
      if (fmnetFieldFilter == null) {
        break missingId;
      }

      id = R.id.fmnet_recycler;
      RecyclerView fmnetRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fmnetRecycler == null) {
        break missingId;
      }

      return new FMneTargetsBinding((LinearLayout) rootView, fmnetFieldFilter, fmnetRecycler);
    }
    // id holds whichever of the two lookups triggered the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

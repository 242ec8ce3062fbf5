/*
 * Binds the f_more layout, a LinearLayout holding one required RecyclerView, for callers that
 * either inflate the layout here or bind a tree that already exists.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class FMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView fMoreRecycler;

  /**
   * Private so that only bind, which has already rejected a null recycler, can build instances.
   */
  private FMoreBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView fMoreRecycler) {
    this.rootView = rootView;
    this.fMoreRecycler = fMoreRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so that parent only contributes layout params, then adds the root
   * with addView when asked; that path needs a non-null parent.
   */
  @NonNull
  public static FMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.f_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FMoreBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing required view can be reported by name.
    int id;
    missingId: {
      id = R.id.f_more_recycler;
      RecyclerView fMoreRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fMoreRecycler == null) {
        break missingId;
      }

      return new FMoreBinding((LinearLayout) rootView, fMoreRecycler);
    }
    // Reached only when the recycler lookup returned null, so id here names f_more_recycler, the
    // only required view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

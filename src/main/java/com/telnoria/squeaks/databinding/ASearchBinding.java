/*
 * Wraps the a_search layout, whose LinearLayout root holds two FrameLayout controls, an EditText
 * and a RecyclerView, as four typed final fields. Either inflate overload passes the fresh root to
 * bind. bind checks each child in order and either returns the finished holder or throws, naming
 * the first ID not found.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class ASearchBinding implements ViewBinding {
  /**
   * The top view, also the value of getRoot. It is a LinearLayout because bind casts the root to
   * that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout ashButtonBack;

  @NonNull
  public final FrameLayout ashButtonSearch;

  @NonNull
  public final EditText ashFieldSearch;

  @NonNull
  public final RecyclerView ashRecycler;

  /**
   * Private, so every instance comes from bind with all four views already confirmed non-null.
   */
  private ASearchBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout ashButtonBack,
      @NonNull FrameLayout ashButtonSearch, @NonNull EditText ashFieldSearch,
      @NonNull RecyclerView ashRecycler) {
    this.rootView = rootView;
    this.ashButtonBack = ashButtonBack;
    this.ashButtonSearch = ashButtonSearch;
    this.ashFieldSearch = ashFieldSearch;
    this.ashRecycler = ashRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ASearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and the layout params on its XML top element
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ASearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the layout root rather than the parent. A manual addView
    // follows, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.a_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ASearchBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the first missing view.
    int id;
    // A break from any check exits this labeled block with id still set to the ID that failed,
    // skipping construction.
    missingId: {
      id = R.id.ash_button_back;
      FrameLayout ashButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (ashButtonBack == null) {
        break missingId;
      }

      id = R.id.ash_button_search;
      FrameLayout ashButtonSearch = ViewBindings.findChildViewById(rootView, id);
      if (ashButtonSearch == null) {
        break missingId;
      }

      id = R.id.ash_field_search;
      EditText ashFieldSearch = ViewBindings.findChildViewById(rootView, id);
      if (ashFieldSearch == null) {
        break missingId;
      }

      id = R.id.ash_recycler;
      RecyclerView ashRecycler = ViewBindings.findChildViewById(rootView, id);
      if (ashRecycler == null) {
        break missingId;
      }

      // Reached only after all four lookups. The cast throws ClassCastException if the top element
      // is not a LinearLayout.
      return new ASearchBinding((LinearLayout) rootView, ashButtonBack, ashButtonSearch,
          ashFieldSearch, ashRecycler);
    }
    // Example: if only ash_recycler is missing, the first three checks pass, id ends at
    // R.id.ash_recycler, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

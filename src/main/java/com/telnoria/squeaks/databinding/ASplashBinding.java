/*
 * Binds the a_splash layout to a root FrameLayout, a ProgressBar and a TextView. Both inflate
 * overloads end in bind, which requires both children and otherwise throws, naming the first one
 * missing.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class ASplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar asProgress;

  @NonNull
  public final TextView asText;

  /**
   * Private, so the only way to obtain an instance is through bind after both lookups succeed.
   */
  private ASplashBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar asProgress,
      @NonNull TextView asText) {
    this.rootView = rootView;
    this.asProgress = asProgress;
    this.asText = asText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ASplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ASplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is never attached by the inflater itself; addView below attaches it, and only
    // when requested.
    View root = inflater.inflate(R.layout.a_splash, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ASplashBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // If the progress bar is missing, the block exits with id equal to R.id.as_progress and the
    // text view is never searched for.
    missingId: {
      id = R.id.as_progress;
      ProgressBar asProgress = ViewBindings.findChildViewById(rootView, id);
      if (asProgress == null) {
        break missingId;
      }

      id = R.id.as_text;
      TextView asText = ViewBindings.findChildViewById(rootView, id);
      if (asText == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast throws ClassCastException.
      return new ASplashBinding((FrameLayout) rootView, asProgress, asText);
    }
    // Reached only from a break; the resource name makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

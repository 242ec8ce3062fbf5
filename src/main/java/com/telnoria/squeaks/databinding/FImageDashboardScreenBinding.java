/*
 * Binds the f_image_dashboard_screen layout, whose root is itself an ImageRotatorView, so the root
 * and the single field fdsImage are the same object; bind casts the root instead of searching for
 * a child.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.ImageRotatorView;

public final class FImageDashboardScreenBinding implements ViewBinding {
  @NonNull
  private final ImageRotatorView rootView;

  @NonNull
  public final ImageRotatorView fdsImage;

  private FImageDashboardScreenBinding(@NonNull ImageRotatorView rootView,
      @NonNull ImageRotatorView fdsImage) {
    this.rootView = rootView;
    this.fdsImage = fdsImage;
  }

  @Override
  @NonNull
  public ImageRotatorView getRoot() {
    return rootView;
  }

  @NonNull
  public static FImageDashboardScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView instead of by the inflater so the inflated root is returned; a
   * null parent with attachToParent true fails at addView.
   */
  @NonNull
  public static FImageDashboardScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.f_image_dashboard_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FImageDashboardScreenBinding bind(@NonNull View rootView) {
    // Checked explicitly because no child lookup runs here that would otherwise reject a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the root is not an ImageRotatorView, which is the
    // only check made on the layout's content.
    ImageRotatorView fdsImage = (ImageRotatorView) rootView;

    return new FImageDashboardScreenBinding((ImageRotatorView) rootView, fdsImage);
  }
}

/*
 * Inflates or wraps the cv_history layout and resolves its three child views once, into final
 * fields, so callers reach them without further lookups. Both inflate overloads funnel into bind,
 * which checks each child and casts the root before calling the private constructor. A binding
 * therefore exists only when every field is non-null.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * Typed handles to the views of cv_history, one history entry: the initiator portrait, the change
 * text and its timestamp. The root must be a LinearLayout.
 */
public final class CvHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cvhImageProfile;

  @NonNull
  public final TextView cvhTextChange;

  @NonNull
  public final TextView cvhTextTimestamp;

  private CvHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView cvhImageProfile,
      @NonNull TextView cvhTextChange, @NonNull TextView cvhTextTimestamp) {
    this.rootView = rootView;
    this.cvhImageProfile = cvhImageProfile;
    this.cvhTextChange = cvhTextChange;
    this.cvhTextTimestamp = cvhTextTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CvHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout attributes are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CvHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself, not the parent, and the root is then
    // added by hand below.
    View root = inflater.inflate(R.layout.cv_history, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CvHistoryBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // A break leaves the block before the return, so control falls through to the exception code
    // with id still holding the lookup that failed.
    missingId: {
      id = R.id.cvh_image_profile;
      ImageView cvhImageProfile = ViewBindings.findChildViewById(rootView, id);
      if (cvhImageProfile == null) {
        break missingId;
      }

      id = R.id.cvh_text_change;
      TextView cvhTextChange = ViewBindings.findChildViewById(rootView, id);
      if (cvhTextChange == null) {
        break missingId;
      }

      id = R.id.cvh_text_timestamp;
      TextView cvhTextTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (cvhTextTimestamp == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new CvHistoryBinding((LinearLayout) rootView, cvhImageProfile, cvhTextChange,
          cvhTextTimestamp);
    }
    // Yields the full resource name, for example "com.telnoria.squeaks:id/cvh_text_change", rather
    // than the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the a_about layout, so callers avoid repeated lookups. A
 * binding is made either by inflating the layout through one of the inflate methods or by passing
 * an already inflated root to bind. Both paths end in bind, which looks up every required child by
 * ID and fails at once with a message naming the first child that is absent. The root must be a
 * ConstraintLayout.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.telnoria.squeaks.R;

public final class AAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout aAboutButtonBack;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView contactTextview;

  @NonNull
  public final TextView copyrightTextview;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView internationalTextview;

  @NonNull
  public final TextView officeTextview;

  @NonNull
  public final TextView tollfreeTextview;

  @NonNull
  public final TextView versionTextview;

  private AAboutBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout aAboutButtonBack,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView contactTextview,
      @NonNull TextView copyrightTextview, @NonNull ImageView imageView3,
      @NonNull TextView internationalTextview, @NonNull TextView officeTextview,
      @NonNull TextView tollfreeTextview, @NonNull TextView versionTextview) {
    this.rootView = rootView;
    this.aAboutButtonBack = aAboutButtonBack;
    this.appBarLayout = appBarLayout;
    this.contactTextview = contactTextview;
    this.copyrightTextview = copyrightTextview;
    this.imageView3 = imageView3;
    this.internationalTextview = internationalTextview;
    this.officeTextview = officeTextview;
    this.tollfreeTextview = tollfreeTextview;
    this.versionTextview = versionTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed so the root's layout attributes are resolved against it, but attaching
    // is always done by hand below; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.a_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before searching, so when a child is absent and the block is left early,
    // id still names that child for the error message below.
    missingId: {
      id = R.id.a_about_button_back;
      FrameLayout aAboutButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (aAboutButtonBack == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.contact_textview;
      TextView contactTextview = ViewBindings.findChildViewById(rootView, id);
      if (contactTextview == null) {
        break missingId;
      }

      id = R.id.copyright_textview;
      TextView copyrightTextview = ViewBindings.findChildViewById(rootView, id);
      if (copyrightTextview == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.international_textview;
      TextView internationalTextview = ViewBindings.findChildViewById(rootView, id);
      if (internationalTextview == null) {
        break missingId;
      }

      id = R.id.office_textview;
      TextView officeTextview = ViewBindings.findChildViewById(rootView, id);
      if (officeTextview == null) {
        break missingId;
      }

      id = R.id.tollfree_textview;
      TextView tollfreeTextview = ViewBindings.findChildViewById(rootView, id);
      if (tollfreeTextview == null) {
        break missingId;
      }

      id = R.id.version_textview;
      TextView versionTextview = ViewBindings.findChildViewById(rootView, id);
      if (versionTextview == null) {
        break missingId;
      }

      // Reached only when all nine children were found; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new AAboutBinding((ConstraintLayout) rootView, aAboutButtonBack, appBarLayout,
          contactTextview, copyrightTextview, imageView3, internationalTextview, officeTextview,
          tollfreeTextview, versionTextview);
    }
    // getResourceName gives the full package:type/entry form; for example, an absent
    // contact_textview yields a message ending in id/contact_textview, thrown as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

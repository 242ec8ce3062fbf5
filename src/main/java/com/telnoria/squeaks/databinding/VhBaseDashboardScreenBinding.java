/*
 * Binds the vh_base_dashboard_screen layout to its LinearLayout root and four required children:
 * three FrameLayouts and a TextView. Both inflate overloads create the tree and pass it to bind.
 * bind searches for the children in a fixed order and calls the private constructor only once all
 * four are found. Otherwise it throws a NullPointerException naming the first absent child, so
 * every binding it returns has non-null fields.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class VhBaseDashboardScreenBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class. A root of another class
   * throws ClassCastException before any binding exists.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout vhbdsLayoutContent;

  @NonNull
  public final FrameLayout vhbdsLayoutContentSecondary;

  @NonNull
  public final FrameLayout vhbdsLayoutHeader;

  @NonNull
  public final TextView vhbdsTextHeader;

  private VhBaseDashboardScreenBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout vhbdsLayoutContent, @NonNull FrameLayout vhbdsLayoutContentSecondary,
      @NonNull FrameLayout vhbdsLayoutHeader, @NonNull TextView vhbdsTextHeader) {
    this.rootView = rootView;
    this.vhbdsLayoutContent = vhbdsLayoutContent;
    this.vhbdsLayoutContentSecondary = vhbdsLayoutContentSecondary;
    this.vhbdsLayoutHeader = vhbdsLayoutHeader;
    this.vhbdsTextHeader = vhbdsTextHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhBaseDashboardScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no parent-derived layout params and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhBaseDashboardScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a given parent only shapes the layout params.
    // Attachment happens through the explicit addView, which throws NullPointerException when
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.vh_base_dashboard_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhBaseDashboardScreenBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Lookups run top to bottom and each sets id first, so only the first missing child is named.
    // For example, with vhbds_layout_content_secondary and vhbds_text_header both absent, the
    // break occurs at vhbds_layout_content_secondary and the message names only that one.
    missingId: {
      id = R.id.vhbds_layout_content;
      // The assignment checks the found view's class. A view with this id that is not a
      // FrameLayout throws ClassCastException rather than being treated as missing.
      FrameLayout vhbdsLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (vhbdsLayoutContent == null) {
        break missingId;
      }

      id = R.id.vhbds_layout_content_secondary;
      FrameLayout vhbdsLayoutContentSecondary = ViewBindings.findChildViewById(rootView, id);
      if (vhbdsLayoutContentSecondary == null) {
        break missingId;
      }

      id = R.id.vhbds_layout_header;
      FrameLayout vhbdsLayoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (vhbdsLayoutHeader == null) {
        break missingId;
      }

      id = R.id.vhbds_text_header;
      TextView vhbdsTextHeader = ViewBindings.findChildViewById(rootView, id);
      if (vhbdsTextHeader == null) {
        break missingId;
      }

      // Three consecutive FrameLayout parameters accept each other's arguments without a compile
      // error, so the argument order must keep matching the field each parameter sets.
      return new VhBaseDashboardScreenBinding((LinearLayout) rootView, vhbdsLayoutContent,
          vhbdsLayoutContentSecondary, vhbdsLayoutHeader, vhbdsTextHeader);
    }
    // The id left by the break is turned into its full resource name and thrown as
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the vh_base_board_screen layout to its LinearLayout root and four required children: three
 * FrameLayouts and one TextView. inflate creates the tree and calls bind. bind finds the children
 * in a fixed order and builds the binding only when all four are present. A missing child ends
 * bind with a NullPointerException that carries the child's resource name, so callers never
 * receive a partly filled binding.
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

public final class VhBaseBoardScreenBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class. Any other root class throws
   * ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout vhbsLayoutContent;

  @NonNull
  public final FrameLayout vhbsLayoutContentSecondary;

  @NonNull
  public final FrameLayout vhbsLayoutHeader;

  @NonNull
  public final TextView vhbsTextHeader;

  private VhBaseBoardScreenBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout vhbsLayoutContent, @NonNull FrameLayout vhbsLayoutContentSecondary,
      @NonNull FrameLayout vhbsLayoutHeader, @NonNull TextView vhbsTextHeader) {
    this.rootView = rootView;
    this.vhbsLayoutContent = vhbsLayoutContent;
    this.vhbsLayoutContentSecondary = vhbsLayoutContentSecondary;
    this.vhbsLayoutHeader = vhbsLayoutHeader;
    this.vhbsTextHeader = vhbsTextHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhBaseBoardScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the returned root has no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhBaseBoardScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; a supplied parent is used only for layout params. The
    // addView call attaches on request and needs parent to be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.vh_base_board_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhBaseBoardScreenBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource id that was not found.
    int id;
    // Each step stores the id before searching, so a break reports the first child missing in this
    // order. For example, if only vhbs_layout_header is absent, the first two lookups succeed, the
    // third breaks, and vhbs_text_header is never searched.
    missingId: {
      id = R.id.vhbs_layout_content;
      // Assigning to a FrameLayout checks the found view's class. A view with this id but a
      // different class throws ClassCastException instead of being reported as missing.
      FrameLayout vhbsLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (vhbsLayoutContent == null) {
        break missingId;
      }

      id = R.id.vhbs_layout_content_secondary;
      FrameLayout vhbsLayoutContentSecondary = ViewBindings.findChildViewById(rootView, id);
      if (vhbsLayoutContentSecondary == null) {
        break missingId;
      }

      id = R.id.vhbs_layout_header;
      FrameLayout vhbsLayoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (vhbsLayoutHeader == null) {
        break missingId;
      }

      id = R.id.vhbs_text_header;
      TextView vhbsTextHeader = ViewBindings.findChildViewById(rootView, id);
      if (vhbsTextHeader == null) {
        break missingId;
      }

      // The three FrameLayout arguments share a type, so their order against the constructor
      // parameters is not checked by the compiler and must be kept as listed.
      return new VhBaseBoardScreenBinding((LinearLayout) rootView, vhbsLayoutContent,
          vhbsLayoutContentSecondary, vhbsLayoutHeader, vhbsTextHeader);
    }
    // getResourceName converts the id left by the break into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

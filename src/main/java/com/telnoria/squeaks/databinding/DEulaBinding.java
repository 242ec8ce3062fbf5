/*
 * Binds the EULA dialog layout, a LinearLayout root with the agreement text and agree and disagree
 * buttons, to typed fields. The inflate overloads route through bind. bind resolves the three
 * children in turn and either returns a binding with all of them or throws naming the first
 * missing id.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class DEulaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain Button. A layout that declares these ids on a view that is not a Button fails
   * with ClassCastException at the assignment in bind, not with the missing-view error.
   */
  @NonNull
  public final Button deButtonAgree;

  @NonNull
  public final Button deButtonDisagree;

  @NonNull
  public final TextView deTextEula;

  private DEulaBinding(@NonNull LinearLayout rootView, @NonNull Button deButtonAgree,
      @NonNull Button deButtonDisagree, @NonNull TextView deTextEula) {
    this.rootView = rootView;
    this.deButtonAgree = deButtonAgree;
    this.deButtonDisagree = deButtonDisagree;
    this.deTextEula = deTextEula;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DEulaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DEulaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only informs the root's layout params. addView below attaches the root when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.d_eula, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DEulaBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.de_button_agree;
      Button deButtonAgree = ViewBindings.findChildViewById(rootView, id);
      if (deButtonAgree == null) {
        break missingId;
      }

      id = R.id.de_button_disagree;
      Button deButtonDisagree = ViewBindings.findChildViewById(rootView, id);
      if (deButtonDisagree == null) {
        break missingId;
      }

      id = R.id.de_text_eula;
      TextView deTextEula = ViewBindings.findChildViewById(rootView, id);
      if (deTextEula == null) {
        break missingId;
      }

      return new DEulaBinding((LinearLayout) rootView, deButtonAgree, deButtonDisagree, deTextEula);
    }
    // Produces names such as com.telnoria.squeaks:id/de_text_eula, so the message shows package,
    // type and entry of the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

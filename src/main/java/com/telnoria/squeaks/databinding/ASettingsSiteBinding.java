/*
 * Wraps the a_settings_site layout, a LinearLayout root with a ListView and a TextView, and
 * exposes both as final typed fields. bind looks up the list first, then the text view. It either
 * constructs the holder or throws with the name of the first missing ID.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class ASettingsSiteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView assListSite;

  @NonNull
  public final TextView assTextEmpty;

  /**
   * Private, so only bind creates instances, once both views are found.
   */
  private ASettingsSiteBinding(@NonNull LinearLayout rootView, @NonNull ListView assListSite,
      @NonNull TextView assTextEmpty) {
    this.rootView = rootView;
    this.assListSite = assListSite;
    this.assTextEmpty = assTextEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ASettingsSiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ASettingsSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the layout's own root for bind. Attaching is done by hand afterwards,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.a_settings_site, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ASettingsSiteBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the first missing view.
    int id;
    // Leaving this labeled block early keeps id at the ID whose lookup failed, for the message
    // after it.
    missingId: {
      id = R.id.ass_list_site;
      ListView assListSite = ViewBindings.findChildViewById(rootView, id);
      if (assListSite == null) {
        break missingId;
      }

      id = R.id.ass_text_empty;
      TextView assTextEmpty = ViewBindings.findChildViewById(rootView, id);
      if (assTextEmpty == null) {
        break missingId;
      }

      // Both lookups passed here. The root must be a LinearLayout, or the cast throws.
      return new ASettingsSiteBinding((LinearLayout) rootView, assListSite, assTextEmpty);
    }
    // Example: if the list exists but ass_text_empty does not, id is R.id.ass_text_empty and the
    // message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the pup_squeak_menu popup layout: a CardView holding four clickable rows and two divider
 * views. Both inflate overloads produce the tree and route it through bind, which finds each child
 * by id and either returns a complete binding or throws naming the first missing id. Click
 * handling for the rows is not set up here.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class PupSqueakMenuBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as plain View, so bind accepts any widget with this id without a cast failure.
   */
  @NonNull
  public final View pupsmDivider1;

  @NonNull
  public final View pupsmDivider2;

  @NonNull
  public final LinearLayout squeakItemDropIt;

  @NonNull
  public final LinearLayout squeakItemGotIt;

  @NonNull
  public final LinearLayout squeakItemSnooze;

  @NonNull
  public final LinearLayout squeakItemSquashed;

  /**
   * Only bind calls this, so all six child references and the root are known to be non-null.
   */
  private PupSqueakMenuBinding(@NonNull CardView rootView, @NonNull View pupsmDivider1,
      @NonNull View pupsmDivider2, @NonNull LinearLayout squeakItemDropIt,
      @NonNull LinearLayout squeakItemGotIt, @NonNull LinearLayout squeakItemSnooze,
      @NonNull LinearLayout squeakItemSquashed) {
    this.rootView = rootView;
    this.pupsmDivider1 = pupsmDivider1;
    this.pupsmDivider2 = pupsmDivider2;
    this.squeakItemDropIt = squeakItemDropIt;
    this.squeakItemGotIt = squeakItemGotIt;
    this.squeakItemSnooze = squeakItemSnooze;
    this.squeakItemSquashed = squeakItemSquashed;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PupSqueakMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card gets no parent layout params until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PupSqueakMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, which keeps its return value the card itself rather
    // than parent. Attaching is done by hand afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pup_squeak_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PupSqueakMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so breaking out leaves it naming the missing view; order of
    // the checks decides which one is reported when several are absent.
    missingId: {
      id = R.id.pupsm_divider1;
      View pupsmDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (pupsmDivider1 == null) {
        break missingId;
      }

      id = R.id.pupsm_divider2;
      View pupsmDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (pupsmDivider2 == null) {
        break missingId;
      }

      id = R.id.squeak_item_drop_it;
      // The row's class is inferred from the assignment, so a view with this id that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout squeakItemDropIt = ViewBindings.findChildViewById(rootView, id);
      if (squeakItemDropIt == null) {
        break missingId;
      }

      id = R.id.squeak_item_got_it;
      LinearLayout squeakItemGotIt = ViewBindings.findChildViewById(rootView, id);
      if (squeakItemGotIt == null) {
        break missingId;
      }

      id = R.id.squeak_item_snooze;
      LinearLayout squeakItemSnooze = ViewBindings.findChildViewById(rootView, id);
      if (squeakItemSnooze == null) {
        break missingId;
      }

      id = R.id.squeak_item_squashed;
      LinearLayout squeakItemSquashed = ViewBindings.findChildViewById(rootView, id);
      if (squeakItemSquashed == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView.
      return new PupSqueakMenuBinding((CardView) rootView, pupsmDivider1, pupsmDivider2,
          squeakItemDropIt, squeakItemGotIt, squeakItemSnooze, squeakItemSquashed);
    }
    // Converts the leftover id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

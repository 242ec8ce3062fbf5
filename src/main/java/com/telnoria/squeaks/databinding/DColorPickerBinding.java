/*
 * Binds the color picker dialog layout to typed fields: a CardView root holding red, green and
 * blue sliders, matching text fields, a preview image, a hex text view and OK and Cancel buttons.
 * Callers either inflate the layout through one of the two inflate methods or pass an already
 * inflated view to bind. Both routes end in bind, which looks up every child by id before the
 * private constructor stores them. Nothing in this class links the sliders to the fields or
 * updates the preview.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

public final class DColorPickerBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. bind casts the view it receives to CardView,
   * so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatButton dcpButtonCancel;

  @NonNull
  public final AppCompatButton dcpButtonOk;

  @NonNull
  public final EditText dcpFieldBlue;

  @NonNull
  public final EditText dcpFieldGreen;

  @NonNull
  public final EditText dcpFieldRed;

  @NonNull
  public final ImageView dcpImagePreview;

  @NonNull
  public final SeekBar dcpSliderBlue;

  @NonNull
  public final SeekBar dcpSliderGreen;

  @NonNull
  public final SeekBar dcpSliderRed;

  @NonNull
  public final TextView dcpTextHex;

  /**
   * Private, so instances come only from bind, which has already checked every view for null. All
   * ten widgets are therefore non-null for the binding's lifetime.
   */
  private DColorPickerBinding(@NonNull CardView rootView,
      @NonNull AppCompatButton dcpButtonCancel, @NonNull AppCompatButton dcpButtonOk,
      @NonNull EditText dcpFieldBlue, @NonNull EditText dcpFieldGreen,
      @NonNull EditText dcpFieldRed, @NonNull ImageView dcpImagePreview,
      @NonNull SeekBar dcpSliderBlue, @NonNull SeekBar dcpSliderGreen,
      @NonNull SeekBar dcpSliderRed, @NonNull TextView dcpTextHex) {
    this.rootView = rootView;
    this.dcpButtonCancel = dcpButtonCancel;
    this.dcpButtonOk = dcpButtonOk;
    this.dcpFieldBlue = dcpFieldBlue;
    this.dcpFieldGreen = dcpFieldGreen;
    this.dcpFieldRed = dcpFieldRed;
    this.dcpImagePreview = dcpImagePreview;
    this.dcpSliderBlue = dcpSliderBlue;
    this.dcpSliderGreen = dcpSliderGreen;
    this.dcpSliderRed = dcpSliderRed;
    this.dcpTextHex = dcpTextHex;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * With no parent there is nothing to build layout params from, so the root's layout_ attributes
   * are not applied, and the view comes back unattached.
   */
  @NonNull
  public static DColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params for
    // the root from the parent, while attaching stays with this method. A true attachToParent
    // needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.d_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DColorPickerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing the error names the first
      // one found absent. For example, a layout lacking both dcp_button_ok and dcp_text_hex
      // reports dcp_button_ok.
      id = R.id.dcp_button_cancel;
      AppCompatButton dcpButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (dcpButtonCancel == null) {
        break missingId;
      }

      id = R.id.dcp_button_ok;
      AppCompatButton dcpButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (dcpButtonOk == null) {
        break missingId;
      }

      id = R.id.dcp_field_blue;
      EditText dcpFieldBlue = ViewBindings.findChildViewById(rootView, id);
      if (dcpFieldBlue == null) {
        break missingId;
      }

      id = R.id.dcp_field_green;
      EditText dcpFieldGreen = ViewBindings.findChildViewById(rootView, id);
      if (dcpFieldGreen == null) {
        break missingId;
      }

      id = R.id.dcp_field_red;
      EditText dcpFieldRed = ViewBindings.findChildViewById(rootView, id);
      if (dcpFieldRed == null) {
        break missingId;
      }

      id = R.id.dcp_image_preview;
      ImageView dcpImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (dcpImagePreview == null) {
        break missingId;
      }

      id = R.id.dcp_slider_blue;
      SeekBar dcpSliderBlue = ViewBindings.findChildViewById(rootView, id);
      if (dcpSliderBlue == null) {
        break missingId;
      }

      id = R.id.dcp_slider_green;
      SeekBar dcpSliderGreen = ViewBindings.findChildViewById(rootView, id);
      if (dcpSliderGreen == null) {
        break missingId;
      }

      id = R.id.dcp_slider_red;
      SeekBar dcpSliderRed = ViewBindings.findChildViewById(rootView, id);
      if (dcpSliderRed == null) {
        break missingId;
      }

      id = R.id.dcp_text_hex;
      TextView dcpTextHex = ViewBindings.findChildViewById(rootView, id);
      if (dcpTextHex == null) {
        break missingId;
      }

      return new DColorPickerBinding((CardView) rootView, dcpButtonCancel, dcpButtonOk, dcpFieldBlue,
          dcpFieldGreen, dcpFieldRed, dcpImagePreview, dcpSliderBlue, dcpSliderGreen, dcpSliderRed,
          dcpTextHex);
    }
    // getResourceName gives the full package:type/entry form, so the message reads like "Missing
    // required view with ID: com.telnoria.squeaks:id/dcp_text_hex".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

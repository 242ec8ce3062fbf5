/*
 * Shows a dialog for picking an opaque RGB color. It offers three paired 0 to 255 text fields and
 * sliders, a preview swatch and a hex readout. getInstance stores the starting color in the
 * fragment arguments. onCreateDialog inflates the layout, wires each field and its slider to
 * update each other and the preview, then seeds them through init, using saved state if present
 * and the arguments otherwise. getColorAsInt reads only the sliders, so saved state, the preview
 * and the OK callback all report slider positions; Cancel closes without a callback.
 */
package com.telnoria.squeaks.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.edittext.MaxMinNumericInputFilter;

public class ColorPickerDialog extends DialogFragment 
{
    /**
     * Callback for the OK button; it receives the slider color with alpha forced to 255.
     */
    public interface OnOkClickedListener
    {
        void onOkClicked(int pickedColor);
    }

    private EditText _redField;
    private EditText _greenField;
    private EditText _blueField;
    private SeekBar _redSlider;
    private SeekBar _greenSlider;
    private SeekBar _blueSlider;
    private ImageView _previewImage;
    private TextView _hexText;
    /**
     * Optional; when null, OK only dismisses. It is not written to the saved state, so a fragment
     * the system recreates starts with it null.
     */
    private OnOkClickedListener _onOkClickedListener = null;

    /**
     * The arguments and the saved state share this key, so onCreateDialog reads the color from
     * either one the same way.
     */
    private static final String KEY_COLOR = "color";

    /**
     * Carries the starting color through setArguments rather than a constructor parameter, so the
     * value survives the system recreating the fragment.
     */
    public static ColorPickerDialog getInstance(int startingColor)
    {
        // Pargs to pass our arguments
        Bundle pargs = new Bundle();
        pargs.putInt(KEY_COLOR, startingColor);

        // Instantiate a new fragment
        ColorPickerDialog fragment = new ColorPickerDialog();

        // Assign arguments to the fragment
        fragment.setArguments(pargs);

        return(fragment);
    }

    public void setOnOkClickedListener(OnOkClickedListener onOkClickedListener)
    {
        _onOkClickedListener = onOkClickedListener;
    }

    /**
     * Splits the color into channels and pushes them into the sliders and fields, dropping alpha;
     * e.g. 0xFF3366CC gives r=51, g=102, b=204. setProgress here does not reach the fields,
     * because SliderTouchListener only acts during a touch. The field text does not reach the
     * sliders unless the field has focus, so the preview is refreshed explicitly at the end.
     */
    private void init(int startingColor)
    {
        int r = Color.red(startingColor);
        int g = Color.green(startingColor);
        int b = Color.blue(startingColor);

        if(_redSlider != null)
            _redSlider.setProgress(r);

        if(_greenField != null)
            _greenSlider.setProgress(g);

        if(_blueField != null)
            _blueSlider.setProgress(b);

        if(_redField != null)
            _redField.setText(String.valueOf(r));

        if(_greenField != null)
            _greenField.setText(String.valueOf(g));

        if(_blueField != null)
            _blueField.setText(String.valueOf(b));

        updatePreviewWindow();
    }

    /**
     * Builds an opaque color from the three slider positions and treats a missing slider as 0;
     * e.g. sliders at 255, 128 and 0 give 0xFFFF8000.
     */
    private int getColorAsInt()
    {
        int r = 0;
        int g = 0;
        int b = 0;

        if(_redSlider != null)
            r = _redSlider.getProgress();

        if(_greenSlider != null)
            g = _greenSlider.getProgress();

        if(_blueSlider != null)
            b = _blueSlider.getProgress();

        return(Color.argb(255, r, g, b));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the current slider color rather than the starting color, so a recreated dialog
        // shows the user's edits.
        outState.putInt(KEY_COLOR, getColorAsInt());

        super.onSaveInstanceState(outState);
    }

    /**
     * Copies a slider's position into its paired field and refreshes the preview, but only while
     * the user drags it. _hasFocus is true from start to stop of a touch, which skips the
     * setProgress calls made by init and by the field watchers. Without that check the slider and
     * field would keep updating each other.
     */
    private class SliderTouchListener implements SeekBar.OnSeekBarChangeListener
    {
        private EditText _target;
        private boolean _hasFocus = false;

        SliderTouchListener(EditText target)
        {
            _target = target;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b)
        {
            if(_hasFocus)
            {
                if(_target != null)
                    _target.setText(String.valueOf(i));

                updatePreviewWindow();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            _hasFocus = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            _hasFocus = false;
        }
    }

    /**
     * Paints the swatch and writes the hex code with alpha masked off, so 0xFFFF8000 prints as
     * #FF8000. It does nothing until both views exist.
     */
    private void updatePreviewWindow()
    {
        if(_previewImage != null && _hexText != null)
        {
            int pickedColor = getColorAsInt();
            _previewImage.setBackgroundColor(pickedColor);
            _hexText.setText(String.format("#%06X", (0xFFFFFF & pickedColor)).toUpperCase());
            _hexText.setTextColor(getContrastColor(pickedColor));
        }
    }

    /**
     * Chooses black or white text from a weighted brightness on a 0 to 255 scale. Pure red gives
     * 255*299/1000 = 76, below 128, so white. Pure yellow gives (255*299 + 255*587)/1000 = 225, so
     * black.
     */
    private static int getContrastColor(int color)
    {
        double luminance = (Color.red(color) * 299 +
                            Color.green(color) * 587 +
                            Color.blue(color) * 114) / 1000;

        return(luminance >= 128 ? Color.BLACK : Color.WHITE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflate our custom view
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.d_color_picker, null);

        _previewImage = v.findViewById(R.id.dcp_image_preview);
        _hexText = v.findViewById(R.id.dcp_text_hex);

        _redField = v.findViewById(R.id.dcp_field_red);
        // The filter is given the channel range 0 to 255, the same range the slider values feed
        // into Color.argb.
        _redField.setFilters(new InputFilter[]{ new MaxMinNumericInputFilter(0, 255) });
        _redField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Reacts only to typing. The focus check skips text set by init or by the slider
                // listener, which would otherwise feed back into setProgress. A field the user has
                // emptied counts as 0.
                if(_redField.hasFocus())
                {
                    int val = (editable.toString().trim().length() == 0) ? 0 : Integer.parseInt(editable.toString());
                    _redSlider.setProgress(val);
                    updatePreviewWindow();
                }
            }
        });

        _greenField = v.findViewById(R.id.dcp_field_green);
        _greenField.setFilters(new InputFilter[]{ new MaxMinNumericInputFilter(0, 255) });
        _greenField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable)
            {
                if(_greenField.hasFocus())
                {
                    int val = (editable.toString().trim().length() == 0) ? 0 : Integer.parseInt(editable.toString());
                    _greenSlider.setProgress(val);
                    updatePreviewWindow();
                }
            }
        });

        _blueField = v.findViewById(R.id.dcp_field_blue);
        _blueField.setFilters(new InputFilter[]{ new MaxMinNumericInputFilter(0, 255) });
        _blueField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable)
            {
                if(_blueField.hasFocus())
                {
                    int val = (editable.toString().trim().length() == 0) ? 0 : Integer.parseInt(editable.toString());
                    _blueSlider.setProgress(val);
                    updatePreviewWindow();
                }
            }
        });

        // The sliders are looked up after the fields, so each slider listener can be handed its
        // already-found field. The field watchers only read the slider fields later, when the user
        // types.
        _redSlider = v.findViewById(R.id.dcp_slider_red);
        _redSlider.setOnSeekBarChangeListener(new SliderTouchListener(_redField));

        _greenSlider = v.findViewById(R.id.dcp_slider_green);
        _greenSlider.setOnSeekBarChangeListener(new SliderTouchListener(_greenField));

        _blueSlider = v.findViewById(R.id.dcp_slider_blue);
        _blueSlider.setOnSeekBarChangeListener(new SliderTouchListener(_blueField));

        View btnOK = v.findViewById(R.id.dcp_button_ok);
        // Reports the slider color before dismissing; with no listener set, the dialog just
        // closes.
        btnOK.setOnClickListener((View clicked) ->
        {
            if(_onOkClickedListener != null)
                _onOkClickedListener.onOkClicked(getColorAsInt());

            dismiss();
        });

        View btnCancel = v.findViewById(R.id.dcp_button_cancel);
        btnCancel.setOnClickListener((View clicked) ->
        {
            // Cancels through the Dialog, which closes it without reporting a color. getDialog can
            // return null when the fragment has no dialog at that moment.
            Dialog d = getDialog();

            if(d != null)
                d.cancel();
        });

        // Saved state wins over the arguments, so a recreated dialog shows the in-progress color.
        // If neither exists, the widgets keep the values from the layout.
        if(savedInstanceState != null)
        {
            init(savedInstanceState.getInt(KEY_COLOR));
        }
        else
        {
            Bundle arguments = this.getArguments();
            if (arguments != null)
                init(arguments.getInt(KEY_COLOR));
        }

        // The inflated view is the whole dialog content; OK and Cancel are views in that layout,
        // not AlertDialog buttons.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
    }
}

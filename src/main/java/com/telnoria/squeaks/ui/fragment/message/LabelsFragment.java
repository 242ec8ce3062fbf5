/*
 * Lets the user compose message labels (text, text color, background color), preview them live,
 * and add them to a list kept by MessageLabelViewAdapter. setupViews wires everything: color text
 * watchers recolor the preview frames and the sample label, picker buttons open ColorPickerDialog
 * and write the chosen hex back into a field (which fires the watchers again), and the floating
 * button validates, adds a label and resets the fields. The adapter is created in the constructor,
 * so getLabels and setLabels work through it and do not touch the views. onSaveInstanceState
 * stores the field texts and the labels JSON, and setupViews reads them back on recreation.
 */
package com.telnoria.squeaks.ui.fragment.message;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.dialog.ColorPickerDialog;
import com.telnoria.squeaks.ui.listview.message.MessageLabelViewAdapter;
import com.telnoria.squeaks.utility.ColorHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class LabelsFragment extends Fragment {
    /**
     * Bundle keys written in onSaveInstanceState and read back in setupViews.
     */
    private static final String KEY_TEXT = "text";
    private static final String KEY_TEXT_COLOR = "textColor";
    private static final String KEY_BG_COLOR = "bgColor";
    private static final String KEY_LABELS = "labels";
    /**
     * Called at the end of onCreateView, after all views are wired and any saved state is
     * restored.
     */
    private MessageNewEditPagerAdapter.OnFragmentCreatedListener _fragmentCreatedListener;

    private EditText _labelTextField;
    private EditText _labelTextColorField;
    private EditText _labelBgColorField;
    private TextView _labelSample;
    /**
     * Owns the label list and its JSON array string form, and stays with the fragment instance
     * rather than the inflated view.
     */
    private MessageLabelViewAdapter _messageLabelViewAdapter;

    public LabelsFragment() {
        super();
        _messageLabelViewAdapter = new MessageLabelViewAdapter();
    }

    public void setFragmentCreatedListener(MessageNewEditPagerAdapter.OnFragmentCreatedListener listener) {
        _fragmentCreatedListener = listener;
    }

    public void setFragmentChangeListener(FragmentChangeListener listener) {
        _messageLabelViewAdapter.setFragmentChangeListener(listener);
    }

    /**
     * Returns null both when the adapter has no JSON string and when that string fails to parse
     * (the error is logged), so a null result does not say which case happened.
     */
    public JSONArray getLabels() {
        try{
            if(_messageLabelViewAdapter.getLabelsJsonArrayString() == null){
                return null;
            }
            return new JSONArray(_messageLabelViewAdapter.getLabelsJsonArrayString());
        } catch (JSONException e) {
            Log.e(LabelsFragment.class.getSimpleName(), "toJsonObject: A JSON error occurred.", e);
            return null;
        }
    }

    public void setLabels(String jsonArray) {
        _messageLabelViewAdapter.setFromJsonArrayString(jsonArray);
    }

    /**
     * Checks all three fields before returning, so every faulty field shows its own error at once.
     * For example, blank text plus a color of "zz" marks both fields, and no label is added.
     */
    private void addLabelToRecycler(){
        boolean hasErrors = false;
        String strText = _labelTextField.getText().toString().trim();
        // The trimmed text is what gets checked and stored, so whitespace-only text counts as
        // blank.
        if(strText.equals("")) {
            _labelTextField.setError("Label text must not be blank.");
            hasErrors = true;
        }

        int textColor = 0;
        // Only the blank check trims here; the color string itself is passed to
        // ColorHelper.parseColor untrimmed.
        String strTextColor = _labelTextColorField.getText().toString();
        if(strTextColor.trim().equals("")) {
            _labelTextColorField.setError("Label text color must not be blank.");
            hasErrors = true;
        } else {
            try {
                textColor = ColorHelper.parseColor(strTextColor);
            } catch (IllegalArgumentException e){
                _labelTextColorField.setError("Color is invalid.");
                hasErrors = true;
            }
        }

        int bgColor = 0;
        String strBgColor = _labelBgColorField.getText().toString();
        if(strBgColor.trim().equals("")){
            _labelBgColorField.setError("Label background color must not be blank.");
            hasErrors = true;
        } else{
            try {
                bgColor = ColorHelper.parseColor(strBgColor);
            } catch (IllegalArgumentException e) {
                _labelBgColorField.setError("Color is invalid.");
                hasErrors = true;
            }
        }

        // A label is added only when text, text color and background color all passed.
        if(hasErrors){
            return;
        }

        _messageLabelViewAdapter.addLabel(strText, textColor, bgColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fields are null if onCreateView never ran, so each one is saved only when present.
        if(_labelTextField != null){
            outState.putString(KEY_TEXT, _labelTextField.getText().toString());
        }

        if(_labelTextColorField != null){
            outState.putString(KEY_TEXT_COLOR, _labelTextColorField.getText().toString());
        }

        if(_labelBgColorField != null){
            outState.putString(KEY_BG_COLOR, _labelBgColorField.getText().toString());
        }

        // The labels are read from the adapter, which exists even without a view, and are only
        // saved when the adapter returns a string.
        String jsonArrayString = _messageLabelViewAdapter.getLabelsJsonArrayString();
        if(jsonArrayString != null){
            outState.putString(KEY_LABELS, jsonArrayString);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViews(View view, Bundle savedInstanceState) {
        _labelTextField = view.findViewById(R.id.fmnel_field_text);
        _labelTextColorField = view.findViewById(R.id.fmnel_field_text_color);
        _labelBgColorField = view.findViewById(R.id.fmnel_field_bg_color);
        _labelSample = view.findViewById(R.id.fmnel_text_sample);
        FrameLayout textColorPreview = view.findViewById(R.id.fmnel_frame_text_color_preview);
        FrameLayout bgColorPreview = view.findViewById(R.id.fmnel_frame_bg_color_preview);
        ImageView textColorPreviewImage = view.findViewById(R.id.fmnel_image_text_color_preview);
        ImageView bgColorPreviewImage = view.findViewById(R.id.fmnel_image_bg_color_preview);

        // The flag tells the watcher which part of the sample to recolor: true recolors the sample
        // text, false recolors the sample background.
        _labelTextColorField.addTextChangedListener(new ColorTextWatcher(textColorPreview, textColorPreviewImage, true));
        _labelBgColorField.addTextChangedListener(new ColorTextWatcher(bgColorPreview, bgColorPreviewImage, false));

        _labelTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The sample shows the text in lower case, but addLabelToRecycler stores the
                // trimmed text in its original case.
                _labelSample.setText(s.toString().toLowerCase());
            }
        });

        //Setup RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.fmnel_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(_messageLabelViewAdapter);

        FloatingActionButton fab = view.findViewById(R.id.fmnel_fab_main);
        // The fields are reset to their defaults after every click, whether or not the label
        // passed validation.
        fab.setOnClickListener((View v) -> {
            addLabelToRecycler();
            setFieldsToDefault();
        });

        // The fallback color seeds the picker when the field does not parse. It matches
        // setFieldsToDefault: white is "#FFFFFF", and argb(255, 84, 132, 154) is 0x54, 0x84, 0x9A,
        // which is "#54849A".
        ColorPickerLauncherClickListener textColorListener = new ColorPickerLauncherClickListener(_labelTextColorField, Color.WHITE);
        View textButton = view.findViewById(R.id.fmnel_button_text_color);
        textButton.setOnClickListener(textColorListener);
        View textPButton = view.findViewById(R.id.fmnel_button_text_color_preview);
        textPButton.setOnClickListener(textColorListener);

        ColorPickerLauncherClickListener bgColorListener = new ColorPickerLauncherClickListener(_labelBgColorField, Color.argb(255, 84, 132, 154));
        View bgColorButton = view.findViewById(R.id.fmnel_button_bg_color);
        bgColorButton.setOnClickListener(bgColorListener);
        View bgColorPButton = view.findViewById(R.id.fmnel_button_bg_color_preview);
        bgColorPButton.setOnClickListener(bgColorListener);

        // Listeners are attached before this point, so restoring or defaulting the field text
        // fires the watchers and updates the previews and the sample.
        if(savedInstanceState != null){
            _labelTextField.setText(savedInstanceState.getString(KEY_TEXT));
            _labelTextColorField.setText(savedInstanceState.getString(KEY_TEXT_COLOR));
            _labelBgColorField.setText(savedInstanceState.getString(KEY_BG_COLOR));

            String labels = savedInstanceState.getString(KEY_LABELS);
            if(labels != null) {
                _messageLabelViewAdapter.setFromJsonArrayString(labels);
            }
        } else {
            setFieldsToDefault();
        }
    }

    private void setFieldsToDefault(){
        _labelTextField.setText("New Label");
        _labelTextColorField.setText("#FFFFFF");
        _labelBgColorField.setText("#54849A");
    }

    /**
     * setupViews runs before the listener is told, so the listener sees the restored fields and
     * labels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_mne_labels, container, false);
        this.setupViews(view, savedInstanceState);
        if(_fragmentCreatedListener != null) {
            _fragmentCreatedListener.onCreated(this);
        }
        return view;
    }

    /**
     * Seeds ColorPickerDialog with the target field's current color, and on OK writes the picked
     * color back into that field as a hex string.
     */
    private class ColorPickerLauncherClickListener implements View.OnClickListener {
        private EditText _target;
        private int _defaultColor;

        ColorPickerLauncherClickListener(EditText target, int defaultColor){
            _target = target;
            _defaultColor = defaultColor;
        }

        @Override
        public void onClick(View v) {
            // Both uses pass a field found in setupViews, so this only guards a missing view.
            if(_target == null){
                return;
            }

            int color;
            try {
                // Falls back to the default color when the field does not parse, so the picker
                // always opens with a valid color.
                color = ColorHelper.parseColor(_target.getText().toString());
            } catch (IllegalArgumentException e){
                color = _defaultColor;
            }

            ColorPickerDialog dialog = ColorPickerDialog.getInstance(color);
            // Alpha is masked off before formatting. For example, 0xFF54849A & 0xFFFFFF is
            // 0x54849A, which gives "#54849A", so the field always holds six hex digits.
            dialog.setOnOkClickedListener((int cr) -> _target.setText(String.format("#%06X", cr & 0xFFFFFF).toUpperCase()));

            // getFragmentManager returns null while the fragment is not attached; in that case the
            // dialog is not shown.
            FragmentManager fm = getFragmentManager();
            if(fm != null){
                dialog.show(fm, "TEXT");
            }
        }
    }

    /**
     * Reacts to edits in one color field by repainting its preview frame and one part of the
     * sample label, keeping the preview in step with the typed hex.
     */
    private class ColorTextWatcher implements TextWatcher {
        private FrameLayout _target;
        private ImageView _targetImage;
        private boolean _isSampleText;

        ColorTextWatcher(FrameLayout target, ImageView targetImage, boolean isSampleText){
            _target = target;
            _targetImage = targetImage;
            _isSampleText = isSampleText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The preview views are found in setupViews, so this only guards a layout that lacks
            // them.
            if(_target == null)
                return;

            if(_targetImage == null)
                return;

            int color;
            try{
                color = ColorHelper.parseColor(s.toString());
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                // mutate() gives this view its own drawable state, so changing the color does not
                // alter other views that share the same background resource.
                Drawable d = _target.getBackground().mutate();
                if(d instanceof ShapeDrawable){
                    ((ShapeDrawable) d).getPaint().setColor(Color.WHITE);
                } else if (d instanceof GradientDrawable) {
                    ((GradientDrawable) d).setColor(Color.WHITE);
                } else if (d instanceof ColorDrawable) {
                    ((ColorDrawable) d).setColor(Color.WHITE);
                }
                _targetImage.setVisibility(View.VISIBLE);
                return;
            }
            // A valid color hides the preview image again and paints the frame.
            _targetImage.setVisibility(View.INVISIBLE);

            Drawable d = _target.getBackground().mutate();
            // Only shape, gradient and plain color backgrounds are recolored; any other drawable
            // type is left unchanged.
            if(d instanceof ShapeDrawable){
                ((ShapeDrawable) d).getPaint().setColor(color);
            } else if (d instanceof GradientDrawable) {
                ((GradientDrawable) d).setColor(color);
            } else if (d instanceof ColorDrawable) {
                ((ColorDrawable) d).setColor(color);
            }

            // The text-color watcher sets the sample's text color, while the background watcher
            // repaints the sample's own background drawable.
            if(_isSampleText){
                _labelSample.setTextColor(color);
            } else {
                // The sample background is assumed to be of the same drawable type as the preview frame
                Drawable sampleBackground = _labelSample.getBackground().mutate();
                // The branch is chosen by the preview frame's drawable type d, not by the sample
                // background's own type.
                if (d instanceof ShapeDrawable) {
                    ((ShapeDrawable) sampleBackground).getPaint().setColor(color);
                } else if (d instanceof GradientDrawable) {
                    ((GradientDrawable) sampleBackground).setColor(color);
                } else if (d instanceof ColorDrawable) {
                    ((ColorDrawable) sampleBackground).setColor(color);
                }
            }
        }
    }
}

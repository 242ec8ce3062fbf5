/*
 * Binds the f_mne_body layout: a LinearLayout root holding a multi-autocomplete body field, two
 * TextInputLayout containers with their EditTexts, and two more EditTexts. bind requires all seven
 * child views and stops at the first missing one with a NullPointerException naming its resource.
 * Otherwise it casts the root and builds the binding. Both inflate overloads create the tree and
 * return through bind, and getRoot returns the stored root.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.telnoria.squeaks.R;

/**
 * Interface to access the views defined in the f_mne_body.xml layout file.
 */
public final class FMneBodyBinding implements ViewBinding {
    /**
     * Parent view.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Body field.
     */
    @NonNull
    public final MultiAutoCompleteTextView fmnebFieldBody;

    /**
     * Description field container.
     */
    @NonNull
    public final TextInputLayout fmnebFieldDescriptionContainer;

    /**
     * Description field.
     */
    @NonNull
    public final EditText fmnebFieldDescriptionText;

    /**
     * Name field container.
     */
    @NonNull
    public final TextInputLayout fmnebFieldNameContainer;

    /**
     * Name (hashtag) field.
     */
    @NonNull
    public final EditText fmnebFieldNameText;

    /**
     * Push text field.
     */
    @NonNull
    public final EditText fmnebFieldPushText;

    /**
     * Title text field.
     */
    @NonNull
    public final EditText fmnebFieldTitleText;

    /**
     * Private so that every instance comes from bind with all seven views already checked; it
     * performs no checks itself.
     */
    private FMneBodyBinding(
            @NonNull LinearLayout rootView,
            @NonNull MultiAutoCompleteTextView fmnebFieldBody,
            @NonNull TextInputLayout fmnebFieldDescriptionContainer,
            @NonNull EditText fmnebFieldDescriptionText,
            @NonNull TextInputLayout fmnebFieldNameContainer,
            @NonNull EditText fmnebFieldNameText,
            @NonNull EditText fmnebFieldPushText,
            @NonNull EditText fmnebFieldTitleText) {
        this.rootView = rootView;
        this.fmnebFieldBody = fmnebFieldBody;
        this.fmnebFieldDescriptionContainer = fmnebFieldDescriptionContainer;
        this.fmnebFieldDescriptionText = fmnebFieldDescriptionText;
        this.fmnebFieldNameContainer = fmnebFieldNameContainer;
        this.fmnebFieldNameText = fmnebFieldNameText;
        this.fmnebFieldPushText = fmnebFieldPushText;
        this.fmnebFieldTitleText = fmnebFieldTitleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the root already typed as LinearLayout, the same object given to bind.
        return rootView;
    }

    @NonNull
    public static FMneBodyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FMneBodyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false leaves attaching to the step below, with the parent giving layout parameters only;
        // attaching needs a non-null parent.
        View root = inflater.inflate(R.layout.f_mne_body, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FMneBodyBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each lookup stores its ID in id first, so a break carries the missing view's ID to the
        // shared throw after the block.
        missingId: {
            id = R.id.fmneb_field_body;
            // Lookups go in alphabetical order of ID name, so with several views absent the first
            // in that order is the one reported.
            MultiAutoCompleteTextView fmnebFieldBody = ViewBindings.findChildViewById(rootView, id);
            if (fmnebFieldBody == null) {
                break missingId;
            }

            // Each TextInputLayout and its EditText are bound as separate views, both found from
            // the root; both must exist or bind throws.
            id = R.id.fmneb_field_description_container;
            TextInputLayout fmnebFieldDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
            if (fmnebFieldDescriptionContainer == null) {
                break missingId;
            }

            id = R.id.fmneb_field_description_text;
            EditText fmnebFieldDescriptionText = ViewBindings.findChildViewById(rootView, id);
            if (fmnebFieldDescriptionText == null) {
                break missingId;
            }

            id = R.id.fmneb_field_name_container;
            TextInputLayout fmnebFieldNameContainer = ViewBindings.findChildViewById(rootView, id);
            if (fmnebFieldNameContainer == null) {
                break missingId;
            }

            id = R.id.fmneb_field_name_text;
            EditText fmnebFieldNameText = ViewBindings.findChildViewById(rootView, id);
            if (fmnebFieldNameText == null) {
                break missingId;
            }

            // The push and title fields have no container lookup, so only the EditText itself is
            // required for them.
            id = R.id.fmneb_field_push_text;
            EditText fmnebFieldPushText = ViewBindings.findChildViewById(rootView, id);
            if (fmnebFieldPushText == null) {
                break missingId;
            }

            id = R.id.fmneb_field_title_text;
            EditText fmnebFieldTitleText = ViewBindings.findChildViewById(rootView, id);
            if (fmnebFieldTitleText == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all seven lookups pass, so a root of another
            // type fails with ClassCastException instead of the missing-view error.
            return new FMneBodyBinding((LinearLayout) rootView, fmnebFieldBody,
                    fmnebFieldDescriptionContainer, fmnebFieldDescriptionText,
                    fmnebFieldNameContainer, fmnebFieldNameText, fmnebFieldPushText,
                    fmnebFieldTitleText);
        }
        // For example, if fmneb_field_name_text is absent while its container is present, id holds
        // R.id.fmneb_field_name_text and the message ends in "package:id/fmneb_field_name_text".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

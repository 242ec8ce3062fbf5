/*
 * Binds the f_mne_attachments layout, a LinearLayout root holding one recycler. With a single
 * required view, bind checks it directly and throws NullPointerException with its resource name if
 * it is absent. Otherwise it casts the root and builds the binding. Both inflate overloads route
 * through bind.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * Interface to access the views defined in the f_mne_attachments.xml layout file.
 */
public final class FMneAttachmentsBinding implements ViewBinding {
    /**
     * Parent view.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Recycler.
     */
    @NonNull
    public final RecyclerView fmneaRecycler;

    private FMneAttachmentsBinding(
            @NonNull LinearLayout rootView,
            @NonNull RecyclerView fmneaRecycler) {
        this.rootView = rootView;
        this.fmneaRecycler = fmneaRecycler;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FMneAttachmentsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FMneAttachmentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters; attaching is done separately and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.f_mne_attachments, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FMneAttachmentsBinding bind(@NonNull View rootView) {
        RecyclerView fmneaRecycler = ViewBindings.findChildViewById(rootView, R.id.fmnea_recycler);
        if (fmneaRecycler == null) {
            // The resource name is fetched only on failure, in "package:id/fmnea_recycler" form.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.fmnea_recycler)));
        }

        // The cast follows the lookup, so a root that is not a LinearLayout but does hold the
        // recycler still fails, with ClassCastException.
        return new FMneAttachmentsBinding((LinearLayout) rootView, fmneaRecycler);
    }
}

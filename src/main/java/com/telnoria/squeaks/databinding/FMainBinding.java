/*
 * Binds the f_main layout, whose FrameLayout root holds a swipe-to-refresh container and a
 * recycler list. bind treats the root itself as fmLayout and requires both child views, throwing
 * NullPointerException that names the first missing ID. The inflate overloads create the tree and
 * route through bind, so every returned binding has all fields non-null.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * Interface to access the views defined in the f_main.xml layout file.
 */
public final class FMainBinding implements ViewBinding {
    /**
     * Parent view.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Root layout.
     */
    @NonNull
    public final FrameLayout fmLayout;

    /***
     * Swipe to refresh main recycler.
     */
    @NonNull
    public final SwipeRefreshLayout fmLayoutSwipeRefresh;

    /**
     * List of recent squeaks.
     */
    @NonNull
    public final RecyclerView fmRecyclerSqueaks;

    private FMainBinding(
            @NonNull FrameLayout rootView,
            @NonNull FrameLayout fmLayout,
            @NonNull SwipeRefreshLayout fmLayoutSwipeRefresh,
            @NonNull RecyclerView fmRecyclerSqueaks) {
        this.rootView = rootView;
        this.fmLayout = fmLayout;
        this.fmLayoutSwipeRefresh = fmLayoutSwipeRefresh;
        this.fmRecyclerSqueaks = fmRecyclerSqueaks;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout parameters only; attaching is done below and requires a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.f_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FMainBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each lookup first writes its ID to id, so leaving the block with break means id still
        // names the view that was not found.
        missingId: {
            // The root doubles as fmLayout, so both fields point at the same FrameLayout; a root
            // of another type throws ClassCastException before any lookup.
            FrameLayout fmLayout = (FrameLayout) rootView;

            id = R.id.fm_layout_swipe_refresh;
            SwipeRefreshLayout fmLayoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (fmLayoutSwipeRefresh == null) {
                break missingId;
            }

            id = R.id.fm_recycler_squeaks;
            RecyclerView fmRecyclerSqueaks = ViewBindings.findChildViewById(rootView, id);
            if (fmRecyclerSqueaks == null) {
                break missingId;
            }

            return new FMainBinding((FrameLayout) rootView, fmLayout, fmLayoutSwipeRefresh,
                    fmRecyclerSqueaks);
        }
        // Reached only through a break; for example, if fm_recycler_squeaks is absent, id equals
        // R.id.fm_recycler_squeaks and getResourceName gives its full
        // "package:id/fm_recycler_squeaks" name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the f_metric_list layout: a LinearLayout root with a swipe-to-refresh container, a
 * recycler and three TextViews. bind requires all five child views, stops at the first absent one
 * and throws NullPointerException naming it. Otherwise it casts the root to LinearLayout and
 * builds the binding. The inflate overloads create the tree and return through bind, and getRoot
 * hands back the stored root.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

/**
 * Interface to access the views defined in the f_metric_list.xml layout file.
 */
public final class FMetricListBinding implements ViewBinding {
    /**
     * Parent view.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Swipe to refresh recycler.
     */
    @NonNull
    public final SwipeRefreshLayout fmlLayoutSwipeRefresh;

    /**
     * Recycler.
     */
    @NonNull
    public final RecyclerView fmlRecycler;

    /**
     * Change field.
     */
    @NonNull
    public final TextView vhmTextChange;

    /**
     * Current field.
     */
    @NonNull
    public final TextView vhmTextCurrent;

    /**
     * Target field.
     */
    @NonNull
    public final TextView vhmTextTarget;

    /**
     * Only bind calls this, after every argument has been found, so each field is non-null for the
     * life of the binding.
     */
    private FMetricListBinding(
            @NonNull LinearLayout rootView,
            @NonNull SwipeRefreshLayout fmlLayoutSwipeRefresh,
            @NonNull RecyclerView fmlRecycler,
            @NonNull TextView vhmTextChange,
            @NonNull TextView vhmTextCurrent,
            @NonNull TextView vhmTextTarget) {
        this.rootView = rootView;
        this.fmlLayoutSwipeRefresh = fmlLayoutSwipeRefresh;
        this.fmlRecycler = fmlRecycler;
        this.vhmTextChange = vhmTextChange;
        this.vhmTextCurrent = vhmTextCurrent;
        this.vhmTextTarget = vhmTextTarget;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FMetricListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FMetricListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false means the parent only provides layout parameters; the view is added to it below
        // when attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.f_metric_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FMetricListBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each step writes its ID into id before the lookup, so breaking out leaves id naming the
        // view that was missing.
        missingId: {
            id = R.id.fml_layout_swipe_refresh;
            SwipeRefreshLayout fmlLayoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (fmlLayoutSwipeRefresh == null) {
                break missingId;
            }

            id = R.id.fml_recycler;
            RecyclerView fmlRecycler = ViewBindings.findChildViewById(rootView, id);
            if (fmlRecycler == null) {
                break missingId;
            }

            // The three vhm_ TextViews are looked up from the same root as the fml_ views and are
            // required in the same way; a layout without them makes bind throw.
            id = R.id.vhm_text_change;
            TextView vhmTextChange = ViewBindings.findChildViewById(rootView, id);
            if (vhmTextChange == null) {
                break missingId;
            }

            id = R.id.vhm_text_current;
            TextView vhmTextCurrent = ViewBindings.findChildViewById(rootView, id);
            if (vhmTextCurrent == null) {
                break missingId;
            }

            id = R.id.vhm_text_target;
            TextView vhmTextTarget = ViewBindings.findChildViewById(rootView, id);
            if (vhmTextTarget == null) {
                break missingId;
            }

            // The LinearLayout cast runs after all lookups, so a root of another type throws
            // ClassCastException only once every child has been found.
            return new FMetricListBinding((LinearLayout) rootView, fmlLayoutSwipeRefresh,
                    fmlRecycler, vhmTextChange, vhmTextCurrent, vhmTextTarget);
        }
        // For example, with fml_recycler absent, the pass stops there before any vhm_ lookup and
        // the message names fml_recycler in "package:id/fml_recycler" form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

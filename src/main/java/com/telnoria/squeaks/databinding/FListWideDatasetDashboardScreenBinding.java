/*
 * Wraps the f_list_wide_dataset_dashboard_screen layout, whose root view is itself the only bound
 * view. inflate builds the tree and hands the root to bind, which casts it and stores the same
 * object as both the root and fdsWideTableDataSet, so getRoot and that field always refer to one
 * instance.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.DataSetWideTableLayout;

/**
 * Interface to access the views defined in the f_list_wide_dataset_dashboard_screen.xml layout file.
 */
public final class FListWideDatasetDashboardScreenBinding implements ViewBinding {
    /**
     * Parent view.
     */
    @NonNull
    private final DataSetWideTableLayout rootView;

    /**
     * Dashboard data set wide table.
     */
    @NonNull
    public final DataSetWideTableLayout fdsWideTableDataSet;

    private FListWideDatasetDashboardScreenBinding(
            @NonNull DataSetWideTableLayout rootView,
            @NonNull DataSetWideTableLayout fdsWideTableDataSet) {
        this.rootView = rootView;
        this.fdsWideTableDataSet = fdsWideTableDataSet;
    }

    @Override
    @NonNull
    public DataSetWideTableLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FListWideDatasetDashboardScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FListWideDatasetDashboardScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here; adding the view to it is done
        // separately and needs a non-null parent.
        View root = inflater.inflate(R.layout.f_list_wide_dataset_dashboard_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FListWideDatasetDashboardScreenBinding bind(@NonNull View rootView) {
        // Without this check a null root would pass the cast below and yield a binding whose
        // fields are null despite their NonNull marks.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No child lookup happens; a root that is not a DataSetWideTableLayout fails here with
        // ClassCastException.
        DataSetWideTableLayout fdsWideTableDataSet = (DataSetWideTableLayout) rootView;

        return new FListWideDatasetDashboardScreenBinding(fdsWideTableDataSet, fdsWideTableDataSet);
    }
}

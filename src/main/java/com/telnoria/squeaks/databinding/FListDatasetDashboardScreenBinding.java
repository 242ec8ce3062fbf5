/*
 * Holds the views of the f_list_dataset_dashboard_screen layout so callers can reach them without
 * repeated ID lookups. Both inflate overloads create the view tree and pass its root to bind. bind
 * can also wrap a tree built elsewhere. It looks up four child views by ID and stores whatever it
 * finds, so each public field may be null and must be checked before use. getRoot returns the root
 * that was passed to bind.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.DataSetScrollView;

/**
 * Interface to access the views defined in the f_list_dataset_dashboard_screen.xml layout file.
 */
public final class FListDatasetDashboardScreenBinding implements ViewBinding {
    /**
     * Parent view.
     */
    @NonNull
    private final View rootView;

    /**
     * Dataset scroll view for table and list 'tabs'.
     */
    @Nullable
    public final DataSetScrollView fdsDataSetScroller;

    /**
     * Dashboard data set table.
     */
    @Nullable
    public final TableLayout fdsTable;

    /**
     * Divider, image above table rows
     */
    @Nullable
    public final View fdsTableDivider;

    /**
     * Table headers.
     */
    @Nullable
    public final TableLayout fdsTableHeader;

    /**
     * Only bind calls this; it stores the root and the four lookup results as given, null ones
     * included.
     */
    private FListDatasetDashboardScreenBinding(
            @NonNull View rootView,
            @Nullable DataSetScrollView fdsDataSetScroller,
            @Nullable TableLayout fdsTable,
            @Nullable View fdsTableDivider,
            @Nullable TableLayout fdsTableHeader) {
        this.rootView = rootView;
        this.fdsDataSetScroller = fdsDataSetScroller;
        this.fdsTable = fdsTable;
        this.fdsTableDivider = fdsTableDivider;
        this.fdsTableHeader = fdsTableHeader;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FListDatasetDashboardScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FListDatasetDashboardScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets the parent supply layout parameters without attaching the view;
        // attaching happens below only when asked, so a true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.f_list_dataset_dashboard_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FListDatasetDashboardScreenBinding bind(@NonNull View rootView) {
        // None of these views is required; missing ones are left null.
        DataSetScrollView fdsDataSetScroller = ViewBindings.findChildViewById(rootView, R.id.fds_data_set_scroller);
        TableLayout fdsTable = ViewBindings.findChildViewById(rootView, R.id.fds_table);
        View fdsTableDivider = ViewBindings.findChildViewById(rootView, R.id.fds_table_divider);
        TableLayout fdsTableHeader = ViewBindings.findChildViewById(rootView, R.id.fds_table_header);

        // Any combination of nulls is accepted; for example, a layout with only fds_table yields a
        // binding whose other three fields are null.
        return new FListDatasetDashboardScreenBinding(rootView, fdsDataSetScroller, fdsTable,
                fdsTableDivider, fdsTableHeader);
    }
}

/*
 * Binds the f_list_dashboard_screen layout, whose root is a LinearLayout, to a header table, a
 * divider and a body table, plus two scroll views that may be absent. Each inflate overload
 * inflates the layout and calls bind. bind fills the two scroller fields first without checking
 * them, then requires the three table views in order, throwing with the first missing ID. Both
 * scroller fields can be null on a returned binding, so callers must check them before use.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.custom.DataSetScrollView;

public final class FListDashboardScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null when the inflated layout has no fds_data_set_scroller, because bind does not require it.
   */
  @Nullable
  public final DataSetScrollView fdsDataSetScroller;

  /**
   * Null when the inflated layout has no fds_metric_data_set_scroller; bind does not require it
   * either.
   */
  @Nullable
  public final NestedScrollView fdsMetricDataSetScroller;

  @NonNull
  public final TableLayout fdsTable;

  @NonNull
  public final View fdsTableDivider;

  @NonNull
  public final TableLayout fdsTableHeader;

  private FListDashboardScreenBinding(@NonNull LinearLayout rootView,
      @Nullable DataSetScrollView fdsDataSetScroller,
      @Nullable NestedScrollView fdsMetricDataSetScroller, @NonNull TableLayout fdsTable,
      @NonNull View fdsTableDivider, @NonNull TableLayout fdsTableHeader) {
    this.rootView = rootView;
    this.fdsDataSetScroller = fdsDataSetScroller;
    this.fdsMetricDataSetScroller = fdsMetricDataSetScroller;
    this.fdsTable = fdsTable;
    this.fdsTableDivider = fdsTableDivider;
    this.fdsTableHeader = fdsTableHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FListDashboardScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FListDashboardScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the inflated root as the return value; the addView below attaches
    // it and needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.f_list_dashboard_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FListDashboardScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Optional: absent in some layout variants
      DataSetScrollView fdsDataSetScroller = ViewBindings.findChildViewById(rootView,
          R.id.fds_data_set_scroller);

      // Left unchecked like the data-set scroller, and it does not assign id, so a missing
      // scroller never appears in the error message.
      NestedScrollView fdsMetricDataSetScroller = ViewBindings.findChildViewById(rootView,
          R.id.fds_metric_data_set_scroller);

      // From here on each ID is stored in id before its lookup, so a missing fds_table is reported
      // by name and the divider and header lookups are skipped.
      id = R.id.fds_table;
      TableLayout fdsTable = ViewBindings.findChildViewById(rootView, id);
      if (fdsTable == null) {
        break missingId;
      }

      id = R.id.fds_table_divider;
      View fdsTableDivider = ViewBindings.findChildViewById(rootView, id);
      if (fdsTableDivider == null) {
        break missingId;
      }

      id = R.id.fds_table_header;
      TableLayout fdsTableHeader = ViewBindings.findChildViewById(rootView, id);
      if (fdsTableHeader == null) {
        break missingId;
      }

      // The root cast runs only after the three tables and divider are found and throws
      // ClassCastException if the root is not a LinearLayout.
      return new FListDashboardScreenBinding((LinearLayout) rootView, fdsDataSetScroller,
          fdsMetricDataSetScroller, fdsTable, fdsTableDivider, fdsTableHeader);
    }
    // id always holds one of the three required table IDs here, because the optional lookups above
    // never assign it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

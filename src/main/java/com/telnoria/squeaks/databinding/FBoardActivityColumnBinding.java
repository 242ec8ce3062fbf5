/*
 * Binds the f_board_activity_column layout: a root LinearLayout, three ConstraintLayout
 * containers, a RecyclerView, and text views for the title and task count. inflate creates the
 * view tree, and bind resolves the six children by id in a fixed order. bind returns a binding
 * only if each child is found; otherwise it throws a NullPointerException naming the first missing
 * one. The RecyclerView is only looked up; nothing here sets its adapter or layout manager.
 */
package com.telnoria.squeaks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnoria.squeaks.R;

@SuppressWarnings("unused")
public final class FBoardActivityColumnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout columnCellContainer;

  @NonNull
  public final ConstraintLayout columnCellDetail;

  @NonNull
  public final ConstraintLayout columnCellRoot;

  @NonNull
  public final RecyclerView columnRecycler;

  @NonNull
  public final TextView columnTaskCount;

  @NonNull
  public final TextView columnTitle;

  private FBoardActivityColumnBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout columnCellContainer, @NonNull ConstraintLayout columnCellDetail,
      @NonNull ConstraintLayout columnCellRoot, @NonNull RecyclerView columnRecycler,
      @NonNull TextView columnTaskCount, @NonNull TextView columnTitle) {
    this.rootView = rootView;
    this.columnCellContainer = columnCellContainer;
    this.columnCellDetail = columnCellDetail;
    this.columnCellRoot = columnCellRoot;
    this.columnRecycler = columnRecycler;
    this.columnTaskCount = columnTaskCount;
    this.columnTitle = columnTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  @SuppressWarnings("unused")
  public static FBoardActivityColumnBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FBoardActivityColumnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false yields layout params from parent but returns the
    // LinearLayout itself, which bind expects. addView below then needs parent to be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.f_board_activity_column, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FBoardActivityColumnBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    // Lookups go container, detail, root, recycler, task count, title. If both the recycler and
    // the title are missing, only column_recycler is reported.
    missingId: {
      id = R.id.column_cell_container;
      ConstraintLayout columnCellContainer = ViewBindings.findChildViewById(rootView, id);
      if (columnCellContainer == null) {
        break missingId;
      }

      id = R.id.column_cell_detail;
      ConstraintLayout columnCellDetail = ViewBindings.findChildViewById(rootView, id);
      if (columnCellDetail == null) {
        break missingId;
      }

      id = R.id.column_cell_root;
      ConstraintLayout columnCellRoot = ViewBindings.findChildViewById(rootView, id);
      if (columnCellRoot == null) {
        break missingId;
      }

      id = R.id.column_recycler;
      RecyclerView columnRecycler = ViewBindings.findChildViewById(rootView, id);
      if (columnRecycler == null) {
        break missingId;
      }

      id = R.id.column_task_count;
      TextView columnTaskCount = ViewBindings.findChildViewById(rootView, id);
      if (columnTaskCount == null) {
        break missingId;
      }

      id = R.id.column_title;
      TextView columnTitle = ViewBindings.findChildViewById(rootView, id);
      if (columnTitle == null) {
        break missingId;
      }

      // Every local is non-null by this point; the cast requires the layout's root to be a
      // LinearLayout.
      return new FBoardActivityColumnBinding((LinearLayout) rootView, columnCellContainer,
          columnCellDetail, columnCellRoot, columnRecycler, columnTaskCount, columnTitle);
    }
    // getResourceName turns the int id into package:type/entry form, e.g.
    // com.telnoria.squeaks:id/column_title, which concat appends to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Lets each list entry build or reuse its own row view.
 */
package com.telnoria.squeaks.ui.listview;

import android.view.View;
import android.view.ViewGroup;

public interface ListViewItem
{
    View getView(View view, ViewGroup viewGroup);
}

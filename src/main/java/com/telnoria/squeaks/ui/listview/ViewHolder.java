/*
 * Caches a view's child lookups by id in a SparseArray kept as the view's tag, so findViewById
 * runs only on the first request per id.
 */
package com.telnoria.squeaks.ui.listview;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder
{
    public static <T extends View> T get(View view, int id)
    {
        // The tag must be unset or already this cache; any other tag object makes this cast fail.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null)
        {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null)
        {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}

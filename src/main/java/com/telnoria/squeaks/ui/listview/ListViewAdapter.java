/*
 * Adapts a list of ListViewItem objects to a ListView, letting each item build its own row and
 * using the position as the row ID. The caller's list is kept, not copied, so the adapter reads it
 * directly.
 */
package com.telnoria.squeaks.ui.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ListViewAdapter extends BaseAdapter
{
    private List<ListViewItem> _listViewItems;

    public ListViewAdapter(List<ListViewItem> listViewItems)
    {
        _listViewItems = listViewItems;
    }

    @Override
    public int getCount()
    {
        return _listViewItems.size();
    }

    @Override
    public Object getItem(int i)
    {
        return _listViewItems.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ListViewItem item = _listViewItems.get(i);
        // The recycled view is passed on, so each item decides whether to reuse it.
        return item.getView(view, viewGroup);
    }
}

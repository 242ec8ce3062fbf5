package com.telnoria.squeaks.ui.listview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that lays out one extra screen height of rows above and below the
 * visible area, so rows are ready before they scroll into view.
 */
public class PreCacheLayoutManager extends LinearLayoutManager
{
    private int _extraLayoutSpace;

    public PreCacheLayoutManager(Context context)
    {
        super(context);
        _extraLayoutSpace = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace)
    {
        extraLayoutSpace[0] = _extraLayoutSpace;
        extraLayoutSpace[1] = _extraLayoutSpace;
    }
}

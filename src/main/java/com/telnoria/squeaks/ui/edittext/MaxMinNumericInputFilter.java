package com.telnoria.squeaks.ui.edittext;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the whole resulting text is a whole number within [min, max]. An edit
 * that empties the field is a deletion, which the filter cannot block.
 */
public class MaxMinNumericInputFilter implements InputFilter
{
    private int _min;
    private int _max;

    public MaxMinNumericInputFilter(int min, int max)
    {
        _min = min;
        _max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());

        try
        {
            int value = Integer.parseInt(result);
            // null keeps the edit as typed.
            if (value >= _min && value <= _max)
                return null;
        }
        catch (NumberFormatException e)
        {
            // Not a number: rejected below.
        }

        // An empty replacement drops the typed text.
        return "";
    }
}

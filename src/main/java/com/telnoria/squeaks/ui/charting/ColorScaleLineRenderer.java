/*
 * Draws the filled area of a line chart in chunks of up to 128 entries. When an entry's data
 * object is present, it sets the lower edge of the fill at that point in place of the data set's
 * fill line. drawLinearFill splits the visible index range into chunks. For each chunk,
 * generateFilledPath builds a closed path in value space, which the transformer converts to pixels
 * before it is filled with the data set's drawable or its fill color and alpha.
 */
package com.telnoria.squeaks.ui.charting;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ColorScaleLineRenderer extends LineChartRenderer {
    public ColorScaleLineRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, BarLineScatterCandleBubbleRenderer.XBounds bounds) {
        final Path filled = this.mGenerateFilledPathBuffer;
        int startingIndex = bounds.min;
        // endingIndex is inclusive, at bounds.min plus bounds.range.
        int endingIndex = bounds.range + bounds.min;
        // Consecutive chunks share their boundary index, so the filled pieces meet. With min 0 and
        // range 300, the chunks are [0,128], [128,256] and [256,300]; the next start, 384, is past
        // the clamped end of 300, so the loop stops.
        int indexInterval = 128;
        int currentStartIndex = 0;
        int currentEndIndex = 0;
        int iterations = 0;

        // Split into chunks
        do {
            currentStartIndex = startingIndex + iterations * indexInterval;
            currentEndIndex = currentStartIndex + indexInterval;
            currentEndIndex = currentEndIndex > endingIndex ? endingIndex : currentEndIndex;

            if (currentStartIndex <= currentEndIndex) {
                // All chunks reuse one path buffer, which generateFilledPath resets, so each chunk
                // must be drawn before the next one overwrites it.
                this.generateFilledPath(dataSet, currentStartIndex, currentEndIndex, filled);
                trans.pathValueToPixel(filled);

                final Drawable drawable = dataSet.getFillDrawable();
                if (drawable != null) {
                    drawFilledPath(c, filled, drawable);
                } else {
                    drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
                }
            }

            iterations++;
        } while (currentStartIndex <= currentEndIndex);
    }




    private void generateFilledPath(final ILineDataSet dataSet, final int startIndex, final int endIndex, final Path outputPath) {

        // fillMin is the fallback lower edge, used for an end point whose entry carries no data.
        final float fillMin = dataSet.getFillFormatter()
                .getFillLinePosition(dataSet, mChart);

        // phaseY scales only the upper edge, so during a vertical animation the line grows while
        // the lower edge stays fixed.
        final float phaseY = mAnimator.getPhaseY();
        final boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;

        outputPath.reset();

        final Entry entry = dataSet.getEntryForIndex(startIndex);
        // The path starts at the first entry's lower edge and then rises to its scaled y. The data
        // object is unboxed as a float, so when present it must be a Float.
        outputPath.moveTo(entry.getX(), entry.getData() != null ? (float)entry.getData() : fillMin);
        outputPath.lineTo(entry.getX(), entry.getY() * phaseY);

        Entry currentEntry = null;
        Entry previousEntry = entry;

        // create a new path
        for (int x = startIndex + 1; x <= endIndex; x++) {

            currentEntry = dataSet.getEntryForIndex(x);

            // In stepped mode, each point first gets a horizontal segment at the previous height
            // and then a vertical one to its own height.
            if (isDrawSteppedEnabled)
                outputPath.lineTo(currentEntry.getX(), previousEntry.getY() * phaseY);

            outputPath.lineTo(currentEntry.getX(), currentEntry.getY() * phaseY);

            previousEntry = currentEntry;
        }

        // close up
        if (currentEntry != null && currentEntry.getData() == null)
            outputPath.lineTo(currentEntry.getX(), fillMin);

        if (currentEntry != null && currentEntry.getData() != null) {
            // Otherwise the path walks back from right to left along the entries' data values,
            // mirroring the steps in stepped mode, so the fill becomes the band between the y
            // values and the data values.
            outputPath.lineTo(currentEntry.getX(), (float)currentEntry.getData());
            if (isDrawSteppedEnabled)
                outputPath.lineTo(currentEntry.getX(), (float)dataSet.getEntryForIndex(endIndex - 1).getData());
            Entry previousThisEntry = null;
            // With startIndex 0 and endIndex 3, this visits entries 2 and 1, and the line after
            // the loop reaches entry 0's data. When endIndex is startIndex + 1, the loop is
            // skipped and previousThisEntry stays null.
            for (int x = endIndex - 1; x >= startIndex + 1; x--) {
                final Entry thisEntry = dataSet.getEntryForIndex(x);
                previousThisEntry = dataSet.getEntryForIndex(x - 1);
                outputPath.lineTo(thisEntry.getX(), (float)thisEntry.getData());
                if (isDrawSteppedEnabled)
                    outputPath.lineTo(thisEntry.getX(), (float)previousThisEntry.getData());
            }

            if (previousThisEntry != null)
                outputPath.lineTo(previousThisEntry.getX(), (float)previousThisEntry.getData());
        }

        outputPath.close();
    }

}

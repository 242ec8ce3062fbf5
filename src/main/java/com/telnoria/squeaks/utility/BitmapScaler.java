package com.telnoria.squeaks.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Decodes an image file scaled down so that its larger side is at most a given size. */
public class BitmapScaler {
    private File _file;
    private int _maxSize;

    public BitmapScaler(File file, int maxSize) {
        _file = file;
        _maxSize = maxSize;
    }

    /** Returns the scaled image, or null when the file cannot be decoded. A smaller image is returned as is. */
    public Bitmap getScaled() {
        // Read the size only, to pick a power-of-two sample size that keeps the decode small but
        // not below maxSize.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(_file.getPath(), bounds);

        int largest = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        while (largest / (options.inSampleSize * 2) >= _maxSize)
            options.inSampleSize *= 2;

        Bitmap bitmap = BitmapFactory.decodeFile(_file.getPath(), options);
        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int larger = Math.max(width, height);
        if (larger <= _maxSize)
            return bitmap;

        float scale = (float) _maxSize / larger;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }
}

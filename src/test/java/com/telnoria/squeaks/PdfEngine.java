package com.telnoria.squeaks;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for tests: a device's PdfRenderer draws through its native PDF engine, which Robolectric lacks. This
 * puts PDFBox behind PdfRenderer's processor, so the app's PdfRenderer calls (pages, sizes, render) run for real.
 * Registered in robolectric.properties.
 */
@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class PdfEngine {
    private PDDocument document;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // read, not closed: the descriptor stays the renderer's, as on a device
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int page) {
        return (int) box(page).getWidth();
    }

    @Implementation
    protected int getPageHeight(int page) {
        return (int) box(page).getHeight();
    }

    /** Draws the page over the bitmap's pixels, scaled to fill it (the app passes no clip or transform). */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean forPrint) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.scale(w / box(page).getWidth(), h / box(page).getHeight());
            new PDFRenderer(document).renderPageToGraphics(page, graphics);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            graphics.dispose();
        }
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() throws IOException {
        if (document != null)
            document.close();
        document = null;
    }

    private PDRectangle box(int page) {
        return document.getPage(page).getCropBox();
    }
}

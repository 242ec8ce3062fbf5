/*
 * Displays a downloaded reference as a PDF or an image, with page navigation for PDFs. onCreate
 * reads the type and the reference JSON from the saved state or, on first launch, from the intent,
 * then asks NetworkHelper to download the reference into the cache with _pdfCallback. For PDFs,
 * that callback opens a PdfRenderer on the file and renders the page at _currentPageIndex, and the
 * previous and next buttons re-render the neighbouring pages. Images are instead loaded by Picasso
 * from the active endpoint into the same PhotoView. onSaveInstanceState stores the type, reference
 * and page so a recreated viewer reopens the same page, and onDestroy releases the renderer and
 * deletes the cached PDF.
 */
package com.telnoria.squeaks.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.FileTaskProgressReport;
import com.telnoria.squeaks.network.NetworkHelper;
import com.squareup.picasso.Callback;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class FileViewerActivity extends AppCompatActivity
{
    /**
     * Viewer modes, carried as strings under "TYPE" in the intent and in the saved state.
     */
    public enum Type
    {
        PDF("PDF"),
        WORD("WORD"),
        IMAGE("IMAGE");

        private String _string;
        public String getString(){return _string;}
        /**
         * Unknown or null strings fall back to IMAGE; for example, "DOC" or a missing extra both
         * give IMAGE. A null does not throw because equals is called on each constant's own
         * string.
         */
        public static Type fromString(String string)
        {
            for(Type type : Type.values())
            {
                if(type.getString().equals(string)) return type;
            }

            return IMAGE;
        }

        Type(String string)
        {
            _string = string;
        }
    }

    private Reference _reference;
    private Type _type;
    /**
     * Zero-based index of the page shown. It is restored from the bundle so the re-downloaded PDF
     * reopens on the same page.
     */
    private int _currentPageIndex;
    /**
     * The single open page. PdfRenderer allows only one open page at a time, so it is closed
     * before each openPage.
     */
    private PdfRenderer.Page _currentPage;
    private PdfRenderer _renderer;
    private PhotoView _imageView;
    private TextView _titleView;
    private TextView _pageIndicatorView;
    private FloatingActionButton _previousFab;
    private FloatingActionButton _nextFab;
    /**
     * Cached download of the PDF, deleted in onDestroy.
     */
    private File _pdfFile;
    private LinearLayout _progressLayout;

    /**
     * Receives the downloaded file for both PDF and IMAGE viewers. Only the PDF case acts on it,
     * because images are shown through Picasso instead.
     */
    private NetworkHelper.ReferenceDownloadCallback _pdfCallback = new NetworkHelper.ReferenceDownloadCallback()
    {
        @Override
        public void onSuccess(File file)
        {
            switch(_type)
            {
                case PDF:
                    _pdfFile = file;
                    try
                    {
                        ParcelFileDescriptor descriptor = getFileDescriptor(_pdfFile);
                        // On failure, getFileDescriptor has already logged and called finish, so
                        // this only stops.
                        if (descriptor == null) return;

                        // A later download result closes the previous renderer before opening a
                        // new one on the new descriptor.
                        if (_renderer == null)
                        {
                            _renderer = new PdfRenderer(descriptor);
                        }
                        else
                        {
                            _renderer.close();
                            _renderer = new PdfRenderer(descriptor);
                        }
                        if (_currentPage != null) _currentPage.close();
                        _currentPage = _renderer.openPage(_currentPageIndex);
                        // The bitmap matches the page's reported width and height and is filled
                        // white first, so areas the page leaves transparent show as white.
                        Bitmap bitmap = Bitmap.createBitmap(_currentPage.getWidth(), _currentPage.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(bitmap, 0f, 0f, null);
                        _currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        _imageView.setImageBitmap(bitmap);

                        // Sets button state for the opened page. With 3 pages, index 0 shows only
                        // next, index 1 shows both, and index 2 shows only previous; a single-page
                        // PDF hides both.
                        if(_currentPageIndex == 0 && _renderer.getPageCount() > 1)
                        {
                            _previousFab.hide();
                            _nextFab.show();
                        }
                        else if(_currentPageIndex > 0)
                        {
                            _previousFab.show();
                            if(_currentPageIndex < _renderer.getPageCount() - 1)
                            {
                                _nextFab.show();
                            }
                            else
                            {
                                _nextFab.hide();
                            }
                        }
                        else
                        {
                            _previousFab.hide();
                            _nextFab.hide();
                        }

                        // The progress layout is hidden only once a page is on screen; if the
                        // renderer cannot be created, it stays up.
                        _progressLayout.setVisibility(View.GONE);
                        updateTitleText();
                    }
                    catch (IOException ioe)
                    {
                        Log.e("FileViewer", "Error creating PDF renderer.", ioe);
                    }
                    break;

                case WORD:
                    break;
                case IMAGE:
                    break;

            }
        }

        @Override
        public void onFailure(NetworkHelper.FailReason reason, String errorMessage)
        {
            Log.e("FileViewer", "Download Error: " + reason.toString() + "; " + errorMessage);
            finish();
        }

        @Override
        public void onProgress(FileTaskProgressReport progress)
        {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_file_viewer);

        _imageView = findViewById(R.id.ap_image_render);
        _titleView = findViewById(R.id.ap_text_title);
        _pageIndicatorView = findViewById(R.id.ap_text_page);
        _previousFab = findViewById(R.id.ap_button_back);
        _previousFab.setOnClickListener((v) -> onPreviousPageButtonPressed());
        _nextFab = findViewById(R.id.ap_button_next);
        _nextFab.setOnClickListener((v) -> onNextPageButtonPressed());
        _progressLayout = findViewById(R.id.ap_layout_progress);
        TextView progressText = findViewById(R.id.ap_text_progress);
        findViewById(R.id.ap_button_close).setOnClickListener((v) -> finish());

        // Both page buttons start hidden until the PDF callback knows the page count.
        _previousFab.hide();
        _nextFab.hide();

        // When the activity is recreated, the type, page and reference come from the bundle rather
        // than the intent.
        if(savedInstanceState != null)
        {
            _type = Type.fromString(savedInstanceState.getString("TYPE"));
            _currentPageIndex = savedInstanceState.getInt("CURRENT_PAGE");

            // WORD has no branch here, so a WORD viewer starts no download and shows only its
            // empty layout.
            if(_type == Type.PDF)
            {
                try
                {
                    JSONObject referenceJson = new JSONObject(savedInstanceState.getString("REFERENCE"));
                    // The reference is rebuilt against whichever site is active now, and the
                    // download callback then opens the page index restored above.
                    _reference = new Reference(Sites.getActiveSite(), referenceJson);
                    NetworkHelper.downloadReferenceAndSaveToCache(_reference, _pdfCallback, true);
                }
                catch(Exception e)
                {
                    Log.e("FileViewerActivity", "onCreate: Error creating PDF renderer.", e);
                    finish();
                }
            }
            else if(_type == Type.IMAGE)
            {
                try
                {
                    JSONObject referenceJson = new JSONObject(savedInstanceState.getString("REFERENCE"));
                    _reference = new Reference(Sites.getActiveSite(), referenceJson);
                    // This download also goes to _pdfCallback, whose IMAGE case does nothing; the
                    // visible image comes from the Picasso load below.
                    NetworkHelper.downloadReferenceAndSaveToCache(_reference, _pdfCallback, true);
                    progressText.setText("Loading image...");

                    // This check runs before the URL is built, because the endpoint comes from the
                    // active site's network state manager.
                    if(Sites.getActiveSite() == null)
                    {
                        finish();
                        return;
                    }

                    // The image URL is the active endpoint with the reference's route appended
                    // directly, with no separator added.
                    String endpoint = Sites.getActiveSite().getNetworkStateManager().getActiveEndpoint() + _reference.getRoute();
                    _reference.getSite().getMediaLibrary().getPicasso().load(endpoint).into(_imageView, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            // The progress layout hides when the image loads; a failed load closes
                            // the viewer.
                            _progressLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e)
                        {
                            finish();
                        }
                    });
                    updateTitleText();
                }
                catch (Exception e)
                {
                    Log.e("FileViewerActivity", "onCreate: Error loading Image.", e);
                    finish();
                }
            }
        }
        else
        {
            // On first launch, the intent extras give the type and the reference JSON; a missing
            // TYPE extra yields IMAGE.
            _type = Type.fromString(getIntent().getStringExtra("TYPE"));
            if(_type == Type.PDF)
            {
                try
                {
                    JSONObject referenceJson = new JSONObject(getIntent().getStringExtra("REFERENCE"));
                    _reference = new Reference(Sites.getActiveSite(), referenceJson);
                    NetworkHelper.downloadReferenceAndSaveToCache(_reference, _pdfCallback, true);
                }
                catch(Exception e)
                {
                    Log.e("FileViewerActivity", "onCreate: Error creating PDF renderer.", e);
                    finish();
                }
            }
            else if(_type == Type.IMAGE)
            {
                try
                {
                    progressText.setText("Loading image...");
                    JSONObject referenceJson = new JSONObject(getIntent().getStringExtra("REFERENCE"));
                    _reference = new Reference(Sites.getActiveSite(), referenceJson);
                    NetworkHelper.downloadReferenceAndSaveToCache(_reference, _pdfCallback, true);

                    if(Sites.getActiveSite() == null)
                    {
                        finish();
                        return;
                    }

                    String endpoint = Sites.getActiveSite().getNetworkStateManager().getActiveEndpoint() + _reference.getRoute();
                    _reference.getSite().getMediaLibrary().getPicasso().load(endpoint).into(_imageView, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            _progressLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e)
                        {
                            finish();
                        }
                    });
                    updateTitleText();
                }
                catch (Exception e)
                {
                    Log.e("FileViewerActivity", "onCreate: Error loading image.", e);
                    finish();
                }
            }

            // A new viewer starts at the first page, while the bundle path keeps its restored
            // index.
            _currentPageIndex = 0;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The page is closed before the renderer, because PdfRenderer refuses to close while a
        // page is still open.
        if(_currentPage != null) _currentPage.close();
        if(_renderer != null) _renderer.close();
        // The cached PDF is removed when the viewer is destroyed, so a recreated viewer relies on
        // the download started in onCreate rather than on this file.
        if(_pdfFile != null && _pdfFile.exists()) _pdfFile.delete();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saved as a JSON string, the same form onCreate reads back from the intent or the bundle.
        // A WORD viewer loads no reference, so there is none to save.
        if(_reference != null) outState.putString("REFERENCE", _reference.toJSONObject().toString());
        // toString gives the constant name, which equals the string of each of the three
        // constants, so fromString reads it back.
        outState.putString("TYPE", _type.toString());
        outState.putInt("CURRENT_PAGE", _currentPageIndex);
        super.onSaveInstanceState(outState);
    }

    private void onPreviousPageButtonPressed()
    {
        // Ignored until a renderer exists, for example before the PDF download finishes.
        if(_renderer == null) return;
        if(_currentPage != null) _currentPage.close();

        _currentPageIndex--;
        // The index is clamped at 0; next is then shown because a later page exists, and previous
        // hides on the first page.
        if(_currentPageIndex < 0) _currentPageIndex++;
        _currentPage = _renderer.openPage(_currentPageIndex);
        Bitmap bitmap = Bitmap.createBitmap(_currentPage.getWidth(), _currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        _currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        _imageView.setImageBitmap(bitmap);

        if(_currentPageIndex == 0) _previousFab.hide();
        _nextFab.show();

        updateTitleText();
    }

    private void onNextPageButtonPressed()
    {
        // Ignored until a renderer exists, for example before the PDF download finishes.
        if(_renderer == null) return;
        if(_currentPage != null) _currentPage.close();

        _currentPageIndex++;
        // With 3 pages at index 2, the index goes to 3, is clamped back to 2, and the same page is
        // re-rendered.
        if(_currentPageIndex >= _renderer.getPageCount()) _currentPageIndex--;
        _currentPage = _renderer.openPage(_currentPageIndex);
        Bitmap bitmap = Bitmap.createBitmap(_currentPage.getWidth(), _currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        _currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        _imageView.setImageBitmap(bitmap);

        // Next hides on the last page; for example, index 2 of 3, since 2 + 1 == 3.
        if(_currentPageIndex + 1 == _renderer.getPageCount()) _nextFab.hide();
        _previousFab.show();

        updateTitleText();
    }

    private void updateTitleText()
    {
        // Does nothing until a reference is loaded.
        if(_reference == null) return;

        // The page indicator shows a one-based count only for a PDF with a renderer, so index 1 of
        // 5 reads "Page 2 of 5"; images hide it.
        if(_type == Type.PDF && _renderer != null)
        {
            _pageIndicatorView.setText("Page " + (_currentPageIndex + 1) + " of " + _renderer.getPageCount());
            _pageIndicatorView.setVisibility(View.VISIBLE);
        }
        else
        {
            _pageIndicatorView.setVisibility(View.GONE);
        }
        _titleView.setText(_reference.getName());
    }

    /**
     * Opens the file read-only through a file URI. On any error it logs, finishes the activity and
     * returns null, which the PDF callback checks for.
     */
    private ParcelFileDescriptor getFileDescriptor(File file)
    {
        try
        {
            Uri fileUri = Uri.fromFile(file);
            return getContentResolver().openFileDescriptor(fileUri, "r");
        }
        catch (Exception e)
        {
            Log.e("FileViewer", "Error getting file descriptor.", e);
            finish();
            return null;
        }
    }
}

/*
 * Shows a message's attachments as rows with a type icon, file name, size, and Open and Download
 * buttons. setParent loads the list from the message, and rows are bound from it by adapter
 * position. Open sends images and PDFs to FileViewerActivity and other files to an external
 * ACTION_VIEW intent that carries an Authorization header. Download starts at once when write
 * permission is granted; otherwise it stores the attachment as pending, tells the listener, and
 * asks for permission, so the host can fetch the attachment with getPendingReference when the
 * result arrives.
 */
package com.telnoria.squeaks.ui.listview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.message.MessageBase;
import com.telnoria.squeaks.ui.activity.FileViewerActivity;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

public class AttachmentsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /* ---------- Listener Interface ---------- */

    public interface OnPendingReferenceChangeListener
    {
        /**
         * Passes the adapter itself so the receiver can call getPendingReference on it later.
         */
        void onPendingReferenceSet(AttachmentsViewAdapter adapter);
        void onPendingReferenceCleared();
    }


    /* ---------- Static Constant Fields ---------- */

    public static final int PERMISSIONS_CONSTANT_FILE_WRITE = 0;


    /* ---------- Fields ---------- */

    private Activity _activity;
    /**
     * Attachment whose download is waiting on a permission grant; set only in
     * onDownloadButtonClick and reset only by clearPendingReference.
     */
    private Reference _pendingReference = null;
    /**
     * Null until setParent receives a non-null message; an index into this list equals the adapter
     * position of the row.
     */
    private List<Reference> _attachments;
    private MessageBase _parent;
    /**
     * Held weakly so the adapter does not keep the listener alive; once it is collected,
     * notifications are silently dropped.
     */
    private WeakReference<OnPendingReferenceChangeListener> _listener;


    /* ---------- Property Accessor Methods ---------- */

    public void setOnPendingReferenceChangeListener(OnPendingReferenceChangeListener listener)
    {
        // A null argument is ignored and keeps any earlier listener, so this method cannot remove
        // one.
        if(listener != null)
            _listener = new WeakReference<>(listener);
    }

    private void notifyListenerOfSet()
    {
        // Sends nothing if no listener was ever set or it has been collected.
        if(_listener != null && _listener.get() != null)
            _listener.get().onPendingReferenceSet(this);
    }

    private void notifyListenerOfClear()
    {
        if(_listener != null && _listener.get() != null)
            _listener.get().onPendingReferenceCleared();
    }

    /**
     * Accepts null to empty the list; each call rebinds every row through notifyDataSetChanged.
     */
    public void setParent(MessageBase parent)
    {
        // Set the parent
        if(parent == null)
        {
            this._parent = null;
            this._attachments = null;
        }
        else
        {
            this._parent = parent;
            // Rows are built from the message's getReferencesRecursive list rather than from the
            // message directly.
            this._attachments = parent.getReferencesRecursive();
        }

        // Notify that the attachments list has changed.
        notifyDataSetChanged();
    }


    /* ---------- Permissions Methods ---------- */

    public Reference getPendingReference()
    {
        return _pendingReference;
    }

    public void clearPendingReference()
    {
        this._pendingReference = null;

        // Notifies the listener even when nothing was pending.
        notifyListenerOfClear();
    }


    /* ---------- RecyclerView.Adapter Methods ---------- */

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_attachment, parent, false);
        return new AttachmentsViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        // Guards binds that happen before setParent or after it is called with null.
        if(_attachments == null)
            return;

        // onCreateViewHolder only produces AttachmentsViewHolder, so other holder types are
        // skipped rather than cast.
        if(!(viewHolder instanceof AttachmentsViewHolder))
            return;

        // Cast the holder to proper subclass
        AttachmentsViewHolder holder = (AttachmentsViewHolder)viewHolder;

        // Get the attachment to bind.
        Reference attachment = _attachments.get(position);

        // Set the image view icon resource.
        int iconDrawable;
        // Case-sensitive substring check on the type, so "image/png" gets the image icon,
        // "video/mp4" the video icon, and "application/pdf" the document icon.
        if(attachment.getType().contains("image"))
            iconDrawable = R.drawable.ic_file_image_dark;
        else if(attachment.getType().contains("video"))
            iconDrawable = R.drawable.ic_file_video_dark;
        else
            iconDrawable = R.drawable.ic_file_document_dark;
        // The Download button shows only when external storage reads as MEDIA_MOUNTED; this is
        // checked again on every bind.
        holder.setIconImageResource(iconDrawable);


        // Set the filename text
        holder.setFilenameText(attachment.getName());

        // Set the file size label text
        holder.setFileSizeText(attachment.getFriendlySize());


        // Hide the Download button if the external storage is not mounted.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            holder.setDownloadButtonVisibility(true);
        else
            holder.setDownloadButtonVisibility(false);

        // Show the Open button only for image and PDF attachments.
        if(attachment.isImage() || attachment.isPDF())
            holder.setOpenButtonVisibility(true);
        else
            holder.setOpenButtonVisibility(false);
    }

    @Override
    public int getItemCount()
    {
        // Zero rows while no parent is set.
        return _attachments == null ? 0 : _attachments.size();
    }


    /* ---------- AttachmentsViewAdapter Lifecycle Methods ---------- */

    private void onOpenButtonClick(AttachmentsViewHolder holder)
    {
        // Verify the position of the holder
        int position = holder.getAdapterPosition();
        // NO_POSITION means the row is being removed or the layout is pending, so the click is
        // ignored.
        if(position == RecyclerView.NO_POSITION)
            return;

        // Get the attachment
        Reference reference = _attachments.get(position);

        // Get the active endpoint as a URL
        URL endpoint = reference.getSite().getNetworkStateManager().getActiveEndpoint();
        // Without an active endpoint neither branch runs, not even the internal viewer.
        if(endpoint == null)
            return;

        // Check to see if the attachment can be opened internally.
        if(reference.getType().toLowerCase().equals("application/pdf")
            || reference.isImage())
        {
            // The viewer gets the reference serialized as JSON; "TYPE" is IMAGE whenever isImage
            // is true, otherwise PDF.
            Intent fileViewerIntent = new Intent(_activity, FileViewerActivity.class);
            fileViewerIntent.putExtra("TYPE", reference.isImage() ? "IMAGE" : "PDF");
            fileViewerIntent.putExtra("REFERENCE", reference.toJSONObject().toString());
            _activity.startActivity(fileViewerIntent);

            return;
        }

        // Send an Android intent to open an external
        //  application.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL is the endpoint's string form joined directly to the route, with no separator
        // added. The package manager query below shows a dialog instead, because startActivity
        // throws when no app can handle the intent.
        intent.setDataAndType(Uri.parse(endpoint + reference.getRoute()), reference.getType());

        // Generate the headers
        Bundle headers = new Bundle();
        // The token comes from the current user of the parent's site with the "SQUEAKS-01" scheme
        // prefix. It has an effect only in an app that reads this headers extra.
        headers.putString("Authorization", "SQUEAKS-01 " + _parent.getSite().getCurrentUser().getToken());
        intent.putExtra("com.android.browser.headers", headers);

        // Verify running the intent will not throw an error
        if(_activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0)
            holder.showErrorDialog(
                    "Unable to Open File",
                    "This system does not have an application installed that can read the selected file.");
        else
            _activity.startActivity(intent);
    }

    /**
     * Reads the position at click time, so a row moved after binding still downloads the right
     * attachment.
     */
    private void onDownloadButtonClick(AttachmentsViewHolder holder)
    {
        // Verify the position of the holder
        int position = holder.getAdapterPosition();
        if(position == RecyclerView.NO_POSITION)
            return;

        // Get the attachment
        Reference reference = _attachments.get(position);

        // Download the attachment if permissions have already been met
        if(hasFileWritePermissions())
            reference.download();
        else
        {
            // Store the pending reference
            _pendingReference = reference;
            // Notifies the listener before asking for permission, so the host already holds the
            // adapter when the permission result arrives.
            notifyListenerOfSet();

            // Request file write permissions
            requestFileWritePermissions();
        }
    }


    /* ---------- Permissions Methods ---------- */

    private boolean hasFileWritePermissions()
    {
        // Checks WRITE_EXTERNAL_STORAGE against the activity's context.
        return ContextCompat.checkSelfPermission(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Android returns the permission result to the activity's onRequestPermissionsResult with
     * PERMISSIONS_CONSTANT_FILE_WRITE as the request code.
     */
    private void requestFileWritePermissions()
    {
        // Request file write permissions.
        if(ActivityCompat
                .shouldShowRequestPermissionRationale(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            Toast.makeText(
                    _activity,
                    "SQUEAKS needs permissions to use read the external file system so that the file can be sent to the SQUEAKS server.",
                    Toast.LENGTH_LONG).show();

        // The request is made whether or not the rationale toast was shown; Android reports the
        // rationale as needed only after an earlier denial.
        ActivityCompat.requestPermissions(
                _activity,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                PERMISSIONS_CONSTANT_FILE_WRITE);
    }


    /* ---------- ViewHolder Classes ---------- */

    public static class AttachmentsViewHolder extends RecyclerView.ViewHolder
    {

        /* ---------- Fields ---------- */

        private AttachmentsViewAdapter _adapter;
        /**
         * Views are looked up once in the constructor and reused each time the holder is rebound.
         */
        private ImageView _iconImageView;
        private TextView _fileNameTextView;
        private TextView _fileSizeTextView;
        private FrameLayout _openButton;
        private FrameLayout _downloadButton;

        void setIconImageResource(int resourceID)
        {
            _iconImageView.setImageResource(resourceID);
        }

        void setFilenameText(String text)
        {
            _fileNameTextView.setText(text);
        }

        void setFileSizeText(String text)
        {
            _fileSizeTextView.setText(text);
        }

        void setDownloadButtonVisibility(boolean visible)
        {
            _downloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        void setOpenButtonVisibility(boolean visible)
        {
            _openButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }


        /* ---------- Error Dialog Methods ---------- */

        void showErrorDialog(String title, String message)
        {
            // Builds the dialog from the row view's context, which is the hosting activity's
            // themed context.
            new AlertDialog.Builder(itemView.getContext())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("OK", null)
                .show();
        }


        /* ---------- ViewHolder Constructor ---------- */

        public AttachmentsViewHolder(AttachmentsViewAdapter adapter, View itemView)
        {
            // Holders are created only by onCreateViewHolder, which passes in the owning adapter.
            super(itemView);

            // Set the parent adapter.
            this._adapter = adapter;

            // Link to the image view
            _iconImageView = itemView.findViewById(R.id.vha_image);

            // Link to the text views
            _fileNameTextView = itemView.findViewById(R.id.cva_text_filename);
            _fileSizeTextView = itemView.findViewById(R.id.cva_text_filesize);

            // Link to the icon links
            _openButton = itemView.findViewById(R.id.vha_button_open);
            // Passes the holder instead of a bound index, so the adapter resolves the current
            // position when the button is clicked.
            _openButton.setOnClickListener(clickedView -> _adapter.onOpenButtonClick(this));

            _downloadButton = itemView.findViewById(R.id.vha_button_download);
            _downloadButton.setOnClickListener(clickedView -> _adapter.onDownloadButtonClick(this));
        }
    }


    /* ---------- AttachmentViewAdapter Constructor ---------- */

    public AttachmentsViewAdapter(Activity activity)
    {
        // The activity is used to start intents, check and request permissions, and show the
        // rationale toast.
        this._activity = activity;
    }
}

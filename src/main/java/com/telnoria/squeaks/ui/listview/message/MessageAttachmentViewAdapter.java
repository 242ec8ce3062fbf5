/*
 * Runs a RecyclerView of message attachments in which adapter position 0 is always an "add" tile
 * and positions 1 to n show the entries at index position − 1. An entry is either a local
 * attachment backed by a URI (picked from storage or captured by the camera) or a server reference
 * with a name, route and ID. Image and video types get a thumbnail row, and every other type gets
 * a filename row. Adding starts at the add tile: a read-permission check, then a source dialog
 * whose picker and camera intents are started on the fragment with request codes. setAttachments,
 * onGetFileFromDialog and deletes tell the FragmentChangeListener whether any entries remain.
 */
package com.telnoria.squeaks.ui.listview.message;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.ui.fragment.message.FragmentChangeListener;
import com.telnoria.squeaks.utility.Common;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAttachmentViewAdapter extends RecyclerView.Adapter {
    /**
     * Request codes for startActivityForResult on the fragment, so a returning result can be told
     * apart as a storage pick (1) or a camera capture (2).
     */
    public static final int PICK_VISUAL_MEDIA_REQUEST = 1;
    public static final int CAPTURE_MEDIA_REQUEST = 2;

    /**
     * Permission request codes: 10 and 11 record whether a photo or a video was wanted when camera
     * permissions were requested, and 12 is for the read permission needed before the source
     * dialog opens.
     */
    public static final int PERMISSIONS_CONSTANT_PICTURE = 10;
    public static final int PERMISSIONS_CONSTANT_VIDEO = 11;
    public static final int PERMISSIONS_CONSTANT_FILE_READ = 12;

    private Fragment _fragment;
    /**
     * Static, so it is shared by every adapter instance. It holds the path the latest camera
     * intent was told to write to, and getCameraFile reads it back once the capture result
     * arrives.
     */
    private static File _cameraFile;

    /**
     * Row view types; getItemViewType returns TYPE_ADD only for position 0.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_MEDIA = 2;
    private static final int TYPE_OTHER = 3;

    private FragmentChangeListener _fragmentChangeListener;

    /**
     * Entries in display order; each sits one adapter position after its index because of the
     * leading add tile.
     */
    private List<AttachmentEntry> _attachmentEntries = new ArrayList<>();

    public File getCameraFile() {
        return _cameraFile;
    }

    public void setFragmentChangeListener(FragmentChangeListener listener) {
        _fragmentChangeListener = listener;
    }

    private void notifyFragmentChangeListeners(boolean levelEnough) {
        if (_fragmentChangeListener != null) {
            _fragmentChangeListener.onFragmentChange(levelEnough);
        }
    }

    /**
     * Empties the list without calling notifyDataSetChanged or the listener, so the caller must
     * refresh the view itself.
     */
    public void clearAttachmentEntries() {
        _attachmentEntries.clear();
    }

    /**
     * With allFiles false, only entries without a reference ID (local additions) are returned.
     * With true, server entries are included too, and their URI is null, so the list can hold null
     * elements.
     */
    public List<Uri> getFileURIs(boolean allFiles) {
        List<Uri> files = new ArrayList<>();

        for (AttachmentEntry entry : _attachmentEntries) {
            if ((entry._referenceID == null) || allFiles) {
                files.add(entry.getUri());
            }
        }

        return files;
    }

    /**
     * Entries built from local URIs carry no reference JSON and are skipped, so only server
     * references are returned.
     */
    public JSONArray getPreexistingReferences() {
        JSONArray references = new JSONArray();

        for (AttachmentEntry entry : _attachmentEntries) {
            if (entry._referenceJSON == null) {
                continue;
            }
            references.put(entry._referenceJSON);
        }

        return references;
    }


    /**
     * Writes one object per entry. Because org.json's put drops a key whose value is null, server
     * entries have no "uri" key, and deserializeReferences relies on that to pick the right
     * constructor. Returns null if serialization fails.
     */
    public String serializeReferences() {
        JSONArray references;
        try {
            references = new JSONArray();

            for (AttachmentEntry entry : _attachmentEntries) {
                JSONObject reference = new JSONObject();
                reference.put("uri", entry._uri == null ? null : entry._uri.toString());
                reference.put("name", entry._name);
                reference.put("route", entry._route);
                reference.put("referenceID", entry._referenceID);
                reference.put("json", entry._referenceJSON);
                references.put(reference);
            }

            return references.toString();
        } catch (JSONException je) {
            Log.e("MAVA", "serializeReferences: An error occurred while references were being serialized.", je);
            return null;
        }
    }

    /**
     * Replaces the entries without notifying the view or the listener. The list is cleared first
     * and filled item by item, so if the third item is malformed, the first two stay and the rest
     * are lost after logging.
     */
    public void deserializeReferences(String json) {

        _attachmentEntries.clear();

        try {
            JSONArray references = new JSONArray(json);

            for (int i = 0; i < references.length(); i++) {
                JSONObject item = references.getJSONObject(i);


                // Missing keys fall back to null rather than throwing.
                String id = item.optString("referenceID", null);
                JSONObject referenceJSON = item.optJSONObject("json");

                // A present "uri" key rebuilds a local entry, whose MIME type is resolved again
                // from the URI; otherwise name and route rebuild a server entry.
                if (item.has("uri")) {
                    Uri uri = Uri.parse(item.getString("uri"));
                    _attachmentEntries.add(new AttachmentEntry(uri, id, referenceJSON));
                } else {
                    _attachmentEntries.add(new AttachmentEntry(item.optString("name", null), item.optString("route", null), id, referenceJSON));
                }
            }


        } catch (JSONException je) {
            Log.e("MAVA", "deserializeReferences: An error occurred while references were being deserialized.", je);
        }
    }

    /**
     * Appends to the existing entries rather than replacing them; the listener then hears true
     * whenever at least one entry exists, including earlier ones.
     */
    public void setAttachments(List<Reference> references) {
        List<AttachmentEntry> list = new ArrayList<>();

        for (Reference reference : references) {
            AttachmentEntry entry = new AttachmentEntry(reference.getName(), reference.getRoute(), reference.getID(), reference.toJSONObject());
            list.add(entry);
        }

        _attachmentEntries.addAll(list);
        notifyDataSetChanged();

        notifyFragmentChangeListeners(_attachmentEntries.size() > 0);
    }

    /**
     * The null check comes after the assignment but still throws on null. The fragment supplies
     * context, resources, permission requests and activity launches.
     */
    public MessageAttachmentViewAdapter(Fragment fragment) {
        _fragment = fragment;
        Objects.requireNonNull(fragment);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than media or document, including TYPE_ADD, inflates the add tile.
        switch (viewType) {
            case TYPE_MEDIA: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_mne_attachment_thumb, parent, false);

                return new MessageAttachmentViewAdapter.MediaAttachmentHolder(view, this);
            }
            case TYPE_OTHER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_mne_attachment_document, parent, false);

                return new MessageAttachmentViewAdapter.DocumentAttachmentHolder(view, this);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_mne_attachment_add, parent, false);

                return new MessageAttachmentViewAdapter.AddAttachmentHolder(view, this);
            }
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //resolve type
        if (holder instanceof MediaAttachmentHolder) {
            // Position 0 is the add tile, so position 1 shows entry 0.
            AttachmentEntry entry = _attachmentEntries.get(position - 1);
            MediaAttachmentHolder mediaAttachmentHolder = ((MediaAttachmentHolder) holder);

            // A local entry shows its resolver display name and loads the URI directly. A server
            // entry shows its stored name and loads the active site's endpoint string followed
            // directly by the route, with no separator added, through that site's own Picasso
            // instance.
            if (entry.getUri() != null) {
                mediaAttachmentHolder.setFilenameText(entry.getShortName());
                Picasso.get().load(entry.getUri()).into(mediaAttachmentHolder._thumbnailImageView);
            }

            else {
                    mediaAttachmentHolder.setFilenameText(entry.getName());
                    Site site = Sites.getActiveSite();
                    site.getPicasso().load(site.getNetworkStateManager().getActiveEndpoint().toString() + entry.getRoute())
                            .into(mediaAttachmentHolder._thumbnailImageView);
            }



        } else if (holder instanceof DocumentAttachmentHolder) {
            // Shows the display name for local entries and the stored name for server entries,
            // matching the media branch.
            AttachmentEntry entry = _attachmentEntries.get(position - 1);
            DocumentAttachmentHolder documentAttachmentHolder = ((DocumentAttachmentHolder) holder);
            documentAttachmentHolder.setFilenameText(entry.getUri() != null ? entry.getShortName() : entry.getName());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with two entries, getItemCount is 3; position 0 is the add tile, and position 2
        // maps to entry index 1.
        if (position == 0) {
            return TYPE_ADD;
        }

        AttachmentEntry entry = _attachmentEntries.get(position - 1);

        if (entry.getType() != null && (entry.getType().contains("video") || entry.getType().contains("image"))) {
            return TYPE_MEDIA;
        } else {
            return TYPE_OTHER;
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the add tile.
        return _attachmentEntries.size() + 1;
    }

    /**
     * The position is read at click time, so removals of earlier rows are already reflected.
     * NO_POSITION appears while the holder is detached or the layout is pending, and is ignored.
     */
    public void onDeleteClicked(RecyclerView.ViewHolder holder) {
        int currentPosition = holder.getAdapterPosition();

        if (currentPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Removes index position − 1 but notifies the adapter position, keeping the add-tile
        // offset consistent.
        _attachmentEntries.remove(currentPosition - 1);
        notifyItemRemoved(currentPosition);

        notifyFragmentChangeListeners(_attachmentEntries.size() > 0);
    }

    /**
     * If the read permission is missing, it only requests it; onFileReadPermissionsGranted later
     * shows the same dialog.
     */
    private void onAddNewAttachmentClicked() {
        if (!hasFileReadPermissions()) {
            requestFileReadPermissions();
            return;
        }

        AlertDialog dialog = getSourcePopupWindow();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Returns null when the fragment has no context. The dialog is created before the click
     * listeners so that each option can dismiss it after acting.
     */
    private AlertDialog getSourcePopupWindow() {
        Context context = _fragment.getContext();
        if (context == null) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(_fragment.getContext()).inflate(R.layout.d_attachment_source, null);

        view.findViewById(R.id.das_layout_camera).setOnClickListener(view1 -> {
            // Without camera permission, code 10 records that a photo was pending so it can be
            // resumed after the grant.
            if (hasCameraPermissions()) {
                openCameraForPhoto();
            } else {
                requestCameraPermissions(PERMISSIONS_CONSTANT_PICTURE);
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.das_layout_video).setOnClickListener(view12 -> {
            if (hasCameraPermissions()) {
                openCameraForVideo();
            } else {
                requestCameraPermissions(PERMISSIONS_CONSTANT_VIDEO);
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        // Needs no extra check, because the read permission was verified before this dialog could
        // be shown.
        view.findViewById(R.id.das_layout_storage).setOnClickListener(view13 -> {
            openFileDialog();

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);

        return dialog;
    }

    private boolean hasCameraPermissions() {
        Context context = _fragment.getContext();
        if (context == null) {
            return false;
        }

        // Below API 23, permissions are granted at install time, so nothing is checked at runtime.
        // From 23 up, both storage-write and camera must be granted.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        }

        return true;
    }

    /**
     * Unlike the camera check, there is no SDK branch; checkSelfPermission is called on every
     * version.
     */
    private boolean hasFileReadPermissions() {
        Context context = _fragment.getContext();
        if (context == null) {
            return false;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestFileReadPermissions() {
        Context context = _fragment.getContext();
        if (context == null) {
            return;
        }

        // Both branches send the same request; the rationale branch only adds an explanatory toast
        // first.
        if (_fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(context, "SQUEAKS needs permissions to use read the external file system so that the file can be sent to the SQUEAKS server.", Toast.LENGTH_LONG).show();
            _fragment.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_CONSTANT_FILE_READ);
        } else {
            _fragment.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_CONSTANT_FILE_READ);
        }


    }

    /**
     * Requests both permissions even if one is already granted. Requesting through the fragment
     * sends the result to its permission callback with requestType as the code.
     */
    private void requestCameraPermissions(int requestType) {
        String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        if (_fragment.shouldShowRequestPermissionRationale(permissions[0]) || _fragment.shouldShowRequestPermissionRationale(permissions[1])) {
            Toast.makeText(_fragment.getContext(), "SQUEAKS needs permissions to use the camera and write to external storage so that a picture or video can be made.", Toast.LENGTH_LONG).show();
        }

        _fragment.requestPermissions(permissions, requestType);
    }

    /**
     * After the add, the new entry is at index size − 1, which is adapter position size. For
     * example, adding to an empty list inserts at position 1.
     */
    public void onGetFileFromDialog(Uri uri) {
        _attachmentEntries.add(new AttachmentEntry(uri));
        notifyItemInserted(_attachmentEntries.size());

        notifyFragmentChangeListeners(_attachmentEntries.size() > 0);
    }

    private void openFileDialog() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        _fragment.startActivityForResult(intent, PICK_VISUAL_MEDIA_REQUEST);
    }

    /**
     * The target file path is created and stored in _cameraFile before launching, so the result
     * handler can find it. If creating it fails, an error dialog is shown and no intent starts.
     */
    public void openCameraForPhoto()  {
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            _cameraFile = createImageFile();
        } catch (IOException ie) {
            Context context = _fragment.getContext();
            if (context == null) {
                return;
            }

            new AlertDialog.Builder(context)
                    .setMessage("Unable to create image file; " + ie.getMessage())
                    .setNeutralButton("OK", null)
                    .show();

            return;
        }

        // On API 24 and up, a FileProvider content URI with the authority "<package>.provider" is
        // passed. On 23 and below, a plain file URI is used.
        if (Build.VERSION.SDK_INT > 23) {

            Context context = _fragment.getContext();
            if (context == null) {
                return;
            }

            Uri photoURI = FileProvider.getUriForFile(
                    context,
                    SqueaksApplication.getApplicationInstance().getPackageName() + ".provider",
                    _cameraFile);

            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        } else {
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_cameraFile));
        }
        _fragment.startActivityForResult(takePicture, CAPTURE_MEDIA_REQUEST);
    }

    /**
     * Same flow as openCameraForPhoto, but with a video capture intent and an .mp4 path under
     * Movies.
     */
    public void openCameraForVideo()  {
        Intent takeMovie = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        try {
            _cameraFile = createVideoFile();
        } catch (IOException ie) {
            Context context = _fragment.getContext();
            if (context == null) {
                return;
            }

            new AlertDialog.Builder(context)
                    .setMessage("Unable to create video file; " + ie.getMessage())
                    .setNeutralButton("OK", null)
                    .show();

            return;
        }

        if (Build.VERSION.SDK_INT > 23) {

            Context context = _fragment.getContext();
            if (context == null) {
                return;
            }

            Uri movieURI = FileProvider.getUriForFile(
                    context,
                    SqueaksApplication.getApplicationInstance().getPackageName() + ".provider",
                    _cameraFile);

            takeMovie.putExtra(MediaStore.EXTRA_OUTPUT, movieURI);

        } else {
            takeMovie.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_cameraFile));
        }

        _fragment.startActivityForResult(takeMovie, CAPTURE_MEDIA_REQUEST);


    }

    /**
     * Reopens the source dialog that onAddNewAttachmentClicked had to skip while the read
     * permission was missing.
     */
    public void onFileReadPermissionsGranted() {
        AlertDialog dialog = getSourcePopupWindow();
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Only builds a path and creates no file; the camera app writes to it. The name is the current
     * time as yyyyMMdd_HHmmss plus .jpg, in the public Pictures directory, which is created if
     * absent.
     */
    private File createImageFile() throws IOException {
        String uniqueID = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!appDir.exists()) {
            if (!appDir.mkdir()) {
                throw new IOException("Could not create base directory.");
            }
        }
        return new File(appDir, uniqueID);
    }

    /**
     * Same as createImageFile, but with an .mp4 suffix in the public Movies directory.
     */
    private File createVideoFile() throws IOException {
        String uniqueID = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!appDir.exists()) {
            if (!appDir.mkdir()) {
                throw new IOException("Could not create base directory.");
            }
        }
        return new File(appDir, uniqueID);
    }

    /**
     * The delete button passes the holder itself rather than a bound index, so onDeleteClicked
     * resolves the current position when clicked.
     */
    public class DocumentAttachmentHolder extends RecyclerView.ViewHolder {
        private TextView _filenameTextView;

        void setFilenameText(String filename) {
            if (_filenameTextView != null) {
                _filenameTextView.setText(filename);
            }
        }

        DocumentAttachmentHolder(@NonNull View itemView, MessageAttachmentViewAdapter adapter) {
            super(itemView);

            _filenameTextView = itemView.findViewById(R.id.vhmnead_text_filename);
            itemView.findViewById(R.id.vhmnead_button_delete).setOnClickListener(view -> adapter.onDeleteClicked(this));
        }
    }

    /**
     * The thumbnail view is filled by Picasso in onBindViewHolder; setFilenameText skips a layout
     * lacking the text view.
     */
    public class MediaAttachmentHolder extends RecyclerView.ViewHolder {
        private TextView _filenameTextView;
        private ImageView _thumbnailImageView;

        void setFilenameText(String filename) {
            if (_filenameTextView != null) {
                _filenameTextView.setText(filename);
            }
        }

        MediaAttachmentHolder(@NonNull View itemView, MessageAttachmentViewAdapter adapter) {
            super(itemView);

            _filenameTextView = itemView.findViewById(R.id.vhmneat_text_filename);
            _thumbnailImageView = itemView.findViewById(R.id.vhmneat_image_thumbnail);

            itemView.findViewById(R.id.vhmneat_button_delete).setOnClickListener(view -> adapter.onDeleteClicked(this));
        }
    }

    /**
     * Has no bind step; its button leads into the permission check and the source dialog.
     */
    public class AddAttachmentHolder extends RecyclerView.ViewHolder {

        public AddAttachmentHolder(@NonNull View itemView, MessageAttachmentViewAdapter adapter) {
            super(itemView);

            itemView.findViewById(R.id.vhmneaa_button_add).setOnClickListener(view -> adapter.onAddNewAttachmentClicked());
        }
    }

    /**
     * A local entry has a URI and no name or route, and a server entry has a name and route but no
     * URI. _type decides the row kind for both.
     */
    public class AttachmentEntry {
        private Bitmap _thumbnail = null;

        private String _type;
        private Uri _uri;
        private String _referenceID;
        private JSONObject _referenceJSON;

        private String _name;
        private String _route;

        public AttachmentEntry(Uri uri) {
            this(uri, null, null);
        }

        public AttachmentEntry(Uri uri, String id, JSONObject referenceJSON) {
            // The scheme check is case-insensitive. A content URI is typed by the resolver, a file
            // URI by its extension, and any other scheme leaves _type null.
            if (uri.toString().toLowerCase().startsWith("content://")) {
                ContentResolver cr = SqueaksApplication.getApplicationInstance().getContentResolver();
                _type = cr.getType(uri);

            } else if (uri.toString().toLowerCase().startsWith("file://")) {
                _type = Common.getMimeType(uri.toString());
            }

            _uri = uri;
            _referenceID = id;
            _referenceJSON = referenceJSON;
        }

        /**
         * The type is derived from the file name's extension.
         */
        AttachmentEntry(String name, String route, String id, JSONObject referenceJSON) {
            _name = name;
            _type = Common.getMimeType(_name);
            _route = route;
            _referenceID = id;
            _referenceJSON = referenceJSON;
        }

        /**
         * Lowercases before matching, so "VIDEO/MP4" also counts.
         */
        boolean isVideo() {
            return (this._type.toLowerCase().contains("video"));
        }

        boolean isImage() {
            return (this._type.toLowerCase().contains("image"));
        }

        String getType() {
            return _type;
        }

        Uri getUri() {
            return _uri;
        }

        String getRoute() {
            return _route;
        }

        /**
         * Caches lazily. Entries with a non-blank reference ID get the document drawable. Local
         * images load on a background thread, so the first call returns null and later calls
         * return the bitmap once loaded, or the drawable on an IOException. Local videos are
         * decoded synchronously.
         */
        Bitmap getThumbnail() {
            if (_thumbnail == null) {
                if (_referenceID == null || _referenceID.trim().length() == 0) {
                    if (isImage()) {
                        new Thread(() -> {
                            try {
                                _thumbnail = Picasso.get().load(_uri).get();
                            } catch (IOException ie) {
                                _thumbnail = BitmapFactory.decodeResource(_fragment.getResources(), R.drawable.img_file_document);
                            }
                        }).start();
                    } else if (isVideo()) {
                        _thumbnail = Common.getVideoThumbnail(_uri);
                    }
                } else {
                    _thumbnail = BitmapFactory.decodeResource(_fragment.getResources(), R.drawable.img_file_document);
                }
            }

            return _thumbnail;
        }

        String getName() {
            return _name;
        }

        /**
         * Resolves the name from _uri, so it applies only to local entries; the bind code calls it
         * only when the URI is non-null.
         */
        String getShortName() {
            return Common.getUriDisplayName(_uri);
        }
    }
}

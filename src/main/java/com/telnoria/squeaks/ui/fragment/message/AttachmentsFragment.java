/*
 * Shows a message's attachments in a two-column grid and routes gallery, camera and permission
 * results to one MessageAttachmentViewAdapter, which holds the attachment list. The adapter is
 * built in the constructor, so setters and getters work before any view exists, and the same
 * adapter is reattached each time the view is recreated. State survives recreation as one string:
 * onSaveInstanceState stores the adapter's serialized references, and onCreateView feeds them back
 * before telling the created-listener. Media from the gallery or camera becomes a URI passed to
 * the adapter's onGetFileFromDialog, and permission grants resume the adapter's pending action.
 */
package com.telnoria.squeaks.ui.fragment.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.ui.listview.message.MessageAttachmentViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AttachmentsFragment extends Fragment {

    /**
     * Bundle key for the serialized attachment references; it is written only when the adapter
     * reports at least one file URI.
     */
    private final static String KEY_ATTACHMENTS = "attachments";

    /**
     * Owned by the fragment rather than its view, so attachment entries outlast view destruction
     * and recreation.
     */
    private MessageAttachmentViewAdapter _adapter;
    /**
     * Notified at the end of each onCreateView, after any saved attachments are restored.
     */
    private MessageNewEditPagerAdapter.OnFragmentCreatedListener _fragmentCreatedListener;

    public AttachmentsFragment() {
        super();

        // Created here rather than in onCreateView so the adapter exists for setters called before
        // the view is built.
        _adapter = new MessageAttachmentViewAdapter(this);
    }

    public void setFragmentCreatedListener(MessageNewEditPagerAdapter.OnFragmentCreatedListener fragmentCreatedListener) {
        _fragmentCreatedListener = fragmentCreatedListener;
    }

    /**
     * Only forwarded to the adapter; this fragment never calls the listener itself.
     */
    public void setFragmentChangeListener(FragmentChangeListener fragmentChangeListener) {
        _adapter.setFragmentChangeListener(fragmentChangeListener);
    }

    public void clearAttachmentEntries() {
        _adapter.clearAttachmentEntries();
    }

    List<Uri> getAttachmentFilePaths() {
        return _adapter == null ? new ArrayList<>() : _adapter.getFileURIs(false);
    }

    JSONArray getPreexistingReferences() {
        return _adapter == null ? null : _adapter.getPreexistingReferences();
    }

    /**
     * Passes the references straight to the adapter, so this works whether or not the view exists
     * yet.
     */
    public void setAttachments(List<Reference> attachments) {
        if (_adapter != null) {
            _adapter.setAttachments(attachments);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_mne_attachments, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.fmnea_recycler);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(_adapter);
        // Disable RecyclerView's own state saving
        recyclerView.setSaveEnabled(false);

        // Restoring after setAdapter and before the created-listener fires means the listener
        // already sees the restored attachments.
        if (savedInstanceState != null) {
            final String serializedAttachments = savedInstanceState.getString(KEY_ATTACHMENTS);
            if (serializedAttachments != null) {
                _adapter.deserializeReferences(serializedAttachments);
            }
        }

        if (_fragmentCreatedListener != null) {
            _fragmentCreatedListener.onCreated(this);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Don't bother saving if there are no attachments. In this case we have nothing to restore.
        if (_adapter.getFileURIs(true).size() > 0) {
            // Everything the adapter holds is stored as one string, which deserializeReferences
            // reads back in onCreateView.
            outState.putString(KEY_ATTACHMENTS, _adapter.serializeReferences());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity sends the scan broadcast and the context builds the FileProvider URI, so a
        // result arriving while detached is dropped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Gallery pick: only a successful result that carries an Intent is handled, and its data
        // URI goes to the adapter; a cancelled pick does nothing.
        if (requestCode == MessageAttachmentViewAdapter.PICK_VISUAL_MEDIA_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            _adapter.onGetFileFromDialog(data.getData());
        } else if (requestCode == MessageAttachmentViewAdapter.CAPTURE_MEDIA_REQUEST && resultCode == Activity.RESULT_OK) {
            Uri uri;
            // Above API level M, the camera file is handed over as a content URI from
            // FileProvider, under the authority package name plus ".provider"; older versions use
            // a plain file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(
                        context,
                        SqueaksApplication.getApplicationInstance().getPackageName() + ".provider",
                        _adapter.getCameraFile()
                );
            } else {
                uri = Uri.fromFile(_adapter.getCameraFile());
            }

            // The media scan always gets the plain file URI, whichever URI the adapter receives,
            // so the system media store indexes the new capture.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(_adapter.getCameraFile()));
            activity.sendBroadcast(mediaScanIntent);

            _adapter.onGetFileFromDialog(uri);
        } else if (requestCode == MessageAttachmentViewAdapter.CAPTURE_MEDIA_REQUEST) {
            // The user has cancelled the attempt to take a shot so cleanup the temporary file
            if (!_adapter.getCameraFile().delete()) {
                Log.w("AttachmentsFragment", "onActivityResult: Failed to deleted temp file.");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted permission resumes the action that asked for it. The camera codes need both
        // results granted, and an empty array counts as denied. Unknown request codes also show
        // the denial toast.
        if (requestCode == MessageAttachmentViewAdapter.PERMISSIONS_CONSTANT_PICTURE) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(),"Permission Granted",Toast.LENGTH_SHORT).show();

                _adapter.openCameraForPhoto();
            }
            else {
                Toast.makeText(getContext(),"Permission Denied",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == MessageAttachmentViewAdapter.PERMISSIONS_CONSTANT_VIDEO) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(),"Permission Granted",Toast.LENGTH_SHORT).show();

                _adapter.openCameraForVideo();
            }
            else {
                Toast.makeText(getContext(),"Permission Denied",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == MessageAttachmentViewAdapter.PERMISSIONS_CONSTANT_FILE_READ) {
            // File read checks only the first result, so a single grant is enough here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(),"Permission Granted",Toast.LENGTH_SHORT).show();

                _adapter.onFileReadPermissionsGranted();
            }
            else {
                Toast.makeText(getContext(),"Permission Denied",Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(),"Permission Denied",Toast.LENGTH_SHORT).show();
        }
    }
}

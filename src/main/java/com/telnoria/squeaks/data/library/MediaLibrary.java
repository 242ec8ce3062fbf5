package com.telnoria.squeaks.data.library;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.network.FileTaskProgressReport;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.utility.BitmapScaler;
import com.telnoria.squeaks.utility.Common;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MediaLibrary {
    private static final String TAG = "MediaLibrary";
    public static final String NOTIFICATION_CHANNEL  = "SQUEAKS_ATTACHMENT";
    private Site _site;
    private Map<UUID, Object> _stupidMap = new HashMap<>();
    private Map<String, Bitmap> _softCache = new HashMap<>();
    private Picasso _picasso;

    private File getFileFromRefId(String refId) {
        // File names are prefixed with the site ID, so the same refId from two sites maps to
        // different files. For example, site 7 with refId "abc" gives "7_abc".
        return new File(getCacheDir(), _site.getID() + "_" + refId);
    }

    private static File getCacheDir() {
        File cacheDir;

        // The external cache is used only while storage is mounted; otherwise the internal cache
        // is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = SqueaksApplication.getApplicationInstance().getExternalCacheDir();
        }
        else {
            cacheDir = SqueaksApplication.getApplicationInstance().getCacheDir();
        }

        return cacheDir;
    }



    public MediaLibrary(Site site) {
        _site = site;
    }

    public Picasso getPicasso() {

        if (_picasso == null) {
            // Without a current user this returns null and leaves _picasso unset, so a later call
            // builds the client once a user exists.
            if (_site.getCurrentUser() == null)
                return null;

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        //  Set any headers we want to add here.

                        Request newRequest = chain.request().newBuilder()
                                .addHeader("Authorization", "SQUEAKS-01 " + _site.getCurrentUser().getToken())
                                .build();
                        return chain.proceed(newRequest);
                    }).build();

            _picasso = new Picasso.Builder(SqueaksApplication.getApplicationInstance())
                    .downloader(new OkHttp3Downloader(client))
                    .build();
        }

        return _picasso;
    }

    /**
     * Returns the Bitmap associated with the given RefID.  If the refID is not in memory, the file will be
     * pulled down from the server and saved in local storage.  If the file is already available in local storage,
     * then that file will be read and loaded into memory.
     *
     * If a Callback is passed, onSuccess will be called with the final image as a parameter once a download
     * completes.
     *
     * CAUTION:
     *  If a cache miss occurs when this method is called and a callback is NOT specified, then no image will be
     *  returned.  Pass a callback and handle the images there.
     *
     * It is important to note that the in-memory cache does not persist with the application; left-over
     * files will still be on disk.
     *
     * @param refID - The refID of the file location we want to retrieve.
     * @param fallbackPath - The path of the file on the site.  If the refID is not in local storage, we will need it
     *                     to retrieve the file from the server.
     * @param isThumbnail - if true, a scaled image will be returned.  Otherwise, the full file will be returned.
     * @param callback - The GetImageCallback to be called when a download succeeds or fails; may be null.
     *
     * @return A Bitmap of the requested file if it is already in memory or local storage; otherwise, null.
     */

    public Bitmap getImage(String refID, String fallbackPath, boolean isThumbnail) {
        return getImage(refID, fallbackPath, isThumbnail, null);
    }

    public Bitmap getImage(final String refID, final String fallbackPath, final boolean isThumbnail, GetImageCallback callback) {
        // Only a weak reference is kept, so the caller must hold its callback until it fires. Once
        // the callback is collected, results are dropped without notice.
        WeakReference<GetImageCallback> weakCallback = new WeakReference<GetImageCallback>(callback);

        if (refID == null) {
            // we don't know WHAT image we're trying to retrieve if we didn't pass a refID
            if(weakCallback.get() != null)
                weakCallback.get().onFailure("No refID was found");

            return null;
        }

        // look at the map first
        String cacheKey = isThumbnail ? refID + ":thumb" : refID;
        if (_softCache.containsKey(cacheKey)) {

            // The key includes the requested size, so thumbnails and full images are cached
            // separately. No callback is invoked on this path.
            return _softCache.get(cacheKey);
        }

        // Check if the file exists in our hard cache and it's not corrupted.
        File cachedImageFile = getFileFromRefId(refID);
        if (cachedImageFile.exists()) {

            try {
                Bitmap bmp = getBitmapFromFile(cachedImageFile, isThumbnail);
                if (bmp != null) {
                    _softCache.put(cacheKey, bmp);

                    return bmp;
                }
            }
            catch (IOException ex) {
                // A failed read falls through to a download, so the callback can receive onFailure
                // now and onSuccess later.
                Log.e(TAG, "getImage:An error occurred while attempting to retrieve bitmap from file.", ex);

                // The confusing part here is that it IS possible that the callback is given after the initial return.
                // I suppose it's up to the caller to actually handle that...
                if(weakCallback.get() != null)
                    weakCallback.get().onFailure("An error occurred while attempting to retrieve bitmap from file.");
            }
        }

        // The returned ID keys the map entry that holds the network callback until onSuccess or
        // onFail removes it.
        UUID stupidUnderscoreID = Common.findUniqueIdForMap(_stupidMap);

        // We are now going to execute the API call
        NetworkHelper.FileGetCallback fileGetCallback = new NetworkHelper.FileGetCallback() {
            @Override
            public void onSuccess(byte[] fileBytes) {
                _stupidMap.remove(stupidUnderscoreID);

                Bitmap bmp = bytesToImage(fileBytes);

                // Saving first lets the nested getImage find the file on disk and decode it at the
                // requested size. That is why it can pass a null fallbackPath, as long as the save
                // succeeded.
                if (!trySaveImageToCache(bmp, refID)) {
                    if(weakCallback.get() != null)
                        weakCallback.get().onFailure("The downloaded image could not be decoded or saved.");
                    return;
                }

                // This will allow us to recursively call this method, retrieving the image from the cache.
                if(weakCallback.get() != null)
                    weakCallback.get().onSuccess(getImage(refID, null, isThumbnail, weakCallback.get()));
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, String message) {
                _stupidMap.remove(stupidUnderscoreID);

                if(weakCallback.get() != null)
                    weakCallback.get().onFailure(message);
            }

            @Override
            public void onProgress(FileTaskProgressReport report) { }
        };

        _stupidMap.put(stupidUnderscoreID, fileGetCallback);

        NetworkHelper.getFileFromSite(_site, fallbackPath, fileGetCallback, true);

        // On a miss, the image arrives only through the callback.
        return null;
    }

    public void downloadFileToDownloads(Reference reference) {
        // getID() is dereferenced, so a non-null reference must also have a non-null ID.
        if(reference == null || reference.getID().trim().length() == 0) {
            Log.w(TAG, "downloadFileToDownloads: No valid reference was supplied.");
            return;
        }

        // The main-looper handler makes the delayed notification update and Toast run on the main
        // thread, whatever thread the callback fires on.
        Handler handler = new Handler(Looper.getMainLooper());

        NotificationCompat.Builder nb = new NotificationCompat.Builder(SqueaksApplication.getApplicationInstance(), NOTIFICATION_CHANNEL)
                .setContentTitle("Squeaks File Download")
                .setContentText(String.format("Downloading file '%s'...", reference.getName()))
                .setSmallIcon(R.drawable.ic_squeaks_notification)
                .setAutoCancel(false);

        // Create temporary slot to hold this callback while we wait for the API to return a result.
        UUID stupidID = Common.findUniqueIdForMap(_stupidMap);
        final int notificationId = stupidID.hashCode();
        NetworkHelper.ReferenceDownloadCallback callback = new NetworkHelper.ReferenceDownloadCallback() {
            @Override
            public void onSuccess(java.io.File savedFile) {
                // Remove our carrier from the intermediate map.
                _stupidMap.remove(stupidID);

                // Show the completion notification after a short delay.
                handler.postDelayed(()->{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        Uri contentUri = FileProvider.getUriForFile(
                                SqueaksApplication.getApplicationInstance(),
                                SqueaksApplication.getApplicationInstance().getPackageName() + ".provider",
                                savedFile);
                        intent.setDataAndType(contentUri, reference.getType());
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        intent.setDataAndType(Uri.fromFile(savedFile), reference.getType());
                    }


                    PendingIntent pendingIntent = PendingIntent.getActivity(SqueaksApplication.getApplicationInstance(), 0, intent, 0);

                    // Return a different notification when the download is complete.
                    nb.setContentTitle("Squeaks File Download Complete")
                            .setSmallIcon(R.drawable.ic_squeaks_notification)
                            .setContentText(String.format("Download of file '%s' completed.", savedFile.getName()))
                            .setContentIntent(pendingIntent)
                            .setProgress(0, 0, false)
                            .setAutoCancel(true);

                    NotificationManager notificationManager = (NotificationManager) SqueaksApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        Log.d("CHECKME", "Notification Manager is not null, attempting notify.");
                        // The ID is per download, so progress, completion and failure all replace the same
                        // notification, and concurrent downloads each keep their own.
                        notificationManager.notify(notificationId, nb.build());
                        Log.d("CHECKME", "Notify sent.");
                    } else {
                        Log.d(TAG, "Notification manager died.");
                    }

                    Toast.makeText(SqueaksApplication.getApplicationInstance(), "Download complete.", Toast.LENGTH_SHORT).show();
                }, 2000);
            }

            @Override
            public void onProgress(FileTaskProgressReport report) {
                Log.d("FileProgress", "Progress: " + report.getUnits().toString() + ", " + report.getCompletionPercentage());

                // If our total bytes is -1, that means that the content-length header has not yet been read in
                // In that case, bytes should go UP to indicate progress.
                boolean indeterminateProgress = report.getTotalBytes() == -1;

                switch(report.getUnits()) {
                    case MEGABYTES:
                        nb.setProgress(indeterminateProgress ? report.getCompletedMegabytes() : report.getTotalMegabytes(), report.getCompletedMegabytes(), indeterminateProgress);
                        break;
                    case KILOBYTES:
                        nb.setProgress(indeterminateProgress ? report.getCompletedKilobytes() : report.getTotalKilobytes(), report.getCompletedKilobytes(), indeterminateProgress);
                        break;
                    case BYTES:
                        nb.setProgress(indeterminateProgress ? report.getCompletedBytes() : report.getTotalBytes(), report.getCompletedBytes(), indeterminateProgress);
                        break;
                    default:
                        // For an unknown unit the notification is re-posted with its previous
                        // progress.
                        Log.d(TAG, "Heck happened.");
                }

                NotificationManager notificationManager = (NotificationManager) SqueaksApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                if(notificationManager != null) {
                    notificationManager.notify(notificationId, nb.build());
                } else {
                    Log.d(TAG, "Notification manager died.");
                }
            }

            @Override
            public void onFailure(NetworkHelper.FailReason reason, String message) {
                // Remove our carrier from the intermediate map.
                _stupidMap.remove(stupidID);

                // Return a different notification when the download fails.
                nb.setContentTitle("Squeaks File Download Failed")
                        .setSmallIcon(R.drawable.ic_squeaks_notification)
                        .setContentText(String.format("Download of file '%s' failed; reason: %s", reference.getName(), message))
                        .setProgress(0, 0, false)
                        .setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) SqueaksApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                if(notificationManager != null)
                    notificationManager.notify(notificationId, nb.build());

                Toast.makeText(SqueaksApplication.getApplicationInstance(), "Download failed.", Toast.LENGTH_SHORT).show();
            }
        };

        _stupidMap.put(stupidID, callback);
        NetworkHelper.downloadReferenceAndSave(reference, callback);

        Toast.makeText(SqueaksApplication.getApplicationInstance(), "Download started...", Toast.LENGTH_SHORT).show();
    }

    private Bitmap bytesToImage(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private Bitmap getBitmapFromFile(File file, boolean thumbnail) throws IOException {
        int thumbnailSize = 256;

        if(thumbnail) {
            BitmapScaler scaler = new BitmapScaler(file, thumbnailSize);
            return scaler.getScaled();
        }
        else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            return BitmapFactory.decodeFile(file.getPath(), options);
        }
    }


    /**
     * Removes the object with the given Reference ID from the internal cache.
     * If a file is specified with a RefID that doesn't exist in the cache, then no exception is thrown.
     * This is to preserve consistency in the event that we need to "try delete" a file.
     * @param refID
     */
    public void removeImageFromLibrary(String refID) {
        // The memory entries are removed even if the disk delete later fails.
        _softCache.remove(refID);
        _softCache.remove(refID + ":thumb");

        File cachedImageFile = getFileFromRefId(refID);
        if (cachedImageFile.exists()) {
            if(!cachedImageFile.delete()) {
                Log.e(TAG, "Failed to delete file '" + cachedImageFile.getName() + "' from hard image cache.");
            }
        }
    }

    public boolean trySaveImageToCache(Bitmap bmp, String refID) {
        File cachedImageFile = getFileFromRefId(refID);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // PNG is lossless, so the quality argument has no effect. A null bitmap or a failed
        // compress returns false and writes nothing.
        if (bmp == null || !bmp.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bos))
            return false;

        byte[] bitmapData = bos.toByteArray();

        try {
            bos.close();
        }
        catch (IOException ex) {
            Log.e(TAG, "trySaveImageToCache: An exception occurred while attempting to close ByteArrayOutputStream.");
        }

        FileOutputStream fos = null;
        boolean didSucceed = true;

        try {
            // Any existing file for this refID is overwritten.
            fos = new FileOutputStream(cachedImageFile.getPath());
            fos.write(bitmapData);
            fos.flush();

        } catch (IOException e) {
            e.printStackTrace();

            didSucceed = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return didSucceed;
    }

    /**
     * onSuccess receives the result of a nested getImage, so it is invoked only while the weakly
     * held callback is still reachable.
     */
    public interface GetImageCallback {
        void onSuccess(Bitmap bmp);
        void onFailure(String message);
    }
}

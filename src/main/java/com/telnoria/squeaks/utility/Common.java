/*
 * Static helpers shared across the app: reading a text stream into one string, looking up a MIME
 * type from a URL's extension, picking a UUID not yet used as a map key, loading a thumbnail
 * through the active site's Picasso instance, and reading the display name and size behind file
 * and content URIs. The methods keep no state between calls. The content-URI helpers query through
 * the application instance's ContentResolver. The class also holds version constants and a
 * process-wide WebView cache that is created when the class loads.
 */
package com.telnoria.squeaks.utility;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.LruCache;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.UUID;

public class Common {
    public static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    public static final Version VERSION_1_0_5_0 = new Version(1, 0, 5, 0);
    public static final Version VERSION_2_0_0_15 = new Version(2, 0, 0, 15);
    public static final Version VERSION_3_0_0_15 = new Version(3, 0, 0, 15);
    public static final Version VERSION_3_0_15_0 = new Version(3, 0, 15, 0);
    public static final Version VERSION_4_0_0_0 = new Version(4, 0, 0, 0);
    public static final Version VERSION_99_0_0_0 = new Version(99, 0, 0, 0);

    public static final LruCache<String, WebView> WEB_VIEW_LRU_CACHE;

    static {
        // Heap ceiling in kilobytes: with a 256 MB heap, 268435456 / 1024 = 262144, and an eighth
        // of that is 32768. The cache keeps LruCache's default sizeOf, so this limit counts
        // WebView entries rather than kilobytes.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        WEB_VIEW_LRU_CACHE = new LruCache<>(cacheSize);
    }

    public static String getStringFromWebInputStream(InputStream inputStream) throws IOException {
        String result = null;

        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder builder = new StringBuilder();

            String line;
            // readLine drops the line terminators, so "a\nb" comes back as "ab". A null stream
            // gives null and an empty one gives "". The stream is not closed here, which leaves
            // that to the caller.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            result = builder.toString();
        }

        return result;
    }

    public static String getMimeType(String url) {
        String type = null;

        // Everything after the last dot is taken as the extension, so "docs/a.pdf" gives "pdf".
        // With no dot, lastIndexOf returns -1 and the whole url is used. A query or fragment after
        // the extension stays attached, and MimeTypeMap returns null for any extension it does not
        // know.
        String extension = url.substring(url.lastIndexOf('.') + 1);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);

        return type;
    }

    public static <T> UUID findUniqueIdForMap(Map<UUID,T> map) {
        // Keep generating random ids until one isn't already a key in the map.
        UUID uniqueId = UUID.randomUUID();

        // The map is only read here, so the id is not reserved until the caller inserts it.
        while (map.containsKey(uniqueId)) {
            uniqueId = UUID.randomUUID();
        }

        return uniqueId;
    }

    public static Bitmap getVideoThumbnail(Uri uri) {
        Bitmap bitmap = null;

        try {
            Site site = Sites.getActiveSite();
            if (site != null) {
                final Picasso picasso = site.getPicasso();

                if (picasso != null) {
                    // Picasso's get() loads synchronously and returns the bitmap, so this blocks
                    // the calling thread, and Picasso does not allow it on the main thread. Null
                    // is returned when there is no active site, when the site has no Picasso, or
                    // when loading fails with an IOException.
                    bitmap = picasso.load(uri).get();
                }
            }
        } catch (IOException e) {
            Log.e("Common", "getVideoThumbnail: unable to load video thumbnail", e);
        }

        return bitmap;
    }

    public static String getUriDisplayName(Uri uri) {
        String displayName = null;

        // A null uri gives an empty string, while a uri whose string starts with neither "file"
        // nor "content" gives null.
        if (uri == null) {
            return "";
        }

        String uriString = uri.toString();

        if (uriString.startsWith("file")) {
            // For file uris the name is the text after the last slash of the uri string, still in
            // its encoded form.
            displayName = uriString.substring(uriString.lastIndexOf('/') + 1);
        } else if (uriString.startsWith("content")) {
            Cursor cursor = null;

            try {
                // Any failure, such as a null cursor or a result with no rows, is caught and
                // logged, and the name stays null; the finally block closes the cursor on every
                // path.
                cursor = SqueaksApplication.getApplicationInstance().getContentResolver().query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                cursor.moveToFirst();
                displayName = cursor.getString(nameIndex);
            } catch (Exception e) {
                Log.e("Common", "getUriDisplayname: Error getting uri display name.", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return displayName;
    }

    public static long getUriFileLength(Uri uri) {
        // -1 means the length is unknown; it stays -1 for other schemes or when the content query
        // fails. The uri must not be null.
        long fileLength = -1;

        String uriString = uri.toString();

        if (uriString.toLowerCase().startsWith("file://")) {
            File file = new File(uri.getPath());
            fileLength = file.length();
        } else if (uriString.toLowerCase().startsWith("content://")) {
            Cursor cursor = null;

            try {
                cursor = SqueaksApplication.getApplicationInstance().getContentResolver().query(uri, null, null, null, null);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

                cursor.moveToFirst();
                // The SIZE column is read as text and then parsed; a null or non-numeric size
                // makes parseLong throw, and the catch turns that into the -1 result.
                String displayName = cursor.getString(sizeIndex);

                fileLength = Long.parseLong(displayName);
            } catch (Exception e) {
                Log.e("Common", "getUriDisplayname: Error getting uri display name.", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return fileLength;
    }
}

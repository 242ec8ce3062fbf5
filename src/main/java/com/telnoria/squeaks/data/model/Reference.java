/*
 * Describes a file attached within a Site. It is parsed from JSON into its name, id, route, MIME
 * type, processing states, size, media flags, dimensions, duration, fit mode, originator principal
 * and a nested Info block. The constructor keeps the raw JSON object and reads each field with a
 * default. Serialization omits unset values and uses -1 as the unset marker for size and
 * dimensions. Some getters adjust values on read, such as trimming an "/api" prefix from the route
 * or formatting the size. Downloading is handed to the site's media library, with this reference
 * passed along.
 */
package com.telnoria.squeaks.data.model;

import android.util.Log;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.network.FileTaskProgressReport;
import com.telnoria.squeaks.network.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Reference extends InfoBase {

    /*
        INFO: inner class which maps the reference's info structure
     */
    public class Info {
        private static final String JSON_FIELD_FILE = "file";
        private static final String JSON_FIELD_IMAGE = "image";
        private static final String JSON_FIELD_TYPE = "type";

        private String _file;
        public String getFile() { return _file; }

        private String _image;
        public String getImage() { return _image; }

        private String _type;
        public String getType() { return _type; }


        /**
         * Holds the nested "info" object's file, image and type strings, with absent keys read as
         * empty strings. As a non-static inner class it reaches InfoBase's isFieldSet through its
         * Reference, and it needs a non-null object.
         */
        public Info(JSONObject jsonObject) {
            this._file = jsonObject.optString(JSON_FIELD_FILE);
            this._image = jsonObject.optString(JSON_FIELD_IMAGE);
            this._type = jsonObject.optString(JSON_FIELD_TYPE);
        }

        /**
         * Empty strings are skipped, so an info block read with no keys serializes to an empty
         * object.
         */
        private JSONObject serialize() {
            JSONObject outJSONObject = new JSONObject();
            try {
                if (isFieldSet(this._file)) outJSONObject.put(JSON_FIELD_FILE, _file);
                if (isFieldSet(this._image)) outJSONObject.put(JSON_FIELD_IMAGE, _image);
                if (isFieldSet(this._type)) outJSONObject.put(JSON_FIELD_TYPE, _type);
            } catch (JSONException jsonException) {
                Log.e("Reference", "An error occurred while attempting to serialize reference info: " + jsonException.getMessage(), jsonException);
            }
            return outJSONObject;
        }
    }

    /**
     * Each state pairs the text stored in JSON with a power-of-two code; the constructor parses
     * the text form.
     */
    public enum State {
        UNDEFINED ("Undefined", 0x0),
        READY ("Ready", 0x1),
        QUEUED ("Queued", 0x2),
        ENCODING ("Encoding", 0x4),
        ENCODING_ERROR ("EncodingError", 0x8),
        THUMBNAIL_ERROR ("ThumbnailError", 0x10);

        private String _string;
        public String toString() { return _string; }
        private int _int;
        public int getInt() { return _int; }

        State(String string, int num) {
            _string = string;
            _int = num;
        }

        /**
         * Matches the text regardless of case; unknown or empty text, such as an absent key read
         * as "", gives UNDEFINED.
         */
        public static State fromString(String str) {
            for (State state : State.values()) {
                if (state.toString().toLowerCase().equals(str.toLowerCase())) {
                    return state;
                }
            }
            return UNDEFINED;
        }

        /**
         * Only exact codes match, so a combined value such as 0x5 (READY with ENCODING) gives
         * UNDEFINED.
         */
        public static State fromInt(int num) {
            for (State state : State.values()) {
                if (state.getInt() == num) {
                    return state;
                }
            }
            return UNDEFINED;
        }
    }

    public enum FitType {
        CONTAIN ("contain"),
        STRETCH ("stretch"),
        PHOTO ("photo");

        private String _string;
        public String toString() { return _string; }

        FitType(String string) {
            _string = string;
        }

        /**
         * Unknown or empty text falls back to CONTAIN, which is therefore the mode used when "fit"
         * is absent.
         */
        public static FitType fromString(String str) {
            for (FitType fitType : FitType.values()) {
                if (fitType.toString().toLowerCase().equals(str.toLowerCase())) {
                    return fitType;
                }
            }
            return CONTAIN;
        }
    }

    private static final String JSON_FIELD_NAME = "name";
    private static final String JSON_FIELD_ID = "referenceId";
    private static final String JSON_FIELD_ROUTE = "route";
    private static final String JSON_FIELD_TYPE = "type";
    private static final String JSON_FIELD_STATE = "state";
    private static final String JSON_FIELD_SIZE = "size";
    private static final String JSON_FIELD_IS_IMAGE = "isImage";
    private static final String JSON_FIELD_IS_VIDEO = "isVideo";
    private static final String JSON_FIELD_HEIGHT = "height";
    private static final String JSON_FIELD_WIDTH = "width";
    private static final String JSON_FIELD_ORIGINATOR = "originator";
    private static final String JSON_FIELD_INFO = "info";
    private static final String JSON_FIELD_STATE4K = "state4k";
    private static final String JSON_FIELD_DURATION = "duration";
    private static final String JSON_FIELD_FIT = "fit";

    private String _name;
    public String getName() { return _name; }

    private String _id;
    public String getID() { return _id; }

    private String _route;
    /**
     * Returns the route without a leading "/api", so "/api/files/9" becomes "/files/9"; the stored
     * value keeps the prefix, and toJSONObject writes that stored value.
     */
    public String getRoute() {
        return _route != null && _route.startsWith("/api") ? _route.substring(4) : _route;
    }

    private String _type;
    public String getType() { return _type; }

    private State _state;
    public State getState() { return _state; }

    /**
     * -1 marks an unknown size, which toJSONObject leaves out.
     */
    private int _size = -1;
    public int getSize() { return _size; }
    /**
     * Integer division picks the unit, and a unit is used only when its count exceeds 5. For
     * example, 10,000,000 bytes gives 9, so the result is "9 MB". For 6,000 bytes the counts are 0
     * MB and 5 kB, neither above 5, so the result is "6000 B". An unknown size prints as "-1 B".
     */
    public String getFriendlySize() {
        if (getSize() / (1024 * 1024) > 5) {
            // mb
            return String.valueOf(getSize() / (1024 * 1024)) + " MB";
        } else if (getSize() / (1024) > 5) {
            //kb
            return String.valueOf(getSize() / (1024)) + " kB";
        } else {
            //bytes
            return String.valueOf(getSize()) + " B";
        }
    }


    private int _width = -1;
    private int _height = -1;
    private Boolean _isImage = null;
    public boolean isImage() { return _isImage != null && _isImage; }

    private Boolean _isVideo = null;
    public boolean isVideo() { return _isVideo != null && _isVideo; }

    /**
     * Compares the MIME type regardless of case; an absent type was read as "", so this returns
     * false.
     */
    public boolean isPDF() {
        return this.getType().toLowerCase().equals("application/pdf");
    }

    private Info _info;
    public Info getInfo() { return _info; }
    private JSONObject _rawJSON;
    public JSONObject getRawJSON() { return _rawJSON; }

    private Site _site;
    public Site getSite() { return _site; }

    private Principal _originator;
    public Principal getOriginator() { return _originator; }

    private State _state4k;
    public State getState4k() { return _state4k; }

    private int _duration;
    public int getDuration() { return _duration; }

    private FitType _fit;
    public FitType getFit() { return _fit; }


    public Reference(Site site, JSONObject jsonObject) {
        // The given object is stored as is for getRawJSON, and it must not be null, since every
        // field is read from it.
        this._rawJSON = jsonObject;
        this._site = site;

        this._name = jsonObject.optString(JSON_FIELD_NAME);
        this._id = jsonObject.optString(JSON_FIELD_ID);
        this._route = jsonObject.optString(JSON_FIELD_ROUTE);
        this._type = jsonObject.optString(JSON_FIELD_TYPE);
        this._state = State.fromString(jsonObject.optString(JSON_FIELD_STATE));
        this._size = jsonObject.optInt(JSON_FIELD_SIZE, -1);
        // isNull is true for both an absent key and a JSON null, and in either case the flag stays
        // null so toJSONObject can skip it; isImage and isVideo then report false.
        this._isImage = jsonObject.isNull(JSON_FIELD_IS_IMAGE) ? null : jsonObject.optBoolean(JSON_FIELD_IS_IMAGE, false);
        this._isVideo = jsonObject.isNull(JSON_FIELD_IS_VIDEO) ? null : jsonObject.optBoolean(JSON_FIELD_IS_VIDEO, false);
        this._height = jsonObject.optInt(JSON_FIELD_HEIGHT, -1);
        this._width = jsonObject.optInt(JSON_FIELD_WIDTH, -1);
        // The originator is null when the key is absent or null; a value that is not an object
        // still yields a Principal, but with only the site set.
        this._originator = !jsonObject.has(JSON_FIELD_ORIGINATOR) || jsonObject.isNull(JSON_FIELD_ORIGINATOR) ? null : new Principal(site, jsonObject.optJSONObject(JSON_FIELD_ORIGINATOR));
        this._state4k = State.fromString(jsonObject.optString(JSON_FIELD_STATE4K));
        this._duration = jsonObject.optInt(JSON_FIELD_DURATION, 0);
        this._fit = FitType.fromString(jsonObject.optString(JSON_FIELD_FIT, ""));
        JSONObject infoObject;
        // The assignment inside the condition reads the info object once; an absent value or one
        // that is not an object leaves _info null.
        if ((infoObject = jsonObject.optJSONObject(JSON_FIELD_INFO)) == null) {
            this._info = null;
        } else {
            this._info = new Info(infoObject);
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject outJSONObject = new JSONObject();

        try {
            if (isFieldSet(this._name)) outJSONObject.put(JSON_FIELD_NAME, this._name);
            if (isFieldSet(this._id)) outJSONObject.put(JSON_FIELD_ID, this._id);
            if (isFieldSet(this._route)) outJSONObject.put(JSON_FIELD_ROUTE, this._route);
            if (isFieldSet(this._type)) outJSONObject.put(JSON_FIELD_TYPE, this._type);
            // The state is written as its text name, which State.fromString reads back on the next
            // parse.
            if (isFieldSet(this._state)) outJSONObject.put(JSON_FIELD_STATE, this._state.toString());
            // Size, height and width use -1 as unset, so only non-negative values are written; a
            // size of zero is still written.
            if (this._size > -1) outJSONObject.put(JSON_FIELD_SIZE, this._size);
            if (isFieldSet(this._isImage)) outJSONObject.put(JSON_FIELD_IS_IMAGE, this._isImage.booleanValue());
            if (isFieldSet(this._isVideo)) outJSONObject.put(JSON_FIELD_IS_VIDEO, this._isVideo.booleanValue());
            if (isFieldSet(this._info)) outJSONObject.put(JSON_FIELD_INFO, this._info.serialize());
            if (this._height > -1) outJSONObject.put(JSON_FIELD_HEIGHT, this._height);
            if (this._width > -1) outJSONObject.put(JSON_FIELD_WIDTH, this._width);
        } catch (JSONException jsonException) {
            Log.e("Referebce", "An error occurred while attempting to serialize a reference: " + jsonException.getMessage(), jsonException);
        }

        return outJSONObject;
    }

    /**
     * Callbacks reporting the progress and result of a reference download
     */
    public interface DownloadCallback {
        void onProgress(FileTaskProgressReport fileTaskProgressReport);
        void onSuccess(byte[] bytes);
        void onFailure(NetworkHelper.FailReason failReason, String message);
    }

    /**
     * public method which downloads a file to the downloads folder
     */
    public void download() {
        // Passes this whole reference to the site's media library, which performs the download.
        this._site.getMediaLibrary().downloadFileToDownloads(this);
    }

}

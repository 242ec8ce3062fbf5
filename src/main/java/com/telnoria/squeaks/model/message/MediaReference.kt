/*
 * Describes a media item with its size, type, timestamps, route, image or video flags and pixel
 * size, all defaulting to empty or zero values. State carries both the text Gson reads and writes
 * and an int code, and maps either back to a constant, falling back to UNDEFINED.
 * MediaReference.Builder mirrors the fields and passes them to the constructor.
 */
package com.telnoria.squeaks.model.message

import com.google.gson.annotations.SerializedName
import com.telnoria.squeaks.emptyUUID
import java.util.UUID

class MediaReference(
    val id: UUID = emptyUUID,
    val name: String = "",
    val state: State = State.UNDEFINED,
    val size: Long = 0L,
    val type: String = "",
    val timestamp: String = "0001-01-01T00:00:00+00:00",
    val displayTimestamp: String = "",
    val route: String = "",
    val isImage: Boolean = false,
    val isVideo: Boolean = false,
    val width: Int = 0,
    val height: Int = 0
) {
    enum class State(val string: String, val int: Int) {
        @SerializedName("Undefined")
        UNDEFINED("Undefined", 0),

        @SerializedName("Ready")
        READY("Ready", 1),

        @SerializedName("Queued")
        QUEUED("Queued", 2),

        @SerializedName("Encoding")
        ENCODING("Encoding", 4),

        @SerializedName("EncodingError")
        ENCODING_ERROR("EncodingError", 8),

        @SerializedName("ThumbnailError")
        THUMBNAIL_ERROR("ThumbnailError", 16);

        companion object {
            /**
             * Matching is exact and case-sensitive: "Ready" gives READY, while "ready" gives
             * UNDEFINED.
             */
            fun fromString(string: String) = values().firstOrNull { it.string == string } ?: UNDEFINED
            /**
             * Codes match one to one, so 3 gives UNDEFINED rather than a combination.
             */
            fun fromInt(int: Int) = values().firstOrNull { it.int == int } ?: UNDEFINED
        }
    }

    class Builder {
        var id: UUID = emptyUUID
        var name: String = ""
        var state: State = State.UNDEFINED
        var size: Long = 0L
        var type: String = ""
        var timestamp: String = "0001-01-01T00:00:00+00:00"
        var displayTimestamp: String = ""
        var route: String = ""
        var isImage: Boolean = false
        var isVideo: Boolean = false
        var width: Int = 0
        var height: Int = 0

        /**
         * Positional arguments: width and height, isImage and isVideo, or the String fields would
         * swap silently if reordered.
         */
        fun build(): MediaReference {
            return MediaReference(
                id,
                name,
                state,
                size,
                type,
                timestamp,
                displayTimestamp,
                route,
                isImage,
                isVideo,
                width,
                height
            )
        }
    }
}

/*
 * Room type converters that store a UUID as its string form and parse it back; UUID.fromString
 * throws IllegalArgumentException on malformed text.
 */
package com.telnoria.squeaks

import androidx.room.TypeConverter
import java.util.UUID

/**
 * Converts UUIDs to and from their string form.
 */
class Converters {
    companion object {
        @TypeConverter
        @JvmStatic
        fun fromString(string : String) : UUID {
            return UUID.fromString(string)
        }

        @TypeConverter
        @JvmStatic
        fun fromUUID(uuid : UUID) : String {
            return uuid.toString()
        }
    }
}

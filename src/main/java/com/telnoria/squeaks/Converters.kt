package com.telnoria.squeaks

import java.util.UUID

/**
 * Converts UUIDs to and from their string form.
 */
class Converters {
    companion object {
        @JvmStatic
        fun fromString(string : String) : UUID {
            // Throws IllegalArgumentException when the string is not in UUID form.
            return UUID.fromString(string)
        }

        @JvmStatic
        fun fromUUID(uuid : UUID) : String {
            return uuid.toString()
        }
    }
}

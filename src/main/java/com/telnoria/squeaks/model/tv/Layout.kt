/*
 * A named layout: its screens, background colour and image, hidden flag and orientation.
 */
package com.telnoria.squeaks.model.tv

import com.google.gson.annotations.SerializedName
import java.util.UUID

class Layout(
    val screens: List<Screen>,
    val id: UUID,
    val backgroundColor: String,
    val backgroundImage: String,
    val name: String,
    val isHiddenLayout: Boolean,
    val orientation: Orientation,
    val description: String
) {

    enum class Orientation(val string: String) {
        @SerializedName("Horizontal")
        HORIZONTAL("Horizontal"),
        @SerializedName("Vertical")
        VERTICAL("Vertical");

        /**
         * The match is exact and case-sensitive on string, not on the constant name, so
         * fromString("VERTICAL") returns HORIZONTAL; pass .string, not toString().
         */
        companion object {
            // Unknown strings fall back to HORIZONTAL
            fun fromString(string: String): Orientation {
                return values().firstOrNull { it.string == string } ?: HORIZONTAL
            }
        }
    }
}

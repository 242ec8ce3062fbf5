/*
 * One playlist entry: the referenced item, configuration and data strings, duration, ordering and
 * transition. Each nested enum pairs every constant with its wire value and parses leniently to a
 * default.
 */
package com.telnoria.squeaks.model.tv

import com.google.gson.annotations.SerializedName
import java.util.UUID

class PlaylistItem(
    val id: UUID,
    val referenceID: UUID,
    val configuration: String,
    val name: String,
    val sortOrder: Int,
    val duration: Int,
    val showCursor: Boolean,
    val saveAsConfiguredModule: Boolean,
    val configuredModuleName: String,
    val data: String,
    val type: ConfigType,
    val transition: TransitionType
) {

    /**
     * Each SerializedName is the decimal text of the constant's int, so Gson maps the JSON value
     * "3" to SLIDE_FROM_BOTTOM and writes it back as "3"; keep the two in step when adding a
     * transition.
     */
    enum class TransitionType(val int: Int) {
        @SerializedName("0")
        NONE(0),
        @SerializedName("1")
        RANDOM(1),
        @SerializedName("2")
        SLIDE_FROM_TOP(2),
        @SerializedName("3")
        SLIDE_FROM_BOTTOM(3),
        @SerializedName("4")
        SLIDE_FROM_LEFT(4),
        @SerializedName("5")
        SLIDE_FROM_RIGHT(5),
        @SerializedName("6")
        SLIDE_FROM_TOP_LEFT(6),
        @SerializedName("7")
        SLIDE_FROM_TOP_RIGHT(7),
        @SerializedName("8")
        SLIDE_FROM_BOTTOM_LEFT(8),
        @SerializedName("9")
        SLIDE_FROM_BOTTOM_RIGHT(9),
        @SerializedName("10")
        SCROLL_FROM_TOP(10),
        @SerializedName("11")
        SCROLL_FROM_BOTTOM(11),
        @SerializedName("12")
        SCROLL_FROM_LEFT(12),
        @SerializedName("13")
        SCROLL_FROM_RIGHT(13),
        @SerializedName("14")
        SCROLL_FROM_TOP_LEFT(14),
        @SerializedName("15")
        SCROLL_FROM_TOP_RIGHT(15),
        @SerializedName("16")
        SCROLL_FROM_BOTTOM_LEFT(16),
        @SerializedName("17")
        SCROLL_FROM_BOTTOM_RIGHT(17),
        @SerializedName("18")
        CENTER(18),
        @SerializedName("19")
        BLEND(19);

        /**
         * Any int outside 0..19, such as -1 or 20, yields NONE rather than an exception.
         */
        companion object {
            fun fromInt(i: Int): PlaylistItem.TransitionType {
                return values().firstOrNull { it.int == i } ?: NONE
            }
        }
    }

    enum class ConfigType(val string: String) {
        @SerializedName("Module")
        MODULE("Module"),
        @SerializedName("ConfiguredModule")
        CONFIGURED_MODULE("ConfiguredModule");

        /**
         * Returns the wire text, so "$type" gives "ConfiguredModule", not the constant name
         * CONFIGURED_MODULE; name still returns the latter.
         */
        override fun toString(): String {
            return string
        }

        /**
         * The match is exact and case-sensitive; unknown or differently cased text such as
         * "module" falls back to MODULE.
         */
        companion object {
            fun fromString(string: String): ConfigType {
                return values().firstOrNull { it.string == string } ?: MODULE
            }
        }
    }
}

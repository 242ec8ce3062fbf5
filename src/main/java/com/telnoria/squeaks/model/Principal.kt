/*
 * Describes a user, data source, team or multiview client identity, made directly, by Gson or
 * through the principal builder DSL. Gson maps profileImagePath to the JSON name profileImage and
 * reads and writes each Type as the numeric string in its SerializedName. ActiveSource extends
 * this open class.
 */
package com.telnoria.squeaks.model

import com.google.gson.annotations.SerializedName
import com.telnoria.squeaks.emptyUUID
import java.util.NoSuchElementException
import java.util.UUID

@Suppress("MemberVisibilityCanBePrivate")
open class Principal(
    val id: UUID = emptyUUID,
    val name: String = "",
    val deviceName: String = "",
    val friendlyName: String = "",
    @SerializedName("profileImage") val profileImagePath: String = "",
    val type: Type = Type.UNKNOWN
) {
    enum class Type(val int: Int) {
        @SerializedName("0") UNKNOWN(0), @SerializedName("1") USER(1), @SerializedName("2") DATA_SOURCE(2),
        @SerializedName("3") TEAM(3), @SerializedName("4") MULTIVIEW_CLIENT(4);

        companion object {
            /**
             * fromInt(3) gives TEAM; an unmatched value such as 7 makes first throw, and that
             * exception is caught and turned into UNKNOWN.
             */
            fun fromInt(int: Int) = try {
                values().first { it.int == int }
            } catch (exception: NoSuchElementException) {
                UNKNOWN
            }
        }
    }

    /**
     * Unset builder fields keep the same defaults as the constructor parameters.
     */
    class Builder {
        var id: UUID = emptyUUID
        var name: String = ""
        var deviceName: String = ""
        var friendlyName: String = ""
        var profileImagePath: String = ""
        var type: Type = Type.UNKNOWN

        fun build() = Principal(id, name, deviceName, friendlyName, profileImagePath, type)
    }
}

fun principal(block: Principal.Builder.() -> Unit): Principal {
    val builder = Principal.Builder()
    builder.block()
    return builder.build()
}

/*
 * Team record whose JSON key profileImage maps to profileImagePath; managers and members hold
 * UUIDs, and created stays a raw string.
 */
package com.telnoria.squeaks.model

import com.google.gson.annotations.SerializedName
import com.telnoria.squeaks.emptyUUID
import java.util.UUID

@Suppress("MemberVisibilityCanBePrivate")
class Team(
        val id: UUID = emptyUUID,
        val name: String = "",
        val description: String = "",
        @SerializedName("profileImage") val profileImagePath: String = "",
        val isPublic: Boolean = false,
        val created: String = "",
        val creator: UUID = emptyUUID,
        val managers: List<UUID> = emptyList(),
        val members: List<UUID> = emptyList()
) {
    /**
     * Pairs a keyword with team entries given as strings rather than UUIDs.
     */
    class Keyword(val keyword: String, val teams: List<String>)
}

/*
 * Immutable pair of a name and an id, with value-based equality.
 */
package com.telnoria.squeaks.data.model

data class MentionK (
    val name:String,
    val id:String
)

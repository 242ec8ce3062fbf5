/*
 * Immutable name-value pair; data class equality compares both fields.
 */
package com.telnoria.squeaks.data.model

data class TagK (
    val name:String,
    val value:String
)

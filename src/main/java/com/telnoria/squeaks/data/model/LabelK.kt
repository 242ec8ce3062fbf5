package com.telnoria.squeaks.data.model

/**
 * Immutable label text paired with its text and background colour strings.
 */
data class LabelK(val text: String, val color: String, val backgroundColor: String)

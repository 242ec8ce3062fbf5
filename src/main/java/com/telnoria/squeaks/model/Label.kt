/*
 * Immutable label of text and two color strings, made directly or through the label builder DSL.
 */
package com.telnoria.squeaks.model

class Label(
    val text: String = "",
    val color: String = "",
    val backgroundColor: String = ""
) {
    @Suppress("MemberVisibilityCanBePrivate")
    class Builder {
        var text: String = ""
        var color: String = ""
        var backgroundColor: String = ""

        fun build() = Label(text, color, backgroundColor)
    }
}

/**
 * Any field the block leaves unset stays an empty string.
 */
fun label(block: Label.Builder.() -> Unit): Label {
    val builder = Label.Builder()
    builder.block()
    return builder.build()
}

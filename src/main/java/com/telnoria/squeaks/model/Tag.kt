/*
 * Name-value tag made directly or through the tag builder DSL.
 */
package com.telnoria.squeaks.model

class Tag(val name: String, val value: String) {
    class Builder {
        var name: String = ""
        var value: String = ""

        fun build() = Tag(name, value)
    }
}

/**
 * A name or value the block leaves unset stays an empty string.
 */
fun tag(block: Tag.Builder.() -> Unit): Tag {
    val builder = Tag.Builder()
    builder.block()
    return builder.build()
}

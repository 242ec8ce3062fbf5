/*
 * Immutable mention of an id and name, made directly or through the mention builder DSL.
 */
package com.telnoria.squeaks.model

import com.telnoria.squeaks.emptyUUID
import java.util.UUID

class Mention(
    val id: UUID = emptyUUID,
    val name: String = ""
) {
    class Builder {
        var id: UUID = emptyUUID
        var name: String = ""

        fun build() = Mention(id, name)
    }
}

/**
 * Fields the block leaves unset fall back to emptyUUID and an empty string.
 */
fun mention(block: Mention.Builder.() -> Unit): Mention {
    val builder = Mention.Builder()
    builder.block()
    return builder.build()
}

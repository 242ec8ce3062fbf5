/*
 * Holds a channel's immutable UUID id, name and description.
 */
package com.telnoria.squeaks.model.tv

import java.util.UUID

class Channel(
    val id: UUID,
    val name: String,
    val description: String
) {
}

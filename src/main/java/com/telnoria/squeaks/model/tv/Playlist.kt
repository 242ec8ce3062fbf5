/*
 * Holds an immutable UUID id and its list of PlaylistItem entries.
 */
package com.telnoria.squeaks.model.tv

import java.util.UUID

class Playlist(
    val id: UUID,
    val items: List<PlaylistItem>
) {
}

/*
 * One channel entry: its layout, screen-to-playlist maps (by ID and resolved), optional start and
 * end time strings, sort order and disabled flag.
 */
package com.telnoria.squeaks.model.tv

import java.util.UUID

class ChannelItem (
    val id: UUID,
    val multiviewLayoutID: UUID,
    val name: String,
    val screenToPlaylistMapping: Map<UUID, UUID>,
    val screenToFullPlayListMapping: Map<UUID, Playlist>,
    val startTime: String?,
    val endTime: String?,
    val layoutName: String,
    val layout: Layout,
    val sortOrder: Int,
    val disabled: Boolean
) {
}

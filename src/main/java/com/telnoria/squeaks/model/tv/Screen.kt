/*
 * One screen of a layout, placed by a PercentPosition, plus a description.
 */
package com.telnoria.squeaks.model.tv

import com.telnoria.squeaks.model.PercentPosition
import java.util.UUID

class Screen (
    val id: UUID,
    val position: PercentPosition,
    val description: String
) {
}

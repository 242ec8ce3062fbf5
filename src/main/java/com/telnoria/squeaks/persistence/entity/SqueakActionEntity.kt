/*
 * Records one action name per squeak, since squeakID is the primary key.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.PrimaryKey
import java.util.UUID

data class SqueakActionEntity(
        @PrimaryKey
        val squeakID: UUID,
        val actionName: String
)

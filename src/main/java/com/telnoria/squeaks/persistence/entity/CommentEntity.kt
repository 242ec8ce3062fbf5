package com.telnoria.squeaks.persistence.entity

import androidx.room.Embedded
import androidx.room.Relation
import com.telnoria.squeaks.interfaces.ReferencesHolder

/**
 * Not a table: Room loads the originator via originatorID and the references whose messageID
 * matches the comment id.
 */
data class CommentEntity(
    @Embedded val commentDetail: CommentDetailEntity,
    @Relation(
        parentColumn = "originatorID",
        entityColumn = "id",
        entity = PrincipalEntity::class
    )
    val originator: PrincipalEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "messageID",
        entity = ReferenceEntity::class
    )
    override val references: List<ReferenceEntity>
) : ReferencesHolder

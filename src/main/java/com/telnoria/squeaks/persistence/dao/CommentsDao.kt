/*
 * Writes CommentDetailEntity rows through BaseDao but reads the same comments table back as
 * CommentEntity, filtered by the squeak each comment belongs to.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.CommentDetailEntity
import com.telnoria.squeaks.persistence.entity.CommentEntity
import java.util.UUID

@Dao
abstract class CommentsDao : BaseDao<CommentDetailEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM comments")
    abstract override suspend fun purge()

    /**
     * Matches rows whose forId equals the given id; a squeak without comments yields an empty
     * array.
     */
    @Transaction
    @Query("SELECT * FROM comments WHERE forId = :squeakId")
    abstract suspend fun getCommentsForSqueak(squeakId: UUID): Array<CommentEntity>
}

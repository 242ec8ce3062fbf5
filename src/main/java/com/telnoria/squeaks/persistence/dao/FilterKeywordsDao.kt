/*
 * Stores filter keywords, and carefulInsert keeps one row per keyword text by looking it up before
 * inserting. The lookup and the insert run as two separate calls. The remaining queries read every
 * keyword, find one by its text, or empty the table.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.FilterKeywordEntity

@Dao
abstract class FilterKeywordsDao : BaseDao<FilterKeywordEntity>(){

    // Returns the id of an existing keyword, or inserts the new one.
    suspend fun carefulInsert(entity: FilterKeywordEntity): Long {
        // Lookup by text decides the branch: if "urgent" already has id 4, 4 is returned and
        // nothing is written; otherwise the new row's id comes from insert.
        val existingKeyword = getFilterKeyword(entity.keyword)

        return if (existingKeyword == null){
            insert(entity)
        } else {
            existingKeyword.id
        }
    }

    @androidx.room.Transaction
    @Query("DELETE FROM filterKeywords")
    abstract override suspend fun purge()

    @Transaction
    @Query("SELECT * FROM filterKeywords")
    abstract suspend fun getFilterKeywords(): Array<FilterKeywordEntity>

    /**
     * A null keyword makes the condition keyword = NULL, which matches no row, so carefulInsert
     * always inserts in that case. If several rows share a keyword, the first row returned is
     * used.
     */
    @Transaction
    @Query("SELECT * FROM filterKeywords WHERE keyword = :keyword")
    abstract suspend fun getFilterKeyword(keyword: String?): FilterKeywordEntity?
}

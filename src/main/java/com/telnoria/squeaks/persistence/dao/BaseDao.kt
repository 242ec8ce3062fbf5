/*
 * Shared write contract for the DAOs: Room generates the inserts, updates and deletes, and upsert
 * composes them. Inserts ignore conflicts and report -1, which upsert treats as the signal to
 * update instead.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.OnConflictStrategy

abstract class BaseDao<T> {

    /**
     * With IGNORE, a row that conflicts is skipped and the returned row id is -1 instead of an
     * exception.
     */
    @androidx.room.Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insert(entity: T): Long

    @androidx.room.Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insert(entities: List<T>): List<Long>

    @androidx.room.Update
    abstract suspend fun update(entity: T)

    @androidx.room.Update
    abstract suspend fun update(entities: List<T>)

    @androidx.room.Delete
    abstract suspend fun delete(entity: T)

    @androidx.room.Delete
    abstract suspend fun delete(entities: List<T>)

    // Inserts the entity, or updates it when the insert was ignored as already present.
    suspend fun upsert(entity: T){
        val id = insert(entity)
        if (id == -1L){
            update(entity)
        }
    }

    suspend fun upsert(entities: List<T>){
        // Results line up with the input by position, so index i tells whether entities[i] was
        // skipped; for results [5, -1, 7] only the second entity is updated.
        val insertResults = insert(entities)
        val updateList = mutableListOf<T>()

        for (i in insertResults.indices){
            if(insertResults[i] == -1L){
                updateList.add(entities[i])
            }
        }

        if (updateList.isNotEmpty()){
            update(updateList)
        }
    }

    /**
     * Left abstract so each subclass supplies its own DELETE query for its table.
     */
    @androidx.room.Transaction
    abstract suspend fun purge()

}

/*
 * Holds a principal's names, profile image path and type code, and checks it against the active
 * site's current user.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.PrimaryKey
import com.telnoria.squeaks.model.UserLogin
import com.telnoria.squeaks.model.site.Site
import java.util.UUID

data class PrincipalEntity (
        @PrimaryKey
        val id: UUID,
        val name: String,
        val friendlyName: String,
        val profileImgPath: String,
        val type: Int
    ){
        /**
         * Returns false when there is no active site, no current user or a null user id.
         */
        fun isCurrentUser(): Boolean {
            return Site.getActiveSite()?.let { site: Site ->
                site.currentUser?.let { currentUser: UserLogin ->
                    currentUser.id?.equals(id)
                }
            } ?: return false;
        }
    }

/*
 * Fetches the team filter keywords straight from squeaksAPICommon.getFilterKeywords.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.Team

suspend fun EndpointAPI.getFilterKeywords() : List<Team.Keyword> {
    return squeaksAPICommon.getFilterKeywords()
}

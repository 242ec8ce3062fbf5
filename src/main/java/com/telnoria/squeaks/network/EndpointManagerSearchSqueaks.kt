/*
 * Passes page size, page number and search text unchanged to squeaksAPICommon.search.
 */
package com.telnoria.squeaks.network

suspend fun EndpointAPI.searchSqueaks(pageSize:Int, pageNum: Int, searchText: String) = squeaksAPICommon.search(pageSize, pageNum, searchText)

package com.telnoria.squeaks.network

suspend fun EndpointAPI.getSqueaksPage(pageNum: Int, pageSize: Int, sourceIDs: List<*>) : Any? {
    // pageSize precedes pageNum; the last argument is always "Squeak,Called For".
    return squeaksAPICommon.getSqueaks(pageSize, pageNum, sourceIDs.joinToString(","), "", "", "", "Squeak,Called For")
}

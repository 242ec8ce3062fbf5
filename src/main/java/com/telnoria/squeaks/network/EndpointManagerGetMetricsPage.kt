package com.telnoria.squeaks.network

suspend fun EndpointAPI.getMetricsPage(pageNum: Int, pageSize: Int, sourceIDs: List<*>) : Any? {
    // pageSize goes before pageNum here; an empty list joins to "".
    return squeaksAPICommon.getMetrics(pageSize, pageNum, sourceIDs.joinToString(","))
}

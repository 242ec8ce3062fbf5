/*
 * Fetches one page of metrics for the given sources.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.message.metric.Metric

suspend fun EndpointAPI.getMetricsPage(pageNum: Int, pageSize: Int, sourceIDs: List<*>) : List<Metric> {
    // getMetrics takes page size before page number; IDs [3, 7] become "3,7".
    return squeaksAPICommon.getMetrics(pageSize, pageNum, sourceIDs.joinToString(","))
}

/*
 * Two builder-lambda helpers for Metric and its nested Value: each creates a fresh builder, runs
 * the block on it, then returns build().
 */
@file:JvmName("MetricKt")

package com.telnoria.squeaks.model.message.metric

fun metric(block: (Metric.Builder) -> Unit): Metric {
	val metricBuilder = Metric.Builder()
	block(metricBuilder)
	return metricBuilder.build()
}

fun metricValue(block: (Metric.Value.Builder) -> Unit): Metric.Value {
	val metricValueBuilder = Metric.Value.Builder()
	block(metricValueBuilder)
	return metricValueBuilder.build()
}

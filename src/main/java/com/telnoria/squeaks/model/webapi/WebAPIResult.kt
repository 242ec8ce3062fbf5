/*
 * Generic response envelope holding success and failure flags, warning and error messages, and an
 * optional typed result.
 */
package com.telnoria.squeaks.model.webapi

data class WebAPIResult<out T>(
    val success: Boolean = false,
    val failed: Boolean = false,
    val hasWarnings: Boolean = false,
    val hasErrors: Boolean = false,
    val warnings: List<String> = emptyList(),
    val errors: List<String> = emptyList(),
    val result: T? = null
)

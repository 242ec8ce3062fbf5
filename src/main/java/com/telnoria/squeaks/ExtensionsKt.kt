/*
 * Shared constants, plus safeGetAt, which returns the list element at an index, or null for any
 * out-of-range index, negatives included.
 */
@file:JvmName("ExtensionsKt")

package com.telnoria.squeaks

import java.util.UUID

const val EMPTY_TIMESTAMP : String = "0001-01-01T00:00:00+00:00"
val emptyUUID: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")

fun <T> List<T>.safeGetAt(index: Int): T? {
    try {
        return get(index)
    } catch (e: IndexOutOfBoundsException) {
        return null
    }
}

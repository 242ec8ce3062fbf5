/*
 * Holds four immutable doubles: x, y, width and height.
 */
package com.telnoria.squeaks.model

class PercentPosition(
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double
) {
}

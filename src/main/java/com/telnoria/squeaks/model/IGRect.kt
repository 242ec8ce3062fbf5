/*
 * Holds four immutable integers: x, y, width and height.
 */
package com.telnoria.squeaks.model

class IGRect(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
) {
}

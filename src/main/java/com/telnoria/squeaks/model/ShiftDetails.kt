/*
 * Data class compared by value; by default profileID is -1 and hasShift is false.
 */
package com.telnoria.squeaks.model

data class ShiftDetails(val profileID: Int = -1, val shiftName: String = "", val hasShift: Boolean = false)

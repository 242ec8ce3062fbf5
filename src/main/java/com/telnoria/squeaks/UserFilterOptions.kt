/*
 * Each flag has its own power-of-two code, so OR-ing codes builds a mask, e.g. POSTED 1 or
 * MENTIONS 4 gives 5; unlike the sibling enums there is no fromInt lookup.
 */
package com.telnoria.squeaks

import com.google.gson.annotations.SerializedName

/**
 * Bit flags for the user's squeak filters.
 */
enum class UserFilterOptions(val int : Int) {
    @SerializedName("0")
    NONE(0),

    @SerializedName("1")
    POSTED(1),

    @SerializedName("2")
    FOLLOWING(2),

    @SerializedName("4")
    MENTIONS(4),

    @SerializedName("8")
    CLAIMED(8),

    @SerializedName("16")
    PINNED(16),

    @SerializedName("32")
    ESCALATED(32),

    @SerializedName("64")
    METRICS(64)
}

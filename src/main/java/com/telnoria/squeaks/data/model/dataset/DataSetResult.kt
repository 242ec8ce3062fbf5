/*
 * Holds a dataset result as mapped by Gson from JSON, with nested status and column descriptors.
 * @Expose marks every field for Gson builders that exclude unannotated fields. Every property is
 * nullable and starts null, so a key absent from the JSON simply leaves its property null.
 */
package com.telnoria.squeaks.data.model.dataset

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DataSetResult {
    @Expose
    var connectionName: String? = null

    @Expose
    var dataSetID: String? = null

    @Expose
    var dataSourceID: String? = null

    @Expose
    var name: String? = null

    @Expose
    var fullName: String? = null

    @Expose
    var changed: Boolean? = null

    @Expose
    var updatedTimestamp: String? = null

    @Expose
    var dataHash: String? = null


    @Expose
    var tableNames: List<String>? = null

    @Expose
    var totalRows: Long? = null

    @Expose
    var totalTables: Int? = null

    @Expose
    var status: Status? = null

    /**
     * Each list entry maps a string key to a column descriptor, so one entry can describe several
     * columns.
     */
    @Expose
    var columns: List<Map<String, SqueaksDataColumn>>? = null

    // ToDo: Test if Map or Array
    @Expose
    var data: Map<String,List<JsonObject>>? = null

    @Expose
    var requiresProcessing: Boolean? = null

    @Expose
    var enabled: Boolean? = null

    /**
     * Declared inner, so every Status instance is tied to an enclosing DataSetResult.
     */
    inner class Status {
        @Expose
        var lastMessage: String? = null

        @Expose
        var lastProcessTime: String? = null

        @Expose
        var nextProcessTime: String? = null

        @Expose
        var executionTime: Long? = null

        @Expose
        var processDifference: String? = null

        @Expose
        var state: StatusState? = null
    }

    inner class SqueaksDataColumn {
        @Expose
        var name: String? = null

        @Expose
        var headerText: String? = null

        /**
         * Width and alignment are kept as raw strings and are not parsed here.
         */
        @Expose
        var width: String? = null

        @Expose
        var textAlign: String? = null

        @Expose
        var displayOrder: Int? = null

        @Expose
        var isVisible: Boolean? = null
    }

    enum class StatusState(val value: Int) {
        @SerializedName("0")
        UNKNOWN(0),

        @SerializedName("1")
        SUCCESS(1),

        @SerializedName("2")
        WARNING(2),

        @SerializedName("3")
        ERROR(3),

        @SerializedName("4")
        PENDING(4),

        @SerializedName("5")
        PROCESSING(5),

        @SerializedName("6")
        DISABLED(6);

        /**
         * fromInt scans the seven states in order for an equal value, so fromInt(4) returns
         * PENDING.
         */
        companion object {
            // falls back to UNKNOWN for values without a matching state
            fun fromInt(value: Int) = values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}

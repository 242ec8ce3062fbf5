/*
 * Turns one screen element of a dashboard, given as JSON, into a position, a set of display
 * properties and an id, and renders it into a View. Everything is read once, at construction. The
 * properties drive three derived values, customMetrics, teamMetrics and headerText, which look up
 * metrics, teams and data sets through the owning Dashboard and its site. applyUI hands the screen
 * to one UI builder, chosen by the display type; builders then read these derived values and the
 * properties. If the JSON has no properties object, every derived value comes out empty and
 * applyUI does nothing.
 */
package com.telnoria.squeaks.data.model.dashboard

import android.view.View

import com.telnoria.squeaks.data.model.JSONSerializable
import com.telnoria.squeaks.data.model.Reference
import com.telnoria.squeaks.data.model.dashboard.ui.BasicBuilder
import com.telnoria.squeaks.data.model.dashboard.ui.ChartBuilder
import com.telnoria.squeaks.data.model.dashboard.ui.GaugeBuilder
import com.telnoria.squeaks.data.model.dashboard.ui.ImagesBuilder
import com.telnoria.squeaks.data.model.dashboard.ui.ListBuilder
import com.telnoria.squeaks.data.model.dashboard.ui.TextBuilder
import com.telnoria.squeaks.data.model.dashboard.ui.TimeBuilder
import com.telnoria.squeaks.data.model.dashboard.ui.WebBuilder
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.data.model.site.Site

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * The dashboard reference is the only route to the site's metricsManager, teams and data sets, so
 * lookups resolve only against the dashboard this screen was built with.
 */
class DashboardScreen(
    val dashboard: Dashboard,
    json: JSONObject
) : JSONSerializable() {

    class PercentPosition(json: JSONObject) {
        val x = (safeGetField(json, "x", 0.0) as Number).toDouble()
        val y = (safeGetField(json, "y", 0.0) as Number).toDouble()
        val width = (safeGetField(json, "width", 0.0) as Number).toDouble()
        val height = (safeGetField(json, "height", 0.0) as Number).toDouble()
    }

    /**
     * parent is taken only to reach parent.dashboard.site when parsing files. This works during
     * DashboardScreen construction because the dashboard constructor property is assigned before
     * the properties initializer runs.
     */
    class Properties(parent: DashboardScreen, json: JSONObject) {
        val teamID = safeGetField(json, "teamID", null) as String?
        val dataSetID = safeGetField(json, "dataSetID", null) as String?
        val dataSourceID = safeGetField(json, "dataSourceID", null) as String?
        val metricID = safeGetField(json, "metricID", null) as String?
        val text = safeGetField(json, "text", null) as String?
        val displayType = DisplayType.fromInt((safeGetField(json, "displayType", -1) as Number).toInt())
        /**
         * The JSON key is "displayChangeValue", not the field name. A missing or unknown code maps
         * to NONE.
         */
        val metricDisplayChangeValue = MetricDisplayChangeValue.fromInt((safeGetField(json, "displayChangeValue", -1) as Number).toInt())
        /**
         * A missing or unknown code falls back to BOTH.
         */
        val timeDisplayType = TimeDisplayType.fromInt((safeGetField(json, "timeDisplayType", -1) as Number).toInt())
        /**
         * Read from the JSON key "sourceType". A missing or unknown code falls back to TEAM, which
         * headerText then uses to pick a team name.
         */
        val listSourceType = ListSourceType.fromInt((safeGetField(json, "sourceType", -1) as Number).toInt())
        /**
         * Column names are lowercased by parseColumnModifiers, so callers must look them up in
         * lowercase.
         */
        val columnModifiers = if (isFieldSafe(json, "columnModifiers")) {
            parseColumnModifiers(json.optJSONObject("columnModifiers"))
        } else {
            HashMap<String, ColumnModifiers>()
        }
        val timeFormatString = safeGetField(json, "timeFormatString", null) as String?
        val headerText = safeGetField(json, "headerText", null) as String?
        val excludedMetrics = if (isFieldSafe(json, "excludeMetrics")) {
            parseStringList(json.optJSONArray("excludeMetrics"))
        } else {
            ArrayList<String>()
        }
        val metricsOrder = if (isFieldSafe(json, "metricsOrder")) {
            parseStringList(json.optJSONArray("metricsOrder"))
        } else {
            ArrayList<String>()
        }
        /**
         * Holds metric IDs, not metrics. customMetrics resolves them through the site's
         * metricsManager.
         */
        val customMetrics = if (isFieldSafe(json, "customMetrics")) {
            parseStringList(json.optJSONArray("customMetrics"))
        } else {
            ArrayList<String>()
        }
        val speedValue = (safeGetField(json, "speedValue", 0) as Number).toInt()
        val isDisplayDescriptions = safeGetField(json, "displayDescriptions", false) as Boolean
        val isDisplaySimpleGauge = safeGetField(json, "displaySimpleGauge", false) as Boolean
        val isDisplayIndexScores = safeGetField(json, "displayIndexScores", false) as Boolean
        val isDisplayLegend = safeGetField(json, "displayLegend", false) as Boolean
        val isDisplayGoal = safeGetField(json, "displayGoal", false) as Boolean
        val isDisplayChangeCaret = safeGetField(json, "displayChangeCaret", false) as Boolean
        /**
         * Unlike most flags here, this one and isAutoHideColumns default to true when the key is
         * absent.
         */
        val isDisplayDisplayStateIcons = safeGetField(json, "displayStateIcons", true) as Boolean
        val isAutoHideColumns = safeGetField(json, "autoHideColumns", true) as Boolean
        val pageSize = (safeGetField(json, "pageSize", 0) as Number).toInt()
        val isAutoPageSize = safeGetField(json, "autoPageSize", false) as Boolean
        /**
         * Defaults to 1.0, so a missing key leaves text at its normal scale rather than zero.
         */
        val fontScale = (safeGetField(json, "fontScale", 1.0) as Number).toDouble()
        val isDisplayChartLabels = safeGetField(json, "displayChartLabels", false) as Boolean
        val chartFormatString = safeGetField(json, "chartFormatString", null) as String?
        val metricAttribute = safeGetField(json, "metricAttribute", null) as String?
        val isDisplayChartPerformanceMarkers = safeGetField(json, "displayChartPerformanceMarkers", false) as Boolean
        /**
         * A missing or unknown code yields DEFAULT.
         */
        val chartType = ChartType.fromInt((safeGetField(json, "chartType", -1) as Number).toInt())
        /**
         * A missing or unknown code gives RED_YELLOW_GREEN, so customMetrics is sorted by color
         * unless ALPHA or CUSTOM is set explicitly.
         */
        val metricOrderType = MetricOrderType.fromInt((safeGetField(json, "metricOrderType", -1) as Number).toInt())
        /**
         * The four hide flags are checked by passesFilter. isHideBlue also hides metrics whose
         * color is NONE.
         */
        val isHideRed = safeGetField(json, "hideRed", false) as Boolean
        val isHideAmber = safeGetField(json, "hideAmber", false) as Boolean
        val isHideGreen = safeGetField(json, "hideGreen", false) as Boolean
        val isHideBlue = safeGetField(json, "hideBlue", false) as Boolean
        val attributes = if (isFieldSafe(json, "attributes")) {
            parseStringList(json.optJSONArray("attributes"))
        } else {
            ArrayList<String>()
        }
        val refreshInterval = (safeGetField(json, "refreshInterval", 0) as Number).toInt()
        val url = safeGetField(json, "url", null) as String?
        val isShowWeather = safeGetField(json, "showWeather", false) as Boolean
        val isShowYAxis = safeGetField(json, "showYAxis", false) as Boolean
        val isShowGridLines = safeGetField(json, "showGridLines", false) as Boolean
        val isHideMetricValue = safeGetField(json, "hideMetricValue", false) as Boolean
        val gaugeType = GaugeType.fromInt((safeGetField(json, "gaugeType", -1) as Number).toInt())
        /**
         * References are built against the dashboard's site.
         */
        val files = if (isFieldSafe(json, "files")) {
            parseReferences(parent.dashboard.site, json.optJSONArray("files"))
        } else {
            ArrayList<Reference>()
        }
        val shuffle = safeGetField(json, "shuffle", false) as Boolean
        val duration = (safeGetField(json, "duration", 0) as Number).toInt()

        /**
         * Every field is nullable, so a column entry can set only some modifiers and leave the
         * rest null.
         */
        class ColumnModifiers(json: JSONObject) {
            val visible = (safeGetField(json, "isVisible", null) as Boolean?)
            val displayOrder = (safeGetField(json, "displayOrder", null) as Int?)
            val textAlign = (safeGetField(json, "textAlign", null) as String?)
            val width = (safeGetField(json, "width", null) as String?)
            val headerText = (safeGetField(json, "headerText", null) as String?)
        }

        /**
         * fromInt scans all values for a matching code, and any unmatched code, including -1,
         * returns BASIC.
         */
        enum class DisplayType(private val code: Int) {
            BASIC(0),
            CHART(1),
            GAUGE(2),
            TEXT(3),
            LIST(4),
            TIME(5),
            WEB(6),
            IMAGES(7);

            fun toInt() = this.code

            companion object {
                /**
                 * Linear search over the values. The enum is small, so the cost is negligible.
                 */
                fun fromInt(code: Int): DisplayType {
                    for (value in values()) {
                        if (value.toInt() == code) {
                            return value
                        }
                    }
                    return BASIC
                }
            }
        }

        /**
         * Unmatched codes map to NONE.
         */
        enum class MetricDisplayChangeValue(private val code: Int) {
            PERCENT_CHANGE(0),
            DELTA_VALUE(1),
            NONE(2);

            fun toInt() = this.code

            companion object {
                fun fromInt(code: Int): MetricDisplayChangeValue {
                    for (value in values()) {
                        if (value.toInt() == code) {
                            return value
                        }
                    }
                    return NONE
                }
            }

        }

        /**
         * Declaration order differs from code order (TIME is 2, DATE is 1), so ordinal must never
         * stand in for toInt when mapping to or from JSON.
         */
        enum class TimeDisplayType(private val code: Int) {
            BOTH(0),
            TIME(2),
            DATE(1),
            CUSTOM(3);

            fun toInt() = this.code

            companion object {
                fun fromInt(code: Int): TimeDisplayType {
                    for (value in values()) {
                        if (value.toInt() == code) {
                            return value
                        }
                    }
                    return BOTH
                }
            }
        }

        /**
         * Unmatched codes map to TEAM.
         */
        enum class ListSourceType(private val code: Int) {
            TEAM(0),
            DATA_SET(1),
            CUSTOM(2);

            fun toInt() = this.code

            companion object {
                fun fromInt(code: Int): ListSourceType {
                    for (value in values()) {
                        if (value.toInt() == code) {
                            return value
                        }
                    }
                    return TEAM
                }
            }
        }

        /**
         * Unmatched codes map to DEFAULT.
         */
        enum class ChartType(private val code: Int) {
            AREA(0),
            BAR(1),
            LINE(2),
            DEFAULT(3);

            fun toInt() = this.code

            companion object {
                fun fromInt(code: Int): ChartType {
                    for (value in values()) {
                        if (value.toInt() == code) {
                            return value
                        }
                    }
                    return DEFAULT
                }
            }
        }

        /**
         * Unmatched codes map to RED_YELLOW_GREEN, not to the first constant.
         */
        enum class MetricOrderType(private val code: Int) {
            ALPHA(0),
            RED_YELLOW_GREEN(1),
            CUSTOM(2);

            fun toInt() = this.code

            companion object {
                fun fromInt(code: Int): MetricOrderType {
                    for (value in values()) {
                        if (value.toInt() == code) {
                            return value
                        }
                    }
                    return RED_YELLOW_GREEN
                }
            }
        }

        /**
         * Unmatched codes map to SEMICIRCLE.
         */
        enum class GaugeType(private val code: Int) {
            SEMICIRCLE(0),
            CIRCLE(1);

            fun toInt() = this.code

            companion object {
                fun fromInt(code: Int): GaugeType {
                    for (value in values()) {
                        if (value.toInt() == code) {
                            return value
                        }
                    }
                    return SEMICIRCLE
                }
            }
        }
    }

    val id = safeGetField(json, "id", null) as String?
    val position =
        if (isFieldSafe(json, "position")) PercentPosition(json.optJSONObject("position")) else null
    /**
     * Null when the JSON has no "properties" object. Every member below treats null properties as
     * "nothing to show".
     */
    val properties =
        if (isFieldSafe(json, "properties")) Properties(this, json.optJSONObject("properties")) else null

    /**
     * Recomputed on each access. IDs unknown to metricsManager are dropped, the rest pass through
     * the color filter, and then they are sorted by metricOrderType.
     */
    val customMetrics: List<Metric>
        get() {
            val properties = this.properties ?: return emptyList()
            return properties.customMetrics
                .mapNotNull { dashboard.site.metricsManager[it] }
                .filter { it.passesFilter(properties) }
                .let {
                    when (properties.metricOrderType) {
                        // Sorted by name ascending.
                        Properties.MetricOrderType.ALPHA -> it.sortedBy { it.name }
                        // Higher color.value comes first and equal colors are ordered by name. For
                        // example, two metrics with the same color value, named "B" and "A", come
                        // out as A then B.
                        Properties.MetricOrderType.RED_YELLOW_GREEN -> it.sortedWith(
                            compareByDescending<Metric> { m ->
                                m.current.color.value
                            }.thenBy { it.name }
                        )
                        else -> it
                    }
                }

        }

    /**
     * Recomputed on each access, and unlike customMetrics it applies no color filter and no
     * sorting. No properties or no teamID gives an empty list.
     */
    val teamMetrics: List<Metric>
        get() {
            val properties = this.properties ?: return emptyList()
            val teamID = properties.teamID ?: return emptyList()
            return dashboard.site.metricsManager.getMetricsForTeam(teamID)
        }

    /**
     * Never null. Any case that cannot produce a name yields an empty string.
     */
    val headerText: String
        get() {
            val text = properties?.headerText
            // A blank header such as "  " is treated as absent and falls through to the
            // type-derived title.
            if (!text.isNullOrBlank()) {
                return text
            }
            // Null properties or types with no natural title give "".
            when (properties?.displayType) {
                null,
                Properties.DisplayType.TIME,
                Properties.DisplayType.WEB,
                Properties.DisplayType.IMAGES -> return ""
                Properties.DisplayType.BASIC,
                Properties.DisplayType.GAUGE,
                Properties.DisplayType.CHART -> {
                    // The title is the name of the configured metric. It is "" when there is no
                    // metricID or the metric is unknown to metricsManager.
                    val metricID = properties.metricID ?: return ""
                    return dashboard.site.metricsManager[metricID]?.name ?: ""
                }
                Properties.DisplayType.TEXT -> return properties.text ?: ""
                // The title depends on listSourceType. A team or data set ID that is missing or
                // not found in the dashboard gives "".
                Properties.DisplayType.LIST -> {
                    return when (properties.listSourceType) {
                        Properties.ListSourceType.TEAM -> {
                            val teamID = properties.teamID ?: return ""
                            dashboard.teams[teamID]?.name ?: ""
                        }
                        Properties.ListSourceType.DATA_SET -> {
                            val dataSetID = properties.dataSetID ?: return ""
                            dashboard.dataSets[dataSetID]?.name ?: ""
                        }
                        // Custom lists have no name source here, so the title is empty unless
                        // headerText was set.
                        Properties.ListSourceType.CUSTOM -> {
                            ""
                        }
                    }
                }
            }
        }

    /**
     * Exactly one builder runs per call, selected by displayType. When properties are absent, the
     * root view is left untouched.
     */
    fun applyUI(root: View) {
        when (properties?.displayType) {
            null -> {/* Nothing */
            }
            Properties.DisplayType.BASIC -> BasicBuilder.build(this, root)
            Properties.DisplayType.GAUGE -> GaugeBuilder.build(this, root)
            Properties.DisplayType.CHART -> ChartBuilder.build(this, root)
            Properties.DisplayType.LIST -> ListBuilder.build(this, root)
            Properties.DisplayType.TEXT -> TextBuilder.build(this, root)
            Properties.DisplayType.TIME -> TimeBuilder.build(this, root)
            Properties.DisplayType.WEB -> WebBuilder.build(this, root)
            Properties.DisplayType.IMAGES -> ImagesBuilder.build(this, root)
        }
    }

    companion object {
        /**
         * Keys are lowercased with the default locale. Two keys that differ only in case collapse
         * to one entry, and the one iterated last wins.
         */
        private fun parseColumnModifiers(json: JSONObject): Map<String, Properties.ColumnModifiers> {
            val modifiers = HashMap<String, Properties.ColumnModifiers>()
            for (key in json.keys()) {
                if (isFieldSafe(json, key)) {
                    modifiers[key.lowercase(Locale.getDefault())] = Properties.ColumnModifiers(json.optJSONObject(key))
                }
            }
            return modifiers
        }

        /**
         * Array entries that are not JSON objects are skipped silently, so the result can be
         * shorter than the array.
         */
        private fun parseReferences(site: Site, array: JSONArray): List<Reference> {
            val references = ArrayList<Reference>()
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.also {
                    references.add(Reference(site, it))
                }
            }
            return references
        }

        /**
         * Entries for which safeGetArrayField yields null are skipped, so the list keeps only the
         * strings it returns, in array order.
         */
        private fun parseStringList(array: JSONArray): List<String> {
            val strings = ArrayList<String>()
            for (i in 0 until array.length()) {
                (safeGetArrayField(array, i, null) as String?)?.also {
                    strings.add(it)
                }
            }
            return strings
        }
    }

    // Metrics without a color are hidden together with the blue ones
    private fun Metric.passesFilter(properties: Properties)  = when {
        // The checks run in order and the first hidden color returns false. A metric whose color
        // has no hide flag set, or no matching branch, passes.
        properties.isHideGreen && this.current.color == Metric.MetricColor.GREEN -> false
        properties.isHideAmber && this.current.color == Metric.MetricColor.AMBER -> false
        properties.isHideRed && this.current.color == Metric.MetricColor.RED -> false
        properties.isHideBlue && this.current.color == Metric.MetricColor.BLUE -> false
        properties.isHideBlue && this.current.color == Metric.MetricColor.NONE -> false
        else -> true
    }

}

package com.telnoria.squeaks.ui.listview

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.Reference
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.dataset.DataSetResult
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.data.model.source.concrete.Team
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class DashboardScreensAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Chooses between "Loading..." and "Unable to Load" when a metric, data set or team lookup
     * returns null.
     */
    private var metricsLoaded = false

    // The sub-parts ("screens") that are shown in this dashboard
    inner class ScreenHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var screen: DashboardScreen? = null
        private var imageIndex = 0


        private fun getNextIndex() : Int {
            // The index is incremented before wrapping, so the first call returns 1, or 0 when
            // there is a single file. With no file list the modulus is 1 and the index stays 0.
            imageIndex++
            imageIndex %= screen?.properties?.files?.size ?: 1
            return imageIndex
        }


        private fun getRandomIndex() : Int {
            // Random.nextInt needs a positive bound, so the file list must hold at least one
            // entry.
            return kotlin.random.Random.nextInt(screen?.properties?.files?.size ?: 1)
        }


        private fun getNextImageByIndex() : Reference? {
            return screen?.properties?.files?.get(getNextIndex())
        }


        private fun getNextImageByShuffle() : Reference? {
            return screen?.properties?.files?.get(getRandomIndex())
        }


        fun isColorExternal() : Boolean {
            val metric = getMetric()

            // A screen with no resolvable metric is also treated as externally coloured.
            return metric?.colorCodingType == Metric.ColorCodingType.EXTERNAL || getMetric() == null
        }

        fun getMetric() : Metric? {
            val id = screen?.properties?.metricID ?: return null

            return getMetric(id)
        }


        // Whether the metric's current colour is not hidden by the screen's filters.
        fun Metric.passesFilter(properties: DashboardScreen.Properties) : Boolean {

            // Deal with any filters we have.
            if (properties.isHideGreen && current.color == Metric.MetricColor.GREEN) return false

            if (properties.isHideAmber && current.color == Metric.MetricColor.AMBER) return false

            if (properties.isHideRed && current.color == Metric.MetricColor.RED) return false

            if (properties.isHideBlue && current.color == Metric.MetricColor.BLUE) return false

            if (properties.isHideBlue && current.color == Metric.MetricColor.NONE) return false

            return true
        }


        fun getMetric(id: String) : Metric? {

            return parent?.site?.metricsManager?.get(id)
        }


        fun getDataSet() : DataSetResult? {

            val id = screen?.properties?.dataSetID ?: return null

            return getDataSet(id)
        }


        fun getDataSet(id: String) : DataSetResult? {

            return parent?.dataSets?.get(id)
        }


        fun getTeam() : Team? {

            val id = screen?.properties?.teamID ?: return null

            return getTeam(id)
        }


        fun getTeam(id: String) : Team? {

            return parent?.teams?.get(id)
        }


        fun getMetricTarget() : String {
            // A missing value reads "Loading..." until metricsLoaded is set, then "Unable to
            // Load".
            return getMetric()?.current?.displayTarget ?: if (metricsLoaded) "Unable to Load" else "Loading..."
        }

        fun getMetricValue() : String {
            return getMetric()?.current?.displayValue ?: if (metricsLoaded) "Unable to Load" else "Loading..."
        }


        fun getMetricTextColor() : Int {

            // Falls back to black when there is no metric or its colour has no resource.
            return getMetric()?.current?.color?.colorResID?.let {
                SqueaksApplication.getApplicationInstance().resources.getColor(it)
            } ?: Color.BLACK
        }


        fun getHeaderText() : String {

            val headerText = screen?.properties?.headerText

            // A non-blank custom header always overrides the text derived from the display type.
            if (!headerText.isNullOrBlank()) return headerText

            val displayType = screen?.properties?.displayType ?: return ""

            return when (displayType) {

                DashboardScreen.Properties.DisplayType.BASIC,
                DashboardScreen.Properties.DisplayType.CHART,
                DashboardScreen.Properties.DisplayType.GAUGE -> getMetric()?.name ?: if (metricsLoaded) "Unable to Load" else "Loading..."

                DashboardScreen.Properties.DisplayType.TEXT -> screen?.properties?.text ?: ""

                DashboardScreen.Properties.DisplayType.IMAGES,
                DashboardScreen.Properties.DisplayType.TIME,
                DashboardScreen.Properties.DisplayType.WEB -> ""

                DashboardScreen.Properties.DisplayType.LIST -> {

                    val listType = screen?.properties?.listSourceType ?: return ""

                    when (listType) {
                        DashboardScreen.Properties.ListSourceType.CUSTOM -> ""

                        DashboardScreen.Properties.ListSourceType.DATA_SET -> getDataSet()?.name ?: if (metricsLoaded) "Unable to Load" else "Loading..."

                        DashboardScreen.Properties.ListSourceType.TEAM -> getTeam()?.name ?: if (metricsLoaded) "Unable to Load" else "Loading..."
                    }
                }
            }
        }


        fun buildGradientData(): GradientData? {
            val metric = getMetric() ?: return null
            val type = metric.colorCodingType ?: return null

            return when (type) {
                Metric.ColorCodingType.COLOR_SCALE -> {
                    val percentages = getColorScalePercentages(metric)
                    val amberLimit = metric.current?.colorScale?.amberLimit
                    val greenLimit = metric.current?.colorScale?.greenLimit

                    val colors: IntArray
                    val positions: FloatArray

                    // When the limits are equal, including both being null, a plain two-stop
                    // gradient is used, so null percentages never reach the five-stop positions.
                    if (amberLimit == greenLimit) {
                        colors = intArrayOf(0xffa71a1c.toInt(), 0xff81be41.toInt())
                        positions = floatArrayOf(0f, 1f)
                    } else {
                        colors = intArrayOf(0xffa71a1c.toInt(), 0xffd5982e.toInt(), 0xffe1b732.toInt(), 0xffcbe143.toInt(), 0xff81be41.toInt())
                        // Stop fractions that are null fall back to 0.
                        positions = floatArrayOf(
                            0f,
                            percentages.amberStart?.toFloat() ?: 0f,
                            percentages.midPoint?.toFloat() ?: 0f,
                            percentages.greenStart?.toFloat() ?: 0f,
                            1f
                        )
                    }

                    GradientData(colors, positions, percentages.value.toFloat())
                }

                Metric.ColorCodingType.CUSTOM_RULES -> {
                    val colors = ArrayList<Int>()
                    val positions = ArrayList<Float>()
                    val pctData = getCustomRulesPercentages(metric)

                    // Each rule contributes one colour, paired with its start percent in the same
                    // order.
                    pctData.stops.forEach {
                        colors.add(it.color)
                        positions.add(it.startPercent)
                    }

                    GradientData(colors.toIntArray(), positions.toFloatArray(), pctData.value)
                }

                else -> null
            }
        }


        /**
         * Calculate where the start and end positions are for the gradient and 'seek bar' positions
         * note: the scale is reversed if red is higher than green
         */
        fun getColorScalePercentages(metric: Metric): PercentageData {

            // A missing colour scale is replaced by one built from an empty JSON object, so it
            // falls through to the null/NaN limit check below rather than failing here.
            val colorScale: Metric.Value.ColorScale = metric.current?.colorScale ?: Metric.Value.ColorScale(JSONObject())
            val amber = colorScale.amberLimit
            val green = colorScale.greenLimit
            val startRange = colorScale.greenEndpoint
            val endRange = colorScale.redEndpoint

            // Without both limits there are no stops to place, so the marker is centred at 0.5.
            if (amber == null || green == null || amber.isNaN() || green.isNaN()) {
                return PercentageData(null, null, null, .5, false)
            }

            // work out the spectrum range
            val (min, max, isLessIsBetter) = when {
                startRange != null && !startRange.isNaN() && endRange != null && !endRange.isNaN() -> {
                    if (startRange > endRange) Triple(endRange, startRange, true)
                    else Triple(startRange, endRange, false)
                }
                // With only the green endpoint known, the other end is padded out from amber by
                // half its magnitude.
                startRange != null && !startRange.isNaN() -> {
                    if (startRange > green) Triple(amber - abs(amber / 2), startRange, true)
                    else Triple(startRange, amber + abs(amber / 2), false)
                }
                // With only the red endpoint known, the other end is padded out from green by half
                // its magnitude.
                endRange != null && !endRange.isNaN() -> {
                    if (endRange < amber) Triple(endRange, green + abs(green / 2), true)
                    else Triple(green - abs(green / 2), endRange, false)
                }
                amber < green -> Triple(amber - abs(amber / 2), green + abs(green / 2), true)
                else -> Triple(green - abs(green / 2), amber + abs(amber / 2), false)
            }

            // Work out amberStart, midPoint, greenStart as percentage of range
            var amberStart = (amber - min) / (max - min)
            var greenStart = (green - min) / (max - min)
            var midPoint = (amberStart + greenStart) / 2

            // Work out value percent
            var value = ((metric.current?.numericValue ?: 0.0) - min) / (max - min)

            // flip
            if (!isLessIsBetter) {
                amberStart = 1 - amberStart
                greenStart = 1 - greenStart
                midPoint = 1 - midPoint
                value = 1 - value
            }

            // cap 0 <-> 1
            if (value > 1) value = 1.0
            // Only the value is clamped, so the stop fractions can fall outside 0..1 when a limit
            // lies beyond an endpoint.
            if (value < 0) value = 0.0

            return PercentageData(
                amberStart,
                greenStart,
                midPoint,
                value,
                isLessIsBetter
            )
        }
    }



}

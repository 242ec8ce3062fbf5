/*
 * Gson-bound model of a five-day forecast response: an outer object holding a validity window,
 * current conditions and a list of daily Forecast entries, each pointing at WeatherIcon codes.
 * Gson fills the mutable properties by reflection and leaves keys absent from the JSON at their
 * defaults. WeatherIcon turns the numeric icon codes into enum constants, and its iconResource
 * turns those into drawable resources for display.
 */
package com.telnoria.squeaks.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.telnoria.squeaks.R

class FiveDayForecast {
    @Expose
    var effectiveStartDate: String? = null

    @Expose
    var effectiveEndDate: String? = null

    @Expose
    var futureForecast: String? = null
    @Expose
    var current: CurrentConditions? = null

    /**
     * Starts as an empty list, so a response without this key yields no entries; Gson bypasses
     * Kotlin's null check, so an explicit JSON null still stores null here despite the non-null
     * type.
     */
    @Expose
    var forecasts: List<Forecast> = emptyList()

    /**
     * One entry per day in forecasts; every field is nullable because Gson leaves keys missing
     * from the JSON at null.
     */
    class Forecast {
        @Expose
        var timestamp: String? = null

        @Expose
        var day: String? = null

        @Expose
        var temperatureHigh: Int? = null

        @Expose
        var temperatureLow: Int? = null

        @Expose
        var dayIcon: WeatherIcon? = null

        @Expose
        var nightIcon: WeatherIcon? = null

        @Expose
        var dayPhrase: String? = null

        @Expose
        var nightPhrase: String? = null

        @Expose
        var sunrise: String? = null

        @Expose
        var sunset: String? = null
    }

    /**
     * Snapshot nested under current; readings mix Int and Double, so a fractional JSON value for
     * an Int field such as temperature makes Gson throw rather than round.
     */
    class CurrentConditions {
        @Expose
        var timestamp: String? = null

        @Expose
        var icon: WeatherIcon? = null

        /**
         * Defaults to false, so a response that omits the key reads as night-time.
         */
        @Expose
        var isDayTime = false

        @Expose
        var phrase: String? = null

        @Expose
        var temperature: Int? = null

        @Expose
        var realFeelTemperature: Double? = null

        @Expose
        var windChillTemperature: Double? = null

        @Expose
        var relativeHumidity: Int? = null

        @Expose
        var dewpoint: Double? = null

        @Expose
        var windDirection: String? = null

        @Expose
        var windSpeed: Double? = null

        @Expose
        var uvIndex: Int? = null

        @Expose
        var uvIndexText: String? = null

        @Expose
        var pressure: Double? = null

        @Expose
        var apparentTemperature: Double? = null

        @Expose
        var cloudCover: Int? = null
        @Expose
        var payload: String? = null
    }


    @Expose
    var payload: String? = null

    enum class WeatherIcon private constructor(val int: Int, val string: String) {
        @SerializedName("1")
        SUNNY(1, "Sunny"),

        @SerializedName("2")
        MOSTLY_SUNNY(2, "MostlySunny"),

        @SerializedName("3")
        PARTLY_SUNNY(3, "PartlySunny"),

        @SerializedName("4")
        INTERMITTENT_CLOUDS(4, "IntermittentClouds"),

        @SerializedName("5")
        HAZY_SUNSHINE(5, "HazySunshine"),

        @SerializedName("6")
        MOSTLY_CLOUDY(6, "MostlyCloudy"),

        @SerializedName("7")
        CLOUDY(7, "Cloudy"),

        @SerializedName("8")
        OVERCAST(8, "Overcast"),

        @SerializedName("11")
        FOG(11, "Fog"),

        @SerializedName("12")
        SHOWERS(12, "Showers"),

        @SerializedName("13")
        MOSTLY_CLOUDY_WITH_SHOWERS(13, "MostlyCloudyWithShowers"),

        @SerializedName("14")
        PARTLY_SUNNY_WITH_SHOWERS(14, "PartlySunnyWithShowers"),

        @SerializedName("15")
        T_STORMS(15, "TStorms"),

        @SerializedName("16")
        MOSTLY_CLOUDY_WITH_T_STORMS(16, "MostlyCloudyWithTStorms"),

        @SerializedName("17")
        PARTLY_SUNNY_WITH_T_STORMS(17, "PartlySunnyWithTStorms"),

        @SerializedName("18")
        RAIN(18, "Rain"),

        @SerializedName("19")
        FLURRIES(19, "Flurries"),

        @SerializedName("20")
        MOSTLY_CLOUDY_WITH_FLURRIES(20, "MostlyCloudyWithFlurries"),

        @SerializedName("21")
        PARTLY_SUNNY_WITH_FLURRIES(21, "PartlySunnyWithFlurries"),

        @SerializedName("22")
        SNOW(22, "Snow"),

        @SerializedName("23")
        MOSTLY_CLOUDY_WITH_SNOW(23, "MostlyCloudyWithSnow"),

        @SerializedName("24")
        ICE(24, "Ice"),

        @SerializedName("25")
        SLEET(25, "Sleet"),

        @SerializedName("26")
        FREEZING_RAIN(26, "FreezingRain"),

        @SerializedName("29")
        RAIN_AND_SNOW(29, "RainAndSnow"),

        @SerializedName("30")
        HOT(30, "Hot"),

        @SerializedName("31")
        COLD(31, "Cold"),

        @SerializedName("32")
        WINDY(32, "Windy"),

        /**
         * Night codes from 33 up reuse the day display names without a night suffix.
         */
        @SerializedName("33")
        CLEAR_NIGHT(33, "Clear"),

        @SerializedName("34")
        MOSTLY_CLEAR_NIGHT(34, "MostlyClear"),

        @SerializedName("35")
        PARTLY_CLOUDY_NIGHT(35, "PartlyCloudy"),

        @SerializedName("36")
        INTERMITTENT_CLOUDS_NIGHT(36, "IntermittentClouds"),

        @SerializedName("37")
        HAZY_MOONLIGHT_NIGHT(37, "HazyMoonlight"),

        @SerializedName("38")
        MOSTLY_CLOUDY_NIGHT(38, "MostlyCloudy"),

        @SerializedName("39")
        PARTLY_CLOUDY_WITH_SHOWERS_NIGHT(39, "PartlyCloudyWithShowers"),

        @SerializedName("40")
        MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT(40, "MostlyCloudyWithShowers"),

        @SerializedName("41")
        PARTLY_CLOUDY_WITH_T_STORMS_NIGHT(41, "PartlyCloudyWithTStorms"),

        @SerializedName("42")
        MOSTLY_CLOUDY_WITH_T_STORMS_NIGHT(42, "MostlyCloudyWithTStorms"),

        @SerializedName("43")
        MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT(43, "MostlyCloudyWithFlurries"),

        @SerializedName("44")
        MOSTLY_CLOUDY_WITH_SNOW_NIGHT(44, "MostlyCloudyWithSnow");


        /**
         * The when has no else branch, so adding a constant breaks compilation until it is mapped
         * here. Several codes share one drawable; for example, codes 13 and 40 both give
         * ic_weather_rainy.
         */
        val iconResource: Int
            get() {
                return when (this) {
                    SUNNY, MOSTLY_SUNNY, HOT -> R.drawable.ic_weather_sunny
                    PARTLY_SUNNY, INTERMITTENT_CLOUDS, HAZY_SUNSHINE -> R.drawable.ic_weather_partly_cloudy
                    MOSTLY_CLOUDY -> R.drawable.ic_weather_partly_cloudy
                    CLOUDY -> R.drawable.ic_weather_cloudy
                    OVERCAST -> R.drawable.ic_weather_cloudy
                    FOG -> R.drawable.ic_weather_fog
                    SHOWERS -> R.drawable.ic_weather_rainy
                    // Thunderstorm codes by day and by night share one drawable, so day and night
                    // cannot be told apart from the icon.
                    T_STORMS, MOSTLY_CLOUDY_WITH_T_STORMS, PARTLY_SUNNY_WITH_T_STORMS, PARTLY_CLOUDY_WITH_T_STORMS_NIGHT, MOSTLY_CLOUDY_WITH_T_STORMS_NIGHT -> R.drawable.ic_weather_lightening_rainy
                    FREEZING_RAIN -> R.drawable.ic_weather_snowy_rainy
                    RAIN -> R.drawable.ic_weather_pouring
                    FLURRIES, MOSTLY_CLOUDY_WITH_FLURRIES, PARTLY_SUNNY_WITH_FLURRIES, SNOW, MOSTLY_CLOUDY_WITH_SNOW, MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT, MOSTLY_CLOUDY_WITH_SNOW_NIGHT -> R.drawable.ic_weather_snowy
                    SLEET -> R.drawable.ic_weather_snowy_rainy
                    // Showers at night land on the day rainy drawable, not on ic_weather_night.
                    MOSTLY_CLOUDY_WITH_SHOWERS, PARTLY_SUNNY_WITH_SHOWERS, PARTLY_CLOUDY_WITH_SHOWERS_NIGHT, MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT -> R.drawable.ic_weather_rainy
                    WINDY -> R.drawable.ic_weather_windy
                    // The clear through mostly cloudy night codes, 33 to 38, all share
                    // ic_weather_night.
                    CLEAR_NIGHT -> R.drawable.ic_weather_night
                    MOSTLY_CLEAR_NIGHT -> R.drawable.ic_weather_night
                    PARTLY_CLOUDY_NIGHT -> R.drawable.ic_weather_night
                    INTERMITTENT_CLOUDS_NIGHT -> R.drawable.ic_weather_night
                    HAZY_MOONLIGHT_NIGHT -> R.drawable.ic_weather_night
                    MOSTLY_CLOUDY_NIGHT -> R.drawable.ic_weather_night
                    RAIN_AND_SNOW -> R.drawable.ic_weather_snowy_rainy
                    // COLD yields IS_COMBO (-1) instead of a drawable id, so callers must test for
                    // it before handing the value to a resource API.
                    COLD -> IS_COMBO
                    ICE -> R.drawable.ic_snowflake
                }
            }

        companion object {
            /**
             * Negative sentinel returned in place of a drawable id; COLD is the only constant that
             * returns it.
             */
            const val IS_COMBO = -1
        }
    }
}

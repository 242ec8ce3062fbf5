/*
 * Models a metric message. The constructor reads a server JSON object field by field and falls
 * back to fixed defaults for missing keys, and setJSONObject writes those fields back under the
 * same key names. Each reading is a nested Value. The metric keeps a current Value, a previous
 * Value and a history map ordered by each reading's unixTime, and updateValue adds to that
 * history. Color rules are parsed into lists sorted by descending index, and tuneIn and tuneOut
 * post an empty body to a metrics or squeaks route picked from the site's server version. Every
 * enum maps integer codes both ways and returns a fixed fallback for unknown codes.
 */
package com.telnoria.squeaks.data.model.message.metric;

import android.util.Log;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.utility.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Metric extends Squeak
{
    @Override
    public String getName() {
        return _name;
    }

    public String getLabel() {
        return _label;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    public int getBackgroundColor() {
        return _bgColor;
    }

    public int getHeaderColor() {
        return _headerColor;
    }

    public DataType getDataType()
    {
        return _dataType;
    }

    /**
     * Metric-level data type codes. fromInt returns UNKNOWN for any unlisted code, but the
     * constructor passes 0 as the default, so a metric without a dataType key gets DECIMAL.
     */
    public enum DataType
    {
        UNKNOWN(-1),
        DECIMAL(0),
        TINYINT(1),
        INT(2),
        LONG(3),
        STRING(4);

        public int getValue() {
            return _value;
        }

        DataType(int value) {
            _value = value;
        }

        public static DataType fromInt(int value)
        {
            for (DataType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        private int _value;
    }

    public DisplayType getDisplayType()
    {
        return _displayType;
    }

    /**
     * fromInt turns unlisted codes into SIMPLE, and a missing displayType key gives SIMPLE too,
     * since the constructor's default is 0.
     */
    public enum DisplayType
    {
        SIMPLE(0),
        HISTORICAL(1);

        public int getValue()
        {
            return _value;
        }

        DisplayType(int value) {
            _value = value;
        }

        public static DisplayType fromInt(int value)
        {
            for (DisplayType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return SIMPLE;
        }

        private int _value;
    }

    public Value getCurrent()
    {
        return _current;
    }

    /**
     * Replaces only the current reading; unlike updateValue it leaves the history map and the
     * previous reading as they are.
     */
    public void setCurrent(Value value)
    {
        _current = value;
    }

    public Value getPrevious()
    {
        return _previous;
    }

    @Override
    public void tuneIn(final ActionCallback callback)
    {
        // The listener is added to the inherited _followMuteListeners collection before it is
        // passed to the request.
        FollowMuteListener listener = new FollowMuteListener(callback);
        _followMuteListeners.add(listener);

        // A non-null server version for which isGreaterThan(Common.VERSION_3_0_15_0) is true gets
        // the metrics route; any other version, or a null one, gets the squeaks route.
        if (this.getSite().getServerVersion() != null
                && this.getSite().getServerVersion().isGreaterThan(Common.VERSION_3_0_15_0))
        {
            // The request carries an empty body, so the metric is identified only by its ID in the
            // path.
            NetworkHelper.postDataToSite(this.getSite(),"/metrics/" + this.getID() + "/tunein", new byte[0],
                    listener, true);
        } else {
            NetworkHelper.postDataToSite(this.getSite(),"/squeaks/" + this.getID() + "/tunein", new byte[0],
                    listener, true);
        }
    }

    @Override
    public void tuneOut(final ActionCallback callback)
    {
        // Same flow as tuneIn, posting to the tuneout route chosen by the same version test.
        FollowMuteListener listener = new FollowMuteListener(callback);
        _followMuteListeners.add(listener);

        if (this.getSite().getServerVersion() != null
                && this.getSite().getServerVersion().isGreaterThan(Common.VERSION_3_0_15_0))
        {
            NetworkHelper.postDataToSite(this.getSite(), "/metrics/" + this.getID() + "/tuneout", new byte[0],
                    listener, true);
        } else {
            NetworkHelper.postDataToSite(this.getSite(), "/squeaks/" + this.getID() + "/tuneout", new byte[0],
                    listener, true);
        }
    }

    /**
     * Returns the live map rather than a copy, so a caller that modifies it changes this metric's
     * history, which is ordered by ascending unix time.
     */
    public Map<Long, Metric.Value> getMetricHistory()
    {
        return _metricHistory;
    }

    /**
     * With 20 entries it returns the 15 newest, and with fewer than 15 it returns them all.
     */
    public List<Metric.Value> getFifteenLatestValues()
    {
        // Counts down from 15 and stops at zero. With keys 100 to 119 it collects 119 down to 105
        // and then reverses them, so the list runs oldest-first from 105 to 119.
        List<Metric.Value> values = new ArrayList<>();
        int currentItem = 15;
        for (long timestamp : _metricHistory.descendingKeySet()) {
            values.add(_metricHistory.get(timestamp));
            currentItem--;
            if (currentItem == 0)
                break;
        }
        Collections.reverse(values);
        return values;
    }

    public boolean showPerformanceIndex()
    {
        return _showPerformanceIndex;
    }

    public ColorCodingType getColorCodingType()
    {
        return _colorCodingType;
    }

    public List<Metric.ColorRule> getColorRules()
    {
        return _colorRules;
    }

    public ChartType getChartType() { return _chartType; }

    public List<Metric.ColorRule> getColorRulesWithoutOverlaps()
    {
        return _colorRulesWithoutOverlaps;
    }

    /**
     * The superclass reads its own fields from the same object first. Every key here is optional:
     * name and description default to N/A, both colors to white, and each enum to the fallback its
     * fromInt gives for the default code.
     */
    public Metric(Site site, JSONObject valueObject) {
        super(site, valueObject);
        _name = valueObject.optString("name", "N/A");
        // Stays null when absent, and setJSONObject then leaves the label key out.
        _label = valueObject.optString("label", null);
        _description = valueObject.optString("description", "N/A");
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, which aborts
        // the constructor; both colors are stored as ARGB ints.
        _bgColor = android.graphics.Color.parseColor(valueObject.optString("backgroundColor", "#FFFFFF"));
        _headerColor = android.graphics.Color.parseColor(valueObject.optString("headerColor", "#FFFFFF"));
        _displayType = DisplayType.fromInt(valueObject.optInt("displayType", 0));
        _chartType = ChartType.fromInt(valueObject.optInt("chartType", 0));
        _dataType = DataType.fromInt(valueObject.optInt("dataType", 0));
        // Both nested ternaries reduce to optJSONObject: the field holds a Value only when the key
        // holds a JSON object, and is null when the key is absent, JSON null or of another type.
        _current = (valueObject.has("current"))
                ? (valueObject.optJSONObject("current") != null )
                        ? new Metric.Value(valueObject.optJSONObject("current")) : null : null;
        _previous = (valueObject.has("previous"))
                ? (valueObject.optJSONObject("previous") != null )
                        ? new Metric.Value(valueObject.optJSONObject("previous")) : null : null;
        // A missing or JSON-null history is an empty one, which updateValue adds to.
        _metricHistory = (valueObject.optJSONObject("metricHistory") != null)
                ? parseMetricHistory(valueObject.optJSONObject("metricHistory")) : new TreeMap<>();
        _showPerformanceIndex = valueObject.optBoolean("showPerformanceIndex", false);
        // The default of -1 maps to ColorCodingType.UNKNOWN when the key is missing.
        _colorCodingType = ColorCodingType.fromInt(valueObject.optInt("colorCodingType", -1));
        // A present, non-null array is parsed and sorted by descending index; otherwise the list
        // is empty rather than null, so the serialization in setJSONObject always gets a list.
        _colorRules = (valueObject.has("colorRules")
                && !valueObject.isNull("colorRules"))
                ? parseColorRules(valueObject.optJSONArray("colorRules"))
                : new ArrayList<>();
        _colorRulesWithoutOverlaps = (valueObject.has("colorRulesWithoutOverlaps")
                        && !valueObject.isNull("colorRulesWithoutOverlaps"))
                ? parseColorRules(valueObject.optJSONArray("colorRulesWithoutOverlaps"))
                : new ArrayList<>();
    }

    /**
     * Parses one reading, files it in the history under its unixTime and makes it the current
     * value, without shifting the old current into previous. A reading with the same unixTime as
     * an existing entry replaces that entry, and a reading without unixTime is stored under -1.
     */
    public void updateValue(JSONObject metricJSON)
    {
        Metric.Value value = new Metric.Value(metricJSON);
        _metricHistory.put(value.getUnixTime(), value);
        _current = value;
    }

    /**
     * One metric reading as sent by the server: raw numbers, preformatted display strings, an
     * optional color scale and a color code.
     */
    public static class Value {
        public Map<String,String> getAttributes() {
            return _attributes;
        }

        public DataType getDataType()
        {
            return _dataType;
        }

        public double getBaseline()
        {
            return _baseline;
        }

        public double getDelta()
        {
            return _delta;
        }

        public String getDisplayBaseline()
        {
            return _displayBaseline;
        }

        public String getDisplayDelta()
        {
            return _displayDelta;
        }

        public String getDisplayGoal()
        {
            return _displayGoal;
        }

        public String getDisplayTarget()
        {
            return _displayTarget;
        }

        public String getDisplayPercentChange()
        {
            return _displayPercentChange;
        }

        public String getDisplayPercentGoalComplete()
        {
            return _displayPercentGoalComplete;
        }

        public String getDisplayPreviousValue()
        {
            return _displayPreviousValue;
        }

        public String getDisplayTimestamp()
        {
            return _displayTimestamp;
        }

        public String getDisplayValue()
        {
            return _displayValue;
        }

        public Double getTarget()
        {
            return _target;
        }

        public String getNote()
        {
            return _note;
        }

        public double getPercentChange()
        {
            return _percentChange;
        }

        public double getPercentGoalComplete()
        {
            return _percentGoalComplete;
        }

        public double getPerformanceIndex()
        {
            return _performanceIndex;
        }

        public String getPreviousValue()
        {
            return _previousValue;
        }

        public String getShift()
        {
            return _shift;
        }

        public String getTimestamp()
        {
            return _timestamp;
        }

        public long getUnixTime()
        {
            return _unixTime;
        }

        public String getValue()
        {
            return _value;
        }

        public double getNumericValue() {
            return _numericValue;
        }

        public ColorScale getColorScale()
        {
            return _colorScale;
        }

        public MetricColor getColor()
        {
            return _color;
        }

        public Value(JSONObject valueObject)
        {
            // Attribute values are read as strings; a missing or JSON-null attributes key gives an
            // empty map.
            _attributes = (valueObject.has("attributes") && !valueObject.isNull("attributes"))
                    ? parseStringMap(valueObject.optJSONObject("attributes")) : new HashMap<>();
            // The default here is -1, unlike the metric-level field, so a reading without dataType
            // becomes UNKNOWN, and that changes how value is read below.
            _dataType = DataType.fromInt(valueObject.optInt("dataType", -1));
            // Read with optInt, so -1 marks a missing baseline or delta.
            _baseline = valueObject.optInt("baseline", -1);
            _delta = valueObject.optInt("delta", -1);
            // Each display string is empty when its key is missing or JSON null; the isNull check
            // makes the null case match the missing one.
            _displayBaseline = (valueObject.has("displayBaseline") && !valueObject.isNull("displayBaseline"))
                    ? valueObject.optString("displayBaseline", "")
                    : "";
            _displayDelta = (valueObject.has("displayDelta") && !valueObject.isNull("displayDelta"))
                    ? valueObject.optString("displayDelta", "")
                    : "";
            _displayGoal = (valueObject.has("displayGoal") && !valueObject.isNull("displayGoal"))
                    ? valueObject.optString("displayGoal", "")
                    : "";
            _displayTarget = (valueObject.has("displayTarget") && !valueObject.isNull("displayTarget"))
                    ? valueObject.optString("displayTarget", "")
                    : "";
            _displayPercentChange = (valueObject.has("displayPercentChange") && !valueObject.isNull("displayPercentChange"))
                    ? valueObject.optString("displayPercentChange", "")
                    : "";
            _displayPercentGoalComplete = (valueObject.has("displayPercentGoalComplete")
                    && !valueObject.isNull("displayPercentGoalComplete"))
                    ? valueObject.optString("displayPercentGoalComplete", "")
                    : "";
            _displayPreviousValue = (valueObject.has("displayPreviousValue")
                    && !valueObject.isNull("displayPreviousValue"))
                    ? valueObject.optString("displayPreviousValue", "")
                    : "";
            _displayTimestamp = (valueObject.has("displayTimestamp") && !valueObject.isNull("displayTimestamp"))
                    ? valueObject.optString("displayTimestamp", "")
                    : "";
            _displayValue = (valueObject.has("displayValue") && !valueObject.isNull("displayValue"))
                    ? valueObject.optString("displayValue", "")
                    : "";

            // A target key wins when present, and goal is used otherwise. optDouble yields NaN
            // when the chosen key is missing, null or not numeric, so NaN means there is no
            // target.
            String targetKey = (!valueObject.has("target")) ? "goal" : "target";
            _target = valueObject.optDouble(targetKey);
            // note, shift and timestamp stay null when missing, while previousValue defaults to an
            // empty string.
            _note = valueObject.optString("note", null);
            _percentChange = valueObject.optDouble("percentChange", -1);
            _percentGoalComplete = valueObject.optDouble("percentGoalComplete", -1);
            _performanceIndex = valueObject.optDouble("performanceIndex", -1);
            _previousValue = valueObject.optString("previousValue", "");
            _shift = valueObject.optString("shift", null);
            _timestamp = valueObject.optString("timestamp", null);
            // Set to -1 when missing; this is the key that updateValue files the reading under.
            _unixTime = valueObject.optLong("unixTime", -1);

            // For UNKNOWN the value is read as a number and turned into text, so 42 becomes 42.0
            // and a missing or non-numeric value becomes -1.0. Known types keep the server's text,
            // or N/A when the key is missing.
            if (_dataType == DataType.UNKNOWN) {
                _value = String.valueOf(valueObject.optDouble("value", -1));
            } else {
                _value = valueObject.optString("value", "N/A");
            }

            // Defaults to 0, not to -1 like the other numeric fields.
            _numericValue = valueObject.optDouble("numericValue", 0);

            // Set to null when absent, and toJSONObject then leaves colorScale out.
            _colorScale = (valueObject.has("colorScale") && !valueObject.isNull("colorScale"))
                    ? new ColorScale(valueObject.optJSONObject("colorScale"))
                    : null;
            // A missing color key reads as 0, which is MetricColor.NONE.
            _color = MetricColor.fromInt(valueObject.optInt("color", 0));
        }

        /**
         * Writes each field under the key the constructor reads it from, except the target, which
         * goes out as goal, the key the constructor falls back to when target is absent.
         */
        public JSONObject toJSONObject() throws JSONException
        {
            JSONObject object = new JSONObject();
            object.put("attributes", stringMapToObject(_attributes));
            object.put("dataType", _dataType.getValue());
            object.put("baseline", _baseline);
            object.put("delta", _delta);
            object.put("displayBaseline", _displayBaseline);
            object.put("displayDelta", _displayDelta);
            object.put("displayGoal", _displayGoal);
            object.put("displayTarget", _displayTarget);
            object.put("displayPercentChange", _displayPercentChange);
            object.put("displayPercentGoalComplete", _displayPercentGoalComplete);
            object.put("displayPreviousValue", _displayPreviousValue);
            object.put("displayTimestamp", _displayTimestamp);
            object.put("displayValue", _displayValue);
            // A NaN target goes out as JSON null, and optDouble in the constructor turns that back
            // into NaN.
            object.put("goal", (Double.isNaN(_target)) ? JSONObject.NULL : _target);
            // org.json's put with a null value removes the key, so a null note, shift or timestamp
            // is simply absent from the output.
            object.put("note", _note);
            object.put("percentChange", _percentChange);
            object.put("percentGoalComplete", _percentGoalComplete);
            object.put("performanceIndex", _performanceIndex);
            object.put("previousValue", _previousValue);
            object.put("shift", _shift);
            object.put("timestamp", _timestamp);
            object.put("unixTime", _unixTime);
            object.put("value", _value);
            object.put("numericValue", _numericValue);

            if (_colorScale != null) {
                object.put("colorScale", _colorScale.toJSONObject());
            }

            object.put("color", _color.getValue());

            return object;
        }

        private Map<String,String> _attributes = new HashMap<>();
        private DataType _dataType;
        private double _baseline;
        private double _delta;
        private String _displayBaseline;
        private String _displayDelta;
        private String _displayGoal;
        private String _displayTarget;
        private String _displayPercentChange;
        private String _displayPercentGoalComplete;
        private String _displayPreviousValue;
        private String _displayTimestamp;
        private String _displayValue;
        private Double _target;
        private String _note;
        private double _percentChange;
        private double _percentGoalComplete;
        private double _performanceIndex;
        private String _previousValue;
        private String _shift;
        private String _timestamp;
        private long _unixTime;
        private String _value;
        private double _numericValue;
        private Metric.Value.ColorScale _colorScale;
        private MetricColor _color;

        /**
         * Holds four color-scale bounds, each NaN when its key is missing or not a number.
         */
        public static class ColorScale
        {
            public Double getAmberLimit()
            {
                return _amberLimit;
            }

            public Double getGreenEndpoint()
            {
                return _greenEndpoint;
            }

            public Double getGreenLimit()
            {
                return _greenLimit;
            }

            public Double getRedEndpoint()
            {
                return _redEndpoint;
            }

            public ColorScale(JSONObject scaleObject)
            {
                _amberLimit = scaleObject.optDouble("amberLimit");
                _greenEndpoint = scaleObject.optDouble("greenEndpoint");
                _greenLimit = scaleObject.optDouble("greenLimit");
                _redEndpoint = scaleObject.optDouble("redEndpoint");
            }

            public JSONObject toJSONObject() throws JSONException
            {
                JSONObject obj = new JSONObject();
                // Both NaN and null bounds are written as JSON null so the object can be built,
                // and optDouble reads them back as NaN.
                if (_amberLimit == null || _amberLimit.isNaN())
                    obj.put("amberLimit", JSONObject.NULL);
                else
                    obj.put("amberLimit", _amberLimit);

                if (_greenEndpoint == null || _greenEndpoint.isNaN())
                    obj.put("greenEndpoint", JSONObject.NULL);
                else
                    obj.put("greenEndpoint", _greenEndpoint);

                if (_greenLimit == null || _greenLimit.isNaN())
                    obj.put("greenLimit", JSONObject.NULL);
                else
                    obj.put("greenLimit", _greenLimit);

                if (_redEndpoint == null || _redEndpoint.isNaN())
                    obj.put("redEndpoint", JSONObject.NULL);
                else
                    obj.put("redEndpoint", _redEndpoint);

                return obj;
            }

            private Double _amberLimit, _greenEndpoint, _greenLimit, _redEndpoint;
        }

        /**
         * Uses the same codes as Metric.DataType but is a separate type, so values of the two
         * enums cannot be assigned or compared to each other directly.
         */
        public enum DataType
        {
            UNKNOWN(-1),
            DECIMAL(0),
            TINYINT(1),
            INT(2),
            LONG(3),
            STRING(4);

            public int getValue() {
                return _value;
            }

            DataType(int value) {
                _value = value;
            }

            public static DataType fromInt(int value)
            {
                for (DataType type : values()) {
                    if (type.getValue() == value) {
                        return type;
                    }
                }
                return UNKNOWN;
            }

            private int _value;
        }
    }

    /**
     * One color band: a greater-than test (option1, value1), a lesser-than test (option2, value2),
     * a color and a sort index.
     */
    public static class ColorRule implements Comparable<ColorRule> {
        public Metric.ColorRule.GreaterThanOption getGreaterThanOption()
        {
            return _greaterThanOption;
        }
        public double getGreaterThanValue()
        {
            return _greaterThanValue;
        }
        public Metric.ColorRule.LesserThanOption getLesserThanOption()
        {
            return _lesserThanOption;
        }
        public double getLesserThanValue()
        {
            return _lesserThanValue;
        }
        public Color getColor()
        {
            return _color;
        }
        public int getIndex()
        {
            return _index;
        }

        public ColorRule(JSONObject ruleObject)
        {
            // Missing keys fall to defaults: options to 0, which gives GREATER_THAN and
            // LESSER_THAN; values to NaN; index to 0; and color to 0, which is GREEN rather than
            // the NONE fallback.
            _greaterThanOption = GreaterThanOption.fromInt(ruleObject.optInt("option1"));
            _greaterThanValue = ruleObject.optDouble("value1");
            _lesserThanOption = LesserThanOption.fromInt(ruleObject.optInt("option2"));
            _lesserThanValue = ruleObject.optDouble("value2");
            _color = Color.fromInt(ruleObject.optInt("color"));
            _index = ruleObject.optInt("index");
        }

        public JSONObject toJSON() throws JSONException
        {
            JSONObject object = new JSONObject();
            // A missing bound is NaN, which is written as JSON null because JSONObject.put rejects
            // NaN; the constructor reads null back as NaN.
            object.put("option1", _greaterThanOption.toInt());
            object.put("value1", (Double.isNaN(_greaterThanValue)) ? JSONObject.NULL : _greaterThanValue);
            object.put("option2", _lesserThanOption.toInt());
            object.put("value2", (Double.isNaN(_lesserThanValue)) ? JSONObject.NULL : _lesserThanValue);
            object.put("color", _color.toInt());
            object.put("index", _index);

            return object;
        }

        /**
         * Sets how strict the value1 test is, with code 1 including equality; any unlisted code
         * falls back to GREATER_THAN.
         */
        public enum GreaterThanOption {
            GREATER_THAN(0),
            GREATER_THAN_OR_EQUAL(1);

            public int toInt() {
                return _value;
            }

            GreaterThanOption(int value) {
                _value = value;
            }

            public static GreaterThanOption fromInt(int value)
            {
                for (GreaterThanOption option : values()) {
                    if (option.toInt() == value) {
                        return option;
                    }
                }
                return GREATER_THAN;
            }

            private int _value;
        }
        /**
         * Sets how strict the value2 test is, with the same codes; unlisted codes fall back to
         * LESSER_THAN.
         */
        public enum LesserThanOption {
            LESSER_THAN(0),
            LESSER_THAN_OR_EQUAL(1);

            public int toInt() {
                return _value;
            }

            LesserThanOption(int value) {
                _value = value;
            }

            public static LesserThanOption fromInt(int value)
            {
                for (LesserThanOption option : values()) {
                    if (option.toInt() == value) {
                        return option;
                    }
                }
                return LESSER_THAN;
            }

            private int _value;
        }
        /**
         * Each rule color carries its code and a fixed, fully opaque ARGB int returned by
         * getColor, and fromInt maps unlisted codes to NONE.
         */
        public enum Color {
            GREEN(0, 0xFF81BE41),
            AMBER(1, 0XFFE1B732),
            RED(2, 0XFFA71A1C),
            NONE(3, 0XFF6283A4);

            public int toInt() {
                return _value;
            }

            public int getColor() { return _color; }

            Color(int value, int color) {
                _value = value;
                _color = color;
            }

            public static Color fromInt(int value)
            {
                for (Color option : values()) {
                    if (option.toInt() == value) {
                        return option;
                    }
                }
                return NONE;
            }

            private int _value;
            private int _color;
        }

        // Sorts rules by descending index
        @Override
        public int compareTo(ColorRule colorRule)
        {
            // When this rule has index 2 and the other has index 5, this yields 5 - 2 = 3, so this
            // rule sorts after the one with index 5.
            return colorRule.getIndex() - this._index;
        }

        private GreaterThanOption _greaterThanOption;
        private double _greaterThanValue;
        private LesserThanOption _lesserThanOption;
        private double _lesserThanValue;
        private Color _color;
        private int _index;
    }

    /**
     * Writes this metric's fields on top of the object returned by the superclass, using the keys
     * the constructor reads; a key written here replaces any key of the same name from super.
     */
    @Override
    protected JSONObject setJSONObject(JSONObject object) throws JSONException
    {
        object = super.setJSONObject(object);
        object.put("name", _name);

        // The label is written only when set, which matches the constructor's null default.
        if (_label != null)
            object.put("label", _label);

        object.put("description", _description);
        object.put("displayType", _displayType.getValue());
        // Only the RGB bytes are kept: 0xFF81BE41 is written as #81BE41, so any alpha is dropped
        // and parseColor reads the color back as fully opaque.
        object.put("backgroundColor", String.format("#%06X", (0xFFFFFF & _bgColor)));
        object.put("headerColor", String.format("#%06X", (0xFFFFFF & _headerColor)));

        if (_current != null)
            object.put("current", _current.toJSONObject());

        if (_previous != null)
            object.put("previous", _previous.toJSONObject());

        // The history goes out keyed by decimal unix time, and parseMetricHistory decodes those
        // keys back into the ordered map.
        if (_metricHistory != null)
            object.put("metricHistory", serializeMetricHistory(_metricHistory));

        object.put("showPerformanceIndex", _showPerformanceIndex);
        object.put("colorCodingType", _colorCodingType.toInt());
        // Both rule lists are written in their stored order, which is descending by index.
        object.put("colorRules", serializeColorRules(_colorRules));
        object.put("colorRulesWithoutOverlaps", serializeColorRules(_colorRulesWithoutOverlaps));
        object.put("chartType", _chartType.getValue());
        object.put("dataType", _dataType.getValue());

        return object;
    }

    /**
     * Codes for how a metric is colored; a missing or unlisted code maps to UNKNOWN.
     */
    public static enum ColorCodingType
    {
        UNKNOWN(-1),
        PERFORMANCE_INDEX(0),
        COLOR_SCALE(1),
        CUSTOM_RULES(2),
        EXTERNAL(3);

        ColorCodingType(int value)
        {
            _value = value;
        }

        public int toInt()
        {
            return _value;
        }

        public static ColorCodingType fromInt(int value)
        {
            for (ColorCodingType type : values()) {
                if (type.toInt() == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        private int _value;
    }

    /**
     * Reading color codes. NONE and BLUE carry a null resource ID, so getColorResID returns null
     * for them.
     */
    public static enum MetricColor {
        NONE(0, null),
        BLUE(1, null),
        GREEN(2, R.color.colorScaleGreen),
        AMBER(3, R.color.colorScaleAmber),
        RED(4, R.color.colorScaleRed);

        MetricColor(int value, Integer colorResID)
        {
            _value = value;
            _colorResID = colorResID;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Gets the ID of a color resource that can be used directly in Android APIs
         * @return the color resource id
         */
        public Integer getColorResID()
        {
            return _colorResID;
        }

        /**
         * Unlisted codes give NONE, as does the 0 that Value uses when the color key is missing.
         */
        public static MetricColor fromInt(int value)
        {
            for (MetricColor color : values()) {
                if (color.getValue() == value)
                    return color;
            }

            return NONE;
        }

        private int _value;
        private Integer _colorResID;
    }

    /**
     * Chart styles; fromInt returns AREA for unlisted codes, and a missing key gives AREA too.
     */
    public static enum ChartType {
        AREA(0),
        BAR(1),
        LINE(2);

        public int getValue()
        {
            return _value;
        }

        public static ChartType fromInt(int value)
        {
            for (ChartType type : values())
                if (type.getValue() == value)
                    return type;

            return AREA;
        }

        ChartType(int value)
        {
            _value = value;
        }

        private int _value;
    }

    /**
     * A static factory that only calls the constructor.
     */
    public static Metric createMetric(Site site, JSONObject metricObject)
    {
        return new Metric(site, metricObject);
    }

    /**
     * Builds a history map from an object whose keys are unix times as text and whose values are
     * reading objects.
     */
    private static TreeMap<Long, Value> parseMetricHistory(JSONObject jsonObject)
    {
        // The comparator orders keys ascending, the same as Long's natural order, and
        // getFifteenLatestValues relies on that order when it walks the keys in reverse.
        TreeMap<Long, Value> history = new TreeMap<>((lhs, rhs) -> {
            if (lhs.equals(rhs))
                return 0;

            return (lhs > rhs) ? 1 : -1;
        });

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Long.decode turns a key such as 120 into 120L and throws NumberFormatException for
            // text that is not a number, which aborts the constructor.
            history.put(Long.decode(key), new Metric.Value(jsonObject.optJSONObject(key)));
        }

        return history;
    }

    /**
     * Copies each key and its value as text, with optString converting numbers and booleans to
     * strings.
     */
    protected static Map<String, String> parseStringMap(JSONObject object)
    {
        Map<String, String> map = new HashMap<>();
        Iterator<String> iter = object.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            map.put(key, object.optString(key, ""));
        }

        return map;
    }

    /**
     * Puts each map entry into a new object. If put throws, the error is logged under the tag
     * Metric and the object keeps the entries written before it.
     */
    protected static JSONObject stringMapToObject(Map<String,String> map)
    {
        JSONObject object = new JSONObject();
        try {
            for (String key : map.keySet())
                object.put(key, map.get(key));
        } catch (JSONException ex) {
            Log.e("Metric", "Error serializing string map.", ex);
        }

        return object;
    }

    /**
     * Builds one ColorRule per array element and sorts the list with ColorRule.compareTo, so the
     * rules end up in descending index order.
     */
    private static List<Metric.ColorRule> parseColorRules(JSONArray rulesArray)
    {
        List<Metric.ColorRule> rules = new ArrayList<>();

        for (int i = 0; i < rulesArray.length(); i++) {
            JSONObject ruleObj = rulesArray.optJSONObject(i);
            rules.add(new Metric.ColorRule(ruleObj));
        }
        Collections.sort(rules);

        return rules;
    }

    /**
     * Keeps the list order, so serialized rules stay sorted by descending index.
     */
    private static JSONArray serializeColorRules(List<Metric.ColorRule> rules) throws JSONException
    {
        JSONArray array = new JSONArray();
        for (Metric.ColorRule rule : rules) {
            array.put(rule.toJSON());
        }

        return array;
    }

    /**
     * Writes each reading under its key as decimal text and skips entries whose reading is null.
     * Key order in the output object does not matter, because parseMetricHistory sorts the keys
     * again when it reads them.
     */
    private static JSONObject serializeMetricHistory(Map<Long, Metric.Value> metricHistory) throws JSONException
    {
        JSONObject history = new JSONObject();
        for (Long key : metricHistory.keySet()) {
            Metric.Value value = metricHistory.get(key);
            if (value == null) {
                continue;
            }

            history.put(key.toString(), value.toJSONObject());
        }

        return history;
    }

    private String _name;
    private String _label;
    private String _description;
    private int _bgColor;
    private int _headerColor;
    private DisplayType _displayType;
    private ChartType _chartType;
    private DataType _dataType;
    private Value _current;
    private Value _previous;
    /**
     * Sorted ascending by unix time. It is never null after construction, because the constructor
     * substitutes an empty map when there is no history.
     */
    private TreeMap<Long, Value> _metricHistory;
    private boolean _showPerformanceIndex;
    private ColorCodingType _colorCodingType;
    /**
     * Both lists are sorted by descending rule index when parsed.
     */
    private List<ColorRule> _colorRules;
    private List<ColorRule> _colorRulesWithoutOverlaps;
}

/*
 * Metric is a message model: it extends MessageBase and adds the fields that describe a tracked
 * metric, such as goal, baseline, target, colour coding, display and chart settings, access maps,
 * workflow state and a history of readings. The nested enums turn integer codes into constants in
 * two ways. Gson matches the @SerializedName name, and fromInt does a lookup that falls back to a
 * default for unknown codes. Value holds one reading, with its raw and display forms. Both Value
 * and Metric are normally made through their Builder classes: the caller sets the mutable vars,
 * then calls build(), which passes every var by position to the constructor.
 */
package com.telnoria.squeaks.model.message.metric

import com.google.gson.annotations.SerializedName
import com.telnoria.squeaks.emptyUUID
import com.telnoria.squeaks.model.Label
import com.telnoria.squeaks.model.Mention
import com.telnoria.squeaks.model.Principal
import com.telnoria.squeaks.model.Tag
import com.telnoria.squeaks.model.message.Comment
import com.telnoria.squeaks.model.message.MediaReference
import com.telnoria.squeaks.model.message.MessageBase
import com.telnoria.squeaks.model.message.escalation.EscalationState
import com.telnoria.squeaks.model.message.escalation.EscalationWorkflow
import com.telnoria.squeaks.model.message.squeak.Squeak
import com.telnoria.squeaks.model.message.squeak.StateDetail
import com.telnoria.squeaks.model.message.workflow.Workflow
import java.util.UUID

/**
 * Base message parameters are plain constructor parameters with no val, so Metric does not store
 * them itself; they are handed on to MessageBase in its declared order. Only the metric fields
 * after them become properties of this class. Every parameter has a default, so Metric() yields an
 * empty placeholder with emptyUUID ids, zero ticks and empty strings and lists.
 */
class Metric(
        //** Message BASE
        id: UUID = emptyUUID,
        userDefinedID: String? = null,
        userDefinedIndex: Int? = null,
        parentID: UUID = emptyUUID,
        originator: Principal = Principal.Builder().build(),
        type: MessageBase.Type = MessageBase.Type.UNSPECIFIED,
        timestamp: String = "0001-01-01T00:00:00+00:00",
        ticks: Long = 0,
        edited: Boolean = false,
        editedBy: Principal = Principal.Builder().build(),
        options: MessageBase.Options = MessageBase.Options.Builder().build(),
        escalationWorkflow: EscalationWorkflow = EscalationWorkflow.Builder().build(),
        history: List<MessageBase.History> = emptyList(),
        tags: List<Tag> = emptyList(),
        mentions: List<Mention> = emptyList(),
        targets: List<UUID> = emptyList(),
        references: List<MediaReference> = emptyList(),
        likes: Map<UUID, Principal> = emptyMap(),
        comments: Map<UUID, Comment> = emptyMap(),
        metaData: String? = null,
        body: String = "",
        pushNotificationMessage: String = "",
        bodyHtml: String = "",
        labels: List<Label> = emptyList(),
        displayTimestamp: String = "",
        bodyTags: List<Tag> = emptyList(),
        bodyMentions: List<Mention> = emptyList(),
        // ** Metric fields
        val name: String = "",
        val label: String = "",
        val description: String = "",
        val colorCodingType: ColorCodingType = ColorCodingType.COLOR_SCALE,
        val displayFormat: DisplayFormat = DisplayFormat.NUMERIC,
        val goalDirection: GoalDirection = GoalDirection.NOT_SPECIFIED,
        val displayFormatSuffix: String = "",
        val externalLink: String = "",
        val decimalPoints: Int = 0,
        val saveHistory: Boolean = false,
        val itemsToKeepInHistory: Int = 0,
        val goal: Double? = null,
        val baseline: Double? = null,
        val target: Double? = null,
        val showPerformanceIndex: Boolean = false,
        val colorScale: ColorScale = ColorScale.Builder().build(),
        val colorRules: List<ColorRule> = emptyList(),
        val colorRulesWithoutOverlaps: List<ColorRule> = emptyList(),
        val current: Value = Value.Builder().build(),
        val previous: Value = Value.Builder().build(),
        val managers: List<UUID> = emptyList(),
        val backgroundColor: String = "",
        val headerColor: String = "",
        val displayType: DisplayType = DisplayType.SIMPLE,
        val chartType: ChartType = ChartType.AREA,
        val backgroundStyle: String = "",
        val dataType: DataType = DataType.DECIMAL,
        val groups: List<UUID> = emptyList(),
        val acl: Map<UUID, Int> = emptyMap(),
        val teamACL: Map<UUID, Int> = emptyMap(),
        val completedDetail: StateDetail = StateDetail(),
        val gotItDetail: StateDetail = StateDetail(),
        val snoozeDetail: StateDetail = StateDetail(),
        val isEscalated: Boolean = false,
        val checkForEscalations: Boolean = false,
        val escalationState: EscalationState = EscalationState(),
        val notificationResponses: Squeak.NotificationResponses = Squeak.NotificationResponses(),
        val title: String = "",
        val workflow: Workflow = Workflow(),
        val state: String = "",
        val stateDetails: Map<String, StateDetail> = mapOf(),
        val currentStateDetail: StateDetail = StateDetail(),
        val currentStateDefinition: Workflow.State = Workflow.State(),
        val actions: List<Workflow.Action> = emptyList(),
        val metricHistory: Map<Long, Value> = mapOf(),
        val lastUpdated: String = "",
        val previousUpdated: String = "",
        val indexPhrase: String = "" ) : MessageBase(id, userDefinedID, userDefinedIndex, parentID, originator, type, timestamp, ticks, edited, editedBy,
        options, escalationWorkflow, history, tags, mentions, targets, references, likes, comments, metaData, body, pushNotificationMessage, bodyHtml, labels, displayTimestamp,
    bodyTags, bodyMentions) {

    // Each constant carries its integer code in int, and the @SerializedName name is that code in
    // decimal. Gson therefore writes and reads the code, not the constant name. Keep the
    // annotation and the int argument in step when adding constants, or JSON and fromInt will
    // disagree.
    enum class ColorCodingType(val int: Int) {
        @SerializedName("0") PERFORMANCE_INDEX(0),
        @SerializedName("1") COLOR_SCALE(1),
        @SerializedName("2") CUSTOM_RULES(2),
        @SerializedName("3") EXTERNAL(3);
        companion object {
            /**
             * first throws NoSuchElementException when no constant has the given code, and that
             * case is caught and mapped to COLOR_SCALE, the same default the Metric constructor
             * uses. For example, fromInt(2) returns CUSTOM_RULES and fromInt(9) returns
             * COLOR_SCALE. Each call scans values(), which is cheap for four constants.
             */
            fun fromInt(int: Int): ColorCodingType {
                return try {
                    ColorCodingType.values().first { it.int == int }
                } catch (e: NoSuchElementException) {
                    COLOR_SCALE
                }
            }
        }
    }

    // Codes 0 to 2 map to the constants in order. Together with displayFormatSuffix and
    // decimalPoints on Metric, this describes how a value is formatted; no formatting is done in
    // this class.
    enum class DisplayFormat(val int: Int) {
        @SerializedName("0") NUMERIC(0),
        @SerializedName("1") PERCENT(1),
        @SerializedName("2") CURRENCY(2);
        companion object {
            /**
             * Unknown codes such as -1 or 3 fall back to NUMERIC, matching the Metric and Builder
             * default.
             */
            fun fromInt(int: Int): DisplayFormat {
                return try {
                    DisplayFormat.values().first { it.int == int }
                } catch (e: NoSuchElementException) {
                    NUMERIC
                }
            }
        }
    }

    // Records which direction of change counts as progress toward the goal; NOT_SPECIFIED (code 0)
    // is the default here and in both constructors.
    enum class GoalDirection(val int: Int) {
        @SerializedName("0") NOT_SPECIFIED(0),
        @SerializedName("1") UP(1),
        @SerializedName("2") DOWN(2);
        companion object {
            /**
             * Same lookup-then-fallback pattern: fromInt(1) gives UP, and any code other than 0, 1
             * or 2 gives NOT_SPECIFIED.
             */
            fun fromInt(int: Int): GoalDirection {
                return try {
                    GoalDirection.values().first { it.int == int }
                } catch (e: NoSuchElementException) {
                    NOT_SPECIFIED
                }
            }
        }
    }

    // Used both on Metric and on each Value, and both default to DECIMAL. STRING is code 4, which
    // fits Value.value being kept as text rather than as a number.
    enum class DataType(val int: Int) {
        @SerializedName("0") DECIMAL(0),
        @SerializedName("1") TINY_INT(1),
        @SerializedName("2") INT(2),
        @SerializedName("3") LONG(3),
        @SerializedName("4") STRING(4);
        companion object {
            /**
             * A code outside 0 to 4 resolves to DECIMAL instead of throwing, so a bad code is
             * silently read as the default type.
             */
            fun fromInt(int: Int): DataType {
                return try {
                    DataType.values().first { it.int == int }
                } catch (e: NoSuchElementException) {
                    DECIMAL
                }
            }
        }
    }

    // Colour codes 0 to 4; NONE (0) is the default colour of a Value and the fallback for unknown
    // codes.
    enum class Color(val int: Int) {
        @SerializedName("0") NONE(0), @SerializedName("1") BLUE(1), @SerializedName("2") GREEN(2),
        @SerializedName("3") YELLOW(3), @SerializedName("4") RED(4);
        companion object {
            /**
             * For example, fromInt(4) returns RED and fromInt(5) returns NONE.
             */
            fun fromInt(int: Int): Color {
                return try {
                    Color.values().first { it.int == int }
                } catch (e: NoSuchElementException) {
                    NONE
                }
            }
        }
    }

    // Only two codes exist; the Metric default is SIMPLE.
    enum class DisplayType(val int: Int) {
        @SerializedName("0") SIMPLE(0), @SerializedName("1") HISTORICAL(1);
        companion object {
            /**
             * Any code other than 1 resolves to SIMPLE, including negative values.
             */
            fun fromInt(int: Int): DisplayType {
                return try {
                    DisplayType.values().first { it.int == int }
                } catch (e: NoSuchElementException) {
                    SIMPLE
                }
            }
        }
    }

    // AREA is code 0 and is the default both here and in Metric.chartType.
    enum class ChartType(val int: Int) {
        @SerializedName("0") AREA(0), @SerializedName("1") BAR(1), @SerializedName("2") LINE(2);
        companion object {
            /**
             * Unmatched codes fall back to AREA, in the same way as the other enums.
             */
            fun fromInt(int: Int): ChartType {
                return try {
                    ChartType.values().first { it.int == int }
                } catch (e: NoSuchElementException) {
                    AREA
                }
            }
        }
    }


    // One metric reading. The raw value is kept as a String next to isNumeric and numericValue,
    // and most numbers also have a display string, for example delta with displayDelta and
    // percentChange with displayPercentChange. Nothing here derives one field from another, so
    // whoever builds a Value must keep the pairs consistent.
    class Value (
            val dataType: DataType = DataType.DECIMAL,
            val colorScale: ColorScale = ColorScale.Builder().build(),
            val delta: Double = 0.0,
            val displayDelta: String = "",
            val baseline: Double? = null,
            val goal: Double? = null,
            val target: Double? = null,
            val displayGoal: String = "",
            val displayTarget: String = "",
            val unixTime: Long = 0,
            val value: String = "",
            val displayValue: String = "",
            val note: String = "",
            val previousValue: String = "",
            val displayPreviousValue: String = "",
            val percentChange: Double = 0.0,
            val displayPercentChange: String = "",
            val timestamp: String = "",
            val displayTimestamp: String = "",
            val percentGoalComplete: Double = 0.0,
            val displayPercentGoalComplete: String = "",
            val color: Color = Color.NONE,
            val attributes: Map<String, String> = mapOf(),
            val isNumeric: Boolean = false,
            val numericValue: Double = 0.0) {

        /**
         * Mutable counterpart of Value. Its defaults copy the constructor defaults, so
         * Value.Builder().build() and Value() produce equal field values.
         */
        class Builder {

            var dataType: DataType = DataType.DECIMAL
            var colorScale: ColorScale = ColorScale.Builder().build()
            var delta: Double = 0.0
            var displayDelta: String = ""
            var baseline: Double? = null
            var goal: Double? = null
            var target: Double? = null
            var displayGoal: String = ""
            var displayTarget: String = ""
            var unixTime: Long = 0
            var value: String = ""
            var displayValue: String = ""
            var note: String = ""
            var previousValue: String = ""
            var displayPreviousValue: String = ""
            var percentChange: Double = 0.0
            var displayPercentChange: String = ""
            var timestamp: String = ""
            var displayTimestamp: String = ""
            var percentGoalComplete: Double = 0.0
            var displayPercentGoalComplete: String = ""
            var color: Color = Color.NONE
            /**
             * The default is a MutableMap behind a read-only Map type. build() stores the same map
             * object, so later changes through a MutableMap reference also show up in the built
             * Value.
             */
            var attributes: Map<String, String> = mutableMapOf()
            var isNumeric: Boolean = false
            var numericValue = 0.0

            /**
             * Arguments are positional and must follow the constructor's parameter order. Several
             * neighbouring parameters share a type (String, Double), so a reordering in one place
             * would compile and silently swap fields.
             */
            fun build(): Value {
                return Value(dataType, colorScale, delta, displayDelta, baseline, goal, target, displayGoal,
                        displayTarget, unixTime, value, displayValue, note, previousValue, displayPreviousValue, percentChange,
                        displayPercentChange, timestamp, displayTimestamp, percentGoalComplete, displayPercentGoalComplete, color,
                        attributes, isNumeric, numericValue)
            }
        }
    }

    // Mutable counterpart of Metric. The first block of vars mirrors the MessageBase parameters
    // and the rest mirrors the metric fields, with the same defaults as the constructor.
    class Builder() {
        var id: UUID = emptyUUID
        var userDefinedID: String? = null
        var userDefinedIndex: Int? = null
        var parentID: UUID = emptyUUID
        var originator: Principal = Principal.Builder().build()
        var type: MessageBase.Type = MessageBase.Type.UNSPECIFIED
        var timestamp: String = "0001-01-01T00:00:00+00:00"
        var ticks: Long = 0
        var edited: Boolean = false
        var editedBy: Principal = Principal.Builder().build()
        var options: MessageBase.Options = MessageBase.Options.Builder().build()
        var escalationWorkflow: EscalationWorkflow = EscalationWorkflow.Builder().build()
        /**
         * Collections here are MutableList or MutableMap so callers can add items before build();
         * the constructor receives them typed as read-only List or Map.
         */
        var history: MutableList<MessageBase.History> = mutableListOf()
        var tags: MutableList<Tag> = mutableListOf()
        var mentions: MutableList<Mention> = mutableListOf()
        var targets: MutableList<UUID> = mutableListOf()
        var references: MutableList<MediaReference> = mutableListOf()
        var likes: MutableMap<UUID, Principal> = mutableMapOf()
        var comments: MutableMap<UUID, Comment> = mutableMapOf()
        var metaData: String? = null
        var body: String = ""
        var pushNotificationMessage: String = ""
        var bodyHtml: String = ""
        /**
         * labels, bodyTags and bodyMentions are typed as read-only List, so callers replace the
         * whole list rather than adding items to it.
         */
        var labels: List<Label> = emptyList()
        var displayTimestamp: String = ""
        var bodyTags: List<Tag> = mutableListOf()
        var bodyMentions: List<Mention> = mutableListOf()
        var name: String = ""
        var label: String = ""
        var description: String = ""
        var colorCodingType: ColorCodingType = ColorCodingType.COLOR_SCALE
        var displayFormat: DisplayFormat = DisplayFormat.NUMERIC
        var goalDirection: GoalDirection = GoalDirection.NOT_SPECIFIED
        var displayFormatSuffix: String = ""
        var externalLink: String = ""
        var decimalPoints: Int = 0
        var saveHistory: Boolean = false
        var itemsToKeepInHistory: Int = 0
        var goal: Double? = null
        var baseline: Double? = null
        var target: Double? = null
        var showPerformanceIndex: Boolean = false
        var colorScale: ColorScale = ColorScale.Builder().build()
        var colorRules: List<ColorRule> = emptyList()
        /**
         * Unlike colorRules, this list is mutable. Both are passed to the constructor as given, so
         * a rule list filled here is the same object the built Metric holds.
         */
        var colorRulesWithoutOverlaps: MutableList<ColorRule> = mutableListOf()
        var current: Value = Value.Builder().build()
        var previous: Value = Value.Builder().build()
        /**
         * managers is stored directly as a Metric property, so adding to this list after build()
         * also changes the built Metric's managers.
         */
        var managers: MutableList<UUID> = mutableListOf()
        var backgroundColor: String = ""
        var headerColor: String = ""
        var displayType: DisplayType = DisplayType.SIMPLE
        var chartType: ChartType = ChartType.AREA
        var backgroundStyle: String = ""
        var dataType: DataType = DataType.DECIMAL
        var groups: List<UUID> = emptyList()
        /**
         * Both access maps are keyed by UUID with Int values, and both default to empty.
         */
        var acl: Map<UUID, Int> = emptyMap()
        var teamACL: Map<UUID, Int> = emptyMap()
        var completedDetail = StateDetail()
        var gotItDetail = StateDetail()
        var snoozeDetail = StateDetail()
        var isEscalated: Boolean = false
        var checkForEscalations: Boolean = false
        var escalationState: EscalationState = EscalationState()
        var notificationResponses: Squeak.NotificationResponses = Squeak.NotificationResponses()
        var title: String = ""
        var workflow: Workflow = Workflow()
        var state = ""
        var stateDetails: Map<String, StateDetail> = emptyMap()
        var currentStateDetail = StateDetail()
        var currentStateDefinition: Workflow.State = Workflow.State()
        var actions: MutableList<Workflow.Action> = mutableListOf()
        /**
         * Keyed by Long and typed as a read-only Map. Callers normally assign a whole map rather
         * than adding entries; build() stores whichever map object is set.
         */
        var metricHistory: Map<Long, Value> = mutableMapOf()
        var lastUpdated :String = ""
        var previousUpdated : String = ""
        var indexPhrase = ""

        /**
         * All vars are passed by position: first the MessageBase fields in their constructor
         * order, then the metric fields in the order Metric declares them. Any field added to
         * Metric needs a var here and an argument in the matching position, or the Builder will
         * leave it at the constructor default.
         */
        fun build(): Metric {
            return Metric(id, userDefinedID, userDefinedIndex, parentID, originator, type, timestamp, ticks, edited, editedBy,
                    options, escalationWorkflow, history, tags, mentions, targets, references, likes, comments, metaData, body,
                    pushNotificationMessage, bodyHtml, labels, displayTimestamp, bodyTags, bodyMentions, name, label, description,
                    colorCodingType, displayFormat, goalDirection, displayFormatSuffix, externalLink, decimalPoints, saveHistory,
                    itemsToKeepInHistory, goal, baseline, target, showPerformanceIndex, colorScale, colorRules, colorRulesWithoutOverlaps,
                    current, previous, managers, backgroundColor, headerColor, displayType, chartType, backgroundStyle, dataType, groups, acl,
                    teamACL, completedDetail, gotItDetail, snoozeDetail, isEscalated, checkForEscalations, escalationState, notificationResponses,
                    title, workflow, state, stateDetails, currentStateDetail, currentStateDefinition, actions, metricHistory, lastUpdated,
                    previousUpdated, indexPhrase)
        }

    }


    }

/*
 * Holds small helpers used across the app: parsing and formatting timestamp strings, iterating
 * JSONArray elements and ViewGroup children, checking groups of booleans, filtering caught
 * exceptions, toggling view visibility, converting dp to pixels and looking up view IDs by name.
 * The Extensions object at the end re-exposes several of these as member calls.
 */
package com.telnoria.squeaks.utility.extensions

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

import com.telnoria.squeaks.SqueaksApplication

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.reflect.KClass

import org.json.JSONArray
import org.json.JSONObject

fun String.getDateFromString(): Date {
    // Keeps only the text before the first dot, dropping fractional seconds that the pattern has
    // no field for; a string without a dot is parsed whole.
    val datePart = this.split(".")[0]
    // Parses in the default time zone and locale; input that does not match the pattern throws
    // ParseException.
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(datePart)
}

fun Date.getStringFromDate(): String {
    return SimpleDateFormat("MM/dd/yyyy h:mm a").format(this)
}

/**
 * Marked operator so that `for (obj in array)` works; each element is cast to JSONObject only when
 * reached, so a non-object element throws ClassCastException partway through the loop.
 */
operator fun JSONArray.iterator(): Iterator<JSONObject>
        = (0 until length())
    .asSequence()
    .map { get(it) as JSONObject }
    .iterator()

/**
 * An empty collection returns true, here and in areFalse.
 */
fun Collection<Boolean>.areTrue(): Boolean {
    return all { it == true }
}

fun Collection<Boolean>.areFalse(): Boolean {
    return all { it == false }
}

// Runs the block if this throwable is one of the given classes, rethrows it otherwise.
fun <T> Throwable.multiCatch(vararg classes: KClass<*>, block: () -> T): T {
    // isInstance also matches the class itself, so listing the exact type works.
    if (classes.any { it.isInstance(this) }) {
        return block()
    } else {
        throw this
    }
}

/**
 * Only leaf views are invalidated and re-laid-out; the nested groups themselves are only recursed
 * into.
 */
fun ViewGroup.invalidateRecursive() {
    for (i in 0 until childCount) {
        val v = getChildAt(i)
        if (v is ViewGroup) {
            v.invalidateRecursive()
        } else {
            v.invalidate()
            v.requestLayout()
        }
    }
}

fun ViewGroup.myIterator() : Iterator<View> {
    return (0 until childCount)
            .asSequence()
            .map { getChildAt(it) }
            .iterator()
}

fun greatestOf(vararg values: Int): Int {
    // With no arguments the result stays Integer.MIN_VALUE.
    var greatestSoFar = Integer.MIN_VALUE
    for (j in values) {
        if (j > greatestSoFar) {
            greatestSoFar = j
        }
    }
    return greatestSoFar
}

var View.visible: Boolean
    get() {
        // Returns false for both INVISIBLE and GONE.
        return this.visibility == View.VISIBLE
    }
    set(value) {
        // false uses GONE, so the view also gives up its layout space.
        this.visibility = if (value) View.VISIBLE else View.GONE
    }

/**
 * The JVM name keeps this function from clashing with the property setter, which has the same
 * signature.
 */
@JvmName("setVisibleFun")
fun View.setVisible(visible: Boolean) { this.visible = visible }

fun Int.toPx(): Float {
    // Multiplies by the system density, so 10 at density 2.0 gives 20f.
    return (this * Resources.getSystem().displayMetrics.density)
}

val APP_CONTEXT : SqueaksApplication
    get() = SqueaksApplication.getApplicationInstance()

val Int.idByName: Int
    get() = APP_CONTEXT.resources.getIdentifier("TableRow_TextView_$this", "id", APP_CONTEXT.packageName)

fun anyAreNull(vararg values: Any?): Boolean {
    return values.any { it == null }
}

fun allAreTrue(vararg values: Boolean): Boolean {
    return values.all { it == true }
}

fun Any?.isNull() : Boolean { return this == null }

/**
 * Returns fallback when expression is true, otherwise the receiver.
 */
fun <T> T.unless(expression: Boolean, fallback: T) : T { return if (expression) fallback else this }

const val EMPTY_GUID = "00000000-0000-0000-0000-000000000000"

/**
 * Wraps the top-level helpers as member calls, so callers can reach them through the single
 * Extensions holder.
 */
object Extensions {
    val APP_CONTEXT get() = SqueaksApplication.getApplicationInstance()
    fun toPx(value: Int) = value.toPx()
    fun iterator(array: JSONArray) = array.iterator()
    fun myIterator(group: ViewGroup) = group.myIterator()
    fun invalidateRecursive(group: ViewGroup) = group.invalidateRecursive()
    fun greatestOf(vararg values: Int) = com.telnoria.squeaks.utility.extensions.greatestOf(*values)
}

/*
 * Immutable color rule holding two option/value pairs, a color string and an index, all defaulted,
 * plus a mutable Builder whose build passes its fields through unchanged.
 */
package com.telnoria.squeaks.model.message.metric

class ColorRule(
		val option1: Int = 0,
		val value1: Double = 0.toDouble(),
		val option2: Int = 0,
		val value2: Double = 0.toDouble(),
		val color: String = "",
		val index: Int = 0
) {
	class Builder {
		var option1: Int = 0
		var value1: Double = 0.toDouble()
		var option2: Int = 0
		var value2: Double = 0.toDouble()
		var color: String = ""
		var index: Int = 0

		fun build(): ColorRule {
			return ColorRule(option1, value1, option2, value2, color, index)
		}
	}
}

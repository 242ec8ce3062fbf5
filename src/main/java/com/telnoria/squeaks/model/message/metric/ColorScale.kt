/*
 * Immutable scale of four optional thresholds, all null by default, with a mutable Builder whose
 * build passes them through unchanged.
 */
package com.telnoria.squeaks.model.message.metric

class ColorScale(
		val greenLimit: Double? = null,
		val greenEndpoint: Double? = null,
		val amberLimit: Double? = null,
		val redEndpoint: Double? = null
) {
	class Builder {
		var greenLimit: Double? = null
		var greenEndpoint: Double? = null
		var amberLimit: Double? = null
		var redEndpoint: Double? = null

		fun build(): ColorScale {
			return ColorScale(greenLimit, greenEndpoint, amberLimit, redEndpoint)
		}
	}
}

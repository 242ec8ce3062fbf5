/*
 * Builder-lambda helper that creates a ColorScale.Builder, lets the block configure it, then
 * builds.
 */
@file:JvmName("ColorScaleKt")

package com.telnoria.squeaks.model.message.metric

fun colorScale(block: (ColorScale.Builder) -> Unit): ColorScale {
	val colorScaleBuilder = ColorScale.Builder()
	block(colorScaleBuilder)
	return colorScaleBuilder.build()
}

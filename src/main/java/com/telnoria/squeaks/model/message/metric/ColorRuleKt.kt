/*
 * Builder-lambda helper that creates a ColorRule.Builder, lets the block set fields, then builds.
 */
@file:JvmName("ColorRuleKt")

package com.telnoria.squeaks.model.message.metric

fun colorRule(block: (ColorRule.Builder) -> Unit): ColorRule {
	val colorRuleBuilder = ColorRule.Builder()
	block(colorRuleBuilder)
	return colorRuleBuilder.build()
}

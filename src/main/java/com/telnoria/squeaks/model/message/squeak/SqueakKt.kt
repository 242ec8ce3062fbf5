/*
 * Builder-lambda helper that configures a fresh Squeak.Builder through the block, then builds.
 */
@file:JvmName("SqueakKt")

package com.telnoria.squeaks.model.message.squeak

fun squeak(block: (Squeak.Builder) -> Unit): Squeak {
	val squeakBuilder = Squeak.Builder()
	block(squeakBuilder)
	return squeakBuilder.build()
}

/*
 * Builder-block helpers: each makes a fresh builder, runs the caller's block on it, then builds,
 * e.g. options { priority = HIGH }.
 */
@file:JvmName("MessageBaseKt")

package com.telnoria.squeaks.model.message

inline fun options(block: MessageBase.Options.Builder.() -> Unit) =
        MessageBase.Options.Builder().apply(block).build()

inline fun history(block: MessageBase.History.Builder.() -> Unit) =
        MessageBase.History.Builder().apply(block).build()

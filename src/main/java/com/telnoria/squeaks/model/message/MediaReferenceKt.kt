/*
 * DSL entry point: configure MediaReference.Builder in a lambda, receive the built MediaReference.
 */
@file:JvmName("MediaReferenceKt")

package com.telnoria.squeaks.model.message

fun mediaReference(block: MediaReference.Builder.() -> Unit) = MediaReference.Builder().apply(block).build()

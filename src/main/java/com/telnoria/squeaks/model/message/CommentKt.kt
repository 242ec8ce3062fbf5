/*
 * DSL entry point: configure Comment.Builder in a lambda, receive the built Comment.
 */
@file:JvmName("CommentKt")

package com.telnoria.squeaks.model.message

fun comment(block: Comment.Builder.() -> Unit) = Comment.Builder().apply(block).build()

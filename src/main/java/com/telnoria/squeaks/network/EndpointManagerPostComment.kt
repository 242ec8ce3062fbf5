package com.telnoria.squeaks.network

import com.google.gson.Gson

import java.util.UUID

import org.w3c.dom.Comment

/**
 * Gson serializes the comment to JSON; the squeak ID goes as its string form.
 */
suspend fun EndpointAPI.postComment(squeakID: UUID, comment: Comment) = squeaksAPICommon.patchComment(squeakID.toString(), Gson().toJson(comment))

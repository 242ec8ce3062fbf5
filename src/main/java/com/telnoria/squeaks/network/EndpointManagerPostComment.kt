/*
 * Sends the squeak ID as a string and the comment, serialized to JSON by Gson, to
 * squeaksAPICommon.patchComment.
 */
package com.telnoria.squeaks.network

import com.google.gson.Gson

import java.util.UUID

import com.telnoria.squeaks.model.message.Comment

suspend fun EndpointAPI.postComment(squeakID: UUID, comment: Comment) = squeaksAPICommon.patchComment(squeakID.toString(), Gson().toJson(comment))

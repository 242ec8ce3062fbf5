/*
 * Immutable media item metadata: size, pixel dimensions, image or video flags, and a nullable
 * timestamp.
 */
package com.telnoria.squeaks.data.model

data class MediaReferenceK(
    val id:String,
    val name:String,
    val state:String,
    val size:Long,
    val type:String,
    val timestamp:String?,
    val displayTimestamp:String,
    val route:String,
    val isImage:Boolean,
    val isVideo:Boolean,
    val width:Int,
    val height:Int
)

/*
 * Shows the image and video attachments of a ReferencesHolder in a RecyclerView. Assigning parent
 * refills the shared references list with only those entries whose MIME type contains "video" or
 * "image". The same MIME check then picks the view type, so onCreateViewHolder inflates an image
 * or a video layout and onBindViewHolder hands the entry to that holder. Both holders build the
 * media URL by putting the active site's endpoint before the reference path. Images load through
 * the site's Picasso instance, while videos play with an Authorization header and a
 * MediaController moved into the item layout.
 */
package com.telnoria.squeaks.ui.listview

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController

import androidx.percentlayout.widget.PercentFrameLayout
import androidx.recyclerview.widget.RecyclerView

import com.telnoria.squeaks.data.model.Reference
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.databinding.VhSqueakImageBinding
import com.telnoria.squeaks.databinding.VhSqueakVideoBinding
import com.telnoria.squeaks.interfaces.ReferencesHolder
import com.telnoria.squeaks.persistence.entity.ReferenceEntity
import com.telnoria.squeaks.utility.extensions.visible
import com.squareup.picasso.Callback

import java.util.Locale

/**
 * Adapter containing views for images and video
 */
class SqueakMediaViewAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // references that will be displayed
    var references: MutableList<ReferenceEntity> = mutableListOf()

    // property to assign parent object of contained References
    var parent: ReferencesHolder? = null
        set(value) {
            // Clearing before the assignment means a null parent leaves an empty list, and
            // reassigning never keeps entries from the previous holder.
            references.clear()
            field = value

            if (value != null) {
                for (ref in value.references) {
                    // For example "image/png" maps to IMAGE and is kept, while "application/pdf"
                    // maps to UNKNOWN and is dropped, so every entry in the list later maps to
                    // view type 1 or 2.
                    val mediaType: MediaType = MediaType.fromMIME(ref.type)
                    if (mediaType != MediaType.UNKNOWN) {
                        references.add(ref)
                    }
                }
            }

            // The whole list is replaced without tracking which rows changed, so every row is
            // refreshed.
            notifyDataSetChanged()
        }

    companion object {
        private const val TAG = "MediaViewAdapter"

        /**
         * getItemViewType returns 0 for no data, and onCreateViewHolder treats 0 like any value
         * other than IMAGE_HOLDER, inflating the video layout.
         */
        private const val IMAGE_HOLDER = 2
        private const val VIDEO_HOLDER = 1
    }

    private enum class MediaType {
        VIDEO,
        IMAGE,
        UNKNOWN;

        companion object {
            fun fromMIME(mimeType: String): MediaType {
                // "video" is tested first, so a type containing both words maps to VIDEO;
                // lowercasing lets "Image/JPEG" match as well.
                return if (mimeType.toLowerCase(Locale.getDefault()).contains("video")) {
                    VIDEO
                } else if (mimeType.toLowerCase(Locale.getDefault()).contains("image")) {
                    IMAGE
                } else {
                    UNKNOWN
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return references.size
    }

    override fun getItemViewType(position: Int): Int {
        // handle case where there is no data
        if (references.isEmpty()) {
            // Returns 0, which onCreateViewHolder turns into a video holder.
            return 0;
        }

        // check that position is not beyond last squeak
        if (position > references.size - 1) {
            return 0
        }

        // determine holder type for this reference
        val mediaType: MediaType = MediaType.fromMIME(references[position].type)
        // Starts at 0, so an UNKNOWN type, which can appear only if references is filled directly
        // rather than through parent, also yields 0.
        var viewHolderType: Int = 0
        when (mediaType) {
            MediaType.IMAGE -> {
                viewHolderType = IMAGE_HOLDER
            }
            MediaType.VIDEO -> {
                viewHolderType = VIDEO_HOLDER
            }
            else -> {
            }
        }

        return viewHolderType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (references.isEmpty()) {
            return
        }

        // Dispatch goes by holder class rather than by view type, so a holder of either kind
        // receives the entry at its position.
        if (holder is ImageHolder) {
            holder.setImage(references[position])
        }
        else if (holder is VideoHolder) {
            holder.setVideo(references[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == IMAGE_HOLDER) {
            val binding: VhSqueakImageBinding = VhSqueakImageBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
            )

            holder = ImageHolder(binding)
        }
        else {
            val videoBinding: VhSqueakVideoBinding = VhSqueakVideoBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
            )

            holder = VideoHolder(videoBinding)
        }

        return holder
    }

    private inner class ImageHolder(val binding: VhSqueakImageBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setImage(imageRef: ReferenceEntity) {
            binding.vhsiImage.visible = true

            // The endpoint and path are joined with no separator, so endpoint "E" and path "P"
            // give "EP"; with no active site or endpoint, only the path is used.
            val imagePath: String = (Sites.getActiveSite()?.networkStateManager?.activeEndpoint?.toString() ?: "") + imageRef.path

            // With no active site or Picasso instance the chain stops and nothing loads; the
            // progress view is hidden only on success and stays visible after an error.
            Sites.getActiveSite()?.picasso?.load(imagePath)?.into(binding.vhsiImage, object : Callback {
                override fun onSuccess() {
                    binding.vhsiProgress.visible = false

                    Log.d(TAG, "Image loaded.")
                }

                override fun onError(e: Exception?) {
                    Log.e(TAG, "An error occurred while attempting to load image.", e)
                }
            })
        }
    }

    private inner class VideoHolder(val binding: VhSqueakVideoBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the controller frame this holder last inserted, so a rebind of a recycled view
         * removes it before adding a new one instead of stacking controllers.
         */
        private var controllerView: FrameLayout? = null

        fun setVideo(imageRef: ReferenceEntity) {
            var state: Reference.State = Reference.State.fromString(imageRef.state)
            // Entries that are not READY show the processing layout and skip all playback setup.
            if (state != Reference.State.READY) {
                binding.vhsvVideo.visible = false
                binding.vhsvLayoutProcessing.visible = true
                return
            }

            binding.vhsvVideo.visible = true
            binding.vhsvLayoutProcessing.visible = false

            // The empty hide() keeps the controller from hiding itself; its visibility is toggled
            // only by the click listener below.
            val controller: MediaController = object : MediaController(binding.vhsvVideo.context) {
                override fun hide() {
                }
            }

            // This relies on a freshly built controller already sitting in a FrameLayout inside a
            // LinearLayout. That frame is detached and re-added full width at the bottom of the
            // video's PercentFrameLayout, so the controls overlay the item.
            val origMediaController: FrameLayout = controller.getParent() as FrameLayout
            val params: PercentFrameLayout.LayoutParams = PercentFrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.BOTTOM
            val ll: LinearLayout = origMediaController.getParent() as LinearLayout
            ll.removeView(origMediaController)

            val pvView: PercentFrameLayout = binding.vhsvVideo.getParent() as PercentFrameLayout
            controllerView?.let { pvView.removeView(it) }
            pvView.addView(origMediaController, params)
            controllerView = origMediaController

            val videoPath: String = (Sites.getActiveSite()?.networkStateManager?.activeEndpoint?.toString() ?: "") + imageRef.path
            Log.d("VideoHolder", "Video Path: " + videoPath)

            // The header value is the "SQUEAKS-01 " prefix followed by the current user's token.
            var userToken: String? = "SQUEAKS-01 " + (Sites.getActiveSite()?.currentUser?.token ?: "")
            val headerMap: Map<String, String> = mapOf(Pair("Authorization", userToken ?: ""))

            val videoUri: Uri = Uri.parse(videoPath)
            binding.vhsvVideo.setVideoURI(videoUri, headerMap)

            binding.vhsvVideo.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                // Playback runs at full volume and loops. Seeking to 1 ms shows a frame, and the
                // controller is attached only once the player is prepared.
                override fun onPrepared(p0: MediaPlayer) {
                    p0.setVolume(1f, 1f)
                    p0.isLooping = true

                    binding.vhsvVideo.seekTo(1)

                    binding.vhsvVideo.setMediaController(controller)
                    controller.setAnchorView(binding.vhsvVideo);
                }
            })

            binding.vhsvVideo.isClickable = true
            binding.vhsvVideo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Flips the controller's visibility on each tap, since the controller never
                    // hides itself.
                    controller.visible = !controller.visible
                }
            })
        }
    }

    @Throws(Throwable::class)
    fun retriveVideoFrameFromVideo(videoPath: String?, headers: Map<String, String>): Bitmap? {
        var bitmap: Bitmap? = null
        var mediaMetadataRetriever: MediaMetadataRetriever? = null
        try {
            mediaMetadataRetriever = MediaMetadataRetriever()

            // Use this method for remote sources
            mediaMetadataRetriever.setDataSource(videoPath, headers)

            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)
        } catch (e: Exception) {
            e.printStackTrace()
            throw Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.message)
        } finally {
            mediaMetadataRetriever?.release()
        }

        return bitmap
    }
}

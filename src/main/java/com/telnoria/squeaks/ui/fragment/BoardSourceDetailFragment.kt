/*
 * Shows one board source in a container that this code fills at run time. The caller must call
 * setBoardSource before onCreateView, because the view creation reads the stored source and
 * reference. If the source is null or of an unlisted type, it falls to the thumbnail branch.
 * Web-type sources download the referenced file and read a URL from its text, then open that URL
 * in a WebView. Video sources write the downloaded bytes to a cache file and play it in a looping
 * VideoView with a controller that stays shown. The network callbacks add their view to the
 * binding root.
 */
package com.telnoria.squeaks.ui.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import androidx.fragment.app.Fragment
import androidx.percentlayout.widget.PercentFrameLayout
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.Reference
import com.telnoria.squeaks.data.model.board.BoardSource
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.databinding.VhBoardSourceDetailBinding
import com.telnoria.squeaks.databinding.VhSqueakVideoBinding
import com.telnoria.squeaks.network.FileTaskProgressReport
import com.telnoria.squeaks.network.NetworkHelper
import com.telnoria.squeaks.utility.extensions.visible
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets

class BoardSourceDetailFragment: Fragment() {

    private lateinit var root: View

    private var _binding: VhBoardSourceDetailBinding? = null
    private val binding get() = _binding!!

    /**
     * Set only by setBoardSource; they stay null if it was never called.
     */
    private var _boardSource: BoardSource? = null
    private var _reference: Reference? = null

    /**
     * Inflated only for VIDEO sources; the video callback uses it with !!.
     */
    private var _videoBinding: VhSqueakVideoBinding? = null

    fun setBoardSource(boardSource: BoardSource, reference: Reference){
        _boardSource = boardSource
        _reference = reference
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        _binding = VhBoardSourceDetailBinding.inflate(inflater, container, false)
        root = binding.root



        // The DEFAULT, WEBEDGE, WEBCHROME and CUSTOM types all take the same download-then-WebView
        // path.
        when(_boardSource?.type){
            BoardSource.Type.DEFAULT,
            BoardSource.Type.WEBEDGE,
            BoardSource.Type.WEBCHROME,
            BoardSource.Type.CUSTOM ->{
                NetworkHelper.getFileFromSite(_reference?.site, _reference?.route, fileGetCallback, true)
            }
            BoardSource.Type.VIDEO ->{
                _videoBinding = VhSqueakVideoBinding.inflate(inflater, container, false)
                NetworkHelper.getFileFromSite(_reference?.site, _reference?.route, videoGetCallback, true)
            }
            else ->{
                binding.root.addView(getThumbnailView())
            }
        }
        return root
    }

    private fun getWebView(byteArray: ByteArray): WebView{
        val webView = WebView(requireContext())

        val webSettings = webView.settings
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false

        webView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()

        // The URL is the text after the last "URL = " marker. For example, "a URL = b URL = c"
        // yields "c". If there is no marker, the whole decoded text is used as the URL.
        val result = byteArray.toString(StandardCharsets.UTF_8)
        val url = result.substringAfterLast("URL = ")
        // Software layer type makes the WebView draw without hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.loadUrl(url)
        return webView
    }

    private fun getThumbnailView(): ImageView{
        val thumbnailView = ImageView(getContext())
        val activeSite = Sites.getActiveSite()
        // Requests the thumbnail of the source's thumbnailId at size 896. The request goes to the
        // active site's current endpoint.
        val path = "/media/${_boardSource?.thumbnailId}/thumbnail/?size=896"
        // If there is no active site, nothing is loaded and the ImageView stays empty. Otherwise
        // the document icon is shown until the image arrives.
        activeSite?.picasso?.load("" + activeSite.networkStateManager.activeEndpoint + path)
            ?.placeholder(R.drawable.ic_file_document)
            ?.into(thumbnailView)
        return thumbnailView
    }

    var fileGetCallback: NetworkHelper.FileGetCallback = object : NetworkHelper.FileGetCallback{
        override fun onSuccess(fileBytes: ByteArray) {
            // The download may finish after the fragment is detached; the WebView is added only
            // while it is still attached.
            if (!isAdded) return
            binding.root.addView(getWebView(fileBytes))
        }

        override fun onProgress(progressReport: FileTaskProgressReport) {

        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {

        }
    }

    var videoGetCallback: NetworkHelper.FileGetCallback = object : NetworkHelper.FileGetCallback {

        override fun onSuccess(fileBytes: ByteArray) {
            val cacheDir = File(context?.cacheDir.toString())
            // The cached file takes the reference's name inside the app cache directory.
            val file = File(cacheDir, _reference!!.name)
            val filepath = file.path
            println("filepath: $filepath")

            try {
                // A name that resolves outside the cache directory, such as "../x", fails this
                // check. It throws IllegalArgumentException, which the catch below prints, so no
                // file is written and no video is shown.
                require(file.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                    "File name resolves outside the cache directory"
                }
                FileOutputStream(file).use { stream -> stream.write(fileBytes) }

                val videoLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                videoLayoutParams.gravity = Gravity.CENTER
                _videoBinding!!.root.layoutParams = videoLayoutParams

                // Controller that stays visible instead of hiding itself
                val controller: MediaController = object : MediaController(context) {
                    // With hide() empty, the controller never hides on its own once shown.
                    override fun hide() {}
                }

                val video = _videoBinding!!.vhsvVideo
                video.setVideoPath(filepath)
                video.isClickable = true

                val videoViewParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                videoViewParams.gravity = Gravity.CENTER
                video.layoutParams = videoViewParams

                // Move the controller from its own window into the video layout
                val mediaControllerLayout = controller.parent as FrameLayout
                val layoutParamsMediaController = PercentFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParamsMediaController.gravity = Gravity.BOTTOM
                (mediaControllerLayout.parent as LinearLayout).removeView(mediaControllerLayout)
                (_videoBinding!!.vhsvVideo.parent as PercentFrameLayout)
                    .addView(mediaControllerLayout, layoutParamsMediaController)
                // Once prepared, playback runs at full volume on both channels and loops. show(0)
                // displays the controller with no timeout.
                video.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
                    mp.setVolume(1f, 1f)
                    mp.isLooping = true
                    video.start()
                    controller.show(0)
                })

                video.setMediaController(controller)
                // Each tap flips the controller's visible extension property.
                video.setOnClickListener { controller.visible = !controller.visible }

                // The video layout appears only after every step above succeeds; any exception
                // skips this line.
                _binding!!.root.addView(_videoBinding!!.root)
            }
            catch (e: Exception){
                println("exception: $e")
            }
        }

        override fun onProgress(progressReport: FileTaskProgressReport) {

        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {

        }
    }


}

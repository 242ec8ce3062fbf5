/*
 * Feeds a RecyclerView with the comments of one SqueakEntity, plus a placeholder row when there
 * are none and an optional trailing row for adding a comment. Assigning parent rebuilds the
 * wrapped comment list and refreshes everything. getItemCount and getItemViewType then work out
 * the row layout from the comment count and showAddComment. Binding fills each row by type, and
 * every comment body is rendered in a WebView built fresh on each bind.
 */
package com.telnoria.squeaks.ui.listview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.databinding.VhCommentAddBinding
import com.telnoria.squeaks.databinding.VhCommentBinding
import com.telnoria.squeaks.databinding.VhEmptySimpleBinding
import com.telnoria.squeaks.persistence.entity.CommentEntity
import com.telnoria.squeaks.persistence.entity.SqueakEntity
import com.telnoria.squeaks.ui.activity.MessageNewEditActivity

import java.util.Locale

class CommentsViewAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced as a whole by the parent setter rather than edited in place; row positions index
     * straight into it.
     */
    private var comments: MutableList<CommentWrapper> = mutableListOf()

    var parent: SqueakEntity? = null
        set(value) {
            // Assigning the same entity again is a no-op, so no rebuild or refresh happens.
            if (field == value) {
                return
            }

            field = value

            if (value == null) {
                this.comments.clear()
                notifyDataSetChanged()
                return
            }

            val wrapped = mutableListOf<CommentWrapper>()

            // A null legacyComments list leaves the wrapped list empty, so the placeholder row
            // shows.
            value.legacyComments?.forEach {
                wrapped.add(
                    CommentWrapper(it)
                )
            }

            this.comments = wrapped

            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_EMPTY -> {
                val binding = VhEmptySimpleBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                EmptyViewHolder(binding)
            }

            TYPE_ADD -> {
                val binding = VhCommentAddBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                AddCommentViewHolder(binding)
            }

            else -> {
                val binding = VhCommentBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                CommentViewHolder(binding)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Comment rows come first, then the add row. For example, with 3 comments and adding
        // allowed, positions 0 to 2 are comments and position 3 is the add row. With no comments,
        // position 0 is the placeholder and position 1 is the add row.
        val viewType = if (this.parent == null ||
            (this.comments.isEmpty() && position == 0)) {
            TYPE_EMPTY
        } else if (
            (this.comments.isEmpty() && this.showAddComment() && position == 1)
            || (this.comments.size == position && this.showAddComment())
        ) {
            TYPE_ADD
        } else {
            TYPE_COMMENT
        }

        return viewType
    }

    /**
     * A missing parent gives a single placeholder row. Otherwise an empty list still counts as 1
     * row, and 1 is added when the add row shows. For example, 0 comments with adding allowed
     * gives 2, and 5 comments without it gives 5.
     */
    override fun getItemCount(): Int {
        return if (this.parent == null) {
            1
        } else {
            val comments = if (comments.isEmpty()) {
                1
            } else {
                comments.size
            }

            comments + if (this.showAddComment()) {
                1
            } else {
                0
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With no parent, even the placeholder row is left unbound.
        if (null == this.parent) {
            return
        }

        if (holder is EmptyViewHolder) {
            val viewEntity = holder.binding
            viewEntity.vhesText.text = "There are currently no comments."
        } else if (holder is AddCommentViewHolder) {
            // The click listener is reassigned on every bind. It reads parent when clicked, not
            // when bound.
            holder.binding.vhcaButton.setOnClickListener {
                println("add comment clicked")

                val intent = Intent(context, MessageNewEditActivity::class.java)
                val args = Bundle()

                val site = Sites.getActiveSite()!!

                // The editor activity receives an int type of 1, the active site's id and the
                // parent's detail JSON.
                args.putInt("type", 1)
                args.putString("siteID", site.id)
                args.putString("squeakJSON", parent!!.squeakDetail.json)
                intent.putExtras(args)
                context.startActivity(intent)
            }
        } else if (holder is CommentViewHolder) {
            // This index is valid because comment rows occupy positions 0 to size-1.
            holder.comment = comments[position]
        }
    }

    // Comments may be added unless the current user is known to be read-only.
    private fun showAddComment(): Boolean {
        val squeak = this.parent ?: return false

        val validDetails = squeak.squeakDetail ?: return false

        // Adding is allowed only when the squeak's details permit comments. A null user or a null
        // read-only flag counts as allowed. This check reads Site.activeSite, not the
        // Sites.getActiveSite used elsewhere in this adapter.
        return (validDetails.commentsAllowed
                && (com.telnoria.squeaks.model.site.Site.activeSite?.currentUser?.isReadOnly == false
                    || com.telnoria.squeaks.model.site.Site.activeSite?.currentUser?.isReadOnly == null))
    }

    inner class CommentViewHolder(
        private val binding: VhCommentBinding
    ) : RecyclerView.ViewHolder(
        binding.root
    ) {
        /**
         * Views are updated only for a non-null value, but the field is stored either way.
         */
        var comment: CommentWrapper? = null
            set(value) {
                if (null != value) {
                    val binding = this.binding
                    binding.vhcTextUsername.text = value.comment.originator.friendlyName
                    binding.vhcTextTimestamp.text = value.comment.commentDetail.displayTimestamp

                    val activeSite = Sites.getActiveSite()

                    if (activeSite != null) {
                        val picasso = activeSite.picasso

                        if (picasso != null) {
                            // The profile image URL is the active endpoint's string followed by
                            // the originator's image path. The image is loaded only when an active
                            // site and its picasso instance exist.
                            val activeUri = activeSite.networkStateManager.activeEndpoint

                            picasso.load(
                                activeUri?.toString() + value.comment.originator.profileImgPath.toString()
                            )?.placeholder(R.drawable.ic_worker)?.into(binding.vhcImageProfile)
                        }
                    }

                    // A new WebView is built on every bind instead of reusing the previous one.
                    val webView = this.buildWebView(value)
                    this.installWebView(webView)

                    // Each comment keeps its own media adapter, so rebinding swaps adapters rather
                    // than reloading media.
                    binding.vhcRecyclerMedia.adapter = value.mediaAdapter
                }

                field = value
            }

        private fun installWebView(webView: WebView) {
            // A WebView can have only one parent, so any old parent is emptied before the view is
            // added here.
            val parent = webView.parent
            if (parent != null) {
                (parent as? ViewGroup)?.removeAllViews()
            }
            // This clears the WebView left from an earlier bind of this holder.
            this.binding.vhcContainerBody.removeAllViews()
            this.binding.vhcContainerBody.addView(webView)
            webView.invalidate()
        }

        /**
         * The view gets no caching, no JavaScript and no scrollbars. It is full width and as tall
         * as its content, so it sizes with the row.
         */
        private fun buildWebView(comment: CommentWrapper): WebView {
            val webView = WebView(context)
            val webSettings = webView.settings
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            webSettings.javaScriptEnabled = false
            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            webView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The comment body replaces the single %s in HTML_BODY.
            val html = String.format(Locale.getDefault(), HTML_BODY, comment.comment.commentDetail.body)
            // The asset base URL makes relative references in the HTML resolve against the app's
            // assets folder.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null)
            // The WebView draws with a software layer instead of a hardware layer.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            return webView
        }
    }

    inner class CommentWrapper(
        val comment: CommentEntity
    ) {
        /**
         * The wrapper builds its media adapter and gives it the comment at construction, once per
         * parent assignment.
         */
        val mediaAdapter: SqueakMediaViewAdapter = SqueakMediaViewAdapter(context)

        init {
            this.mediaAdapter.parent = comment
        }
    }

    inner class EmptyViewHolder(
        val binding: VhEmptySimpleBinding
    ) : RecyclerView.ViewHolder(binding.root)

    inner class AddCommentViewHolder(
        val binding: VhCommentAddBinding
    ) : RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * A page template with fixed styling and one %s slot, which buildWebView fills with the
         * comment body.
         */
        private const val HTML_BODY =
            "<html><head><style>body { font-size: 16px !important; font-weight: 400 !important; line-height: 25px !important; font-family: sans-serif !important; } .ig-post-mention  {  border-radius: 4px;  margin: -4px 5px 10px 0;  color: rgba(0,0,0,.87);  background-color: rgba(255,255,61,.32);  font-size: 12px;  font-weight: 700;  text-align: center;  height: 16px;  padding: 2px 7px 2px 7px;  text-transform: lowercase;  }  .ig-post-tag {  border-radius: 4px;  margin: -4px 5px 10px 0;  color: rgba(0,0,0,.87);  background-color: rgba(57,120,255,.24);  font-size: 12px;  font-weight: 700;  text-align: center;  height: 16px;  padding: 2px 7px 2px 7px;  text-transform: lowercase; }</style><script>function setText(text) { document.getElementById(\"text\").innerHTML = text; }</script></head><body style=\"word-wrap:break-word; font-style: italic; margin: 0; padding: 0; background-color: #FFFFFF; color: rgba(0,0,0,.87)\"><div id=\"text\">%s</div></body></html>"

        /**
         * TYPE_COMMENT is also what onCreateViewHolder falls back to for any type other than
         * TYPE_EMPTY or TYPE_ADD.
         */
        private const val TYPE_COMMENT = 1
        private const val TYPE_ADD = 2
        private const val TYPE_EMPTY = -1
    }
}

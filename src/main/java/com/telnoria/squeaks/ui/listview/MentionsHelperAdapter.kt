/*
 * Feeds an autocomplete dropdown that suggests either users, after an '@' prefix, or tags, after a
 * '#' prefix. The constructor sorts the suggestions into full lists and visible lists. The
 * Filter's performFiltering builds the list of matches. Its publishResults replaces the visible
 * lists and sets resultIsMentions. getCount, getItem and getView all read that flag to choose
 * between users and tags. When the user picks an item, convertResultToString turns it back into
 * prefixed text.
 */
package com.telnoria.squeaks.ui.listview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.MentionsUser
import com.telnoria.squeaks.data.model.Tag
import com.telnoria.squeaks.utility.extensions.visible

import java.util.Locale

class MentionsHelperAdapter(
        context: Context,
        suggestions: List<Any>
) : ArrayAdapter<Any>(context, R.layout.vh_mention, suggestions), Filterable {
    /**
     * users and tags are the visible rows; only the one chosen by resultIsMentions is read at any
     * time.
     */
    private val users: MutableList<MentionsUser> = mutableListOf()
    /**
     * suggestedUsers and suggestedTags are scratch lists, cleared at the start of each filtering
     * pass and handed on only as copies.
     */
    private val suggestedUsers: MutableList<MentionsUser> = mutableListOf()
    private val allUsers: MutableList<MentionsUser> = mutableListOf()
    private val tags: MutableList<Tag> = mutableListOf()
    private val suggestedTags: MutableList<Tag> = mutableListOf()
    private val allTags: MutableList<Tag> = mutableListOf()
    /**
     * Because this starts false, the adapter shows tags until a filter with an '@' prefix has been
     * published.
     */
    private var resultIsMentions = false
    /**
     * Items that are neither MentionsUser nor Tag are dropped. The all* lists keep the
     * full sets for filtering, while users and tags hold the rows on screen.
     */
    init {
        suggestions.forEach {
            if (it is MentionsUser) {
                users.add(it)
                allUsers.add(it)
            } else if (it is Tag) {
                tags.add(it)
                allTags.add(it)
            }
        }
    }

    private val filter =
            object : Filter() {
                // Turns a picked item into the text put in the field, for example a user whose
                // friendlyName is "ana" becomes "@ana" and a tag with keyword "news" becomes
                // "#news".
                override fun convertResultToString(resultValue: Any?): CharSequence {
                    return if (resultValue != null) {
                        when (resultValue) {
                            is MentionsUser -> {
                                "@" + resultValue.friendlyName
                            }
                            is Tag -> {
                                "#" + resultValue.keyword
                            }
                            else -> {
                                ""
                            }
                        }
                    } else ""
                }

                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    return constraint?.let{
                        val filterResults = FilterResults()
                        // Drops the prefix character, so "@jo" searches for "jo" and a bare "@"
                        // gives an empty string that matches every user.
                        val constraintToUse = it.toString().substring(1, it.length)

                        // A user matches when the search text appears anywhere in accountName or
                        // friendlyName, ignoring case in the default locale.
                        if (it[0] == '@') {
                            suggestedUsers.clear()

                            allUsers.forEach {
                                if (
                                        constraintToUse.isEmpty()
                                        || it.accountName.lowercase(Locale.getDefault()).contains(constraintToUse.lowercase(Locale.getDefault()))
                                        || it.friendlyName.lowercase(Locale.getDefault()).contains(constraintToUse.lowercase(Locale.getDefault()))
                                ) {
                                    suggestedUsers.add(it)
                                }
                            }

                            // This passes a copy of suggestedUsers. publishResults copies
                            // its entries into users.
                            filterResults.values = suggestedUsers.toList()
                            filterResults.count = suggestedUsers.size
                        } else if (it[0] == '#') {
                            suggestedTags.clear()

                            // Tags match on keyword only, with the same case-insensitive substring
                            // test.
                            allTags.forEach {
                                if (
                                        constraintToUse.isEmpty()
                                        || (it.keyword.lowercase(Locale.getDefault()).contains(constraintToUse.lowercase(Locale.getDefault())))
                                ) {
                                    suggestedTags.add(it)
                                }
                            }

                            filterResults.values = suggestedTags.toList()
                            filterResults.count = suggestedTags.size
                        }

                        // A constraint that starts with neither '@' nor '#' returns results with
                        // count zero, so publishResults clears both visible lists.
                        filterResults
                    } ?: FilterResults()
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    // The mode changes only for an '@' or '#' prefix; any other first character
                    // keeps the previous mode.
                    if (constraint != null && constraint.isNotEmpty()) {
                        when (constraint[0]) {
                            '@' -> resultIsMentions = true
                            '#' -> resultIsMentions = false
                        }
                    }
                    users.clear()
                    tags.clear()

                    // Each result is put into users or tags by its type, so after a pass one of
                    // the two lists stays empty.
                    if (results != null && results.count > 0) {
                        val filteredList = results.values as List<*>
                        filteredList.forEach {
                            if (it is MentionsUser) {
                                users.add(it)
                            }
                            if (it is Tag) {
                                tags.add(it)
                            }
                        }
                    } else if (constraint == null){
                        if (resultIsMentions) {
                            users.addAll(allUsers)
                        } else {
                            tags.addAll(allTags)
                        }
                    }

                    notifyDataSetChanged()
                }
            }

    /**
     * The count follows the mode flag, so it always matches the list that getView indexes.
     */
    override fun getCount(): Int = if (resultIsMentions) users.size else tags.size

    override fun getItem(position: Int): Any? = if (resultIsMentions) {
        users[position]
    } else {
        tags[position]
    }

    /**
     * The ID is just the position, so an item's ID can change after each filter pass.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is; every field below is overwritten, so no old text is left
        // behind.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.vh_mention, parent, false)

        val textProperName = view.findViewById<TextView>(R.id.vhmt_text_proper_name)
        val textUserName = view.findViewById<TextView>(R.id.vhmt_text_user_name)
        val separator = view.findViewById<View>(R.id.vhmt_separator)


        if (resultIsMentions) {
            // use users
            val mentionUser = users[position]

            textProperName?.text = mentionUser.friendlyName
            textUserName?.text = mentionUser.accountName
            // The separator is hidden under the last row only, so the list shows dividers between
            // rows but none at the bottom.
            separator?.visible = !(position == users.lastIndex)
        } else {
            // use tags
            val mentionTag = tags[position]

            textProperName?.text = mentionTag.keyword
            // For tags, the second line shows getTeamsString in place of an account name.
            textUserName?.text = mentionTag.getTeamsString()
            separator?.visible = !(position == tags.lastIndex)
        }

        return view
    }

    /**
     * The same Filter instance is returned each time, so it shares the adapter's lists and mode
     * flag.
     */
    override fun getFilter(): Filter = filter
}

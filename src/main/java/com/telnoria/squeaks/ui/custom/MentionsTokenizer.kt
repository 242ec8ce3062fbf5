/*
 * Tells a MultiAutoCompleteTextView where a mention or tag token begins and ends. Completion
 * applies only to words that start with '@' or '#' at the start of the text or after a space or
 * newline, and a space is appended after each chosen completion.
 */
package com.telnoria.squeaks.ui.custom

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.MultiAutoCompleteTextView

class MentionsTokenizer : MultiAutoCompleteTextView.Tokenizer {

    companion object {
        private const val PREFIX1 = '@'
        private const val PREFIX2 = '#'
        private const val SEPARATOR = ' '
    }

    override fun findTokenStart(text: CharSequence?, cursor: Int): Int {
        if (text.isNullOrEmpty()) return 0
        // Walks back from the character before the cursor. A prefix counts only at index 0 or
        // after a space or newline, so "a@b" holds no token, and with no match, returning cursor
        // gives an empty token.
        for (i in cursor-1 downTo 0) {
            if (text[i] == PREFIX1 || text[i] == PREFIX2) {
                if (i == 0 || text[i - 1] == SEPARATOR || text[i - 1] == '\n') {
                    return i
                }
            }
        }
        return cursor
    }

    /**
     * Scans forward from the cursor to the first space or newline, which ends the token.
     */
    override fun findTokenEnd(text: CharSequence?, cursor: Int): Int {
        if (text.isNullOrEmpty()) return 0
        for (i in cursor until text.length) {
            if (text[i] == SEPARATOR || text[i] == '\n') {
                return i
            }
        }
        return text.length
    }

    override fun terminateToken(text: CharSequence?): CharSequence {
        if (text == null) return ""
        // Text that already ends in a space comes back unchanged, so no second space is added.
        if (text.isEmpty() || text[text.length - 1] == SEPARATOR) {
            return text
        }
        return if (text is Spanned) {
            // Spanned input is rebuilt with the space, and all its spans are copied over so the
            // completion keeps its styling.
            val sp = SpannableString("$text" + SEPARATOR)
            TextUtils.copySpansFrom(text, 0, text.length, Any::class.java, sp, 0)
            sp
        } else {
            "$text$SEPARATOR"
        }
    }
}

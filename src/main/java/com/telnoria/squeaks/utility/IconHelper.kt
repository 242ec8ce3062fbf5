/*
 * Maps a fixed set of hyphenated icon names to drawable resource IDs through one stateless lookup
 * that callers reach via the class name, with no instance needed. Each branch pairs a name such as
 * "arrow-up" with the drawable whose identifier is the same name with an "mdi_" prefix and
 * underscores for hyphens. That pairing is written out by hand, not computed, so adding an icon
 * takes both a drawable and a new branch here.
 */
package com.telnoria.squeaks.utility

import com.telnoria.squeaks.R

/**
 * Holds no fields or instance members; all behaviour lives in the companion object.
 */
class IconHelper {
    companion object {

        // Maps a Material Design icon name to its drawable resource, or null if unknown.
        fun parseIconNameForResource(name: String): Int? {
            // Matching is exact and case-sensitive string equality, checked branch by branch, so
            // "arrow-up" yields R.drawable.mdi_arrow_up while "Arrow-Up", "arrow_up", a name with
            // surrounding spaces, or an empty string all fall to the else branch and return null.
            // Callers must handle that null. The returned value is a generated resource ID, so it
            // is best used at once rather than stored, since the name is the stable key.
            when (name) {
                "adjust" -> return R.drawable.mdi_adjust
                "format-list-checks" -> return R.drawable.mdi_format_list_checks
                "fast-forward" -> return R.drawable.mdi_fast_forward
                "undo-variant" -> return R.drawable.mdi_undo_variant
                "human-greeting" -> return R.drawable.mdi_human_greeting
                "attachment" -> return R.drawable.mdi_attachment
                "call-missed" -> return R.drawable.mdi_call_missed
                "arrow-expand" -> return R.drawable.mdi_arrow_expand
                "arrow-down" -> return R.drawable.mdi_arrow_down
                "arrow-left" -> return R.drawable.mdi_arrow_left
                "crosshairs-gps" -> return R.drawable.mdi_crosshairs_gps
                "play-circle-outline" -> return R.drawable.mdi_play_circle_outline
                "file-document" -> return R.drawable.mdi_file_document
                "account-convert" -> return R.drawable.mdi_account_convert
                "flask-empty" -> return R.drawable.mdi_flask_empty
                "speedometer" -> return R.drawable.mdi_speedometer
                "anchor" -> return R.drawable.mdi_anchor
                "barrel" -> return R.drawable.mdi_barrel
                "beaker" -> return R.drawable.mdi_beaker
                "buffer" -> return R.drawable.mdi_buffer
                "fingerprint" -> return R.drawable.mdi_fingerprint
                "bullhorn" -> return R.drawable.mdi_bullhorn
                "bullseye" -> return R.drawable.mdi_bullseye
                "check-circle-outline" -> return R.drawable.mdi_check_circle_outline
                "export" -> return R.drawable.mdi_export
                "arrow-up" -> return R.drawable.mdi_arrow_up
                "filter" -> return R.drawable.mdi_filter
                "floppy" -> return R.drawable.mdi_floppy
                "format-align-middle" -> return R.drawable.mdi_format_align_middle
                "account" -> return R.drawable.mdi_account
                "do-not-disturb" -> return R.drawable.mdi_do_not_disturb
                "calculator" -> return R.drawable.mdi_calculator
                "magnet" -> return R.drawable.mdi_magnet
                "account-circle" -> return R.drawable.mdi_account_circle
                "lock-open" -> return R.drawable.mdi_lock_open
                "signal-variant" -> return R.drawable.mdi_signal_variant
                "target" -> return R.drawable.mdi_target
                "wrench" -> return R.drawable.mdi_wrench
                "archive" -> return R.drawable.mdi_archive
                "tooltip-account" -> return R.drawable.mdi_tooltip_account
                "calendar-clock" -> return R.drawable.mdi_calendar_clock
                "pause-circle-outline" -> return R.drawable.mdi_pause_circle_outline
                "barcode-scan" -> return R.drawable.mdi_barcode_scan
                "basket-unfill" -> return R.drawable.mdi_basket_unfill
                "asterisk" -> return R.drawable.mdi_asterisk
                "barcode" -> return R.drawable.mdi_barcode
                "printer" -> return R.drawable.mdi_printer
                "water-off" -> return R.drawable.mdi_water_off
                "tag-text-outline" -> return R.drawable.mdi_tag_text_outline
                "radioactive" -> return R.drawable.mdi_radioactive
                "eye" -> return R.drawable.mdi_eye
                "fan" -> return R.drawable.mdi_fan
                "key" -> return R.drawable.mdi_key
                "atom" -> return R.drawable.mdi_atom
                "file" -> return R.drawable.mdi_file
                "flag" -> return R.drawable.mdi_flag
                "gift" -> return R.drawable.mdi_gift
                "lock" -> return R.drawable.mdi_lock
                "stop" -> return R.drawable.mdi_stop
                "arrow-bottom-right" -> return R.drawable.mdi_arrow_bottom_right
                "format-rotate-90" -> return R.drawable.mdi_format_rotate_90
                "debug-step-out" -> return R.drawable.mdi_debug_step_out
                "alarm" -> return R.drawable.mdi_alarm
                "alert" -> return R.drawable.mdi_alert
                "earth" -> return R.drawable.mdi_earth
                "flash" -> return R.drawable.mdi_flash
                "ghost" -> return R.drawable.mdi_ghost
                "heart" -> return R.drawable.mdi_heart
                "arrow-top-right" -> return R.drawable.mdi_arrow_top_right
                "phone" -> return R.drawable.mdi_phone
                "water" -> return R.drawable.mdi_water
                "arrow-bottom-left" -> return R.drawable.mdi_arrow_bottom_left
                "checkbox-marked-outline" -> return R.drawable.mdi_checkbox_marked_outline
                "call-merge" -> return R.drawable.mdi_call_merge
                "call-split" -> return R.drawable.mdi_call_split
                "transfer-right" -> return R.drawable.mdi_transfer_right
                "thumb-up-outline" -> return R.drawable.mdi_thumb_up_outline
                "arrow-top-left" -> return R.drawable.mdi_arrow_top_left
                "file-chart" -> return R.drawable.mdi_file_chart
                "arrow-collapse-all" -> return R.drawable.mdi_arrow_collapse_all
                "arrow-right" -> return R.drawable.mdi_arrow_right
                "debug-step-into" -> return R.drawable.mdi_debug_step_into
                "debug-step-over" -> return R.drawable.mdi_debug_step_over
                "access-point" -> return R.drawable.mdi_access_point
                "exit-to-app" -> return R.drawable.mdi_exit_to_app
                "basket-fill" -> return R.drawable.mdi_basket_fill
                "arrow-collapse" -> return R.drawable.mdi_arrow_collapse
                "emoticon" -> return R.drawable.mdi_emoticon
                "emoticon-neutral" -> return R.drawable.mdi_emoticon_neutral
                "download" -> return R.drawable.mdi_download
                "close-circle-outline" -> return R.drawable.mdi_close_circle_outline
                "comment-question-outline" -> return R.drawable.mdi_comment_question_outline
                "arrow-expand-all" -> return R.drawable.mdi_arrow_expand_all
                "details" -> return R.drawable.mdi_details
                "emoticon-sad" -> return R.drawable.mdi_emoticon_sad
                "format-horizontal-align-center" -> return R.drawable.mdi_format_horizontal_align_center
                "autorenew" -> return R.drawable.mdi_autorenew
                "thumb-down-outline" -> return R.drawable.mdi_thumb_down_outline
                "block-helper" -> return R.drawable.mdi_block_helper
                "ambulance" -> return R.drawable.mdi_ambulance
                else -> return null
            }
        }
    }
}

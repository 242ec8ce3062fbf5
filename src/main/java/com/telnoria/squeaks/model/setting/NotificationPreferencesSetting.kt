package com.telnoria.squeaks.model.setting

import com.telnoria.squeaks.NotificationPreference

/**
 * Holds a [NotificationPreference] for each kind of notification; all default to
 * [NotificationPreference.ALL].
 */
data class NotificationPreferencesSetting(
        var newSqueak: NotificationPreference = NotificationPreference.ALL,
        var editedSqueak: NotificationPreference = NotificationPreference.ALL,
        var comments: NotificationPreference = NotificationPreference.ALL,
        var workflows: NotificationPreference = NotificationPreference.ALL
)

package com.telnoria.squeaks.model.site

/**
 * Notifies the [DataManager]'s refresh-completed listeners at the end of a full refresh.
 */
internal class FullRefreshCompleted(private val manager: DataManager) {

    /**
     * Takes no arguments; listeners learn only that the refresh finished.
     */
    operator fun invoke() {
        manager.notifyRefreshCompletedListeners()
    }
}

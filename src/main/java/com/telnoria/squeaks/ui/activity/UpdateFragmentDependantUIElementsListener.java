/*
 * Callback through which a screen asks its host to update the toolbar, buttons and network
 * spinner.
 */
package com.telnoria.squeaks.ui.activity;

public interface UpdateFragmentDependantUIElementsListener {
    void updateUIElements(boolean updateToolbar, String toolbarTitle, boolean showBackButton, boolean showRefreshButton, boolean showNetworkSpinner);
}

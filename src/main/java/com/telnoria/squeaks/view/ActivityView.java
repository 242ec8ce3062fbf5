/*
 * Lets callers show and hide a network activity spinner.
 */
package com.telnoria.squeaks.view;

public interface ActivityView {

    public void showNetworkSpinner();
    public void hideNetworkSpinner();
}

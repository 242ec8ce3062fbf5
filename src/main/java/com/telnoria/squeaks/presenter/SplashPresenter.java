/*
 * Lifecycle and EULA-dialog events a splash view forwards to its presenter.
 */
package com.telnoria.squeaks.presenter;

public interface SplashPresenter
{
    void onResume();
    void onPause();
    void onSaveInstanceState();
    void onEULAAgreeClicked();
    void onEULADisagreeClicked();
}

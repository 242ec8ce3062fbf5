/*
 * Declares splash screen operations: error dialogs with an optional dismiss listener, showing and
 * dismissing the EULA dialog, progress text, navigation to the main, login or short code screens,
 * and terminating.
 */
package com.telnoria.squeaks.view;

import android.content.DialogInterface;

public interface SplashView {

    public void displayErrorMessage(String message);
    public void displayErrorMessage(String message, DialogInterface.OnDismissListener listener);
    public void showEULADialog();
    public void dismissEULADialog();
    public void setProgressText(String text);
    public void navigateToMain(String email);
    public void navigateToLogin();
    public void navigateToShortCode();
    public void terminate();

}

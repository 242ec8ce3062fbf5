/*
 * Receives content-change reports; BodyFragment passes whether its body has non-blank text.
 */
package com.telnoria.squeaks.ui.fragment.message;

public interface FragmentChangeListener {
    void onFragmentChange(boolean added);
}

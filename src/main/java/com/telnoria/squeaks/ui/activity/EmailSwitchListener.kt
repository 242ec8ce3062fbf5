/*
 * Forwards each check change of an email switch to the activity's onEmailSwitchChanged, passing
 * the new state and the user bound at construction.
 */
package com.telnoria.squeaks.ui.activity

import android.widget.CompoundButton
import com.telnoria.squeaks.data.model.UserInfo

internal class EmailSwitchListener(private val user: UserInfo, private val mainActivity: MainActivityKt) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        mainActivity.onEmailSwitchChanged(isChecked, user)
    }
}

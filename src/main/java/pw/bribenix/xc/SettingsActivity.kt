/*
 * Builds the settings screen, with two switches that store the AutoPlay and AutoLoad preferences
 * and a hidden panel for changing the parent code. Tapping the parent-code row shows or hides the
 * panel. The button checks the old code against Config.parentcode and then stores the new one in
 * both preferences and Config, so the two stay in step.
 */
package pw.bribenix.xc

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View
import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import pw.bribenix.xc.GlobalVars.getBoolean
import pw.bribenix.xc.GlobalVars.setPref

class SettingsActivity : ActivityTemplate(){
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate runs, so the value is already in place when the base
        // class's onCreate executes.
        res_layout = R.layout.activity_settings
        super.onCreate(savedInstanceState)
        switch1.setBackgroundResource(R.drawable.selected_stroke)
        // The switches start from the stored preferences. These assignments come before the change
        // listeners are attached below, so they do not write the preferences back.
        switch1.isChecked = getBoolean(mContext,"AutoPlay")
        switch2.setBackgroundResource(R.drawable.selected_stroke)
        switch2.isChecked = getBoolean(mContext,"AutoLoad")
        parentCodeText.setBackgroundResource(R.drawable.selected_stroke)
        oldPass.setBackgroundResource(R.drawable.selected_stroke)
        newPass1.setBackgroundResource(R.drawable.selected_stroke)
        btnPass.setBackgroundResource(R.drawable.selected_stroke)
        changeParentCodeLayout.setBackgroundResource(R.drawable.selected_stroke)

        parentCodeText.onClick {
            if (changeParentCodeLayout.visibility==View.GONE) {
                changeParentCodeLayout.visibility = View.VISIBLE
                oldPass.requestFocus()
            }else{
                changeParentCodeLayout.visibility = View.GONE
            }
        }

        btnPass.onClick {
            val oldpass = oldPass.text.toString()
            val newpass = newPass1.text.toString()
            // On a match the new code is saved and the panel is closed and cleared. On a mismatch
            // nothing is stored and the panel stays open for another try.
            if (oldpass==Config.parentcode) {
                setPref(mContext,"ParentCode", newpass)
                Config.parentcode = newpass
                val snackbarSuccess = Snackbar.make(settingsMainLayout, R.string.parentCodeChanged, Snackbar.LENGTH_SHORT)
                snackbarSuccess.show()

                changeParentCodeLayout.visibility = View.GONE
                oldPass.setText(null)
                newPass1.setText(null)
                parentCodeText.requestFocus()
            }
            else {
                val snackbarWrongPassword = Snackbar.make(settingsMainLayout, R.string.oldParentCodeWrong, Snackbar.LENGTH_SHORT)
                snackbarWrongPassword.show()
            }


        }
        // AutoPlay updates both the preference and Config.autoplay. AutoLoad below is only written
        // to preferences, and the boot receiver reads it from there.
        switch1.onCheckedChange { buttonView, isChecked -> if (buttonView != null) { setPref(mContext,"AutoPlay",isChecked) ; Config.autoplay = isChecked } }
        switch2.onCheckedChange { buttonView, isChecked -> if (buttonView != null) setPref(mContext,"AutoLoad",isChecked)  }
    }
}

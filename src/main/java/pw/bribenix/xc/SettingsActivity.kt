package pw.bribenix.xc

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import pw.bribenix.xc.GlobalVars.getBoolean
import pw.bribenix.xc.GlobalVars.getString
import pw.bribenix.xc.GlobalVars.setPref

class SettingsActivity : ActivityTemplate(){
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already in place when the base onCreate
        // runs.
        res_layout = R.layout.activity_settings
        super.onCreate(savedInstanceState)
        (switch1 as Switch).setBackgroundResource(R.drawable.selected_stroke)
        (switch1 as Switch).isChecked = getBoolean(mContext,"AutoPlay")
        (switch2 as Switch).setBackgroundResource(R.drawable.selected_stroke)
        (switch2 as Switch).isChecked = getBoolean(mContext,"AutoLoad")
        (parentCodeText as TextView).setBackgroundResource(R.drawable.selected_stroke)
        (oldPass as EditText).setBackgroundResource(R.drawable.selected_stroke)
        (newPass1 as EditText).setBackgroundResource(R.drawable.selected_stroke)
        (btnPass as Button).setBackgroundResource(R.drawable.selected_stroke)
        (changeParentCodeLayout as ConstraintLayout).setBackgroundResource(R.drawable.selected_stroke)

        (parentCodeText as TextView).onClick {
            // Tapping the label toggles the change-code panel. Opening it moves focus to the
            // old-code field so typing can start at once.
            if ((changeParentCodeLayout as ConstraintLayout).visibility==View.GONE) {
                (changeParentCodeLayout as ConstraintLayout).visibility = View.VISIBLE
                (oldPass as EditText).requestFocus()
            }else{
                (changeParentCodeLayout as ConstraintLayout).visibility = View.GONE
            }
        }

        (btnPass as Button).onClick {
            val oldpass = (oldPass as EditText).text.toString()
            val newpass = (newPass1 as EditText).text.toString()
            val oldparentcode = getString(mContext,"ParentCode")
            // The old code is checked against the in-memory Config.parentcode. On a match the new
            // code goes to both the "ParentCode" preference and Config, so the two agree. An empty
            // new code is accepted as typed.
            if (oldpass==Config.parentcode) {
                setPref(mContext,"ParentCode", newpass)
                Config.parentcode = newpass
                val snackbarSuccess = Snackbar.make(settingsMainLayout, R.string.parentCodeChanged, Snackbar.LENGTH_SHORT)
                snackbarSuccess.show()
                snackbarSuccess.show()

                (changeParentCodeLayout as ConstraintLayout).visibility = View.GONE
                (oldPass as EditText).setText(null)
                (newPass1 as EditText).setText(null)
                (parentCodeText as TextView).requestFocus()
            }
            else {
                // On a mismatch the panel stays open and the typed text stays in place, so the
                // user can retry.
                val snackbarWrongPassword = Snackbar.make(settingsMainLayout, R.string.oldParentCodeWrong, Snackbar.LENGTH_SHORT)
                snackbarWrongPassword.show()
                snackbarWrongPassword.show()
            }


        }
        (switch1 as Switch).onCheckedChange { buttonView, isChecked -> if (buttonView != null) { setPref(mContext,"AutoPlay",isChecked) ; Config.autoplay = isChecked } }
        (switch2 as Switch).onCheckedChange { buttonView, isChecked -> if (buttonView != null) setPref(mContext,"AutoLoad",isChecked)  }
    }
}

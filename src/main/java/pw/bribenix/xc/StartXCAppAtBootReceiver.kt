/*
 * Starts the splash screen after the device boots, but only when the AutoLoad preference is on.
 */
package pw.bribenix.xc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import pw.bribenix.xc.GlobalVars.getBoolean

class StartXCAppAtBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Config.autostart = getBoolean(context, "AutoLoad")
        if (!Config.autostart) return

        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            val i = Intent(context, SplashActivity::class.java)
            // NEW_TASK is needed to start an activity from a receiver's non-activity context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        }
    }
}

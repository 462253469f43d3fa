/*
 * On the main looper, fills the task's ListView with the fetched EPG, shows the current-EPG list
 * and hides the EPG button.
 */
package pw.bribenix.xc

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View

class EpgRefreshHandler : Handler {
    private val task: EpgRefreshTask

    constructor(task: EpgRefreshTask, looper: Looper) : super(looper) {
        this.task = task
    }

    override fun handleMessage(msg: Message) {
        task.activity.currentepg.ShowCurrentEPG(task.view)
        task.activity.tvCurEPGList.visibility = View.VISIBLE
        task.activity.tvEPGBtn.visibility = View.GONE
        // Playback starts only after the EPG is shown, and only when autoplay is set.
        if (task.activity.tvapi.autoplay)
            task.activity.startPlayChannel(task.chnum)
    }
}

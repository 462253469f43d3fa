/*
 * Runs on the looper it is given and copies what a ChannelInfoTask fetched into the player's
 * duration, programme name and description.
 */
package pw.bribenix.xc

import android.os.Handler
import android.os.Looper
import android.os.Message

class ChannelInfoHandler : Handler {
    private val task: ChannelInfoTask

    constructor(task: ChannelInfoTask, looper: Looper) : super(looper) {
        this.task = task
    }

    override fun handleMessage(msg: Message) {
        if (task.dur > 0) {
            // Timestamps are in seconds, so they are scaled by 1000 to match currentTimeMillis;
            // elapsed time is now minus the start.
            task.activity.tvplayer.updateDuration(System.currentTimeMillis() - task.time_from * 1000L, task.dur * 1000L
            )
        }
        if (task.activity.epgcurarr != null &&
            task.activity.epgcurarr!!.size > 0
        ) {
            task.activity.tvplayer.setPrgName(task.prgName)
            // An empty description falls back to the programme name.
            if (task.prgDescr.isNotEmpty()) {
                task.activity.tvplayer.setDesc(task.prgDescr)
            } else {
                task.activity.tvplayer.setDesc(task.prgName)
            }
        } else {
            task.activity.tvplayer.setPrgName("")
            task.activity.tvplayer.setDesc("")
        }
    }
}

/*
 * On the main looper, refills the channel adapter from the activity's tvListArr, attaches it to
 * the task's ListView and scrolls to the playing channel.
 */
package pw.bribenix.xc

import android.os.Handler
import android.os.Looper
import android.os.Message

class ChannelsViewHandler : Handler {
    private val task: ChannelsViewTask

    constructor(task: ChannelsViewTask, looper: Looper) : super(looper) {
        this.task = task
    }

    override fun handleMessage(msg: Message) {
        // Cleared before the checks, so a null or empty tvListArr leaves the adapter with no rows.
        task.activity.tvListAdapter.clear()
        if (task.activity.tvListArr != null) {
            if (task.activity.tvListArr!!.size != 0) {
                task.activity.tvListAdapter.addAll(task.activity.tvListArr!!)
                task.activity.tvListAdapter.notifyDataSetChanged()
                task.view.adapter = task.activity.tvListAdapter
                task.view.setSelection(task.activity.playingChannel)
            }
        }
    }
}

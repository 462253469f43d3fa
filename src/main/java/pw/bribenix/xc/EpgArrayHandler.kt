/*
 * Main-thread half of EpgArrayTask: replaces the rows of epgnowadapter with epgarr and notifies
 * it; a null or empty epgarr leaves it empty.
 */
package pw.bribenix.xc

import android.os.Handler
import android.os.Looper
import android.os.Message

class EpgArrayHandler : Handler {
    private val task: EpgArrayTask

    constructor(task: EpgArrayTask, looper: Looper) : super(looper) {
        this.task = task
    }

    override fun handleMessage(msg: Message) {
        task.activity.epgnowadapter.clear()
        if (task.activity.epgarr != null &&
            task.activity.epgarr!!.size > 0
        )
            task.activity.epgnowadapter.addAll(task.activity.epgarr!!)
        task.activity.epgnowadapter.notifyDataSetChanged()
    }
}

/*
 * Timer job that loads the EPG for channel chId through currentepg.GetEPG with 4 as its second
 * argument, then posts to EpgRefreshHandler, which shows it and may start playing chnum.
 */
package pw.bribenix.xc

import android.os.Looper
import android.widget.ListView
import java.util.TimerTask

class EpgRefreshTask : TimerTask {
    val activity: TVActivity
    private val handler: EpgRefreshHandler
    private val chId: Int
    val view: ListView
    val chnum: Int

    constructor(activity: TVActivity, channel_id: Int, list: ListView, chnum: Int) {
        this.activity = activity
        chId = channel_id
        view = list
        this.chnum = chnum
        handler = EpgRefreshHandler(this, Looper.getMainLooper())
    }

    override fun run() {
        activity.currentepg.GetEPG(chId, 4)
        handler.sendMessage(handler.obtainMessage())
    }
}

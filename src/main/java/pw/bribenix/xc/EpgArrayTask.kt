/*
 * Loads the short EPG list for the activity's selected channel in the background into epgarr, then
 * posts to EpgArrayHandler to show it.
 */
package pw.bribenix.xc

import android.os.Looper

class EpgArrayTask : Runnable {
    private val handler: EpgArrayHandler
    val activity: TVActivity

    constructor(activity: TVActivity) {
        this.activity = activity
        handler = EpgArrayHandler(this, Looper.getMainLooper())
    }

    override fun run() {
        // Reset before the fetch, so a failure shows an empty list rather than the previous
        // channel's entries.
        activity.epgarr = ArrayList()
        try {
            val tvapi = activity.tvapi
            val ch = activity.tvListArr?.get(activity.selectedChannel)
            val epg=tvapi.getShortListEpg(ch!!.stream_id,4)
            activity.epgarr = epg?.epg_listings
        } catch (e: Exception) {
            e.printStackTrace()
        }
        handler.sendMessage(handler.obtainMessage())
    }
}

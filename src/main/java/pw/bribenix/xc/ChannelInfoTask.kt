/*
 * Fetches the current EPG entry for one live stream off the main thread and stores the listing on
 * the activity. It keeps the first entry's title, description and start/stop times, then posts to
 * a ChannelInfoHandler on the main looper, which reads these fields.
 */
package pw.bribenix.xc

import android.os.Looper
import pw.bribenix.xc.helpers.XCLiveStream

class ChannelInfoTask : Runnable {
    val activity: TVActivity
    private val ch: XCLiveStream
    private val handler: ChannelInfoHandler
    var dur: Int = 0
        private set
    var time_from: Int = 0
        private set
    private var time_to: Int = 0
    var prgName: String = ""
        private set
    var prgDescr: String = ""
        private set

    constructor(activity: TVActivity, ch: XCLiveStream) {
        this.activity = activity
        this.ch = ch
        handler = ChannelInfoHandler(this, Looper.getMainLooper())
    }

    override fun run() {
        try {
            // Reset first so that if the fetch throws, the handler sees an empty list and blanks
            // the labels.
            activity.epgcurarr = ArrayList()
            val epg=activity.tvapi.getShortListEpg(ch.stream_id,1)!!
            activity.epgcurarr = epg.epg_listings

            if (activity.epgcurarr != null && activity.epgcurarr!!.size > 0) {
                prgName = activity.epgcurarr!![0].title
                prgDescr = activity.epgcurarr!![0].description
                time_from = activity.epgcurarr!![0].start_timestamp.toInt()
                time_to = activity.epgcurarr!![0].stop_timestamp.toInt()
                // Example: start 1000 and stop 4600 give dur 3600 seconds.
                dur = time_to - time_from
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sent outside the try, so the UI is refreshed even when the fetch fails.
        handler.sendMessage(handler.obtainMessage())
    }
}

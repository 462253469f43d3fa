package pw.bribenix.xc

import android.os.Looper
import android.widget.ListView
import java.util.TimerTask

class ChannelsViewTask : TimerTask {
    val activity: TVActivity
    private val mH: ChannelsViewHandler
    private val genre: String
    val view: ListView

    constructor(activity: TVActivity, genre: String, list: ListView) {
        this.activity = activity
        this.genre = genre
        view = list
        mH = ChannelsViewHandler(this, Looper.getMainLooper())
    }

    override fun run() {
        // The progress handler gets 1 before and 0 after the genre load; with no handler these
        // messages are skipped.
        activity.tvProgressH?.sendEmptyMessage(1)
        activity.setGenreArray(genre)
        mH.sendMessage(mH.obtainMessage())
        activity.tvProgressH?.sendEmptyMessage(0)
    }
}

/*
 * Timer job that builds the channel list for one genre: it sends 1 to tvProgressH, has the
 * activity fill tvListArr through setGenreArray, posts to ChannelsViewHandler to redraw the list,
 * then sends 0.
 */
package pw.bribenix.xc

import android.os.Looper
import android.widget.ListView
import java.util.TimerTask

class ChannelsViewTask : TimerTask {
    val activity: TVActivity
    private val handler: ChannelsViewHandler
    private val genre: String
    val view: ListView

    constructor(activity: TVActivity, genre: String, list: ListView) {
        this.activity = activity
        this.genre = genre
        view = list
        handler = ChannelsViewHandler(this, Looper.getMainLooper())
    }

    override fun run() {
        activity.tvProgressH?.sendEmptyMessage(1)
        activity.setGenreArray(genre)
        handler.sendMessage(handler.obtainMessage())
        activity.tvProgressH?.sendEmptyMessage(0)
    }
}

package pw.bribenix.xc

import android.os.Bundle
import android.widget.LinearLayout

/**
 * Remote-control TV screen. The layout ids are set before super.onCreate, which reads them.
 */
class TVActivitySTB : TVActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        res_layout = R.layout.activity_tv_stb
        tvLayoutRes = R.layout.radio_channel_item_layout
        epgHeaderRes = R.layout.tv_epg_header
        curEpgLayoutRes = R.layout.epg_current_layout
        genresLayoutRes = R.layout.tv_genres_item
        super.onCreate(savedInstanceState)
        tvBottomBar = findViewById<LinearLayout>(R.id.playerBottomBar)
    }
}

package pw.bribenix.xc

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import pw.bribenix.xc.helpers.MyExoPlayer
import pw.bribenix.xc.helpers.XCCategorie
import pw.bribenix.xc.helpers.XCEpgItem
import pw.bribenix.xc.helpers.XCLiveStream
import pw.bribenix.xc.presenter.TVPresenter
import pw.bribenix.xc.views.EPGListAdapter
import pw.bribenix.xc.views.TVContracts

/**
 * Remote-control TV screen, and the TVContracts view of a TVPresenter over TVActivity's own views,
 * adapters and player. The layout ids are set before super.onCreate, which reads them.
 */
class TVActivitySTB : TVActivity(), TVContracts {

    private lateinit var presenter: TVPresenter
    private val epgListAdapter by lazy { EPGListAdapter(this, curEpgLayoutRes) }

    override fun onCreate(savedInstanceState: Bundle?) {
        res_layout = R.layout.activity_tv_stb
        tvLayoutRes = R.layout.radio_channel_item_layout
        epgHeaderRes = R.layout.tv_epg_header
        curEpgLayoutRes = R.layout.epg_current_layout
        genresLayoutRes = R.layout.tv_genres_item
        super.onCreate(savedInstanceState)
        tvBottomBar = findViewById<LinearLayout>(R.id.playerBottomBar)
        presenter = TVPresenter(this)
    }

    override fun onResume() {
        presenter.attachView(this)
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    override fun startEPGActivity() {
        val channel = tvListArr?.getOrNull(selectedChannel) ?: return
        startActivity(Intent(this, EPGActivitySTB::class.java).putExtra("stream_id", channel.stream_id))
    }

    /**
     * Full screen comes with the info overlay, which goes with it.
     */
    override fun showFullScreenVideo(full: Boolean) {
        super.showFullScreenVideo(full)
        if (full) delayedInfo() else tvCurProgramLayout.visibility = View.GONE
    }

    /**
     * Back closes the parent code keypad, then leaves full screen, then the screen.
     */
    override fun onBackPressed() {
        when {
            parentCodeVisible() -> showParentCodeInput(false)
            isFullPreview() -> showFullScreen(false)
            else -> super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isFullPreview() && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) return true
        return super.onKeyDown(keyCode, event)
    }

    /**
     * In full screen up and down switch channel and OK shows the info; anywhere INFO shows it, the
     * zoom key switches the aspect and GUIDE opens the EPG.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val full = isFullPreview()
        when (keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP -> switchChannel(1)
            KeyEvent.KEYCODE_CHANNEL_DOWN -> switchChannel(-1)
            KeyEvent.KEYCODE_DPAD_UP -> if (full) switchChannel(1) else return super.onKeyUp(keyCode, event)
            KeyEvent.KEYCODE_DPAD_DOWN -> if (full) switchChannel(-1) else return super.onKeyUp(keyCode, event)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> if (full) delayedInfo() else return super.onKeyUp(keyCode, event)
            KeyEvent.KEYCODE_INFO -> delayedInfo()
            KeyEvent.KEYCODE_TV_ZOOM_MODE -> switchAspect()
            KeyEvent.KEYCODE_GUIDE -> startEPGActivity()
            else -> return super.onKeyUp(keyCode, event)
        }
        return true
    }

    /**
     * The presenter gets the loaded channels and the shown category, then wraps round that category
     * from the playing channel and plays through loadChannel.
     */
    private fun switchChannel(way: Int) {
        val category = tvListArr?.firstOrNull()?.category_id ?: return
        presenter.setTvListFull(tvFullListArr)
        presenter.loadChannelsByCategorie(category)
        selectedChannel = getChannelPosition(tvListArr, getPlayer().channelId)
        presenter.loadChannelUpDown(way)
    }

    override fun getTvEPGAdapter(): EPGListAdapter = epgListAdapter

    override fun getActiveColumn(): TVContracts.ActiveColumn = when {
        tvPowerBtn.isFocused -> TVContracts.ActiveColumn.POWER_BTN
        tvGenreList.isFocused -> TVContracts.ActiveColumn.CATEGORIES_LIST
        tvCurEPGList.isFocused -> TVContracts.ActiveColumn.EPG_LIST
        else -> TVContracts.ActiveColumn.CHANNELS_LIST
    }

    override fun getPlayer(): MyExoPlayer = (customPlayer as CustomMediaPlayerNew.Player).exo

    override fun loadCategoriesList(categories: ArrayList<XCCategorie>) {
        genresArray = categories
        genreAdapter.clear()
        genreAdapter.addAll(categories)
    }

    override fun loadChannelsByCategorie(channels: ArrayList<XCLiveStream>) {
        tvListArr = channels
        tvListAdapter.clear()
        tvListAdapter.addAll(channels)
    }

    override fun loadEpgByChannel(epgItems: ArrayList<XCEpgItem>) {
        epgListAdapter.clear()
        epgListAdapter.addAll(epgItems)
        tvCurEPGList.adapter = epgListAdapter
    }

    override fun showProgress(show: Boolean) {
        tvProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The channel the presenter plays is selectedChannel: its info is shown, and its row is
     * selected when full screen is left.
     */
    override fun showInfo(info: Any) {
        selectedChannelInList = selectedChannel
        delayedInfo()
    }
}

/*
 * Presenter that fetches live TV categories and streams from XCApi off the main thread and passes
 * them to an attached TVContracts view, then drives playback and short EPG loading. attachView
 * must be called before any results can reach a view, since every view call is null-safe and is
 * skipped when no view is attached. tvListFull, set by loadCategories or setTvListFull, is the
 * source that category filtering and channel lookup read. tvListByCategorie then backs channel
 * up/down stepping.
 */
package pw.bribenix.xc.presenter

import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pw.bribenix.xc.helpers.XCApi
import pw.bribenix.xc.helpers.XCCategorie
import pw.bribenix.xc.helpers.XCEpgItem
import pw.bribenix.xc.helpers.XCLiveStream
import pw.bribenix.xc.views.TVContracts

class TVPresenter(ctx: Context) : CoroutineScope {

    var view: TVContracts? = null
        private set
    private val ctx = ctx
    private var job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    val model: XCApi? = XCApi(this.ctx)
    var tvListCategories: ArrayList<XCCategorie>? = null
    private var tvListFull: ArrayList<XCLiveStream>? = null
    private var tvListByCategorie: ArrayList<XCLiveStream>? = null
    var tvShortEPG: ArrayList<XCEpgItem>? = null
    private var epgJob = Job()

    fun attachView(v: TVContracts){
        view = v
        // Categories load on attach only when the view reports the categories column as active.
        if(view?.getActiveColumn() == TVContracts.ActiveColumn.CATEGORIES_LIST) loadCategories()
    }

    fun detachView(){
        view = null
        job.cancel()
    }

    fun loadCategories(){
        GlobalScope.launch(Dispatchers.Main) {
            view?.showProgress(true)
            // The two IO fetches run one after another, so the categories appear only after the
            // full stream list has also arrived.
            tvListCategories = withContext(Dispatchers.IO) {
                model?.getTVCategoriesList()
            }
            tvListFull = withContext(Dispatchers.IO) {
                model?.getTVList()
            }
            tvListCategories?.let { view?.loadCategoriesList(it) }
            view?.showProgress(false)
        }
    }

    fun loadChannelsByCategorie(category: String){
        view?.showProgress(true)
        // Category ids must match exactly, case included. If tvListFull is null, the previous
        // filter result stays, and with none no list is loaded.
        tvListFull?.let {tvListByCategorie = ArrayList(it.filter { element -> element.category_id.equals(category, false) })}
        tvListByCategorie?.let { view?.loadChannelsByCategorie(it) }
        view?.showProgress(false)
    }

    fun loadChannel(id: Int){
        val url = model?.getMediaUrl(id, XCApi.ContentTypes.TV)
        val tvChannel = tvListFull?.filter { it.stream_id == id }
        // Without a media URL nothing happens: no progress, no player change and no info.
        if(url != null) {
            view?.showProgress(true)
            // The channel id is set on the player before prepare(url) is called with the stream
            // URL.
            view?.getPlayer()?.channelId = id
            view?.getPlayer()?.prepare(url)
            tvChannel?.get(0)?.let { view?.showInfo(it) }
        }
    }

    fun loadShortEPG(id: Int){
        // Cancelling the previous EPG job stops an older request from filling the cleared adapter
        // after a newer channel was chosen.
        if(epgJob.isActive) epgJob.cancel()
        epgJob = Job()
        view?.getTvEPGAdapter()?.clear()
        view?.getTvEPGAdapter()?.notifyDataSetChanged()
        GlobalScope.launch(Dispatchers.Main+epgJob) {
            tvShortEPG = withContext(Dispatchers.IO) {
                model?.getShortListEpg(id, 4)?.epg_listings
            }
            tvShortEPG?.let {
                view?.loadEpgByChannel(it)
            }
        }
    }

    // 1 selects the next channel, -1 the previous one; both wrap around the list
    fun loadChannelUpDown(way: Int){
        val listsize = tvListByCategorie?.size ?: 0
        if(listsize == 0) return
        // With 5 channels and index 4, way 1 gives 0; with index 0, way -1 gives 4. Any other way
        // value keeps the index and reloads that channel.
        var chNum =  view?.selectedChannel ?: 0
        when(way){
            1 -> {chNum = if(chNum < listsize-1) chNum+1 else 0}
            -1 -> {chNum = if(chNum > 0) chNum-1 else listsize-1}
        }
        view?.selectedChannel = chNum
        // Any exception from the lookup or loadChannel is printed, not rethrown.
        try {
            loadChannel(tvListByCategorie!!.get(chNum).stream_id)
        } catch (e: Exception){
            e.printStackTrace()
        }

    }

    fun setTvListFull(tvListFull: ArrayList<XCLiveStream>?) {
        this.tvListFull = tvListFull
    }
}

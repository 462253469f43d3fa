/*
 * Fetches series lists and per-series info from XCApi on the IO dispatcher and pushes the results
 * to an attached SeriesContracts view on the main thread. attachView must run first, because it
 * starts the initial load and captures the view's context. Episode loads are debounced by
 * replacing episodesJob, and poster backgrounds rotate on job, which detachView cancels.
 */
package pw.bribenix.xc.presenter

import android.content.Context

import java.util.ArrayList
import java.util.Timer

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pw.bribenix.xc.helpers.XCApi
import pw.bribenix.xc.helpers.XCSeriesInfo
import pw.bribenix.xc.helpers.XCSeriesStream
import pw.bribenix.xc.views.SeriesContracts

class SeriesPresenter (ctx:Context): CoroutineScope{

    /**
     * Shadows the constructor parameter and is assigned only in attachView, so reading it earlier
     * throws.
     */
    lateinit var ctx: Context
    override val coroutineContext: CoroutineContext
        get() = job+Dispatchers.Main
    /**
     * Built from the constructor context, not from the lateinit field.
     */
    val model : XCApi? = XCApi(ctx)
    var view : SeriesContracts? = null
        private set
    var seriesFullList : ArrayList<XCSeriesStream>? = null
    var episodes : XCSeriesInfo? = null

    /**
     * Combined with Dispatchers.Main in coroutineContext, so cancelling it stops the poster
     * rotation.
     */
    private var job: Job = Job()
    private var episodesJob: Job = Job()
    private var job3: Job = Job()
    private val sTimer by lazy { Timer() }
    fun attachView(v: SeriesContracts){
        view = v
        // Runs before ctx is assigned, so these calls have the view but not its context yet.
        if(view?.activeColumn== SeriesContracts.ActiveColumn.SERIES_LIST) loadSeries() else view?.setFocus(SeriesContracts.ActiveColumn.SEASONS_LIST)
        try {
            ctx = view?.getContext()!!
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
    fun detachView(){
        view = null
        job.cancel()
    }

    fun loadSeries(){
        // Runs in GlobalScope, so detachView does not cancel it; view is read again after the IO
        // call and may be null by then.
        GlobalScope.launch(Dispatchers.Main) {
            view?.showProgress(true)
            seriesFullList = withContext(Dispatchers.IO){model?.getSeriesList("")}
            seriesFullList?.let { view?.loadSeriesList(it) }
            view?.showProgress(false)
        }
    }
    fun loadEpisodesBySerie(id:Int) {
        // Replacing the job means only the last request within 500 ms reaches the view; rapid
        // moves across three series load only the third.
        if(episodesJob.isActive){episodesJob.cancel()}
        episodesJob=Job()
        GlobalScope.launch(episodesJob+Dispatchers.Main) {
            delay(500)
            view?.showProgress(true)
            // id indexes seriesFullList, so loadSeries must have filled it and id must be in
            // range.
            view?.showInfo(seriesFullList!![id])
            episodes=withContext(Dispatchers.IO){model?.getSeriesInfo(seriesFullList!![id].series_id)}
            episodes?.let { view?.loadEpisodeBySerie(it) }
            view?.showProgress(false)
        }
    }

    fun loadPostersSlides(seriesList: Any?){
        // A list is used as it is, a single string becomes a one-item list, and anything else
        // becomes a list holding an empty string.
        val posters = when{
            seriesList is ArrayList<*> -> seriesList
            seriesList is String -> arrayListOf(seriesList)
            else -> arrayListOf("")
        }
        // Stops any earlier rotation before the new mode is chosen.
        job.cancel()
        when {
            posters.size==0->{ return }
            posters.size==1->{
                view?.setScreenBackground(posters[0] as String)
            }
            else->{
                job=Job()
                // Cycle through the posters, switching every 3 seconds
                launch(this@SeriesPresenter.coroutineContext) {
                    var index = 0
                    while (true){
                        view?.setScreenBackground(posters[index] as String)
                        delay(3000)
                        // Wraps back to the start, so with three posters the index runs 0, 1, 2,
                        // 0.
                        if(index<posters.size-1){index++}else {index=0}
                    }
                }
            }
        }
    }
}

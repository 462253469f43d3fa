/*
 * An activity that browses series with the D-pad across three columns: a series list, an
 * expandable list of seasons and their episodes, and a description text, plus a power button that
 * closes the screen. A SeriesPresenter is created in onCreate, attached in onResume and detached
 * in onStop, and it calls back into loadSeriesList, loadEpisodeBySerie, showProgress and
 * setScreenBackground. Highlighting a series asks the presenter for its episodes, and highlighting
 * a season or an episode routes the item through showInfo, which fills the detail views. onKeyDown
 * turns left and right presses into setFocus calls, which keep only one column focusable at a time
 * and record it in activeColumn. Clicking an episode, or the description while an episode is
 * shown, serializes it to JSON and starts VideoPlayerSTB.
 */
package pw.bribenix.xc.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.GsonBuilder

import java.util.ArrayList

import pw.bribenix.xc.ActivityTemplate
import pw.bribenix.xc.R
import pw.bribenix.xc.Utils
import pw.bribenix.xc.VideoPlayerSTB
import pw.bribenix.xc.helpers.XCMovieData
import pw.bribenix.xc.helpers.XCSeriesEpisode
import pw.bribenix.xc.helpers.XCSeriesEpisodeInfo
import pw.bribenix.xc.helpers.XCSeriesFilmInfo
import pw.bribenix.xc.helpers.XCSeriesInfo
import pw.bribenix.xc.helpers.XCSeriesSeason
import pw.bribenix.xc.helpers.XCSeriesStream
import pw.bribenix.xc.presenter.SeriesPresenter

class SeriesActivitySTB : ActivityTemplate(), SeriesContracts {

    override fun getContext(): Context {
        return this
    }

    /**
     * Assigned first in onCreate because the presenter and all three adapters are built from it;
     * reading it before onCreate throws, as it is lateinit.
     */
    lateinit var ctx: Context

    private var seriesPresenter: SeriesPresenter? = null
    var genreslistadapter: GenresAdapter? = null
    var serieslistadapter: SeriesListAdapter? = null
    var episodeslistadapter: EpisodesListAdapter? = null
    /**
     * Episode whose details are on screen; showInfo sets it for an XCSeriesEpisode and clears it
     * for seasons, film info and streams, and a non-null value is what allows moving right into
     * the description and playing it.
     */
    var currentepisode: XCSeriesEpisode? = null
    /**
     * Written only by setFocus, so it always names the column that last requested focus.
     */
    override var activeColumn: SeriesContracts.ActiveColumn = SeriesContracts.ActiveColumn.SERIES_LIST
    /**
     * Both positions are recorded in the series list's selection listener; the top position is the
     * list's first visible row at that moment.
     */
    var seriesPosition: Int = 0
    var seriesTopPosition: Int = 0

    override fun showProgress(show: Boolean) {
        // The bar is looked up on each call rather than cached in a field.
        val progressBar: ProgressBar = findViewById(R.id.seriesProgressBar)
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun getSeriesPresenter(): SeriesPresenter? {
        return this.seriesPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ctx = this
        seriesPresenter = SeriesPresenter(ctx)
        // The layout resource is assigned before super.onCreate, and every findViewById below runs
        // only after that call.
        res_layout = R.layout.activity_series_stb
        super.onCreate(savedInstanceState)

        genreslistadapter = GenresAdapter(ctx, R.layout.video_categories_item)
        serieslistadapter = SeriesListAdapter(ctx, R.layout.video_movies_item)
        // Starts with no series data; loadEpisodeBySerie later replaces this adapter with one
        // built from the fetched info.
        episodeslistadapter = EpisodesListAdapter(ctx, R.layout.series_season_layout, R.layout.series_episode_layout, null)

        val listView: android.widget.ListView = findViewById(R.id.seriesMoviesList)
        listView.adapter = serieslistadapter
        // Loading is tied to selection, not click, so each row the D-pad passes over triggers an
        // episode request for that position.
        listView.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                seriesPosition = position
                seriesTopPosition = findViewById<android.widget.ListView>(R.id.seriesMoviesList).firstVisiblePosition
                getSeriesPresenter()?.loadEpisodesBySerie(position)
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }

        // The power button starts unfocusable so the initial focus search skips it;
        // setFocus(POWER_BTN) is the only place that makes it focusable again.
        findViewById<ImageButton>(R.id.videoPowerBtn).isFocusable = false
        findViewById<ImageButton>(R.id.videoPowerBtn).setOnClickListener { view -> finish() }
        findViewById<ImageButton>(R.id.videoPowerBtn).onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                view.setBackgroundResource(R.drawable.item_selected)
            } else {
                view.setBackgroundResource(R.drawable.item_unselected)
            }
        }
        // Does nothing while a season, series or film info is shown, because those paths set
        // currentepisode to null.
        findViewById<TextView>(R.id.videoShortDesc).setOnClickListener({
            currentepisode?.let {
                startVideo(it)
            }
        })
        findViewById<ExpandableListView>(R.id.seriesEpisodesList).overScrollMode = View.OVER_SCROLL_NEVER
        // Swapping the selector is what shows which column holds focus, as the highlighted row
        // otherwise looks the same in both states.
        findViewById<ListView>(R.id.seriesMoviesList).onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b)
                findViewById<ListView>(R.id.seriesMoviesList).setSelector(R.drawable.item_selected)
            else
                findViewById<ListView>(R.id.seriesMoviesList).setSelector(R.drawable.item_unselected)
        }
        findViewById<ExpandableListView>(R.id.seriesEpisodesList).onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b)
                findViewById<ExpandableListView>(R.id.seriesEpisodesList).setSelector(R.drawable.item_selected)
            else
                findViewById<ExpandableListView>(R.id.seriesEpisodesList).setSelector(R.drawable.item_unselected)
        }
        // Returning false leaves the click unconsumed, so the list's default child-click handling
        // still runs after playback starts.
        findViewById<ExpandableListView>(R.id.seriesEpisodesList).setOnChildClickListener { parent, view, groupPosition, childPosition, id ->
            episodeslistadapter?.getChild(groupPosition, childPosition)?.let {
                startVideo(it)
            }
            false
        }
        // Info is shown only when the group is collapsed, which is the click that is about to
        // expand it; returning false lets the list expand or collapse the group itself.
        findViewById<ExpandableListView>(R.id.seriesEpisodesList).setOnGroupClickListener { parent, view, groupPosition, id ->
            if (!parent.isGroupExpanded(groupPosition)) {
                episodeslistadapter?.let {
                    showInfo(it.getGroup(groupPosition))
                }
            }
            false
        }
        findViewById<ExpandableListView>(R.id.seriesEpisodesList).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is flat across groups and expanded children, and the list's adapter
                // maps it back to either a season or an episode, so showInfo receives whichever
                // kind of row is highlighted.
                val selectedItem = parent?.adapter?.getItem(position)
                showInfo(selectedItem)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        findViewById<ExpandableListView>(R.id.seriesEpisodesList).setAdapter(episodeslistadapter)
    }

    override fun onResume() {
        // Attaching before super.onResume lets the presenter call back into this view as soon as
        // resuming finishes.
        seriesPresenter?.attachView(this)
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Detaching after super.onStop means callbacks arriving once the activity is stopped no
        // longer reach these views.
        seriesPresenter?.detachView()
    }

    /**
     * Right moves power button to series, series to seasons, and seasons to description; left
     * reverses that path. Both keys return true even when no move happens, so the framework's own
     * focus search never runs for them.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode){
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (findViewById<ImageButton>(R.id.videoPowerBtn).isFocused) {
                    setFocus(SeriesContracts.ActiveColumn.SERIES_LIST)
                } else if (findViewById<ListView>(R.id.seriesMoviesList).isFocused) {
                    val adapter = findViewById<ExpandableListView>(R.id.seriesEpisodesList).adapter
                    // The count covers visible rows only, so with no episodes loaded the count is
                    // 0, the press is swallowed and focus stays on the series list.
                    if (adapter.count > 0) {
                        setFocus(SeriesContracts.ActiveColumn.SEASONS_LIST)
                    }
                }
                else if (findViewById<ExpandableListView>(R.id.seriesEpisodesList).isFocused) {
                    // Prevents moving into the description while a season row is highlighted,
                    // since nothing there could be played.
                    if (currentepisode != null) {
                        setFocus(SeriesContracts.ActiveColumn.DESCRIPTION_LIST)
                    }
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (findViewById<TextView>(R.id.videoShortDesc).isFocused) {
                    setFocus(SeriesContracts.ActiveColumn.SEASONS_LIST)
                }
                else if (findViewById<ExpandableListView>(R.id.seriesEpisodesList).isFocused) {
                    setFocus(SeriesContracts.ActiveColumn.SERIES_LIST)
                }
                else if (findViewById<ListView>(R.id.seriesMoviesList).isFocused) {
                    setFocus(SeriesContracts.ActiveColumn.POWER_BTN)
                }
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Each branch makes the target view focusable and the other three not before calling
     * requestFocus, because an unfocusable view refuses focus and focusable neighbours would let
     * the D-pad leave the column.
     */
    override fun setFocus(column: SeriesContracts.ActiveColumn) {
        activeColumn = column
        when (column) {
            SeriesContracts.ActiveColumn.SERIES_LIST -> {
                findViewById<TextView>(R.id.videoShortDesc).isFocusable = false
                findViewById<ExpandableListView>(R.id.seriesEpisodesList).isFocusable = false
                findViewById<ImageButton>(R.id.videoPowerBtn).isFocusable = false
                findViewById<ListView>(R.id.seriesMoviesList).isFocusable = true
                findViewById<ListView>(R.id.seriesMoviesList).requestFocus()
            }
            SeriesContracts.ActiveColumn.SEASONS_LIST -> {
                findViewById<TextView>(R.id.videoShortDesc).isFocusable = false
                findViewById<ImageButton>(R.id.videoPowerBtn).isFocusable = false
                findViewById<ListView>(R.id.seriesMoviesList).isFocusable = false
                findViewById<ExpandableListView>(R.id.seriesEpisodesList).isFocusable = true
                findViewById<ExpandableListView>(R.id.seriesEpisodesList).requestFocus()
            }
            SeriesContracts.ActiveColumn.DESCRIPTION_LIST -> {
                findViewById<ExpandableListView>(R.id.seriesEpisodesList).isFocusable = false
                findViewById<ImageButton>(R.id.videoPowerBtn).isFocusable = false
                findViewById<ListView>(R.id.seriesMoviesList).isFocusable = false
                findViewById<TextView>(R.id.videoShortDesc).isFocusable = true
                findViewById<TextView>(R.id.videoShortDesc).requestFocus()
            }
            SeriesContracts.ActiveColumn.POWER_BTN -> {
                findViewById<TextView>(R.id.videoShortDesc).isFocusable = false
                findViewById<ExpandableListView>(R.id.seriesEpisodesList).isFocusable = false
                findViewById<ListView>(R.id.seriesMoviesList).isFocusable = false
                findViewById<ImageButton>(R.id.videoPowerBtn).isFocusable = true
                findViewById<ImageButton>(R.id.videoPowerBtn).requestFocus()
            }
        }
    }

    // D-pad key releases are consumed so they don't reach the default handling.
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode){
            KeyEvent.KEYCODE_DPAD_UP -> {
                true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                true
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                true
            }
            else -> super.onKeyUp(keyCode, event)
        }
    }

    override fun loadSeriesList(series: ArrayList<XCSeriesStream>) {
        // The old rows are cleared before the empty check, so an empty result leaves the list
        // blank.
        serieslistadapter?.clear()
        if(series.size == 0) {
            // finish only schedules the close; the rest of this method still runs, adding nothing
            // and requesting focus on the empty list.
            finish()
        }
        serieslistadapter?.addAll(series)
        serieslistadapter?.notifyDataSetChanged()
        setFocus(SeriesContracts.ActiveColumn.SERIES_LIST)
    }

    override fun loadEpisodeBySerie(episodes: XCSeriesInfo) {
        // A fresh adapter is built for each series instead of updating the old one, and
        // setSelectedGroup(0) then highlights the first season.
        episodeslistadapter = EpisodesListAdapter(ctx, R.layout.series_season_layout, R.layout.series_episode_layout, episodes)
        findViewById<ExpandableListView>(R.id.seriesEpisodesList).setAdapter(episodeslistadapter)
        findViewById<ExpandableListView>(R.id.seriesEpisodesList).setSelectedGroup(0)
    }

    override fun showInfo(any: Any?) {
        // An episode is stored as the current one and its info is passed back through this method,
        // so the episode-info branch below fills the views.
        if (any is XCSeriesEpisode) {
            this.currentepisode = any
            showInfo(any.info)
            return
        }
        if (any is XCSeriesEpisodeInfo) {
            // Each field replaces the shown text only when non-empty; for example, an episode with
            // an empty plot keeps the previous description on screen.
            if (any.plot != null && any.plot?.length!! > 0) {
                findViewById<TextView>(R.id.videoShortDesc).text = any.plot
            }
            if (any.director != null && !any.director.isNullOrBlank()) {
                findViewById<TextView>(R.id.videoDirector).text = any.director
            }
            if (any.cast != null && any.cast?.length!! > 0) {
                findViewById<TextView>(R.id.videoStars).text = any.cast
            }
            if (any.releasedate != null && any.releasedate?.length!! > 0) {
                findViewById<TextView>(R.id.videoYear).text = any.releasedate
            }
            // Episode images go to the screen background, while season and film covers go to the
            // small poster.
            val poster = any.movie_image
            var imageView: ImageView = findViewById(R.id.activity_series_background)
            Utils.getLogo(ctx, poster, imageView, false)
            return
        }
        if (any is XCSeriesSeason) {
            this.currentepisode = null;
            if (any.overview != null && any.overview?.length!! > 0) {
                findViewById<TextView>(R.id.videoShortDesc).text = any.overview
            }
            if (any.air_date != null && any.air_date?.length!! > 0) {
                findViewById<TextView>(R.id.videoYear).text = any.air_date
            }
            var poster = any.cover
            var imageView: ImageView = findViewById(R.id.videoSmallPoster)
            Utils.getLogo(ctx, poster, imageView, false)
            return
        }
        // Film info and streams set every text field unconditionally, so null or empty values
        // overwrite what was shown before.
        if (any is XCSeriesFilmInfo) {
            this.currentepisode = null;
            findViewById<TextView>(R.id.videoName).text = any.name
            findViewById<TextView>(R.id.videoDirector).text = any.director
            findViewById<TextView>(R.id.videoYear).text = any.releaseDate
            findViewById<TextView>(R.id.videoStars).text = any.cast
            findViewById<TextView>(R.id.videoShortDesc).text = any.plot
            var poster = any.cover
            var imageView: ImageView = findViewById(R.id.videoSmallPoster)
            Utils.getLogo(ctx, poster, imageView, false)
            return
        }
        if (any is XCSeriesStream) {
            this.currentepisode = null;
            findViewById<TextView>(R.id.videoName).text = any.name
            findViewById<TextView>(R.id.videoDirector).text = any.director
            findViewById<TextView>(R.id.videoStars).text = any.cast
            findViewById<TextView>(R.id.videoShortDesc).text = any.plot
            findViewById<TextView>(R.id.videoYear).text = any.releaseDate
            // The backdrop paths are handed to the presenter rather than loaded here.
            seriesPresenter?.loadPostersSlides(any.backdrop_path)
            return
        }
        // Any other type, including null, is shown as its toString text in a short snackbar; a
        // null argument therefore displays "null".
        val snackbar = Snackbar.make(findViewById<ConstraintLayout>(R.id.activity_series), any.toString(), Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    override fun setScreenBackground(url: String?) {
        var imageView: ImageView = findViewById(R.id.activity_series_background)
        Utils.getLogo(ctx, url, imageView, false)
    }

    /**
     * The cast throws ClassCastException for anything other than XCSeriesEpisode, and
     * Integer.parseInt throws NumberFormatException when the id is not a decimal integer.
     */
    fun startVideo(v: Any){
        var intent = Intent(ctx, VideoPlayerSTB::class.java)
        val episode = v as XCSeriesEpisode
        // Null title, added date, extension and direct source become empty strings, the season
        // number is passed as text, and the final true is passed unchanged to XCMovieData.
        var data = XCMovieData(Integer.parseInt(episode.id), episode.title ?: "", episode.added ?: "", episode.season.toString(), episode.container_extension ?: "", episode.custom_sid, episode.direct_source ?: "", true)
        // The player receives the data as a Gson JSON string under the "object" extra.
        intent.putExtra("object", GsonBuilder().create().toJson(data))
        startActivity(intent)
    }
}

/*
 * An Android activity for watching live TV. It shows a category list, the channels in the chosen
 * category, the programme guide for the highlighted channel and a video preview that can expand to
 * full screen. buildTVList loads categories and streams over HTTP, then restores the last channel
 * from preferences and fills the adapters. Moving through categories schedules ChannelsViewTask on
 * genreTimer, and moving through channels schedules EpgRefreshTask on timer. Clicking a channel
 * plays it through startPlayChannel and mpStart, and categories whose name contains "adult" first
 * ask for a parent code on the on-screen keyboard. The layout resource fields are read in
 * onCreate, so they need their values before that call.
 */
package pw.bribenix.xc

import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputType
import android.transition.AutoTransition
import android.transition.Transition
import android.transition.TransitionManager
import android.view.Display
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Timer

import pw.bribenix.xc.helpers.AsyncResponse
import pw.bribenix.xc.helpers.CustomPlayerInterface
import pw.bribenix.xc.helpers.HttpGetRequest
import pw.bribenix.xc.helpers.XCApi
import pw.bribenix.xc.helpers.XCCategorie
import pw.bribenix.xc.helpers.XCEpgItem
import pw.bribenix.xc.helpers.XCLiveStream

/**
 * Base screen that subclasses configure through the open resource fields and through the
 * startEPGActivity and delayedInfo hooks.
 */
open class TVActivity : ActivityTemplate() {

    /**
     * Formats dates as day, month and four-digit year in the device locale.
     */
    private var apiDateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    private var updateEPGArray:Runnable? = null
    /**
     * FILL stretches the video to the full screen width and height. CROP keeps the video's own
     * ratio at full screen width.
     */
    enum class Aspect { CROP, FILL }

    lateinit var tvCurEPGList:ListView
    lateinit var tvListAdapter: TVListAdapter
    lateinit var currentepg: CustomEPG
    var epgcurarr:ArrayList<XCEpgItem>? = null
    /**
     * buildTVList sets this to an empty list and loads it into epgnowadapter.
     */
    var epgarr:ArrayList<XCEpgItem>? = null
    val TAG = "TVACTIVITY"
    lateinit var curEPGHeaderView: View

    /**
     * Layout ids that onCreate passes to the adapters, to CustomEPG and to the header inflater.
     * The default of 0 is not a usable resource.
     */
    open var tvLayoutRes = 0
    var epgHeaderRes = 0
    var curEpgLayoutRes = 0
    var genresLayoutRes = 0

    /**
     * Delays in milliseconds before a scheduled EPG task (timerEPGPeriod) or channel-list task
     * (timerGenrePeriod) runs; 0 runs it at once on the timer thread.
     */
    var timerEPGPeriod = 0L
    var timerGenrePeriod = 0L

    lateinit var tvGenreList:ListView
    lateinit var genreAdapter: TVGenresAdapter
    lateinit var epgcuradapter: EPGCustomAdapter
    lateinit var epgnowadapter: EPGCustomAdapter

    lateinit var ic: InputConnection
    lateinit var parentCodeLayout: RelativeLayout
    lateinit var inputParentCode: EditText
    lateinit var mKeyboard: KeyButton

    var tvFullListArr:ArrayList<XCLiveStream>? = null
    var tvListArr:ArrayList<XCLiveStream>? = null
    var genresArray:ArrayList<XCCategorie>? = null

    /**
     * Holds the category_id, not the name, of the last clicked or selected category; it is passed
     * to setChannelsView.
     */
    var curGenre = "All"
    var curChannelID = 0

    /**
     * Index into genresArray that buildTVList uses to choose the category whose channels load
     * first.
     */
    var curGenreNum = 0
    /**
     * Position in tvListArr of the highlighted channel. delayedInfo reads it to build the info
     * overlay.
     */
    var selectedChannel = 0
    /**
     * Position in tvListArr that playback and focus restoration use. Clicks, selections and
     * startPlayChannel update it, and setGenreArray resets it to 0.
     */
    var selectedChannelInList = 0
    var firstVisibleChannel = 0
    /**
     * Reset to 0 each time a different channel is highlighted.
     */
    var epgShift = 0
    /**
     * Restored as the list selection whenever the category list regains focus.
     */
    var selectedGenreInList = 0

    lateinit var tvChannelsList:ListView

    lateinit var tvFrameChannels:RelativeLayout
    lateinit var transition:Transition
    var customPlayer: CustomPlayerInterface? = null
    var videoActivityClass:Class<*>? = null
    /**
     * Layout params of the video view, which switchAspect edits in place and applies again.
     */
    private var lpFull: ViewGroup.LayoutParams? = null
    /**
     * Set in onCreate to 70% of the screen; for example, 1920x1080 gives 1344x756.
     */
    private var mpHeight:Int = 0
    private var mpWidth:Int = 0
    /**
     * Timer for EPG refresh tasks; makeCurrentEPG replaces it on every call.
     */
    private var timer:Timer? = null
    private var genreTimer:Timer? = null
    private var tvHandler:Handler? = null
    /**
     * Main-thread handler: a message with what 1 shows the progress bar and what 0 hides it.
     */
    var tvProgressH:Handler? = null
    /**
     * Position in tvListArr of the channel the player reports after each click; -1 until the first
     * click.
     */
    var playingChannel = -1

    /**
     * Lowercased and matched against "adult" in startPlayChannel to decide whether the parent code
     * is needed.
     */
    var curGenreName = "All"

    lateinit var tvLinearChannels:LinearLayout
    private var curEPGListHeight = 0
    private var curEPGListWidth = 0

    lateinit var screenSize: Point
    lateinit var tvChName:TextView
    lateinit var tvMainLayout:LinearLayout
    lateinit var tvCurProgramLayout:LinearLayout

    lateinit var selectedItem: View
    lateinit var clickedItem:View
    open lateinit var sh:SurfaceHolder
    var sfWidth = 0
    var sfHeight = 0
    lateinit var tvTextGenre:TextView

    lateinit var tvProgressBar:ProgressBar
    var curGenreID = ""
    /**
     * Set to true only by checkParentPass. It goes back to false on every category click or
     * selection and on every non-adult playback, so the code is asked for again after leaving the
     * category.
     */
    var adult_allowed = false

    lateinit var tvPowerBtn:ImageButton
    lateinit var tvEPGBtn:Button
    var tvBottomBar:LinearLayout? = null
    lateinit var tvVideoView:SurfaceView

    lateinit var tvLinearPreview:LinearLayout
    lateinit var tvLinearVideo:LinearLayout

    /**
     * Starts as FILL, and switchAspect() flips it on each call.
     */
    private var screenratio = Aspect.FILL

    lateinit var tvplayer:TVPlayerTemplate
    /**
     * Replaced in onCreate by a main-looper handler that the keyboard view receives.
     */
    private var parentCheckHandler:Handler = Handler()

    var tvPlayerClass:Class<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Records TV as the current app and stores the preferred player.
        GlobalVars.setCurApp(mContext, GlobalVars.localApps.TV)
        GlobalVars.setPref(mContext, "PLAYER", Config.preferPlayer)

        // Placeholder views, so that these lateinit fields are initialized before any listener
        // reads them.
        clickedItem = View(mContext)
        selectedItem = View(mContext)

        tvapi = XCApi(mContext)
        tvLinearChannels = findViewById<LinearLayout>(R.id.tvLinearChannels)
        tvFrameChannels = findViewById<RelativeLayout>(R.id.tvFrameChannels)
        tvChannelsList = findViewById<ListView>(R.id.tvChannelsList)
        tvGenreList = findViewById<ListView>(R.id.tvGenreList)
        tvLinearPreview = findViewById<LinearLayout>(R.id.tvLinearPreview)
        tvLinearVideo = findViewById<LinearLayout>(R.id.tvLinearVideo)
        tvVideoView = findViewById<SurfaceView>(R.id.tvVideoView)

        tvCurEPGList = findViewById<ListView>(R.id.curEPGlist)
        // The guide list takes no focus, so D-pad moves stay on the category and channel lists. A
        // click on any row still opens the guide through the startEPGActivity hook.
        tvCurEPGList.setFocusable(false)
        tvCurEPGList.setOnItemClickListener(object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                startEPGActivity()
            }
        })
        // The header is inflated from epgHeaderRes with no parent. As a ListView header it takes
        // position 0 ahead of the adapter rows.
        curEPGHeaderView = layoutInflater.inflate(epgHeaderRes, null)
        tvCurEPGList.addHeaderView(curEPGHeaderView)

        tvChName = findViewById<TextView>(R.id.tvChName)
        tvProgressBar = findViewById<ProgressBar>(R.id.tvProgressBar)
        tvTextGenre = findViewById<TextView>(R.id.tvTextGenre)
        parentCodeLayout = findViewById<RelativeLayout>(R.id.parentCodeLayout)
        mKeyboard = findViewById<KeyButton>(R.id.tvKeyBoardView)
        mKeyboard.setFocusable(true)

        // A message with what 1 checks the code typed into inputParentCode. Other message codes
        // are ignored.
        parentCheckHandler = object:Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg:Message) {
                if(msg.what == 1) {
                    checkParentPass(inputParentCode)
                }
            }
        }
        mKeyboard.handler = parentCheckHandler
        inputParentCode = findViewById<EditText>(R.id.inputParentCode)
        // The field never takes focus. Digits reach it through the InputConnection that
        // showParentCodeInput hands to mKeyboard.
        inputParentCode.setFocusable(false)
        inputParentCode.setFocusableInTouchMode(false)
        inputParentCode.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        inputParentCode.setTextIsSelectable(true)

        tvListAdapter = TVListAdapter(mContext, tvLayoutRes)
        genreAdapter = TVGenresAdapter(mContext, genresLayoutRes)
        epgnowadapter = EPGCustomAdapter(mContext, curEpgLayoutRes)
        epgcuradapter = EPGCustomAdapter(mContext, curEpgLayoutRes)

        tvPowerBtn = findViewById<ImageButton>(R.id.tvPowerBtn)
        tvPowerBtn.setOnFocusChangeListener(onFocusChangeListener())
        tvPowerBtn.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v:View) {
                finish()
            }
        })

        tvEPGBtn = findViewById<Button>(R.id.tvEPGBtn)
        tvEPGBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                startEPGActivity()
            }
        })

        tvMainLayout = findViewById<LinearLayout>(R.id.tvMainLayout)
        tvCurProgramLayout = findViewById<LinearLayout>(R.id.tvCurProgramLayout)
        transition = AutoTransition()
        // Read in onCreate before the first layout pass, so the view usually still reports 0 here.
        curEPGListHeight = tvCurEPGList.getHeight()
        curEPGListWidth = tvCurEPGList.getWidth()
        sh = tvVideoView.getHolder()

        // Lets code on other threads show or hide the progress bar on the main thread. Message 1
        // is sent at once so the bar stays up until the lists arrive.
        tvProgressH = object:Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg:Message) {
                if(msg.what == 1) {
                    tvProgressBar.setVisibility(View.VISIBLE)
                } else if(msg.what == 0) {
                    tvProgressBar.setVisibility(View.GONE)
                }
                super.handleMessage(msg)
            }
        }
        tvProgressH?.sendEmptyMessage(1)

        currentepg = CustomEPG(mContext, curEpgLayoutRes)

        // The player gets the surface and its size when the surface is created, follows later size
        // changes, and is released when the surface is destroyed.
        sh.addCallback(object:SurfaceHolder.Callback {
            override fun surfaceCreated(holder:SurfaceHolder) {
                customPlayer?.setDisplay(sh)
                customPlayer?.setSize(tvVideoView.getWidth(), tvVideoView.getHeight())
            }

            override fun surfaceChanged(holder:SurfaceHolder, format:Int, w:Int, h:Int) {
                sfWidth = w
                sfHeight = h
                customPlayer?.setSize(sfWidth, sfHeight)
            }

            override fun surfaceDestroyed(holder:SurfaceHolder) {
                customPlayer?.release()
            }
        })

        // Physical screen size, used for the full-screen aspect modes and the 70% sizes.
        screenSize = Point()
        var display:Display? = null
        val windowManager = getWindowManager()
        display = windowManager.getDefaultDisplay()

        display?.getSize(screenSize)

        // TVPlayerTemplate is bound to the programme info layout, the surface and playbackHandler;
        // its player becomes customPlayer.
        tvplayer = TVPlayerTemplate(mContext, tvCurProgramLayout, sh, playbackHandler)
        customPlayer = tvplayer.player

        lpFull = tvVideoView.getLayoutParams()
        mpWidth = (screenSize.x * 0.7).toInt()
        mpHeight = (screenSize.y * 0.7).toInt()
        tvFullListArr = ArrayList<XCLiveStream>()
        tvGenreList.setOnItemClickListener(tvGenreClick())
        tvGenreList.setOnItemSelectedListener(tvGenreSelect())
        // Each list swaps its selector drawable on focus change and restores its last row, so
        // returning with the D-pad lands where the user left off.
        tvGenreList.setOnFocusChangeListener(object:View.OnFocusChangeListener {
            override fun onFocusChange(v:View, hasFocus:Boolean) {

                if(tvGenreList.isFocused()) {
                    tvGenreList.setSelector(R.drawable.item_selected)
                    tvGenreList.setSelection(selectedGenreInList)
                } else {
                    tvGenreList.setSelector(R.drawable.item_unselected)
                }
            }
        })

        tvChannelsList.setOnFocusChangeListener(object:View.OnFocusChangeListener {
            override fun onFocusChange(v:View, hasFocus:Boolean) {

                if(tvChannelsList.isFocused()) {
                    tvChannelsList.setSelector(R.drawable.item_selected)
                    tvChannelsList.setSelection(selectedChannelInList)
                } else {
                    tvChannelsList.setSelector(R.drawable.item_unselected)
                }
            }
        })

        tvChannelsList.setOnItemClickListener(tvChannelClickListener())
        tvChannelsList.setOnItemSelectedListener(tvSelectedItemListener())
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs after layout, so heights are real here; for example, a 600 px video and a 48 px bar
        // give a top padding of 276.
        val y = tvVideoView.getHeight() / 2
        // center the progress bar vertically over the video view
        tvProgressBar.setPadding(0, y - tvProgressBar.getHeight() / 2, 0, 0)
    }
    open fun startEPGActivity() {}

    /**
     * With true, a playing player gets the full-screen view without padding, while a stopped
     * player is only started. With false, the panels and padding come back, focus returns to the
     * channel row, the player is resized and the channel id is stored as LastChannel.
     */
    fun showFullScreen(isFull:Boolean) {

        if(isFull) {
            if(customPlayer != null && customPlayer!!.isPlaying()) {
                showFullScreenVideo(true)
                lpFull = tvVideoView.getLayoutParams()
                tvVideoView.invalidate()
                tvLinearPreview.setPadding(0, 0, 0, 0)
            } else if(customPlayer != null) {
                customPlayer!!.start()
            }
        } else {
            tvLinearPreview.setPadding(16, 16, 16, 16)
            showFullScreenVideo(false)
            val vW = tvVideoView.getWidth()
            val vH = tvVideoView.getHeight()
            tvChannelsList.requestFocus()
            tvChannelsList.setSelection(selectedChannelInList)
            tvChannelsList.requestFocusFromTouch()
            if(customPlayer != null) customPlayer!!.setSize(vW, vH)
            GlobalVars.setPref(mContext, "LastChannel", customPlayer!!.getChannelID())
        }
    }

    open fun showFullScreenVideo(full:Boolean) {

        // The transitions are started before the visibility changes, so that AutoTransition
        // animates them.
        TransitionManager.beginDelayedTransition(tvLinearChannels, transition)
        TransitionManager.beginDelayedTransition(tvCurEPGList, transition)
        TransitionManager.beginDelayedTransition(tvBottomBar, transition)

        if(full) {
            tvLinearChannels.visibility = View.GONE
            tvCurEPGList.visibility = View.GONE
            tvBottomBar!!.visibility = View.GONE
        } else {
            tvLinearChannels.visibility = View.VISIBLE
            tvCurEPGList.visibility = View.VISIBLE
            tvBottomBar!!.visibility = View.VISIBLE
        }
    }

    /**
     * Full-screen state is not kept in a flag; the channel panel being GONE is what marks it.
     */
    fun isFullPreview():Boolean {
        return if(tvLinearChannels.getVisibility() == View.GONE) true else false
    }

    /**
     * Divides video width by height as floats; for example, 1920 by 1080 gives about 1.78.
     */
    fun getRatio():Float {
        var ratio = 0f
        val w = customPlayer!!.getVideoWidth()
        val h = customPlayer!!.getVideoHeight()
        ratio = w.toFloat() / h.toFloat()
        return ratio
    }

    /**
     * Applies the other mode and then records it, so repeated calls alternate between FILL and
     * CROP.
     */
    fun switchAspect() {

        when(screenratio) {
            Aspect.CROP -> {
                switchAspect(Aspect.FILL)
                screenratio = Aspect.FILL
            }
            Aspect.FILL -> {
                switchAspect(Aspect.CROP)
                screenratio = Aspect.CROP
            }
        }
    }

    /**
     * CROP sets the height to screen width divided by the video ratio. A 4:3 video (ratio 1.33) on
     * a 1920 px screen gets 1440 px, which is taller than a 1080 px screen, while a 16:9 video
     * gets 1080. Any exception leaves full screen.
     */
    fun switchAspect(aspect:Aspect) {

        try {
            when(aspect) {
                Aspect.FILL -> {
                    lpFull!!.width = screenSize.x
                    lpFull!!.height = screenSize.y
                    tvVideoView.setLayoutParams(lpFull)
                }
                Aspect.CROP -> {
                    lpFull!!.width = screenSize.x
                    lpFull!!.height = (lpFull!!.width / getRatio()).toInt()
                    tvVideoView.setLayoutParams(lpFull)
                }
            }
        } catch(e:Exception) {
            if(isFullPreview()) showFullScreen(false)
        }
    }

    /**
     * Asks a still-running earlier info thread to stop, shows the name and logo at once, then
     * loads the rest of the channel info in ChannelInfoTask on a new thread.
     */
    fun makeInfo(ch:XCLiveStream) {

        if(infothread != null && infothread!!.isAlive) {
            infothread!!.interrupt()
        }
        tvplayer.setName(ch.name)
        tvplayer.setLogopath(ch.stream_icon)
        infothread = Thread(ChannelInfoTask(this, ch))
        infothread!!.start()
    }

    private var infothread:Thread? = null
    override fun onStop() {

        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if(customPlayer != null) {
            customPlayer!!.release()
        }
    }

    override fun onPause() {

        super.onPause()
        if(customPlayer != null) {
            customPlayer!!.pause()
        }
    }

    /**
     * Recreates the player if needed and reattaches it to the surface. The lists load again only
     * when tvListArr is null or empty, so coming back from another screen keeps the current state.
     */
    override fun onResume() {

        super.onResume()

        if(customPlayer == null) {
            customPlayer = CustomMediaPlayerNew(mContext, playbackHandler).player
        }

        if(customPlayer != null) {
            customPlayer!!.setSurfaceHolder(sh)
        }
        tvHandler = Handler()
        if(tvListArr == null || (tvListArr != null && tvListArr!!.size == 0)) {
            buildTVList()
        }
    }

    /**
     * Creates a player on demand, stores the channel as LastChannel, and plays the stream's
     * direct_source when it is non-empty or the API media URL otherwise. Errors are printed, and
     * the info overlay still appears when in full screen.
     */
    fun mpStart(channelID:Int) {

        try {
            if(customPlayer == null) {
                customPlayer = CustomMediaPlayerNew(mContext, playbackHandler).player

                customPlayer?.setSurfaceHolder(sh)
            }
            val position = getChannelPosition(tvListArr, channelID)
            GlobalVars.setPref(mContext, "LastChannel", channelID)
            val directSource = tvListArr?.get(position)?.direct_source
            if(!directSource.isNullOrEmpty()) {
                customPlayer?.prepare(directSource)
            } else {
                customPlayer?.prepare(tvapi.getMediaUrl(channelID, XCApi.ContentTypes.TV))
            }
            customPlayer?.setChannelID(channelID)
        } catch(e:Exception) {

            e.printStackTrace()
        }

        if(isFullPreview()) {
            delayedInfo()
        }
    }


    /**
     * Starts two requests one after the other: categories, then all live streams. The stream
     * callback reads genresArray from the categories callback and finishes the activity when it is
     * still null or empty at that point. It does the same when no streams arrive.
     */
    fun buildTVList() {

        tvProgressBar.setVisibility(View.VISIBLE)
        var gethttp = HttpGetRequest(object:AsyncResponse {
            override fun processFinish(output:Any?) {

                genresArray = tvapi.getCategoriesList(output as String)

                if(genresArray == null || (genresArray != null && genresArray!!.size == 0)) {

                    finish()
                }
            }
        })
        gethttp.execute(tvapi.getCategoriesUrl(XCApi.ContentTypes.TV))

        gethttp = HttpGetRequest(object:AsyncResponse {
            override fun processFinish(output:Any?) {

                tvFullListArr = tvapi.getTVList(output as String)

                if(tvFullListArr == null || (tvFullListArr != null && tvFullListArr!!.size == 0) || genresArray.isNullOrEmpty()) {
                    finish()
                    return
                }
                // The first list shown holds the channels of the first category.
                tvListArr = Utils.getChannelsByCategory(tvFullListArr!!, genresArray!![0].category_id)

                epgarr = ArrayList<XCEpgItem>()

                // Both fields read the LastGenre preference, which tvGenreClick stores as a
                // category name.
                curGenreID = GlobalVars.getString(mContext, "LastGenre")
                curGenreName = GlobalVars.getString(mContext, "LastGenre")
                curChannelID = GlobalVars.getInt(mContext, "LastChannel")
                // Restores the last played channel's position; when the lookup throws and the list
                // is not empty, the first channel is used.
                try {
                    selectedChannel = getChannelPosition(tvListArr, curChannelID)
                } catch(e:Exception) {
                    if(tvListArr != null && tvListArr!!.size > 0) {
                        selectedChannel = 0
                    }
                }
                genreAdapter.notifyDataSetChanged()
                setChannelsView(tvChannelsList, genresArray!![curGenreNum].category_id!!)
                tvTextGenre.setText(genresArray!![0].category_name)
                genreAdapter.notifyDataSetChanged()
                // The adapter is attached first and then refilled with clear and addAll, which
                // replaces any earlier contents.
                tvGenreList.setAdapter(genreAdapter)
                genreAdapter.clear()

                if(genresArray != null) genreAdapter.addAll(genresArray!!)

                epgnowadapter.clear()

                if(epgarr != null) epgnowadapter.addAll(epgarr!!)
                epgnowadapter.notifyDataSetChanged()

                tvProgressBar.setVisibility(View.GONE)

                tvChannelsList.setSelection(selectedChannel)
                // The guide for the restored channel is requested, and then focus goes to the
                // category list.
                makeCurrentEPG(selectedChannel, tvCurEPGList)

                tvGenreList.requestFocus()
                tvGenreList.requestFocusFromTouch()
                tvGenreList.setSelection(selectedGenreInList)
            }
        })
        gethttp.execute(tvapi.getListsUrl(XCApi.ContentTypes.TV, ""))
    }

    /**
     * Lowercases the category name and matches it against the pattern; for example, "XXX Adult"
     * and "Adults" both match. A non-adult category plays at once and clears adult_allowed. An
     * adult category plays only after checkParentPass has set adult_allowed, and shows the code
     * prompt otherwise.
     */
    fun startPlayChannel(ch:Int) {

        try {
            selectedChannelInList = ch

            val curGenreName = curGenreName.toLowerCase()
            // adult genres need the parent code before playback
            val pattern = Regex(".*adult.*")
            val isAdult = pattern.matches(curGenreName)

            if(!isAdult) {
                adult_allowed = false
                mpStart(tvListArr!![selectedChannelInList].stream_id)
            } else if(isAdult && adult_allowed) {
                mpStart(tvListArr!![selectedChannelInList].stream_id)
            } else {
                showParentCodeInput(true)
            }
            if(!isFullPreview()) {
            } else {
            }
        } catch(e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the programme info and bottom bar, then hides them 10 seconds later. Each call posts
     * its own hide on the calling thread's looper.
     */
    open fun delayedInfo() {

        makeInfo(tvListArr!![selectedChannel])
        tvCurProgramLayout.setVisibility(View.VISIBLE)
        if(tvBottomBar != null) tvBottomBar?.setVisibility(View.VISIBLE)
        TransitionManager.beginDelayedTransition(tvCurProgramLayout, transition)
        TransitionManager.beginDelayedTransition(tvBottomBar, transition)
        Handler().postDelayed(object:Runnable {
            override fun run() {
                tvCurProgramLayout.setVisibility(View.GONE)
                if(tvBottomBar != null) tvBottomBar?.setVisibility(View.GONE)
            }
        }, 10000)
    }

    /**
     * A click on the channel already playing opens full screen. Any other click marks the row,
     * refreshes the guide and starts playback. playingChannel then follows the player's id, which
     * stays on the previous channel when the code prompt appears instead.
     */
    fun tvChannelClickListener():OnItemClickListener {
        return object:OnItemClickListener {
            override fun onItemClick(parent:AdapterView<*>, view:View, position:Int, id:Long) {

                selectedChannelInList = position
                if(customPlayer != null) {
                    if(customPlayer!!.isPlaying() && customPlayer!!.getChannelID() == tvListArr!![position].stream_id) {
                        showFullScreen(true)
                    } else {
                        view.setActivated(true)

                        tvListAdapter.notifyDataSetChanged()
                        makeCurrentEPG(position, tvCurEPGList)
                        startPlayChannel(position)
                    }
                    playingChannel = getChannelPosition(tvListArr, customPlayer!!.getChannelID())
                }
            }
        }
    }

    /**
     * Fires on D-pad moves as well as clicks, keeping both position fields in line with the
     * highlighted row and refreshing its guide.
     */
    fun tvSelectedItemListener():OnItemSelectedListener {
        return object:OnItemSelectedListener {
            override fun onItemSelected(parent:AdapterView<*>, view:View?, position:Int, id:Long) {

                selectedChannelInList = position
                selectedChannel = position
                firstVisibleChannel = tvChannelsList.getFirstVisiblePosition()

                tvListAdapter.notifyDataSetChanged()
                epgShift = 0
                makeCurrentEPG(position, tvCurEPGList)
            }

            override fun onNothingSelected(parent:AdapterView<*>) {}
        }
    }

    /**
     * Channel-list tasks have their own Timer, apart from the EPG tasks'. Cancelling it discards a
     * list load still pending, so only the most recent request runs. Rapid D-pad moves therefore
     * trigger a single load.
     */
    fun setChannelsView(v:ListView, genre:String) {

        try {
            if(genreTimer != null) genreTimer!!.cancel()
            if(genreTimer != null) genreTimer!!.purge()
        } catch(e:Exception) {
            e.printStackTrace()
        }
        // A cancelled java.util.Timer rejects new tasks, so a fresh one is created for each
        // request.
        genreTimer = Timer()

        if(genreTimer != null) {
            genreTimer!!.schedule(ChannelsViewTask(this, genre, v), timerGenrePeriod)
        }
    }

    /**
     * Shows the progress bar and refilters the full stream list to one category, starting again
     * from the first channel.
     */
    fun setGenreArray(tvcategory:String) {

        tvProgressH?.sendEmptyMessage(1)

        selectedChannelInList = 0
        tvListArr = Utils.getChannelsByCategory(tvFullListArr!!, tvcategory)
    }

    /**
     * Uses the same cancel-and-replace timer pattern as setChannelsView, so only the newest guide
     * request runs after timerEPGPeriod. The name label updates at once. A position outside
     * tvListArr is ignored silently.
     */
    fun makeCurrentEPG(num:Int, epgList:ListView) {

        try {
            if(timer != null) timer!!.cancel()
            if(timer != null) timer!!.purge()
        } catch(e:Exception) {
            e.printStackTrace()
        }

        timer = Timer()
        try {
            val stream_id = tvListArr!![num].stream_id
            tvChName.setText(tvListArr!![num].name)

            if(timer != null) timer!!.schedule(EpgRefreshTask(this, stream_id, epgList, num), timerEPGPeriod)
        } catch(e:IndexOutOfBoundsException) {
        }
    }

    /**
     * Persists the category name as LastGenre, loads its channels and moves focus to the channel
     * list.
     */
    fun tvGenreClick():OnItemClickListener {
        return object:OnItemClickListener {
            override fun onItemClick(parent:AdapterView<*>?, view:View?, position:Int, id:Long) {

                selectedGenreInList = position

                curGenreName = genresArray!![position].category_name!!
                GlobalVars.setPref(mContext, "LastGenre", curGenreName)
                curGenre = genresArray!![position].category_id!!
                tvTextGenre.setText(curGenreName)
                adult_allowed = false

                setChannelsView(tvChannelsList, curGenre)
                tvChannelsList.requestFocus()
                tvChannelsList.requestFocusFromTouch()
            }
        }
    }

    /**
     * Does the same work as a click for D-pad highlights, but leaves the stored LastGenre and
     * focus unchanged.
     */
    fun tvGenreSelect(): AdapterView.OnItemSelectedListener = object:OnItemSelectedListener {

        override fun onItemSelected(adapterView: AdapterView<*>, v: View, num: Int, id: Long) {

            selectedGenreInList = num
            curGenreNum = num
            curGenre = genresArray!![num].category_id!!
            curGenreName = genresArray!![num].category_name!!
            adult_allowed = false
            tvTextGenre.setText(curGenreName)
            setChannelsView(tvChannelsList, curGenre)
        }

        override fun onNothingSelected(adapterView: AdapterView<*>) {}
    }

    /**
     * Checks the typed code, hides the prompt and replays the chosen channel. A wrong code leaves
     * adult_allowed false, so startPlayChannel shows the prompt again.
     */
    fun checkParentPass(et: EditText) {

        val pin = et.text.toString()

        adult_allowed = if (pin == GlobalVars.parent_pass) true else false

        adult_allowed = if (pin == Config.parentcode) true else false

        showParentCodeInput(false)
        startPlayChannel(selectedChannelInList)
    }

    /**
     * Showing the prompt leaves full screen first, then gives the keyboard view an InputConnection
     * from the code field so its keys type into it. Hiding it clears the field, so each prompt
     * starts empty.
     */
    fun showParentCodeInput(show:Boolean) {

        if(show) {
            if(isFullPreview()) showFullScreen(false)
            tvMainLayout.setVisibility(View.INVISIBLE)
            parentCodeLayout.setVisibility(View.VISIBLE)
            ic = inputParentCode.onCreateInputConnection(EditorInfo())
            mKeyboard.inputConnection = ic
            mKeyboard.requestFocus()
            mKeyboard.requestFocusFromTouch()
            mKeyboard.selectZero()
        } else {

            inputParentCode.setText("")
            parentCodeLayout.setVisibility(View.GONE)
            tvMainLayout.setVisibility(View.VISIBLE)
            tvChannelsList.requestFocus()
            tvChannelsList.requestFocusFromTouch()
        }
    }

    fun parentCodeVisible():Boolean {
        return if(parentCodeLayout.getVisibility() == View.VISIBLE) true else false
    }

    /**
     * Player progress callback: 1 shows the progress bar and 0 hides it. Other values change
     * nothing.
     */
    override fun playBackProgress(progress:Int) {

        when(progress) {

            1 -> tvProgressBar.setVisibility(View.VISIBLE)
            0 -> tvProgressBar.setVisibility(View.GONE)
        }
    }
}

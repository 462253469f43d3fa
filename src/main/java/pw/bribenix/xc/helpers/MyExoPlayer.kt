/*
 * Wraps an ExoPlayer for playing stream URLs, choosing audio and subtitle languages, and reporting
 * player events to `mHandler` as integer message codes (0, 1, 3 and 4). `initEMP` or the lazy
 * `instance` getter creates the player and track selector and applies the device locale as the
 * audio language. `prepare` only works on a player that already exists, so one of those two must
 * run first. `prepare` then builds an HLS or progressive source and starts playback. A listener
 * rebuilds `mediaTracks` whenever tracks change, and `setTrack` pushes language preferences into
 * the shared `trackSelector`.
 */
package pw.bribenix.xc.helpers

import android.content.Context
import android.net.Uri
import android.os.Handler
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RendererCapabilities
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import java.io.IOException
import java.util.Locale
import pw.bribenix.xc.GlobalVars

class MyExoPlayer(private val mContext: Context, val mHandler: Handler) {
    /**
     * Null until `initEMP` runs. It can be read inside the module but is only assigned in this
     * class.
     */
    internal var emp: SimpleExoPlayer? = null
        private set
    /**
     * `initEMP` replaces this selector. The track listener reads `currentMappedTrackInfo` from
     * whichever selector is current when the callback fires.
     */
    var trackSelector: DefaultTrackSelector = DefaultTrackSelector()
        private set
    /**
     * Written together with `preferredTextLang` only when `setTrack` receives a subtitle language
     * other than `GlobalVars.OFF`.
     */
    private var preferredAudioLang: String? = null
    private var preferredTextLang: String? = null
    private var bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter()
    /**
     * Replaced as a whole on every track change. `setTrack` also writes its preferred-language
     * fields.
     */
    var mediaTracks: CustomPlayerInterface.MediaTracks = CustomPlayerInterface.MediaTracks()
    var channelId: Int = 0

    /**
     * Creates the player on first access, so callers get a non-null player unless building it
     * throws.
     */
    val instance: SimpleExoPlayer?
        get() {
            if (emp == null) {
                initEMP()
            }
            return emp
        }

    fun pause() {
        if (emp != null) {
            emp!!.playWhenReady = false
        }
    }

    fun start() {
        if (emp != null) {
            emp!!.playWhenReady = true
        }
    }

    /**
     * Requires both STATE_READY and playWhenReady. A player that is buffering with playWhenReady
     * set still reports false.
     */
    val isPlaying: Boolean
        get() = emp != null && emp!!.playbackState == Player.STATE_READY && emp!!.playWhenReady

    /**
     * Stops any current playback first, so the old source is dropped before the new one is
     * prepared. If the URL's type is unsupported, `buildMediaSource` throws after this stop has
     * already happened.
     */
    fun prepare(url: String) {
        if (emp != null) {
            emp!!.stop()
        }

        val uri = Uri.parse(url)
        val mediaSource = buildMediaSource(uri)
        // For HLS URLs this message 1 follows the message 0 that `buildMediaSource` has just sent.
        mHandler.sendEmptyMessage(1)
        // Passing true resets the position to the start of the new source, and passing false keeps
        // the player's existing state.
        emp?.prepare(mediaSource, true, false)
        emp?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        emp?.playWhenReady = true
    }

    /**
     * Each call builds a new track selector and a new player, and both fields are replaced.
     * Extension renderers are preferred over the built-in ones when both can handle a format.
     */
    fun initEMP() {
        bandwidthMeter = DefaultBandwidthMeter()
        val renderersFactory = DefaultRenderersFactory(mContext)
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        trackSelector = DefaultTrackSelector()
        emp = SimpleExoPlayer.Builder(mContext, renderersFactory)
                .setTrackSelector(trackSelector)
                .build()

        val locale = Locale.getDefault()
        // Passing `GlobalVars.OFF` for subtitles changes only the audio preference, so the text
        // preference and `mediaTracks` are left as they are.
        setTrack(locale.language, GlobalVars.OFF)

        emp?.addListener(object : Player.EventListener {
            override fun onTracksChanged(
                    trackGroups: TrackGroupArray,
                    trackSelections: TrackSelectionArray
            ) {
                val mappedTrackInfo = trackSelector.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // Rebuilt from scratch so that languages from a previous stream do not linger.
                    mediaTracks = CustomPlayerInterface.MediaTracks()
                    mediaTracks.renderers = ArrayList()
                    mediaTracks.audioLanguages = ArrayList()
                    mediaTracks.textLanguages = ArrayList()
                    // Walks renderer, then group, then track, and counts only tracks whose support
                    // is FORMAT_HANDLED.
                    for (renderer in 0 until mappedTrackInfo.rendererCount) {
                        val rendererTrackGroups = mappedTrackInfo.getTrackGroups(renderer)
                        if (rendererTrackGroups.length != 0) {
                            val trackSelection = trackSelections[renderer]
                            // Reset for each renderer. It ends up holding the language of the
                            // track that renderer selected, once that track has been seen. For
                            // example, with audio tracks "en" then "de" and "de" selected, the
                            // preferred audio language is null after "en" and "de" after "de".
                            var preferredLang: String? = null
                            for (group in 0 until rendererTrackGroups.length) {
                                val trackGroup = rendererTrackGroups.get(group)
                                if (trackGroup.length != 0) {
                                    for (track in 0 until trackGroup.length) {
                                        if (mappedTrackInfo.getTrackSupport(
                                                        renderer,
                                                        group,
                                                        track
                                                ) == RendererCapabilities.FORMAT_HANDLED
                                        ) {
                                            val language = trackGroup.getFormat(track).language
                                            // A track counts as selected only when the selection
                                            // uses this very group object and contains this track
                                            // index.
                                            if (trackSelection != null && trackSelection.trackGroup == trackGroup && trackSelection.indexOf(
                                                            track
                                                    ) != -1
                                            ) {
                                                preferredLang = language
                                            }
                                            // Only audio and text renderers are recorded, and
                                            // video and other types are skipped. A format with no
                                            // language adds null to the list, but only once,
                                            // because of the `contains` check.
                                            when (emp?.getRendererType(renderer)) {
                                                C.TRACK_TYPE_AUDIO -> {
                                                    mediaTracks.preferredAudioLanguages =
                                                        preferredLang
                                                    if (!mediaTracks.audioLanguages.contains(
                                                            language
                                                        )
                                                    ) {
                                                        mediaTracks.audioLanguages.add(language)
                                                    }
                                                }
                                                C.TRACK_TYPE_TEXT -> {
                                                    mediaTracks.preferredTextLanguages =
                                                        preferredLang
                                                    if (!mediaTracks.textLanguages.contains(language)) {
                                                        mediaTracks.textLanguages.add(language)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Sent after the lists are rebuilt. The same code 4 is also sent when playback
                    // reaches STATE_ENDED.
                    mHandler.sendEmptyMessage(4)
                }
            }

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

            }

            override fun onPositionDiscontinuity(reason: Int) {

            }

            // Code 0 is sent each time loading stops; nothing is sent when loading starts.
            override fun onLoadingChanged(isLoading: Boolean) {
                if (!isLoading) {
                    mHandler.sendEmptyMessage(0)
                }
            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // Uses code 3, the same code that `onPlayerStateChanged` sends when playback
                // becomes ready and playing.
                mHandler.sendEmptyMessage(3)
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Checked in this order: ready and playing sends 3, ended sends 4, buffering sends
                // 1. Ready while paused, and idle, send nothing.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    mHandler.sendEmptyMessage(3)
                } else if (playbackState == Player.STATE_ENDED) {
                    mHandler.sendEmptyMessage(4)
                } else if (playbackState == Player.STATE_BUFFERING) {
                    mHandler.sendEmptyMessage(1)
                }
            }

            override fun onSeekProcessed() {

            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

            }
        })

    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // The type is inferred from the URI, mainly its path extension, so an ".m3u8" path selects
        // HLS and an unrecognized extension gives TYPE_OTHER.
        @C.ContentType val type = Util.inferContentType(uri)
        val dataSourceFactory = DefaultDataSourceFactory(mContext, "ua")
        when (type) {
            C.TYPE_HLS -> {
                val hlsFactory = HlsMediaSource.Factory(dataSourceFactory)
                // No retries are set, and zero retry delay and zero exclusion time are returned.
                hlsFactory.setLoadErrorHandlingPolicy(object : LoadErrorHandlingPolicy {
                    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
                        return 0
                    }

                    override fun getBlacklistDurationMsFor(
                            dataType: Int,
                            loadDurationMs: Long,
                            exception: IOException,
                            errorCount: Int
                    ): Long {
                        return 0
                    }

                    override fun getRetryDelayMsFor(
                            dataType: Int,
                            loadDurationMs: Long,
                            exception: IOException,
                            errorCount: Int
                    ): Long {
                        return 0
                    }
                })
                val hlsSource = hlsFactory.createMediaSource(uri)
                // Only the HLS branch sends a message here, and it does so before the player is
                // prepared.
                mHandler.sendEmptyMessage(0)
                return hlsSource
            }
            // Covers progressive files and any URL whose extension is not recognized as a
            // streaming format.
            C.TYPE_OTHER -> {
                val progressiveFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
                progressiveFactory.setLoadErrorHandlingPolicy(object : LoadErrorHandlingPolicy {
                    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
                        return 0
                    }

                    override fun getBlacklistDurationMsFor(
                            dataType: Int,
                            loadDurationMs: Long,
                            exception: IOException,
                            errorCount: Int
                    ): Long {
                        return 0
                    }

                    override fun getRetryDelayMsFor(
                            dataType: Int,
                            loadDurationMs: Long,
                            exception: IOException,
                            errorCount: Int
                    ): Long {
                        return 0
                    }
                })
                return progressiveFactory.createMediaSource(uri)
            }
            else -> throw IllegalStateException("Unsupported type: " + type)
        }
    }

    /**
     * The audio language is always applied. A subtitle language other than `GlobalVars.OFF` also
     * sets the text preference and records both languages in `mediaTracks` and in the private
     * fields. Each builder starts from the selector's current parameters, so unrelated settings
     * are kept.
     */
    fun setTrack(alang: String, slang: String) {
        var selectionParameters: DefaultTrackSelector.Parameters
        var parametersBuilder: DefaultTrackSelector.ParametersBuilder
        if (slang == GlobalVars.OFF) {
            parametersBuilder = trackSelector.parameters.buildUpon()
            parametersBuilder.setPreferredAudioLanguage(alang)
            selectionParameters = parametersBuilder.build()
        } else {
            parametersBuilder = trackSelector.parameters.buildUpon()
            parametersBuilder.setPreferredAudioLanguage(alang)
            parametersBuilder.setPreferredTextLanguage(slang)
            selectionParameters = parametersBuilder.build()
            mediaTracks.preferredTextLanguages = slang
            mediaTracks.preferredAudioLanguages = alang
            preferredAudioLang = alang
            preferredTextLang = slang
        }
        // Applying new parameters can trigger a new track selection. The resulting
        // `onTracksChanged` replaces `mediaTracks` and its preferred languages with what was
        // actually selected.
        trackSelector.setParameters(selectionParameters)
    }
}

package pw.bribenix.xc

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.SubtitleView
import pw.bribenix.xc.helpers.CustomPlayerInterface
import pw.bribenix.xc.helpers.MyExoPlayer

/**
 * Makes the app's player: a CustomPlayerInterface over MyExoPlayer, whose messages go to handler.
 */
class CustomMediaPlayerNew @JvmOverloads constructor(context: Context, handler: Handler = Handler(Looper.getMainLooper())) {

    val player = Player(MyExoPlayer(context, handler))

    /**
     * A released player is made anew by the next prepare, with the holder and subtitle view it had.
     * ExoPlayer takes calls on the main thread only, where a prepare from another thread is passed.
     */
    class Player(val exo: MyExoPlayer) : CustomPlayerInterface {
        private val main = Handler(Looper.getMainLooper())
        private var holder: SurfaceHolder? = null
        private var subtitleView: SubtitleView? = null
        private var released = true

        override fun prepare(url: String) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                main.post { prepare(url) }
                return
            }
            if (released) {
                exo.initEMP()
                holder?.let { exo.emp?.setVideoSurfaceHolder(it) }
                subtitleView?.let { exo.emp?.addTextOutput(it) }
                released = false
            }
            exo.prepare(url)
        }

        override fun start() = exo.start()

        override fun stop() {
            exo.emp?.stop()
        }

        override fun pause() = exo.pause()

        override fun release() {
            exo.emp?.release()
            released = true
        }

        override fun getCurrentPosition() = exo.emp?.currentPosition?.toInt() ?: 0

        override fun isPlaying() = exo.isPlaying

        override fun getDuration(): Int {
            val duration = exo.emp?.duration ?: C.TIME_UNSET
            return if (duration == C.TIME_UNSET) 0 else duration.toInt()
        }

        override fun getVideoHeight() = exo.emp?.videoFormat?.height ?: 0

        override fun getVideoWidth() = exo.emp?.videoFormat?.width ?: 0

        override fun setDisplay(sh: SurfaceHolder) = setSurfaceHolder(sh)

        override fun seekTo(mp: Int) {
            exo.emp?.seekTo(mp.toLong())
        }

        /**
         * 1 fits the video into the surface and 2 crops it to fill the surface (ExoPlayer's
         * scaling modes).
         */
        override fun setAspect(a: Int) {
            exo.emp?.videoScalingMode = a
        }

        override fun getAspect() = exo.emp?.videoScalingMode ?: 0

        override fun getAudioSessionId() = exo.emp?.audioSessionId ?: 0

        override fun setSubtitleView(s: SubtitleView) {
            subtitleView = s
            exo.emp?.addTextOutput(s)
        }

        /**
         * ExoPlayer scales to the surface itself, so the size is not needed.
         */
        override fun setSize(height: Int, width: Int) {}

        override fun setChannelID(cid: Int) {
            exo.channelId = cid
        }

        override fun getChannelID() = exo.channelId

        override fun setSurfaceHolder(s: SurfaceHolder) {
            holder = s
            exo.emp?.setVideoSurfaceHolder(s)
        }

        override fun getMediaTracks() = exo.mediaTracks

        /**
         * type is the audio language and value the subtitle language; a subtitle language not
         * yet known leaves the subtitles as they are.
         */
        override fun setTrack(type: String?, value: String?) {
            exo.setTrack(type ?: "", value ?: GlobalVars.OFF)
        }
    }
}

/*
 * Plays a bundled start video while fetching a JSON settings file that sets the middleware URL and
 * stream extension in Config, then opens LoginActivity and finishes. The prepared listener starts
 * the request, and the completion listener holds navigation until that request stops running. When
 * the splash screen is turned off in Config, the URL comes from Config.get_mwurl and login opens
 * at once.
 */
package pw.bribenix.xc

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import com.google.gson.GsonBuilder
import kotlinx.android.synthetic.main.activity_splash.*
import pw.bribenix.xc.helpers.AsyncResponse
import pw.bribenix.xc.helpers.HttpGetRequest
import pw.bribenix.xc.helpers.XCURL

class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val context = this
        var settingsRequest: AsyncTask<*, *, *>? = null

        Config.settings_url = "https://settings.example/app/xc/clients/subscription/client.json"

        // The raw resource id is appended to an android.resource URI so that VideoView can load
        // the packaged video.
        val uri = "android.resource://" + packageName + "/" + R.raw.startvideo
        splash_videoview.setVideoPath(uri)

        if (Config.splashscreen) {
            // While the video plays, load the middleware URL and stream format from the settings file
            splash_videoview.setOnPreparedListener { mp ->
                if (Config.settings_url.isNullOrEmpty()) {
                    Config.mwurl = Config.get_mwurl()
                } else {
                    settingsRequest = HttpGetRequest(AsyncResponse { output ->
                        val xcurl = GsonBuilder().create().fromJson<XCURL>(output as String, XCURL::class.java)
                        // Missing or empty fields fall back: url to Config.get_mwurl() and format
                        // to m3u8.
                        Config.mwurl = if ((xcurl.url.isNullOrEmpty())) Config.get_mwurl() else xcurl.url
                        Config.ext = if ((xcurl.format.isNullOrEmpty())) "m3u8" else xcurl.format
                    }).execute(Config.settings_url)
                }
            }
            splash_videoview.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    // The login screen reads the middleware URL, so it waits while the settings
                    // request runs.
                    if (settingsRequest?.status == AsyncTask.Status.RUNNING) {
                        // Re-posts this same callback every 100 ms until the task leaves RUNNING.
                        // If the request was never created, settingsRequest is null and navigation
                        // goes ahead at once.
                        splash_videoview.postDelayed({ onCompletion(mp) }, 100)
                        return
                    }
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    // NO_HISTORY keeps the login activity out of the back stack once the user
                    // leaves it, and finish() removes the splash as well.
                    intent.addFlags(intent.flags or Intent.FLAG_ACTIVITY_NO_HISTORY)
                    startActivity(intent)
                    finish()
                }
            })
            splash_videoview.start()
        } else {
            Config.mwurl = Config.get_mwurl()
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(intent.flags or Intent.FLAG_ACTIVITY_NO_HISTORY)
            startActivity(intent)
            finish()
        }
    }
}

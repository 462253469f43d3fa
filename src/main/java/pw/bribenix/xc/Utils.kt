package pw.bribenix.xc

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pw.bribenix.xc.helpers.XCEpgItem
import pw.bribenix.xc.helpers.XCLiveStream
import java.net.URL

class Utils {

    companion object {

        /**
         * Loads the image at url into imageView off the main thread. Where there is none,
         * Config.channel_logo is shown, unless placeholder is false.
         */
        @JvmStatic
        @JvmOverloads
        fun getLogo(context: Context, url: String?, imageView: ImageView, placeholder: Boolean = true) {
            GlobalScope.launch(Dispatchers.Main) {
                val bitmap = withContext(Dispatchers.IO) {
                    try {
                        URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                    } catch (e: Exception) {
                        null
                    }
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                } else if (placeholder) {
                    imageView.setImageResource(Config.channel_logo)
                }
            }
        }

        /**
         * The channels of one category, in list order.
         */
        fun getChannelsByCategory(channels: ArrayList<XCLiveStream>, categoryId: String?): ArrayList<XCLiveStream> {
            return ArrayList(channels.filter { it.category_id == categoryId })
        }

        /**
         * The programmes whose start, in epoch seconds, lies in [from, to).
         */
        fun getEpgArrayScope(epg: ArrayList<XCEpgItem>?, from: Long, to: Long): ArrayList<XCEpgItem> {
            return ArrayList(epg.orEmpty().filter { it.start_timestamp.toLong() in from until to })
        }
    }
}

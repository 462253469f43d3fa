/*
 * Builds request URLs for a player API on the configured server, fetches them with OkHttp and
 * parses the JSON replies with Gson. Credentials are read from preferences at construction and
 * replaced after a successful logOn; both paths recompute authUrl, which every list, category,
 * info and EPG URL extends with an action parameter. Media URLs instead put login and password in
 * the path. Methods taking a response string only parse it, while the others call APIreq
 * themselves and block the calling thread until the reply arrives.
 */
package pw.bribenix.xc.helpers

import android.content.Context
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

import pw.bribenix.xc.Config
import pw.bribenix.xc.GlobalVars

class XCApi(private val context: Context) {
    private val mwurl: String = Config.mwurl
    /**
     * Base query string holding the encoded credentials; it can only be reassigned inside this
     * class, by getCredentials or saveCredentials.
     */
    var authUrl: String? = null
        private set
    /**
     * Filled from preferences in init, then overwritten by logOn with the username the server
     * reports.
     */
    lateinit var login: String
    lateinit var password: String
    val autoplay = Config.autoplay
    private var contenttype: ContentTypes = ContentTypes.TV

    /**
     * Runs before any other member can be used, so login, password and authUrl are already set for
     * the URL builders.
     */
    init {
        getCredentials()
    }

    fun myGson(): Gson {
        val gsonBuilder = GsonBuilder()
        return gsonBuilder.create()
    }

    fun getAuthUrl(login: String, pass: String): String {
        // Both values are form-encoded, so login "a b" becomes username=a+b.
        return "$mwurl/player_api.php?username=${URLEncoder.encode(login, "UTF-8")}&password=${URLEncoder.encode(pass, "UTF-8")}"
    }

    fun getListsUrl(t: ContentTypes, category: String = ""): String {
        // An empty category adds no filter; category "5" appends &category_id=5.
        val s = if (category.isEmpty()) "" else "&category_id=$category"
        return when (t) {
            ContentTypes.TV -> "$authUrl&action=get_live_streams$s"
            ContentTypes.VOD -> "$authUrl&action=get_vod_streams$s"
            ContentTypes.SERIES -> "$authUrl&action=get_series$s"
        }
    }

    fun getMediaUrl(i: Int, ctype: ContentTypes, ext: String): String {
        return when (ctype) {
            // Example: i=42, TV, ext "ts" gives mwurl/live/login/password/42.ts, with the
            // credentials not encoded.
            ContentTypes.TV -> "$mwurl/live/$login/$password/$i.$ext"
            ContentTypes.VOD -> "$mwurl/movie/$login/$password/$i.$ext"
            ContentTypes.SERIES -> "$mwurl/series/$login/$password/$i.$ext"
        }
    }

    fun getMediaUrl(i: Int, ctype: ContentTypes): String {
        return getMediaUrl(i, ctype, Config.ext)
    }

    enum class ContentTypes {
        TV, VOD, SERIES
    }

    /**
     * Returns "OK" only when user_info.auth is exactly 1. A missing user_info, any other auth
     * value, an empty response (Gson returns null) or malformed JSON gives "Login incorrect".
     */
    fun logOn(resp: String): String {
        val auth = try { myGson().fromJson(resp, XCAuth::class.java) } catch (e: Exception) { null }
        if (auth != null) {
            if (auth.user_info?.auth == 1) {
                // The credentials reported by the server replace the local ones, then are
                // persisted and used to rebuild authUrl.
                login = auth.user_info.username
                password = auth.user_info.password
                saveCredentials(login, password)
                return "OK"
            }
        }
        return "Login incorrect"
    }

    fun getCategoriesUrl(ctype: ContentTypes): String {
        return when (ctype) {
            ContentTypes.TV -> "$authUrl&action=get_live_categories"
            ContentTypes.VOD -> "$authUrl&action=get_vod_categories"
            ContentTypes.SERIES -> "$authUrl&action=get_series_categories"
        }
    }

    fun getCategoriesList(resp: String): ArrayList<XCCategorie>? {
        var catList: ArrayList<XCCategorie>? = null
        try {
            // Malformed JSON leaves null; an empty JSON array gives an empty list.
            catList = myGson().fromJson(resp, object : TypeToken<ArrayList<XCCategorie>>() {}.type)
        } catch (e: Exception) {
        }
        return catList
    }

    fun getTVCategoriesList(): ArrayList<XCCategorie>? {
        // Not cached, so categories are fetched again on every call.
        val response = APIreq(getCategoriesUrl(ContentTypes.TV), false)
        if (response != null) {
            var catList: ArrayList<XCCategorie>? = null
            try {
                catList = myGson().fromJson(response, object : TypeToken<ArrayList<XCCategorie>>() {}.type)
            } catch (e: Exception) {
            }
            return catList
        }
        return null
    }

    fun getTVList(): ArrayList<XCLiveStream>? {
        val response = APIreq(getListsUrl(ContentTypes.TV), false)
        if (response != null) {
            var channels: ArrayList<XCLiveStream>? = null
            try {
                val parsed: ArrayList<XCLiveStream> = myGson().fromJson<ArrayList<XCLiveStream>>(response, object : TypeToken<ArrayList<XCLiveStream>>() {}.type)
                // sortedBy is stable, so channels keep server order within one category.
                channels = ArrayList(parsed.sortedBy { it.category_id })
            } catch (e: Exception) {
            }
            return channels
        }
        return null
    }

    fun getTVList(response: String): ArrayList<XCLiveStream>? {
        var channels: ArrayList<XCLiveStream>? = null
        try {
            val parsed: ArrayList<XCLiveStream> = myGson().fromJson<ArrayList<XCLiveStream>>(response, object : TypeToken<ArrayList<XCLiveStream>>() {}.type)
            channels = ArrayList(parsed.sortedBy { it.category_id })
        } catch (e: Exception) {
        }
        return channels
    }

    fun getVodList(resp: String): ArrayList<XCVodStream>? {
        var movies: ArrayList<XCVodStream>? = null
        try {
            val parsed: ArrayList<XCVodStream> = myGson().fromJson<ArrayList<XCVodStream>>(resp, object : TypeToken<ArrayList<XCVodStream>>() {}.type)
            // Ordered by the added field; items with equal values keep server order.
            movies = ArrayList(parsed.sortedBy { it.added })
        } catch (e: Exception) {
        }
        return movies
    }

    fun getSeriesList(category: String): ArrayList<XCSeriesStream>? {
        // Cached request, so a reply up to an hour old may be reused.
        val response = APIreq(getListsUrl(ContentTypes.SERIES, category), true)
        if (response != null) {
            var series: ArrayList<XCSeriesStream>? = null
            try {
                series = myGson().fromJson(response, object : TypeToken<ArrayList<XCSeriesStream>>() {}.type)
            } catch (e: Exception) {
            }
            return series
        }
        return null
    }

    fun getInfoUrl(vod_id: String, ctype: ContentTypes): String {
        return when (ctype) {
            ContentTypes.VOD -> "$authUrl&action=get_vod_info&vod_id=$vod_id"
            // Series use the series_id parameter; the other types send vod_id.
            ContentTypes.SERIES -> "$authUrl&action=get_series_info&series_id=$vod_id"
            ContentTypes.TV -> "$authUrl&action=get_live_info&vod_id=$vod_id"
        }
    }

    fun getVodInfo(resp: String): XCVodInfoMain? {
        return try { myGson().fromJson(resp, object : TypeToken<XCVodInfoMain>() {}.type) } catch (e: Exception) { null }
    }

    fun getSeriesInfo(i: Int): XCSeriesInfo? {
        val url = "$authUrl&action=get_series_info&series_id=$i"
        val resp = APIreq(url)
        var seriesInfo: XCSeriesInfo? = null
        if (resp != null) {
            try {
                // The parsed object passes through normalization before being returned.
                seriesInfo = XCSeriesInfoNormalize(myGson().fromJson(resp, object : TypeToken<XCSeriesInfo>() {}.type))
            } catch (e: Exception) {
            }
        }
        return seriesInfo
    }

    // backdrop_path may come as a single value; always store it as a list
    fun XCSeriesInfoNormalize(info: XCSeriesInfo?): XCSeriesInfo? {
        if (info != null) {
            val i = info.info
            if (i != null) {
                if (i.backdrop_path !is ArrayList<*>) {
                    i.backdrop_path = arrayListOf(i.backdrop_path.toString())
                }
            }
        }
        return info
    }

    fun getShortListEpg(i: Int, limit: Int): XCEpgList? {
        val url = "$authUrl&action=get_short_epg&stream_id=$i&limit=$limit"
        val resp = APIreq(url)
        var epg: XCEpgList? = null
        try {
            // A failed request gives a null resp, Gson returns null, the assignment to the
            // non-null type throws, and the catch turns that into a null result.
            val parsed: XCEpgList = myGson().fromJson<XCEpgList>(resp, object : TypeToken<XCEpgList>() {}.type)
            epg = epgDecode(parsed)
        } catch (e: Exception) {
        }
        return epg
    }

    fun epgDecode(epgList: XCEpgList): XCEpgList? {
        var decoded: XCEpgList? = epgList
        try {
            // Entries are decoded in place, so the returned object is the one passed in; if one
            // entry fails, earlier entries stay decoded but null is returned.
            for (epg in epgList.epg_listings.orEmpty()) {
                val titleBytes = Base64.decode(epg.title, Base64.DEFAULT)
                // String(bytes) uses the platform default charset.
                epg.title = String(titleBytes)
                val descriptionBytes = Base64.decode(epg.description, Base64.DEFAULT)
                epg.description = String(descriptionBytes)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            decoded = null
        }
        return decoded
    }

    fun getLongListEpg(i: Int): XCEpgList? {
        val url = "$authUrl&action=get_simple_data_table&stream_id=$i"
        val resp = APIreq(url)
        // A null or empty body returns null through the elvis, but a parse error here is not
        // caught and reaches the caller.
        val parsed: XCEpgList = myGson().fromJson<XCEpgList>(resp, object : TypeToken<XCEpgList>() {}.type) ?: return null
        val lel = epgDecode(parsed)
        return lel
    }

    fun APIreq(url: String, cache: Boolean = false): String? {
        val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        try {
            val request = if(cache){
            // Accepts a cached reply up to 60 minutes old, or stale by up to 60 more.
            Request.Builder().url(url).cacheControl(CacheControl.Builder().maxAge(60, TimeUnit.MINUTES).maxStale(60, TimeUnit.MINUTES).build()).build()
        }else{
            // noCache forces the server to validate, so data is never served unchecked from cache.
            Request.Builder().url(url).cacheControl(CacheControl.Builder().noCache().build()).build()
        }

            val resp = client.newCall(request).execute()
            // Any status other than 200, including other 2xx codes, gives null after the response
            // is closed.
            if(resp.code!=200){resp.close(); return null}
            return resp.body?.string()
        } catch (e: IOException) {
        }
        return null
    }

    fun saveCredentials(login: String, pass: String) {
        // Saved under the same keys that getCredentials reads back.
        GlobalVars.setPref(context, "LOGIN", login)
        GlobalVars.setPref(context, "PASSWORD", pass)
        authUrl = getAuthUrl(login, password)
    }

    fun getCredentials() {
        login = GlobalVars.getString(context, "LOGIN")
        password = GlobalVars.getString(context, "PASSWORD")
        authUrl = getAuthUrl(login, password)
    }

}

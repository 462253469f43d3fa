/*
 * Declares what a TV screen must provide: the EPG list adapter, the player, the active column and
 * the selected channel, plus methods that fill the category, channel and EPG lists and show
 * progress or info.
 */
package pw.bribenix.xc.views

import java.util.ArrayList

import pw.bribenix.xc.helpers.MyExoPlayer
import pw.bribenix.xc.helpers.XCCategorie
import pw.bribenix.xc.helpers.XCEpgItem
import pw.bribenix.xc.helpers.XCLiveStream

interface TVContracts {

    fun getTvEPGAdapter(): EPGListAdapter

    fun getActiveColumn(): ActiveColumn

    fun getPlayer(): MyExoPlayer

    var selectedChannel: Int

    fun loadCategoriesList(categories: ArrayList<XCCategorie>)

    fun loadChannelsByCategorie(channels: ArrayList<XCLiveStream>)

    fun loadEpgByChannel(epgItems: ArrayList<XCEpgItem>)

    fun showProgress(show: Boolean)

    fun showInfo(info: Any)

    /**
     * Each value names one column or control that getActiveColumn can report as active.
     */
    enum class ActiveColumn {
        POWER_BTN,
        CATEGORIES_LIST,
        CHANNELS_LIST,
        EPG_LIST
    }
}

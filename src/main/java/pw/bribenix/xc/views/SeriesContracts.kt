/*
 * Declares the series screen's operations: moving focus among the four ActiveColumn areas, loading
 * the series list or one series' episodes, showing info or progress, and setting a background from
 * a nullable path.
 */
package pw.bribenix.xc.views

import android.content.Context
import pw.bribenix.xc.helpers.XCSeriesInfo
import pw.bribenix.xc.helpers.XCSeriesStream

interface SeriesContracts {

    //power button, serie's list, episode's names list, episode's description
    enum class ActiveColumn{POWER_BTN, SERIES_LIST, SEASONS_LIST, DESCRIPTION_LIST}
    fun getContext():Context
    val activeColumn:ActiveColumn
    fun showInfo(info: Any?)
    fun showProgress(show: Boolean)
    fun setFocus(column: ActiveColumn)
    fun  loadSeriesList(list:ArrayList<XCSeriesStream>)
    fun  loadEpisodeBySerie(data:XCSeriesInfo)
    fun setScreenBackground( path:String?)
}

/*
 * Presents a series as an expandable list. Each entry of data.seasons is a group, and its children
 * are the episode list stored in data.episodes under the season number as a string. Group ids are
 * season numbers and child ids are episode ids; the combined-id methods pack them into single
 * Longs. Row views are inflated once and reused through holders kept in the view tag. Observer
 * registration and the expand and collapse callbacks do nothing, so this adapter never notifies
 * the list of changes.
 */
package pw.bribenix.xc.views

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListAdapter
import android.widget.TextView
import pw.bribenix.xc.R
import pw.bribenix.xc.helpers.XCSeriesEpisode
import pw.bribenix.xc.helpers.XCSeriesInfo
import pw.bribenix.xc.helpers.XCSeriesSeason

class EpisodesListAdapter(private val context: Context,
                          private val seasonsLayout: Int,
                          private val episodeLayout: Int,
                          private var data:XCSeriesInfo?): ExpandableListAdapter {


    class SeasonViewHolder () {
        var seasonName: TextView? = null
    }
    class EpisodeViewHolder  () {
        var episodeName : TextView? = null
    }
    /**
     * Requires non-null data. With null data, getGroupCount reports 0 groups.
     */
    override fun getGroup(groupPosition: Int): XCSeriesSeason {
        return data!!.seasons[groupPosition]
    }

    /**
     * Uses the same string key as getChildrenCount, so season_number 2 reads key "2". That key
     * must be present, because a missing list fails at the final assertion.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): XCSeriesEpisode {
        val season = data?.seasons!![groupPosition]
        val episodes = data?.episodes?.get(season.season_number.toString())
        return episodes!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return getChild(groupPosition, childPosition).id.toLong()
    }

    /**
     * Ids are derived from season_number and the episode id, not from list positions.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupCount(): Int {
        return data?.seasons?.size ?: 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // episodes are keyed by the season number as a string
        val episodes = data?.episodes?.get(getGroupId(groupPosition).toString())
        return if(episodes != null) episodes.size else 0
    }

    override fun getGroupId(groupPosition: Int): Long {
        val seasons = this.data?.seasons!!
        val season = seasons[groupPosition]
        return season.season_number
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var view:View
        var holder:SeasonViewHolder
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(this.seasonsLayout, null)
            holder = SeasonViewHolder()
            holder.seasonName = view.findViewById<TextView>(R.id.seasonName)
            view.tag = holder
        } else {
            holder = convertView.tag as SeasonViewHolder
            view = convertView
        }
        holder.seasonName?.text = getGroup(groupPosition).name
        return view
    }

    override fun getCombinedChildId(groupId: Long, childId: Long): Long {
        // Sets the top bit so no child id equals a group id. It keeps 31 bits of the group id and
        // 32 bits of the child id, so group 2, child 5 gives 0x8000000200000005.
        return Long.MIN_VALUE or ((groupId and 0x7FFFFFFF) shl 32) or (childId and 0xFFFFFFFF)
    }

    override fun getCombinedGroupId(groupId: Long): Long {
        // The top bit stays clear, so group 2 gives 0x0000000200000000, which is distinct from
        // every combined child id.
        return (groupId and 0x7FFFFFFF) shl 32
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var view:View
        var holder: EpisodeViewHolder
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(this.episodeLayout, null)
            holder = EpisodeViewHolder()
            holder.episodeName = view.findViewById<TextView>(R.id.episodeName)
            view.tag = holder
        } else {
            holder = convertView.tag as EpisodeViewHolder
            view = convertView
        }
        holder.episodeName?.text = getChild(groupPosition, childPosition).title
        return view
    }

    override fun onGroupCollapsed(groupPosition: Int) {

    }

    override fun onGroupExpanded(groupPosition: Int) {

    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {

    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
       return true
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {

    }

    override fun isEmpty(): Boolean {
        // Also true when data is null, because groupCount falls back to 0.
        return groupCount == 0
    }
}

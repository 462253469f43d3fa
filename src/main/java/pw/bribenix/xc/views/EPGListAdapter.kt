/*
 * Binds programme-guide entries to list rows. A new row is inflated once, and its three TextViews
 * are cached in a ViewHolder stored as the view's tag. Recycled rows read that holder back. Each
 * row shows an archive marker, a start time and the title. Any exception is printed, and
 * ArrayAdapter's own getView is returned instead.
 */
package pw.bribenix.xc.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale
import pw.bribenix.xc.R
import pw.bribenix.xc.helpers.XCEpgItem

class EPGListAdapter(  private var mContext: Context,  private val resource: Int) : ArrayAdapter<XCEpgItem>(mContext, resource) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        try {
            val v: View
            val result: ViewHolder
            val item = getItem(position)!!
            if (convertView == null) {
                val vi = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(resource, parent, false)
                result = ViewHolder()
                result.R_symbol = v.findViewById<TextView>(R.id.R_symbol)
                result.cur_epg_time = v.findViewById<TextView>(R.id.cur_epg_time)
                result.cur_epg_program = v.findViewById<TextView>(R.id.cur_epg_program)
                v.tag = result
            } else {
                result = convertView.tag as ViewHolder
                v = convertView
            }
            // The marker shows only when has_archive is exactly 1. INVISIBLE, unlike GONE, keeps
            // the marker's space in the row.
            if(item.has_archive != null && item.has_archive == 1) result.R_symbol!!.visibility = View.VISIBLE
            else result.R_symbol!!.visibility = View.INVISIBLE
            result.cur_epg_time!!.text = getTimeFromEpoch(item.start_timestamp.toInt())
            result.cur_epg_program!!.text = item.title
            return v
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.getView(position, convertView, parent)
    }
    /**
     * Treats the value as seconds. Multiplying by a Long yields milliseconds without Int overflow,
     * so 3600 becomes 3600000. That is formatted in the default time zone, so it shows as 01:00
     * only where that zone is UTC.
     */
    fun getTimeFromEpoch(epochtime: Int) : String {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        val currentDate = sdf.format(epochtime*1000.toLong())
        return currentDate
    }

    class ViewHolder {
        var R_symbol: TextView? = null
        var cur_epg_time: TextView? = null
        var cur_epg_program: TextView? = null
    }
}

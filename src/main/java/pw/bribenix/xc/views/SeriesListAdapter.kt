/*
 * Binds series streams to rows that show only the stream's name. After the first inflation, each
 * row's ViewHolder is reused through the view tag. Errors are printed, and the row falls back to
 * ArrayAdapter's default getView.
 */
package pw.bribenix.xc.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import pw.bribenix.xc.R
import pw.bribenix.xc.helpers.XCSeriesStream

class SeriesListAdapter(private val mContext: Context,
                        private val layoutRes: Int) : ArrayAdapter<XCSeriesStream>(mContext, layoutRes) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        try {
            val v: View
            var result: ViewHolder
            // There is no non-null assertion here. A null item sets the name text to null, which a
            // TextView shows as empty.
            val item = getItem(position)
            if (convertView == null) {
                val vi = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(layoutRes, parent, false)
                result = ViewHolder()
                result.videoItemName = v.findViewById<TextView>(R.id.videoItemName)
                v.tag = result
            } else {
                result = convertView.tag as ViewHolder
                v = convertView
            }
            // Writes every bound item to standard output, once per getView call.
            println("VideoItem: $item")
            result.videoItemName?.text = item?.name

            return v
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.getView(position, convertView, parent)
    }

    class ViewHolder {
        var videoItemName: TextView? = null
    }
}

/*
 * Binds live streams to channel rows that show a number, a name and a logo. New rows are inflated
 * and their views cached in a ViewHolder on the view tag, and recycled rows reuse that holder.
 * Exceptions are printed, and the row falls back to ArrayAdapter's default getView.
 */
package pw.bribenix.xc.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import pw.bribenix.xc.R
import pw.bribenix.xc.Utils
import pw.bribenix.xc.helpers.XCLiveStream

class TVChannelsAdapter(private val mContext: Context,
                        private val resource: Int) : ArrayAdapter<XCLiveStream>(mContext, resource) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        try {
            val v: View
            val result: ViewHolder
            val item = getItem(position)!!
            if (convertView == null) {
                val vi = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(resource, parent, false)
                result = ViewHolder()

                result.chNumber = v.findViewById<TextView>(R.id.chNumber)
                result.chName = v.findViewById<TextView>(R.id.chName)
                result.chLogo = v.findViewById<ImageView>(R.id.chImage)
                v.tag = result
            } else {
                result = convertView.tag as ViewHolder
                v = convertView
            }
            // Runs before the texts are set. If it throws, this method binds neither the number
            // nor the name, and the fallback path is taken.
            Utils.getLogo(mContext, item.stream_icon, result.chLogo!!)

            // num is shown as its decimal string, so 7 becomes "7".
            result.chNumber!!.text = item.num.toString()
            result.chName!!.text = item.name

            return v
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.getView(position, convertView, parent)
    }

    /**
     * Holds the three row views so recycled rows skip findViewById. A view stays null only if the
     * layout lacks its id, and the !! uses then send binding to the fallback path.
     */
    class ViewHolder {
        var chLogo: ImageView? = null
        var chName: TextView? = null
        var chNumber: TextView? = null
    }
}

/*
 * Binds categories to rows showing both the category id and the name. A new row is inflated, and
 * its two TextViews are cached in a ViewHolder on the view tag; recycled rows reuse that holder.
 * Any failure while binding, such as a null item, is printed, and ArrayAdapter's default getView
 * is returned.
 */
package pw.bribenix.xc.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import pw.bribenix.xc.R
import pw.bribenix.xc.helpers.XCCategorie

class TVCategoriesAdapter(private val mContext: Context,
                          private val resource: Int) : ArrayAdapter<XCCategorie>(mContext, resource) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        try {
            val v: View
            val result: ViewHolder
            val item = getItem(position)!!
            if (convertView == null) {
                val vi = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(resource, parent, false)
                result = ViewHolder()
                result.catId = v.findViewById<TextView>(R.id.genresItemID)
                result.catName = v.findViewById<TextView>(R.id.genresItemName)
                v.tag = result
            } else {
                result = convertView.tag as ViewHolder
                v = convertView
            }
            // category_id is assigned directly as text, so the row shows the id exactly as stored.
            result.catId!!.text = item.category_id
            result.catName!!.text = item.category_name

            return v
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.getView(position, convertView, parent)
    }

    class ViewHolder {
        var catId: TextView? = null
        var catName: TextView? = null
    }
}

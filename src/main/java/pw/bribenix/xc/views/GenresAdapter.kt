/*
 * Fills a list with category names. A new row is inflated, and a ViewHolder holding its
 * categoryName TextView is stored in the view tag; a recycled row reuses that holder. If binding
 * throws, for example on a null item or a missing TextView, the exception is printed and
 * ArrayAdapter's default getView is used instead.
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

class GenresAdapter(private val mContext: Context,
                       private val layoutRes: Int) : ArrayAdapter<XCCategorie>(mContext, layoutRes) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        try {
            val v: View
            val result: ViewHolder
            val item = getItem(position)!!
            if (convertView == null) {
                val vi = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(layoutRes, parent, false)
                result = ViewHolder()
                result.catname = v.findViewById<TextView>(R.id.categoryName)
                v.tag = result
            } else {
                result = convertView.tag as ViewHolder
                v = convertView
            }
            result.catname!!.text = item.category_name

            return v
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.getView(position, convertView, parent)
    }

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    class ViewHolder {
        var catname: TextView? = null
    }
}

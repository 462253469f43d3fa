/*
 * Builds one carousel tile: a labelled image that opens an activity when clicked. newInstance
 * packs the tile position and start scale into arguments. onCreateView reads them back, takes the
 * image and label from tileArray, and sizes the image from the screen size measured in onCreate.
 * The start scale goes to the CarouselLinearLayout root, which the pager adapter rescales later.
 */
package pw.bribenix.xc

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pw.bribenix.xc.views.SeriesActivitySTB

class ItemFragment : Fragment() {

    private val DRAWABLE_RESOURE = "resource"

    private var screenHeight: Int = 0
    private var screenWidth: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWidthAndHeight()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Returns no view when there is no container or no arguments.
        if (container == null) {
            return null
        }
        val arguments = arguments.let {
            it
        } ?: return null

        val position = arguments!!.getInt("position")

        val scale = getArguments()?.getFloat("scale") ?: return null

        // Each image takes half the screen in each direction; on 1920x1080 pixels that is 960x540.
        val tileLayoutParams = LinearLayout.LayoutParams(screenWidth/2,screenHeight/2)
        val linearLayout = inflater.inflate(R.layout.fragment_image, container, false) as LinearLayout
        val tv = linearLayout.findViewById<TextView>(R.id.text)
        val rootContainer = linearLayout.findViewById<CarouselLinearLayout>(R.id.root_container)
        val iv = linearLayout.findViewById<ImageView>(R.id.pagerImg)
        iv.setLayoutParams(tileLayoutParams)
        iv.isFocusable = true
        iv.requestFocus()
        // position indexes tileArray directly, so it must lie in 0 until menuItems.
        iv.setImageResource(tileArray[position].imageres)
        tv.text = tileArray[position].tileName
        iv.setOnClickListener {
            // The stored activity instance serves only to name the class the Intent starts.
            val tileIntent = Intent(activity, tileArray[position].tileClass.javaClass)
            startActivity(tileIntent)
        }
        rootContainer.setScaleBoth(scale)

        return linearLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Metrics stay zero if the fragment has no activity yet, which would give a 0x0 image.
     */
    private fun getWidthAndHeight() {
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        screenHeight = dm.heightPixels
        screenWidth = dm.widthPixels
    }

    data class TileObject(val imageres: Int, val tileName: String, val tileClass: AppCompatActivity)

    companion object {

        fun newInstance(context: MainMenuActivity, pos: Int, scale: Float): Fragment {
            val b = Bundle()
            b.putInt("position", pos)
            b.putFloat("scale", scale)

            return Fragment.instantiate(context, ItemFragment::class.java.name, b)
        }

        /**
         * Order here fixes each tile's pager position; its length sets the page count through
         * menuItems.
         */
        private val tileArray = arrayOf(
                TileObject(R.drawable.support, "Support", AccountInfoActivity()),
                TileObject(R.drawable.tv, "TV", TVActivitySTB()),
                TileObject(R.drawable.series, "Video Series", SeriesActivitySTB()),
                TileObject(R.drawable.video_club, "Video Club", VideoActivitySTB()),
                TileObject(R.drawable.settings, "Settings", SettingsActivity()))

        val menuItems = tileArray.size

    }
}

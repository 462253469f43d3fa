/*
 * Supplies the menu tiles to the main ViewPager and resizes them while the user swipes between
 * pages. getItem starts the FIRST_PAGE tile at BIG_SCALE and every other tile at SMALL_SCALE. As
 * pages scroll, onPageScrolled finds the two visible tiles' root layouts through the
 * FragmentManager, using the pager's fragment tag format. It then interpolates their scales so one
 * tile shrinks while the other grows.
 */
package pw.bribenix.xc

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

class CarouselPagerAdapter(private val context: MainMenuActivity, private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager), ViewPager.OnPageChangeListener {

    companion object {

        val BIG_SCALE = Config.BIG_SCALE
        private var SMALL_SCALE = 0.7f
        /**
         * With BIG_SCALE 1 and SMALL_SCALE 0.7 this is 0.3, computed once when the companion
         * initialises.
         */
        private var DIFF_SCALE = BIG_SCALE - SMALL_SCALE
    }

    private var scale: Float = 1f

    override fun getItem(i: Int): Fragment {
        var position = i
        try {
            // The scale field is overwritten on every call and then read only by the newInstance
            // call below.
            scale = if (position == MainMenuActivity.FIRST_PAGE) BIG_SCALE else SMALL_SCALE

            position = position % MainMenuActivity.count
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ItemFragment.newInstance(context, position, scale)

    }

    override fun getCount(): Int {
        return MainMenuActivity.count
    }



    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        // positionOffset is the fraction of the swipe from the page at position toward position +
        // 1.
        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {

                // If a fragment or its view is missing, getRootView throws and the catch below
                // just prints it, so no scale changes for that frame.
                val left = getRootView(position)
                val right = getRootView(position + 1)

                // At offset 0.5, left gets 1 - 0.3*0.5 = 0.85 and right gets 0.7 + 0.15 = 0.85;
                // the two sizes cross at mid-swipe.
                left.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset)
                right.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    override fun onPageSelected(position: Int) {

    }

    /**
     * Throws NullPointerException if no fragment holds that tag, or ClassCastException if the
     * fragment has no view.
     */
    private fun getRootView(position: Int): CarouselLinearLayout {
        return fragmentManager
                .findFragmentByTag(getFragmentTag(position))!!
                .view?.findViewById<View>(R.id.root_container) as CarouselLinearLayout
    }

    // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>
    private fun getFragmentTag(position: Int): String {
        val viewPager = context.findViewById<ViewPager>(R.id.myviewpager)
        val fragmentTag = "android:switcher:" + viewPager.id + ":" + position
        return fragmentTag
    }
}

/*
 * Shows the main menu as a carousel ViewPager of ItemFragment tiles. A negative page margin lets
 * neighbouring tiles show beside the current one. The adapter also listens for page scrolls to
 * rescale tiles. Back opens the logo's context menu.
 */
package pw.bribenix.xc

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.widget.ImageView

class MainMenuActivity : ActivityTemplate() {

    companion object {
        val count = ItemFragment.menuItems
        private val LOOPS = 1000
        val FIRST_PAGE = 1
    }

    private var adapter: CarouselPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate because ActivityTemplate reads res_layout there.
        res_layout = R.layout.activity_main_menu
        super.onCreate(savedInstanceState)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        // Integer division: 1366 gives 341 * 2 = 682.
        val offset = metrics.widthPixels / 4 * 2

        GlobalVars.setCurApp(mContext, GlobalVars.localApps.MAIN)
        registerForContextMenu(findViewById<ImageView>(R.id.mainLogo))

        findViewById<ViewPager>(R.id.myviewpager).pageMargin = -offset
        val adapter = CarouselPagerAdapter(this, supportFragmentManager)

        findViewById<ViewPager>(R.id.myviewpager).adapter = adapter

        this.adapter = adapter
        this.adapter?.notifyDataSetChanged()
        adapter.let { it ->
            (findViewById<ViewPager>(R.id.myviewpager)).addOnPageChangeListener(it)
        }
        // Must equal the page that getItem starts at BIG_SCALE.
        findViewById<ViewPager>(R.id.myviewpager).currentItem = FIRST_PAGE
        // With five tiles, three on each side keeps every fragment alive, so getRootView can find
        // them by tag.
        findViewById<ViewPager>(R.id.myviewpager).offscreenPageLimit = 3
    }
    override fun onBackPressed() {
        openContextMenu(findViewById<ImageView>(R.id.mainLogo))
    }
}

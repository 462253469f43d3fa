/*
 * A LinearLayout that draws itself zoomed about its own centre, by a factor the pager adapter sets
 * during swipes.
 */
package pw.bribenix.xc

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.LinearLayout

class CarouselLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var scale = CarouselPagerAdapter.BIG_SCALE

    /**
     * Stores the factor and invalidates so the next onDraw applies it.
     */
    fun setScaleBoth(scale: Float) {
        this.scale = scale
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width
        val h = height

        canvas.scale(scale, scale, w / 2f, h / 2f)
    }

}

/*
 * Covers a FrameLayout with a full-size view that takes its taps, and sends a stats broadcast when
 * the view appears and on each tap. The width and height are read when the posted block runs, 30
 * ms after the call. If the frame has not been laid out by then, both are 0 and the overlay has no
 * size.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.calldorado.CalldoradoApplication
import com.calldorado.stats.StatsReceiver

object AdLimitOverlay {
    @JvmStatic
    fun showOverlay(context: Context, frameLayout: FrameLayout) {
        frameLayout.postDelayed({
            // Tinted overlay when the config flag is set, transparent otherwise
            val backgroundColor = if (CalldoradoApplication.BHj(context).MDh().kqB().fog()) {
                Color.parseColor("#60FF8166")
            } else {
                Color.TRANSPARENT
            }
            // The size is fixed here, so the overlay does not follow later resizes of the frame.
            val params = FrameLayout.LayoutParams(
                frameLayout.width,
                frameLayout.height
            )
            val view = View(context).apply {
                setBackgroundColor(backgroundColor)
                // The listener only records a stat and passes nothing on, so taps meant for the
                // content underneath are absorbed.
                setOnClickListener(AdLimitClickListener(context))
            }

            frameLayout.addView(view, params)

            StatsReceiver.broadCastNoShow(context, "ad_limit_overlay_show")
        }, 30)
    }

    private class AdLimitClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            StatsReceiver.broadCastNoShow(context, "ad_limit_overlay_click")
        }

    }
}

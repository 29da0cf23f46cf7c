/*
 * Lays a view the full size of an after-call frame over it, so that taps land on that view instead
 * of the frame's content, and reports both the overlay being shown and each tap on it as no-show
 * stats events. The work runs from a post delayed by 30 ms, so the frame's width and height are
 * read then rather than at call time.
 */
package com.calldorado.ui.aftercall

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.calldorado.CalldoradoApplication
import com.calldorado.stats.StatsReceiver

object AdLimitOverlay {

    // Covers the frame with a click-catching view; tinted only when the config flag is on
    @JvmStatic
    fun showAdLimitOverlay(context: Context, frameLayout: FrameLayout) {
        frameLayout.postDelayed({
            val colorOverlay = if (!CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdOverlayDebugEnabled()) {
                // A colour of 0 is fully transparent, so outside debug mode the overlay catches
                // clicks without being visible.
                0
            } else {
                Color.parseColor("#60FF8166")
            }

            // The size is copied once, so the overlay does not follow later resizes of the frame,
            // and it is zero if the frame has not been laid out yet.
            val layoutParams = FrameLayout.LayoutParams(frameLayout.width, frameLayout.height)
            val overlayView = View(context)
            overlayView.setBackgroundColor(colorOverlay)
            // Setting a listener makes the view clickable, so it consumes taps that would
            // otherwise reach the views under it.
            overlayView.setOnClickListener(AdLimitOverlayClickListener(context))
            frameLayout.addView(overlayView, layoutParams)
            StatsReceiver.broadCastNoShow(context, "ad_limit_overlay_show")
        }, 30L)
    }

    private class AdLimitOverlayClickListener(context: Context) :
        View.OnClickListener {

        private val context: Context = context
        override fun onClick(view: View) {
            StatsReceiver.broadCastNoShow(context, "ad_limit_overlay_click")
        }
    }
}

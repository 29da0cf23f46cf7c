package unnamed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.calldorado.CalldoradoApplication

fun scheduleOverlay(context: Context, frameLayout: FrameLayout) {
    // Deferred 30 ms so the layout has likely been measured; width and height read before layout
    // are zero.
    frameLayout.postDelayed({
        addOverlay(context, frameLayout)
    }, 30)
}

// Covers the layout with a view that is tinted when the flag is set and transparent otherwise
private fun addOverlay(context: Context, layout: FrameLayout) {
    val color = if (CalldoradoApplication.me1(context)
            .vR7()
            .Uc7()
            .BS2()
    ) Color.parseColor("#60FF8166") else Color.TRANSPARENT
    val overlayView = View(context).apply {
        setBackgroundColor(color)
        setOnClickListener {
            // Consumes clicks so they do not reach the views below
        }
    }
    // Size is fixed in pixels here, so the overlay does not follow later size changes.
    layout.addView(overlayView, FrameLayout.LayoutParams(layout.width, layout.height))
}

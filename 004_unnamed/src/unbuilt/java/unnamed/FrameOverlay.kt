package unnamed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.calldorado.CalldoradoApplication

/*
after a short delay, adds an overlay view covering the given frame layout;
it is tinted only when enabled in the config, otherwise transparent,
and it consumes clicks made on it
 */
fun showOverlayDelayed(context: Context, frameLayout: FrameLayout) {
    // The overlay is added 30 ms later, on the view's thread.
    frameLayout.postDelayed({ addOverlayView(context, frameLayout) }, 30)
}

private fun addOverlayView(ctx: Context, holderFrameLayout: FrameLayout) {
    // The tint is shown only when the debug config enables overlay highlighting.
    val color = if (!CalldoradoApplication.getInstance(ctx).getConfigs().getDebugConfig().isOverlayHighlighted()) Color.TRANSPARENT else Color.parseColor("#60FF8166")
    // Fixed pixel size taken when this runs, so the overlay does not follow later resizes of the
    // frame.
    val params = FrameLayout.LayoutParams(holderFrameLayout.width, holderFrameLayout.height)
    val overlayView = View(ctx)
    overlayView.setBackgroundColor(color)
    overlayView.setOnClickListener(::onOverlayClick)
    holderFrameLayout.addView(overlayView, params)
}

// Does nothing; registering it makes the overlay swallow the click.
private fun onOverlayClick(view: View) {

}

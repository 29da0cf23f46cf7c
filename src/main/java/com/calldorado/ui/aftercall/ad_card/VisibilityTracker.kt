package com.calldorado.ui.aftercall.ad_card

import android.graphics.Rect
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.calldorado.log.ClogLogger

/**
 * Tracks whether a view is mostly visible on screen and notifies the listener when it becomes
 * visible, hidden, or has been visible for longer than the target time.
 */

class VisibilityTracker(
    private val listener: VisibilityListener?,
    private val targetSeenTime: Long
) {


    // Number of ms the view has been visible measured in ms
    private var visibleTimeMs: Long = 0
    /**
     * The polling loop runs while this is true; detach() clears it.
     */
    private var isRunning = false

    /**
     * Never reset, so onSeen fires at most once per tracker, even across reattachment.
     */
    private var seenReported: Boolean = false


    lateinit var job: Job


    private val attachListener: View.OnAttachStateChangeListener =
        object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                ClogLogger.logDebug("VisibilityTracker", "onViewAttachedToWindow")
                startTracking()
            }

            override fun onViewDetachedFromWindow(view: View) {
                ClogLogger.logDebug("VisibilityTracker", "onViewDetachedFromWindow")
                detach()
            }
        }

    /**
     * 0 means hidden and 1 means visible; listener calls fire only on a change.
     */
    private var visibilityState = 0
    private fun startTracking() {
        isRunning = true
        // Visible time restarts at zero on each attach, while seenReported does not.
        visibleTimeMs = 0
        // This loop runs on Dispatchers.Default. Nothing here cancels job; the loop ends when
        // isRunning turns false.
        job = CoroutineScope(Dispatchers.Default).launch {

            while (isRunning) {
                if (isMostlyVisible()) {
                    if (visibilityState == 0) {
                        ClogLogger.logDebug("VisibilityTracker", "run: VISIBLE")
                        visibilityState = 1
                        listener?.onVisible()
                    }
                    // Each visible tick adds 70 ms and hidden ticks add nothing. With a 1100 ms
                    // target, onSeen fires on the 16th visible tick (1120 > 1100).
                    visibleTimeMs += 70
                } else {
                    // Visible for 50% or less of its height
                    if (visibilityState == 1) {
                        ClogLogger.logDebug("VisibilityTracker", "run: HIDDEN")
                        visibilityState = 0
                        listener?.onHidden()
                    }
                }

                if (visibleTimeMs > targetSeenTime) {
                    markSeen()
                }

                delay(70)

            }

        }

    }

    private fun markSeen() {
        if (!seenReported) {
            seenReported = true
            listener?.onSeen()

        }
    }


    /**
     * Both are set in attachToView; calling detach() first throws.
     */
    private lateinit var containerRect: Rect
    private lateinit var view: View

    /**
     * Since we don't need to detect in two axis we can shortcut the Intersection detection
     */
    private fun isMostlyVisible(): Boolean {
        return try {
            if (!view.isShown) {
                return false
            }
            val viewH = view.height
            if (viewH == 0) {
                return false
            }
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val viewTop = location[1]
            val viewBottom = location[1] + viewH
            view.getGlobalVisibleRect(containerRect)
            val containerBottom = containerRect.bottom
            // Example: height 400, top at 900, visible rect bottom at 1100 gives
            // (1100-900)*100/400 = 50, which is not "mostly".
            val visibleBottom = if (viewBottom >= containerRect.bottom) {
                (containerBottom - viewTop) * 100 / viewH
            } else {
                (viewBottom - containerRect.top) * 100 / viewH
            }
            // In effect the view counts as visible only above 50 percent.
            visibleBottom > 100 || visibleBottom >= 0 && visibleBottom > 50
        } catch (e: Exception) {
            return false
        }
    }


    /**
     * The loop stops at its next tick. Removing the listener means a reattach will not restart
     * tracking.
     */
    fun detach() {
        isRunning = false
        view.removeOnAttachStateChangeListener(attachListener)
    }

    fun attachToView(v: View) {
        containerRect = Rect()
        view = v
        view.addOnAttachStateChangeListener(attachListener)
    }

    interface VisibilityListener {
        /**
         * Called when more than half of the view becomes visible.
         */
        fun onVisible() {}
        fun onHidden() {}

        /**
         * Called once the view has been visible for longer than the target time.
         */
        fun onSeen()
    }


}

/*
 * Lays a grid of transparent (or debug-tinted) click cells over a FrameLayout, built from a
 * comma-separated map string read from adOverlayModel. waitForLayout waits for a layout pass.
 * drawClickCells then adds one View per cell and calls resume. Digit cells are grouped by removal
 * delay, and each group gets a coroutine that removes its views when time runs out. pause and
 * resume share startTime and elapsedMillis, so time already shown is subtracted when the timers
 * restart.
 */
package com.calldorado.ui.aftercall

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.calldorado.CalldoradoApplication
import com.calldorado.stats.StatsReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.calldorado.log.ClogLogger
import unnamed.SettingEntry

@StabilityInferred(parameters = 0)
class AdClickOverlay(
    val context: Context,
    private val overlayLayout: FrameLayout,
    private val adOverlayModel: SettingEntry
) {
    private var startTime: Long = 0
    var elapsedMillis: Long = 0
        private set
    /**
     * Maps a removal delay in milliseconds to the cell views that leave together; 'A' cells never
     * enter it.
     */
    val viewsByCategory = mutableMapOf<Long, MutableList<View>>()

    /**
     * Starts true so the first resume after drawing is not skipped.
     */
    private var paused = true
    private val pendingJobs = mutableListOf<Job>()

    private fun scheduleRemovals() {
        for ((category, views) in viewsByCategory) {
            val job = CoroutineScope(Dispatchers.Default).launch {
                val timer = if (adOverlayModel.isEnabled()) {
                    elapsedMillis
                } else {
                    0L
                }
                // With the model enabled, 1200 ms elapsed and a 3000 ms group, this waits 1800 ms;
                // a zero or negative result returns at once.
                delay(category - timer)
                // Dropping the group means a later resume will not schedule it again.
                viewsByCategory.remove(category)
                withContext(Dispatchers.Main) {
                    for (view in views) {
                        try {
                            overlayLayout.removeView(view)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            pendingJobs.add(job)
        }
    }

    /**
     * Each comma-separated piece becomes one row of characters; rows may differ in length.
     */
    private fun parseClickMap(clickMap: String): Array<Array<Char>>? {
        try {
            var rows = clickMap.split(",")
            return rows.map { it.toCharArray().toTypedArray() }.toTypedArray()
        } catch (e: Exception) {
            ClogLogger.logDebug("AdClickOverlay", "convertMatrixStringToArray: Wrong matrix format.")
            return null
        }
    }

    /**
     * Cell sizes come from measured dimensions, which are only valid after a layout pass.
     */
    fun waitForLayout() {
        overlayLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Unregisters at once, so one call draws the cells only once.
                overlayLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                drawClickCells()
            }
        })
    }

    // Draws the click map cells as overlay views
    fun drawClickCells() {
        overlayLayout.postDelayed(object : Runnable {
            override fun run() {
                if ((adOverlayModel.getValue() ?: "").isEmpty()) {
                    ClogLogger.logDebug("AdClickOverlay", "AdClickOverlay: Click map is not sent from the server.")
                    return
                }
                parseClickMap((adOverlayModel.getValue() ?: ""))?.let { clickMap ->
                    try {
                        val showDebugColor = CalldoradoApplication
                            .getInstance(context)
                            .getConfigs()
                            .getAdConfig()
                            .isAdOverlayDebugEnabled()

                        val color = if (!showDebugColor) Color.TRANSPARENT else Color.parseColor("#60FF8166")
                        // Integer division: a 250 px tall layout with 2 rows gives 125 px rows.
                        var height = overlayLayout.measuredHeight / clickMap.size
                        ClogLogger.logDebug("AdClickOverlay", "start: arraySize = ${clickMap.size}, height = $height")

                        for (row in clickMap.indices) {
                            // Width is computed per row, so on a 300 px layout a row of 3 gets 100
                            // px cells while a row of 2 gets 150 px.
                            var width = overlayLayout.measuredWidth / clickMap[row].size
                            ClogLogger.logDebug(
                                "AdClickOverlay",
                                "start: arraySize = ${clickMap.size}, width = $width"
                            )

                            for ((col, click) in clickMap[row].withIndex()) {
                                // '0' marks an empty cell where nothing is drawn.
                                if (click == '0') continue

                                val layoutParams = RelativeLayout.LayoutParams(width, height)
                                var cellView = View(context)

                                // 'A' cells stay; other cells are removed after their value in seconds
                                if (click.equals('A')) {
                                    cellView.setOnClickListener {
                                        StatsReceiver.broadCastNoShow(
                                            context, "mrect_overlay_clicked"
                                        )
                                        StatsReceiver.broadCastNoShow(
                                            context, "mrect_overlay_clicked_${row}_$col"
                                        )
                                    }
                                } else {
                                    // A digit n gives n*1000 ms, e.g. '3' gives 3000. Other
                                    // letters go through getNumericValue, so 'B' gives 11000, and
                                    // a symbol gives -1 and so -1000.
                                    val category = Character.getNumericValue(click).toLong() * 1000
                                    viewsByCategory.getOrPut(category) { mutableListOf() }
                                        .add(cellView)

                                    cellView.setOnClickListener {
                                        StatsReceiver.broadCastNoShow(
                                            context, "mrect_overlay_clicked"
                                        )
                                        StatsReceiver.broadCastNoShow(
                                            context, "mrect_overlay_clicked_${row}_$col"
                                        )
                                    }
                                }

                                // Cells are placed by left and top margins, so with 100x125 cells
                                // the cell at row 1, column 2 sits at 200,125.
                                layoutParams.setMargins(width * col, height * row, 0, 0)
                                cellView.setBackgroundColor(color)
                                overlayLayout.addView(cellView, layoutParams)
                            }
                        }
                        // Starts the removal timers now that viewsByCategory is filled.
                        resume()
                    } catch (e: Exception) {
                    }
                }
            }
        }, 30)
    }

    /**
     * Stops the timers and forgets the groups; views already added stay on the layout.
     */
    fun reset() {
        try {
            cancelPendingJobs()
            viewsByCategory.clear()
        } catch (e: Exception) {
        }
    }


    fun pause() {
        // With the model disabled, elapsed time never accumulates, matching scheduleRemovals,
        // which then counts from zero.
        if (paused || !adOverlayModel.isEnabled()) return
        paused = true
        // Adds the time since the last resume, so the delays after resuming only cover what is
        // left.
        elapsedMillis += (System.currentTimeMillis() - startTime)
        cancelPendingJobs()
    }

    fun resume() {
        // Skips the call when no timed groups remain, and also while the timers are running, so
        // jobs are not scheduled twice.
        if (!paused || viewsByCategory.isEmpty()) return

        paused = false
        startTime = System.currentTimeMillis()
        scheduleRemovals()
    }

    /**
     * Groups not yet removed stay in viewsByCategory for the next resume.
     */
    fun cancelPendingJobs() {
        try {
            pendingJobs.forEach { it.cancel() }
            pendingJobs.clear()
        } catch (e: Exception) {

        }
    }
}

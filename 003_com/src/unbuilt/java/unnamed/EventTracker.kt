/*
 * Contract for named trackers that initialize, take configuration and flush.
 */
package unnamed

import android.content.Context

interface EventTracker {

    val name: String

    fun initialize(context: Context)

    fun configure(context: Context, config: UmlautConfigState)

    fun flush()
}

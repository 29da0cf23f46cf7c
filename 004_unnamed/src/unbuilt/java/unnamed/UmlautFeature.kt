/*
 * Declares a named feature that can be initialized, started with settings and stopped.
 */
package unnamed

import android.content.Context

interface UmlautFeature {
    fun getName(): String
    fun start(context: Context, umlautSettings: UmlautSettings)
    fun stop()
    fun initialize(context: Context)
}

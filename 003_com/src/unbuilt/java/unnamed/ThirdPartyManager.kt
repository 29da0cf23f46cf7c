/*
 * Keeps one process-wide EventTracker, created by initialize from three caller callbacks, and
 * forwards daily work, configuration and flushing to it. Each forwarding call throws
 * UninitializedPropertyAccessException if initialize has not run first, while getStatus returns a
 * fallback string instead.
 */
package unnamed

import android.content.Context

object ThirdPartyManager {

	/**
	 * Marked volatile so that threads which did not run initialize still see the instance once it
	 * has been assigned.
	 */
	@Volatile
	private var thirdPartyManager: EventTracker? = null

	@Synchronized
	fun initialize(
		logListener: (String) -> Unit,
		eventListener: (String) -> Unit,
		onDailyWorker: () -> UmlautConfigState
	) {
		// Later calls keep the first instance and its callbacks and only report through the newly
		// passed logListener.
		if (thirdPartyManager == null) {
			thirdPartyManager = UmlautLibrary(logListener, eventListener, onDailyWorker)
		} else {
			logListener("Third Party manager already initialised")
		}
	}

	fun runDailyWork(context: Context) {
		thirdPartyManager?.initialize(context)
			?: throw UninitializedPropertyAccessException("thirdPartyManager is not initialized. Please initialize it before calling doDauWork().")
	}

	fun processThirdPartyState2(context: Context, config: UmlautConfigState) {
		thirdPartyManager?.configure(context, config)
			?: throw UninitializedPropertyAccessException("thirdPartyManager is not initialized. Please initialize it before calling processThirdPartyState().")
	}

	fun disableThirdParties2() {
		thirdPartyManager?.flush()
			?: throw UninitializedPropertyAccessException("thirdPartyManager is not initialized. Please initialize it before calling disableThirdParties().")
	}

	fun getStatus(): String {
		return thirdPartyManager?.name ?: "ThirdPartyManager not initialized"
	}
}

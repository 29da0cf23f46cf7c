package com.calldorado

import com.appvestor.adssdk.ads.manager.AvAds
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with the ads SDK, or with null if it failed
 */
class InAppAdsReadyResumer(private val continuation: Continuation<AvAds?>) : Calldorado.OnInAppAdsSdkReady {
    override fun onReady(avAds: AvAds) {
        // The continuation comes from suspendCoroutine, which throws IllegalStateException on a
        // second resume, so onReady and onFailed together must fire at most once.
        continuation.resume(avAds)
    }

    override fun onFailed() {
        // Failure resumes with null rather than an exception, so the suspend caller has to check
        // for null.
        continuation.resume(null)
    }
}

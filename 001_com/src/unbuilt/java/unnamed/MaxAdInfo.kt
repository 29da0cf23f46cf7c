/*
 * Wraps an AppLovin MAX ad, which may be null, and copies its descriptive fields into a JSON
 * object. Each field is read once at construction, so toJson shows the ad as it was then. Equality
 * and hashing depend only on the wrapped ad.
 */
package unnamed

import com.applovin.mediation.MaxAd
import org.json.JSONObject

/**
 * With a null ad, every field is null and toJson returns an empty object.
 */
class MaxAdInfo constructor(private val maxAd: MaxAd?) {

    /**
     * The format and size are stored as their toString text, not as the original objects.
     */
    private val format = maxAd?.format?.toString()
    private val size = maxAd?.size?.toString()
    private val adUnitId = maxAd?.adUnitId
    private val networkName = maxAd?.networkName
    private val networkPlacement = maxAd?.networkPlacement
    private val requestLatencyMillis = maxAd?.requestLatencyMillis
    private val creativeId = maxAd?.creativeId
    private val adReviewCreativeId = maxAd?.adReviewCreativeId
    private val revenue = maxAd?.revenue
    private val revenuePrecision = maxAd?.revenuePrecision
    private val dspName = maxAd?.dspName

    fun toJson(): JSONObject {
        // Absent fields are left out rather than written as JSON null; for example, an ad with no
        // dspName produces no "dsp-name" key.
        val map = mutableMapOf<String, Any>()
        format?.let { map.put("format", it) }
        size?.let { map.put("size", it) }
        adUnitId?.let { map.put("ad-unit", it) }
        networkName?.let { map.put("network", it) }
        networkPlacement?.let { map.put("network-placement", it) }
        requestLatencyMillis?.let { map.put("req-latency-millis", it) }
        creativeId?.let { map.put("creative-id", it) }
        adReviewCreativeId?.let { map.put("ad-review-creative-id", it) }
        revenue?.let { map.put("revenue", it) }
        revenuePrecision?.let { map.put("revenue-precision", it) }
        dspName?.let { map.put("dsp-name", it) }
        return JSONObject(map.toMap())
    }

    override fun toString(): String {
        return "CdoMaxAd(maxAd=$maxAd)"
    }

    override fun hashCode(): Int {
        // A null ad hashes to 0, and two wrappers of null are equal, which keeps hashCode
        // consistent with equals.
        return maxAd?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MaxAdInfo) {
            return false
        }
        return maxAd == other.maxAd
    }

}

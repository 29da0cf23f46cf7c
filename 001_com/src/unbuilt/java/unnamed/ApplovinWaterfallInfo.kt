package unnamed

import com.applovin.mediation.MaxAdWaterfallInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * @param waterfallInfo Applovin waterfall information
 */
class ApplovinWaterfallInfo(
    private val waterfallInfo: MaxAdWaterfallInfo?,
) {
    /**
     * All values are read once at construction, so later changes to waterfallInfo are not
     * reflected. A null waterfallInfo leaves every field null, and toJson then returns an empty
     * object.
     */
    private val maxAd = waterfallInfo?.loadedAd?.let { MaxAdInfo(it) }
    private val waterfallName: String? = waterfallInfo?.name
    private val testName: String? = waterfallInfo?.testName
    private val networkResponses =
        waterfallInfo
            ?.networkResponses
            ?.map { NetworkResponseSnapshot(it).toJson() }
    private val latencyMillis: Long? = waterfallInfo?.latencyMillis

    /**
     * Converts a [ApplovinWaterfallInfo] to an instance of [JSONObject]
     * @return an instance of [JSONObject] containing the key-val pairs for [ApplovinWaterfallInfo]
     */
    fun toJson(): JSONObject =
        mutableMapOf<String, Any>()
            .apply {
                // Keys are added only for non-null values, so absent data leaves the key out
                // rather than writing a JSON null.
                maxAd?.run { put("max-ad", maxAd.toJson()) }
                waterfallName?.run { put("waterfall-name", waterfallName) }
                testName?.run { put("test-name", testName) }
                // An empty network list is left out rather than written as an empty array.
                networkResponses?.takeIf { it.isNotEmpty() }?.run {
                    val jsonArray = JSONArray()
                    this.forEach { jsonArray.put(it) }
                    put("list-of-networks", jsonArray)
                }
                latencyMillis?.run { put("latency-millis", this) }
            }.toMap()
            .run { JSONObject(this) }

    /**
     * @return a String representation of [ApplovinWaterfallInfo]
     */
    override fun toString(): String = "CdoApplovinWaterfall(applovinWaterfall=$waterfallInfo)"

    /**
     * @return [ApplovinWaterfallInfo] [hashCode]
     */
    override fun hashCode(): Int = waterfallInfo.hashCode()

    /**
     * @return a bool indicating whether this object is equal to [other]
     */
    override fun equals(other: Any?): Boolean {
        // Equality and hashCode both defer to waterfallInfo, so two wrappers of the same info, or
        // both of null, are equal.
        if (this === other) return true
        if (other !is ApplovinWaterfallInfo) return false
        return !(waterfallInfo != other.waterfallInfo)
    }
}

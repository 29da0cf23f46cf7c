/*
 * Snapshots an AppLovin MAX network response when the object is built, then renders it as a
 * JSONObject. With a null response, every optional key is left out, but mediated-network is still
 * written.
 */
package unnamed

import com.applovin.mediation.MaxNetworkResponseInfo

import org.json.JSONObject

class NetworkResponseSnapshot(private val networkInfo: MaxNetworkResponseInfo?) {
    private val loadState = networkInfo?.adLoadState
    private val mediatedNetwork = MediatedNetworkInfo(networkInfo?.mediatedNetwork)
    private val credentials = networkInfo?.credentials
    private val bidding = networkInfo?.isBidding
    private val latencyMillis = networkInfo?.latencyMillis
    private val error = networkInfo?.error?.let(::AdErrorInfo)

    fun toJson(): JSONObject = JSONObject(
        buildMap<String, Any> {
            // Optional fields are added only when non-null, so missing values become absent keys
            // rather than JSON nulls.
            error?.let { put("max-error", it.toJson()) }
            loadState?.let { put("load-state", it.name) }
            put("mediated-network", mediatedNetwork.toJson())
            credentials?.let { put("credentials", it.toString()) }
            bidding?.let { put("is-bidding", it) }
            latencyMillis?.let { put("latency-millis", it) }
        }
    )
}

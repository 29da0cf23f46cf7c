package unnamed

import com.applovin.mediation.MaxError
import org.json.JSONObject

/**
 * @param error any [MaxError] from Applovin mediation
 */
class ErrorInfo(error: MaxError?) {
    /**
     * Every value is read once at construction. A null error leaves them all null, so toJson
     * returns an empty object.
     */
    private val errorCode: Int? = error?.code
    private val errorMessage: String? = error?.message
    private val mediatedNetworkErrorCode = error?.mediatedNetworkErrorCode
    private val mediatedNetworkErrorMessage: String? = error?.mediatedNetworkErrorMessage
    private val requestLatencyMillis: Long? = error?.requestLatencyMillis
    private val adLoadFailureInfo = error?.adLoadFailureInfo

    /**
     * Converts a [ErrorInfo] to an instance of [JSONObject]
     * @return an instance of [JSONObject] containing the key-val pairs for a [MaxError]
     */
    fun toJson(): JSONObject =
        mutableMapOf<String, Any>()
            .apply {
                // Each key is written only when its value is non-null, so consumers must treat
                // every key as optional.
                errorCode?.run { put("code", this) }
                errorMessage?.run { put("message", this) }
                mediatedNetworkErrorCode?.run { put("network-error-code", this) }
                mediatedNetworkErrorMessage?.run { put("network-error-message", this) }
                requestLatencyMillis?.run { put("request-latency-millis", this) }
                adLoadFailureInfo?.run { put("adload-failure", this) }
            }.toMap()
            .run { JSONObject(this) }
}

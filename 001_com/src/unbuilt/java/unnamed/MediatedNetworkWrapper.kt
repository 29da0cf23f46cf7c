/*
 * Copies the name, adapter class, adapter version and SDK version from an optional Applovin
 * mediated-network info and serializes them to a JSONObject.
 */
package unnamed

import com.applovin.mediation.MaxMediatedNetworkInfo
import org.json.JSONObject

class MediatedNetworkWrapper(mediatedNetwork: MaxMediatedNetworkInfo?) {
    private val networkName: String? = mediatedNetwork?.name
    private val adapterClassName: String? = mediatedNetwork?.adapterClassName
    private val adapterVersion: String? = mediatedNetwork?.adapterVersion
    private val sdkVersion: String? = mediatedNetwork?.sdkVersion

    /**
     * Only non-null fields become keys, so a null network produces an empty JSONObject instead of
     * null values.
     */
    fun toJson(): JSONObject =
        mutableMapOf<String, Any>()
            .apply {
                networkName?.run { put("name", networkName) }
                adapterClassName?.run { put("adapter-name", adapterClassName) }
                adapterVersion?.run { put("adapter-version", adapterVersion) }
                sdkVersion?.run { put("sdk-version", sdkVersion) }
            }.toMap()
            .run { JSONObject(this) }
}

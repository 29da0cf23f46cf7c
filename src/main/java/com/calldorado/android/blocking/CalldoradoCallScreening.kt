/*
 * Screens incoming calls once the blocking feature flag is on. Hidden callers, callers whose split
 * country prefix differs from the SIM's when international blocking is enabled, and numbers the
 * block database matches are passed to blockCall. Only the "HangUp" method answers the call
 * directly. Each of the three stages catches its own exceptions, so a failure ends that stage
 * only.
 */
package com.calldorado.android.blocking

import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService
import androidx.annotation.RequiresApi
import androidx.compose.runtime.internal.StabilityInferred
import com.calldorado.CalldoradoApplication
import com.calldorado.blocking.BlockDbHandler
import com.calldorado.blocking.BlockFromContactsActivity
import com.calldorado.blocking.CallLogAdapter
import unnamed.BlockMethodHelper
import com.calldorado.log.ClogLogger
import java.net.URLDecoder

@RequiresApi(Build.VERSION_CODES.N)
@StabilityInferred(parameters = 0)
class CalldoradoCallScreening : CallScreeningService() {
    companion object {
        private val TAG = CalldoradoCallScreening::class.java.simpleName
    }

    /**
     * With "HangUp" the call is rejected, disallowed and kept out of the call log. Any other
     * method sends no response here and instead sets the screening flag and the helper's enabled
     * flag.
     */
    private fun blockCall(callDetails: Call.Details, blockMethod: String) {

        if (blockMethod == "HangUp") {
            val response: CallScreeningService.CallResponse
            response = CallScreeningService.CallResponse.Builder().apply {
                setRejectCall(true)
                setDisallowCall(true)
                setSkipCallLog(true)
            }.build()
            respondToCall(callDetails, response)
        } else {
            val featuresConfig = CalldoradoApplication.getInstance(applicationContext).configs.featuresConfig
            featuresConfig.isCallScreeningBlockingActivated = true
            BlockMethodHelper.getInstance(applicationContext).isEnabled = true
        }
    }

    override fun onScreenCall(callDetails: Call.Details) {
        // These are declared outside the try blocks so later stages can read them. An empty split
        // array makes the last stage do nothing.
        var blockInternationals = false
        var blockMethod = ""
        var phoneNumberSplit = arrayOf<String>()
        try {
            if (applicationContext == null) {
                ClogLogger.logDebug(
                    TAG,
                    "onScreenCall: getApplicationContext is null"
                )
                return
            }

            // Screening stops if the application instance or its configs are unavailable.
            val featureConfig = CalldoradoApplication.getInstance(applicationContext)?.configs?.featuresConfig ?: return
            if (!featureConfig.isCallScreeningBlockingActivated) {
                return
            }
            // Blocking detection
            val blockHidden = featureConfig.isWillBlockHidden
            blockInternationals = featureConfig.isWillBlockInternationals
            blockMethod = featureConfig.howToBlock
            // A null handle means no number was presented. It is blocked only when hidden blocking
            // is on; otherwise screening ends here.
            if (callDetails.handle == null && blockHidden) {
                blockCall(callDetails, blockMethod)
                return
            } else if (callDetails.handle == null) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            // The handle's text can be percent-encoded, so "tel:%2B4512345678" decodes to
            // "tel:+4512345678" and then becomes "+4512345678".
            var phoneNumber = URLDecoder.decode(callDetails.handle.toString(), "UTF-8")
            phoneNumber = phoneNumber.replace("tel:", "")

            val temp = CallLogAdapter.splitCountryCode(applicationContext, phoneNumber)

            if (temp != null) {
                // Only a non-null result is split on ";". The later checks need at least two
                // parts.
                phoneNumberSplit = temp.split(";").toTypedArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            //check if number got split
            if (phoneNumberSplit.size > 1) {
                if (blockInternationals) {
                    val simCountryPrefix: String = BlockFromContactsActivity.getSimCountryPrefix(applicationContext)
                    // The international check comes before the database lookup, so a foreign
                    // prefix blocks the call without consulting the block list.
                    if (phoneNumberSplit[1] != simCountryPrefix) {
                        blockCall(callDetails, blockMethod)
                        return
                    }
                }
                // The second part is passed first and the first part second.
                if (BlockDbHandler.getInstance(applicationContext)
                        .shouldBlockNumber(phoneNumberSplit[1], phoneNumberSplit[0])
                ) {
                    blockCall(callDetails, blockMethod)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

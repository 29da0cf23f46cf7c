/*
 * Settings screen showing the privacy-rights text for one US state and a switch for opting out of
 * data selling. onCreate reads the state from the intent, takes the configs and the shared
 * legislation result callback from the application, and logs a screen-shown stat; setupViews then
 * fills the text and tints the switch. The switch is shown checked when CCPA is not accepted.
 * Turning it on records the opt-out, disables third-party libraries and deletes in-app data. Both
 * directions report the new acceptance to the callback.
 */
package com.calldorado.ui.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.DrawableCompat
import com.calldorado.Calldorado.USALegislationDialogResult
import com.calldorado.CalldoradoApplication
import com.calldorado.ThirdPartyLibraries
import com.calldorado.android.databinding.CdoSettingsUsaLegislationActivityLayoutBinding
import com.calldorado.configs.ClientConfig
import com.calldorado.configs.PermissionConfig
import com.calldorado.log.ClogLogger
import com.calldorado.stats.StatsReceiver
import com.calldorado.util.DeviceUtil
import com.calldorado.util.LegislationUtil.UsaStates
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import com.calldorado.util.ViewUtil
import java.util.Locale
import unnamed.LocalizedStrings

class StateLegislationActivity : AppCompatActivity() {

    private lateinit var binding: CdoSettingsUsaLegislationActivityLayoutBinding
    private lateinit var clientConfig: ClientConfig
    private lateinit var application: CalldoradoApplication
    private lateinit var permissionsConfig: PermissionConfig
    /**
     * Callback held by the application; when it is null, switch changes are still saved but not
     * reported to anyone.
     */
    private var legislationResult: USALegislationDialogResult? = null
    private lateinit var stateSelected: UsaStates

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CdoSettingsUsaLegislationActivityLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra falls back to the non-legislation state before parsing.
        val stateString = intent.getStringExtra("selectedState") ?: UsaStates.NON_LEGISLATION_STATE.value
        stateSelected = UsaStates.fromString(stateString)

        application = CalldoradoApplication.getInstance(this)

        clientConfig = application.configs.clientConfig
        permissionsConfig = application.configs.permissionsConfig
        legislationResult = application.legislationResult

        val stateSelectedString = stateSelected.value.lowercase(Locale.ROOT)
        // The event name ends with the lowercased state value.
        StatsReceiver.broadCastSettingsClickEvents(this, "usa_legislation_screen_shown_$stateSelectedString")
        setupViews()
    }

    private fun setupViews() {
        setupTextContent()
        setupToggleColors()
    }

    private fun setupTextContent(){
        val defaultPrivacyUrl = "https://legal.example/us_resident/"
        // Pairs the "###" pattern with the client's privacy policy URL, or with the default URL
        // when the client returns null; the state body below is highlighted with it.
        val linkifyModel = LinkifyModel("###", clientConfig.getPrivacyPolicyUrl() ?: defaultPrivacyUrl, null)

        // With no color customization or accent color, the button keeps its layout background.
        application.colorCustomization?.getAccentColor(this)?.let { binding.button.setBackgroundColor(it) }

        binding.button.setOnClickListener {
            finish()
        }

        binding.headerTv.text = DeviceUtil.getAppName(this@StateLegislationActivity)
        binding.bodyTitle.text = clientConfig.getStateTitle(this, stateSelected)
        binding.bodyContent.text = StringUtil.highLightTextAndAddUrlPattern(this, clientConfig.getStateBody(this, stateSelected), linkifyModel)
        // LinkMovementMethod is what makes the link spans in the body respond to taps.
        binding.bodyContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupToggleColors() {
        // Row order matters and the color arrays below match it index by index: index 0 applies
        // when the switch is unchecked, index 1 when it is checked.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked), // unchecked state
            intArrayOf(android.R.attr.state_checked) // checked state
        )

        // The unchecked thumb uses the text color at 80% alpha; the checked thumb uses the full
        // accent color.
        val thumbColors = intArrayOf(
            ViewUtil.adjustAlpha(application.colorCustomization.getTextColor(), 0.8f),
            application.colorCustomization.getAccentColor(this@StateLegislationActivity)
        )

        // The unchecked track uses the text color at 60% alpha; the checked track uses the accent
        // color at 50%.
        val trackColors = intArrayOf(
            ViewUtil.adjustAlpha(application.colorCustomization.getTextColor(), 0.6f),
            ViewUtil.adjustAlpha(application.colorCustomization.getAccentColor(this@StateLegislationActivity), 0.5f)
        )

        val thumbTintList = ColorStateList(states, thumbColors)
        val trackTintList = ColorStateList(states, trackColors)

        DrawableCompat.setTintList(DrawableCompat.wrap(binding.checkboxToggle.thumbDrawable), thumbTintList)
        DrawableCompat.setTintList(DrawableCompat.wrap(binding.checkboxToggle.trackDrawable), trackTintList)

        val isChecked = permissionsConfig.isCcpaAccepted()
        // Checked means opted out, so the switch shows the inverse of CCPA acceptance. It is set
        // before the listener is attached, so this initial value triggers no handler.
        binding.checkboxToggle.isChecked = !isChecked

        binding.checkboxToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                val stateSelectedString = stateSelected.value.lowercase(Locale.ROOT)
                // Spaces in the state value become underscores in the event name.
                StatsReceiver.broadcastStats(this, "yourstateprivacyrights_legislation_settings_enabled_${stateSelectedString.replace(" ", "_")}", null)

                ClogLogger.logDebug("DataCollectionDebug", "setupDataSellSwitch:switch is checked on, setDataSellAccepted to false")
                // Opt-out order: acceptance is cleared, third-party libraries are disabled and
                // in-app data deleted, then the user sees a toast and the callback receives false.
                permissionsConfig.setCcpaAccepted(false)
                ThirdPartyLibraries.disableForCcpa(this)
                ThirdPartyLibraries.deleteMyDataInApp(this)

                Toast.makeText(this, LocalizedStrings.getInstance(this).usaLegislationOptOutMessage, Toast.LENGTH_LONG).show()
                legislationResult?.onResult(false)

            } else {
                ClogLogger.logDebug("DataCollectionDebug", "setupDataSellSwitch:switch is checked off, setDataSellAccepted to true")
                // Turning the switch off only restores acceptance and reports true. Third-party
                // libraries are not re-enabled here.
                permissionsConfig.setCcpaAccepted(true)
                legislationResult?.onResult(true)
            }
        }
    }

}

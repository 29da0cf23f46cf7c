/*
 * Shows a settings screen about one US state's privacy law, with a switch that lets the user opt
 * out of data selling. onCreate reads the state from the launching intent and loads the client
 * config, the permissions config and an optional result callback from the application object. It
 * then logs a "shown" event and calls setupUi, which fills in the texts and tints the switch. The
 * switch is on when the stored data-sell flag is false. Each flip writes the new flag to the
 * permissions config and reports it to the callback. Opting out also refreshes third-party consent
 * and shows a toast.
 */
package com.calldorado.ui.settings

import android.os.Bundle
import android.content.res.ColorStateList
import android.text.method.LinkMovementMethod
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.DrawableCompat
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.ThirdPartyLibraries
import com.calldorado.android.databinding.CdoSettingsUsaLegislationActivityLayoutBinding
import com.calldorado.configs.ClientConfig
import com.calldorado.configs.PermissionsConfig
import com.calldorado.stats.StatsReceiver
import com.calldorado.util.DeviceUtil
import com.calldorado.util.LegislationUtil
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import com.calldorado.util.ViewUtil
import unnamed.ConfigManager
import unnamed.ConsentTextProvider

class StateLegislationActivity : AppCompatActivity() {

    private lateinit var binding: CdoSettingsUsaLegislationActivityLayoutBinding
    /**
     * Resolved in onCreate. Picks the title and body texts and is also used in the stats event
     * names.
     */
    private lateinit var stateSelected: LegislationUtil.UsaStates
    private lateinit var calldoradoApplication: CalldoradoApplication
    private lateinit var clientConfig: ClientConfig
    private lateinit var permissionsConfig: PermissionsConfig
    /**
     * Optional listener that gets the new data-sell value after every flip of the switch. When it
     * is null, the change is only stored.
     */
    private var usaLegislationResult: Calldorado.USALegislationDialogResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CdoSettingsUsaLegislationActivityLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // If the intent has no "selectedState" extra, the value of NON_LEGISLATION_STATE is used
        // instead.
        stateSelected = LegislationUtil.UsaStates.fromString(
            intent.getStringExtra("selectedState")
                ?: LegislationUtil.UsaStates.NON_LEGISLATION_STATE.value
        )

        calldoradoApplication = CalldoradoApplication.getInstance(this)
        clientConfig = calldoradoApplication.getConfigs().getClientConfig()
        permissionsConfig = calldoradoApplication.getConfigs().getPermissionsConfig()
        usaLegislationResult = calldoradoApplication.getUsaLegislationDialogResult()

        // The event name uses the lowercased state value, so a value "Texas" gives
        // usa_legislation_screen_shown_texas.
        StatsReceiver.broadCastSettingsClickEvents(this, "usa_legislation_screen_shown_" + stateSelected.value.lowercase())

        // Must run after every lateinit field above is set, because both helpers read these
        // configs.
        setupUi()
    }

    private fun setupUi(){
        setupTexts()
        setupToggleColors()
    }

    private fun setupTexts(){
        // "###" in the body text is replaced by a link to the legislation page
        val urlWithPrivacyTextHolder = (clientConfig.getUsaLegislationUrl()
            ?: "https://legal.example/us_resident/")?.let {
            // StringUtil.highLightTextAndAddUrlPattern swaps the "###" marker in the body text for
            // the URL.
            LinkifyModel(
                "###",
                it,
                null
            )
        }

        // If no accent color is available, the button keeps the background set in its layout.
        val actionBarColor =  calldoradoApplication.getColorCustomization()?.getAccentColor(this)
        actionBarColor?.let {
            binding.button.setBackgroundColor(it)
        }
        binding.button.setOnClickListener {
            finish()
        }
        binding.headerTv.text = DeviceUtil.getAppName(this)
        binding.bodyTitle.text = clientConfig.getLegislationTitle(this, stateSelected)
        binding.bodyContent.text = StringUtil.highLightTextAndAddUrlPattern(
            this,
            clientConfig.getLegislationContent(this, stateSelected),
            urlWithPrivacyTextHolder
        )
        // Without this movement method, taps on the link spans in the body text would not open the
        // link.
        binding.bodyContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupToggleColors() {
        // Index 0: unchecked, index 1: checked
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))

        // Thumb colors: base color at 0.8 alpha when off, full accent color when on.
        val thumbColors = intArrayOf(ViewUtil.adjustAlpha(calldoradoApplication.getColorCustomization().getBaseColor(), 0.8f).toInt(),
            calldoradoApplication.getColorCustomization().getAccentColor(this)
        )
        // Track colors are dimmer than the thumb: base color at 0.6 alpha when off, accent at 0.5
        // alpha when on.
        val trackColors = intArrayOf(ViewUtil.adjustAlpha(calldoradoApplication.getColorCustomization().getBaseColor(), 0.6f).toInt(),
            ViewUtil.adjustAlpha(calldoradoApplication.getColorCustomization().getAccentColor(this), 0.5f).toInt()
        )


        val wrappedThumbDrawable = DrawableCompat.wrap(binding.checkboxToggle.thumbDrawable)
        DrawableCompat.setTintList(wrappedThumbDrawable, ColorStateList(states, thumbColors))

        val wrappedTrackDrawable = DrawableCompat.wrap(binding.checkboxToggle.trackDrawable)
        DrawableCompat.setTintList(wrappedTrackDrawable, ColorStateList(states, trackColors))

        // The switch is on when selling data is not accepted
        val dataSellAccepted = permissionsConfig.isDataSellAccepted()
        // Set before the listener is attached, so this first value does not trigger stats, config
        // writes or the callback.
        binding.checkboxToggle.isChecked = !dataSellAccepted

        binding.checkboxToggle.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                // Spaces become underscores, so a value "New York" gives ..._enabled_new_york.
                // Only the opt-out branch sends this stat.
                StatsReceiver.broadcastStats(this, "yourstateprivacyrights_legislation_settings_enabled_" + stateSelected.value.lowercase().replace(" ", "_"), null)
                ConfigManager.log(
                    "DataCollectionDebug", "setupDataSellSwitch:switch is checked on, setDataSellAccepted to false"
                )
                // The flag is stored before updateConsent and reinitialize are called, so both run
                // after the new value is saved.
                permissionsConfig.setDataSellAccepted(false)
                ThirdPartyLibraries.updateConsent(this)
                ThirdPartyLibraries.reinitialize(this)
                Toast.makeText(this, ConsentTextProvider.getInstance(this).dataSellOptOutToast, Toast.LENGTH_LONG).show()
                // Reports false, meaning data selling is no longer accepted.
                usaLegislationResult?.onResult(false)
            } else {
                ConfigManager.log(
                    "DataCollectionDebug", "setupDataSellSwitch:switch is checked off, setDataSellAccepted to true"
                )
                // Opting back in only stores the flag and notifies the callback. No consent
                // update, reinitialize or toast happens here.
                permissionsConfig.setDataSellAccepted(true)
                usaLegislationResult?.onResult(true)
            }
        }
    }
}

/*
 * Settings screen for US state privacy legislation. It reads the state from the launching intent
 * and loads the client config, settings store and optional dialog callback in onCreate before
 * setupUi, because the setup methods read them. It shows the app name, a state title and body text
 * with a link, and a switch for opting out of data sale. Each switch change saves the choice and
 * reports it to the callback, and opting out also disables third parties and deletes in-app data.
 */
package com.calldorado.ui.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.DrawableCompat
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.android.databinding.CdoSettingsUsaLegislationActivityLayoutBinding
import com.calldorado.configs.ClientConfig
import com.calldorado.configs.Configs
import com.calldorado.stats.StatsReceiver
import com.calldorado.util.DeviceUtil
import com.calldorado.util.LegislationUtil
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import com.calldorado.util.ViewUtil
import java.util.Locale
import unnamed.DebugLog
import unnamed.LocalizedStrings
import unnamed.ThirdPartyManager

class StateLegislationActivity : AppCompatActivity() {

    private lateinit var binding: CdoSettingsUsaLegislationActivityLayoutBinding
    private lateinit var calldoradoApplication: CalldoradoApplication
    private lateinit var clientConfig: ClientConfig
    private lateinit var permissionsConfig: com.calldorado.configs.Configs
    /**
     * May be null; every use goes through ?., so switch changes are then only stored.
     */
    private var dialogResult: Calldorado.USALegislationDialogResult? = null

    /**
     * lateinit: assigned in onCreate before setupUi reads it.
     */
    private lateinit var stateSelected: LegislationUtil.UsaStates

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout for this activity
        binding = CdoSettingsUsaLegislationActivityLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra falls back to the non-legislation state's value, so fromString always
        // gets a string.
        val stateString = intent.getStringExtra("selectedState") ?: LegislationUtil.UsaStates.NON_LEGISLATION_STATE.value
        stateSelected = LegislationUtil.UsaStates.Companion.fromString(stateString)

        calldoradoApplication = CalldoradoApplication.getInstance(this)
        clientConfig = calldoradoApplication.fromReactivation().currentClientId()
        permissionsConfig = calldoradoApplication.fromReactivation().settingsStore()
        dialogResult = calldoradoApplication.getUsaLegislationDialogResult()

        // Stats suffix is lowercased with spaces turned into underscores, so "New York" gives
        // usa_legislation_screen_shown_new_york.
        val statestring = stateSelected.value.lowercase(Locale.ROOT).replace(" ", "_")
        StatsReceiver.broadCastSettingsClickEvents(this,
            "usa_legislation_screen_shown_$statestring"
        )

        setupUi()
    }

    private fun setupUi() {
        setupTexts()
        setupColors()
    }

    private fun setupTexts() {

        // The fallback URL is used when the client config has no link.
        val link = clientConfig.getUsaLegislationLink() ?: "https://legal.example/us_resident/"

        val linky = LinkifyModel("###", link, null)


        binding.button.apply {
            // The background is set only when pausedCount() and its accent color are non-null;
            // otherwise the layout's color stays.
            calldoradoApplication.pausedCount()?.getAccentColor(this@StateLegislationActivity)
                ?.let { setBackgroundColor(it) }

            setOnClickListener {
                // The button only closes the screen; the switch has already saved its state on
                // each change.
                finish()
            }
        }

        binding.headerTv.text = DeviceUtil.getAppName(this)


        binding.bodyTitle.text = clientConfig.getUsaLegislationTitle(this, stateSelected)


        binding.bodyContent.text = StringUtil.highLightTextAndAddUrlPattern(
            this,
            clientConfig.getUsaLegislationText(this, stateSelected),
            linky
        )
        // Without LinkMovementMethod, link spans in the body text would not respond to taps.
        binding.bodyContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupColors() {
        // The first row matches unchecked (negated attribute) and the second matches checked;
        // colors pair with rows by index.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        // Thumb: the fromReactivation() color at 80% alpha when unchecked, the full accent color
        // when checked.
        val colorThumb = intArrayOf(
            ViewUtil.adjustAlpha(
                calldoradoApplication.pausedCount().fromReactivation(), 0.8f
            ), calldoradoApplication.pausedCount().getAccentColor(this)
        )
        // Track is fainter: 60% alpha when unchecked, the accent at 50% when checked.
        val colorTrack = intArrayOf(
            ViewUtil.adjustAlpha(
                calldoradoApplication.pausedCount().fromReactivation(), 0.6f
            ), ViewUtil.adjustAlpha(calldoradoApplication.pausedCount().getAccentColor(this), 0.5f)
        )

        val thumbColorStateList = ColorStateList(states, colorThumb)
        val trackColorStateList = ColorStateList(states, colorTrack)

        DrawableCompat.setTintList(
            DrawableCompat.wrap(binding.checkboxToggle.thumbDrawable),
            thumbColorStateList
        )
        DrawableCompat.setTintList(
            DrawableCompat.wrap(binding.checkboxToggle.trackDrawable),
            trackColorStateList
        )

        // Set before the listener is attached, so the initial value fires no stats, toast or
        // callback.
        val userDataInConsent = !permissionsConfig.pausedCount()
        binding.checkboxToggle.isChecked = userDataInConsent

        binding.checkboxToggle.setOnCheckedChangeListener { _, isOn ->
            if (isOn) {
                // Same suffix as in onCreate, e.g.
                // yourstateprivacyrights_legislation_settings_enabled_new_york.
                val statestring = stateSelected.value.lowercase(Locale.ROOT).replace(" ", "_")
                StatsReceiver.broadcastStats(
                    this,
                    "yourstateprivacyrights_legislation_settings_enabled_$statestring",
                    null
                )
                DebugLog.d(
                    "DataCollectionDebug",
                    "setupDataSellSwitch:switch is checked on, setDataSellAccepted to false"
                )
                // Checked means opted out: data sale is marked not accepted, third parties are
                // disabled, in-app data is deleted, a toast confirms it and the callback gets
                // false.
                permissionsConfig.setDataSellAccepted(false)
                ThirdPartyManager.disableCcpaThirdParties(this)
                ThirdPartyManager.deleteMyDataInApp(this)
                Toast.makeText(
                    this,
                    LocalizedStrings.getInstance(this).optOutConfirmation, Toast.LENGTH_LONG
                )
                    .show()
                dialogResult?.onResult(false)
            } else {
                DebugLog.d(
                    "DataCollectionDebug",
                    "setupDataSellSwitch:switch is checked off, setDataSellAccepted to true"
                )
                // Unchecked changes only the flag and the callback, which gets true.
                permissionsConfig.setDataSellAccepted(true)
                dialogResult?.onResult(true)
            }
        }

    }
}

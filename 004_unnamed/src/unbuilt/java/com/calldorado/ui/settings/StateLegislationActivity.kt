/*
 * Shows one U.S. state's privacy-rights text and a switch for opting out of data selling. onCreate
 * works out the state from the intent. It then loads the two configs and the dialog callback from
 * the application instance, logs a screen-shown event, and builds the text and the switch.
 * Flipping the switch writes the data-sell flag in the permissions config and reports the new
 * choice to the stored dialog result, when one is set.
 */
package com.calldorado.ui.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.graphics.drawable.DrawableCompat

import com.appvestor.android.stats.CalldoradoStats
import com.appvestor.logging.sdk.ALog
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.android.databinding.CdoSettingsUsaLegislationActivityLayoutBinding
import com.calldorado.configs.ClientConfig
import com.calldorado.configs.PermissionsConfig
import com.calldorado.util.DeviceUtil
import com.calldorado.util.LegislationUtil
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import com.calldorado.util.ViewUtil

import unnamed.DataCollectionHandler
import unnamed.SettingsBase

@StabilityInferred(parameters = 0)
class StateLegislationActivity : AppCompatActivity() {
    private lateinit var binding: CdoSettingsUsaLegislationActivityLayoutBinding
    private lateinit var calldoradoApplication: CalldoradoApplication
    private lateinit var clientConfig: ClientConfig
    private lateinit var permissionsConfig: PermissionsConfig
    private lateinit var stateSelected: LegislationUtil.UsaStates
    /**
     * This is an optional listener taken from the application instance; when it is null, switch
     * changes are still saved but nobody is notified.
     */
    private var dialogResult: Calldorado.USALegislationDialogResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CdoSettingsUsaLegislationActivityLayoutBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        // If the "selectedState" extra is missing, the value of the non-legislation state is used
        // instead, so fromString always receives a non-null string.
        var str = intent.getStringExtra("selectedState")
        if (str == null) {
            str = LegislationUtil.UsaStates.NON_LEGISLATION_STATE.getValue()
        }
        stateSelected = LegislationUtil.UsaStates.fromString(str)
        this.calldoradoApplication = CalldoradoApplication.getInstance(this)
        clientConfig = calldoradoApplication.getConfigs().getClientConfig()
        permissionsConfig = calldoradoApplication.getConfigs().getPermissionsConfig()
        dialogResult = calldoradoApplication.getUsaLegislationDialogResult()
        // The event suffix is the state value lowercased, with spaces turned into underscores, so
        // a value like "Some State" logs "usa_legislation_screen_shown_some_state".
        val lowerCase = this.stateSelected.value.lowercase()
        CalldoradoStats.dispatchCDOEvent(
            this,
            "usa_legislation_screen_shown_${lowerCase.replace(" ", "_")}"
        )
        setupViews()
    }

    private fun setupViews() {
        setupContent()
        setupToggle()
    }

    private fun setupContent() {
        val termsAndPrivacyUrl =
            clientConfig.getUsResidentPrivacyUrl() ?: "https://legal.vendor.example/us_resident/"
        // The model is passed to highLightTextAndAddUrlPattern together with the body text, which
        // pairs the "###" pattern with the privacy URL.
        val linkifyModel = LinkifyModel("###", termsAndPrivacyUrl, null)
        calldoradoApplication.getColorCustomization()?.getAccentColor(this)?.let {
            binding.button.setBackgroundColor(it)
        }
        binding.button.setOnClickListener {
            finish()
        }
        binding.headerTv.text = DeviceUtil.getAppName(this)
        binding.bodyTitle.text = clientConfig.getLegislationTitle(this, stateSelected)
        binding.bodyContent.text = StringUtil.highLightTextAndAddUrlPattern(
            this,
            clientConfig.getLegislationBody(this, stateSelected),
            linkifyModel
        )
        // Without LinkMovementMethod, the link spans in the body are drawn but do not respond to
        // taps.
        binding.bodyContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupToggle() {
        // unchecked and checked states
        val states = arrayOf(
            intArrayOf(-16842912),
            intArrayOf(16842912)
        )
        // Entries follow the order of states: the unchecked thumb is the main color with alpha
        // adjusted by 0.8, and the checked thumb is the accent color.
        val colors = intArrayOf(
            ViewUtil.adjustAlpha(
                calldoradoApplication.getColorCustomization().getMainColor(), 0.8f
            ), calldoradoApplication.getColorCustomization().getAccentColor(this)
        )

        // The track uses the same pairing with weaker alpha factors: 0.6 for the main color and
        // 0.5 for the accent.
        val trackColors = intArrayOf(
            ViewUtil.adjustAlpha(
                calldoradoApplication.getColorCustomization().getMainColor(), 0.6f
            ), ViewUtil.adjustAlpha(
                calldoradoApplication.getColorCustomization().getAccentColor(this), 0.5f
            )
        )
        val colorThumb = ColorStateList(states, colors)
        DrawableCompat.setTintList(DrawableCompat.wrap(binding.checkboxToggle.thumbDrawable), colorThumb)

        val colorTrack = ColorStateList(states, trackColors)
        DrawableCompat.setTintList(DrawableCompat.wrap(binding.checkboxToggle.trackDrawable), colorTrack)
        // The switch is on when data selling is not accepted, so checked means opted out. The
        // value is set before the listener is attached, so this first setting fires no event,
        // write or callback.
        binding.checkboxToggle.setChecked(!permissionsConfig.isDataSellAccepted())
        binding.checkboxToggle.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // When opting out, this branch logs an enabled event for the state, clears the
                // flag, resets and then syncs the data collection handler, shows the opt-out
                // confirmation and passes false to the callback.
                CalldoradoStats.dispatchCDOEvent(
                    this,
                    "yourstateprivacyrights_legislation_settings_enabled_${
                        this.stateSelected.value.lowercase()
                            .replace(" ", "_")
                    }"
                )
                ALog.d(
                    "DataCollectionDebug",
                    "setupDataSellSwitch:switch is checked on, setDataSellAccepted to false"
                )
                permissionsConfig.setDataSellAccepted(false)
                val dataCollectionHandler = DataCollectionHandler.INSTANCE
                dataCollectionHandler.reset()
                dataCollectionHandler.sync(this)
                Toast.makeText(
                    this,
                    SettingsBase.getInstance(this).optOutConfirmation,
                    Toast.LENGTH_LONG
                ).show()
                dialogResult?.onResult(false)
            } else {
                // When opting back in, this branch only sets the flag to true and passes true to
                // the callback; no stats event or toast is sent.
                ALog.d(
                    "DataCollectionDebug",
                    "setupDataSellSwitch:switch is checked off, setDataSellAccepted to true"
                )
                permissionsConfig.setDataSellAccepted(true)
                dialogResult?.onResult(true)
            }
        }
    }
}

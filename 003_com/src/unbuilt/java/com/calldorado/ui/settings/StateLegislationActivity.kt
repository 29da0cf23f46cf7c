/*
 * Shows a privacy-rights screen for one US state and lets the user turn data selling off or on
 * with a toggle. onCreate reads the state from the "selectedState" extra, loads the configs and
 * the optional result callback from the application instance, and sends a screen-shown event.
 * setupUi then fills in the texts and the toggle. Toggle changes are written to permissionsConfig
 * and passed on to dialogResult. The lateinit fields are assigned in onCreate before setupUi runs,
 * because both setup methods read them.
 */
package com.calldorado.ui.settings

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CompoundButton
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
import java.util.Locale
import unnamed.LocalizedStrings
import unnamed.ThirdPartyManager

@StabilityInferred(parameters = 0)
class StateLegislationActivity : AppCompatActivity() {

    private lateinit var clientConfig: ClientConfig
    private lateinit var permissionsConfig: PermissionsConfig
    private lateinit var binding: CdoSettingsUsaLegislationActivityLayoutBinding
    private lateinit var stateSelected: LegislationUtil.UsaStates
    /**
     * Nullable, so every onResult call uses a safe call and is skipped when no callback was
     * registered.
     */
    private var dialogResult: Calldorado.USALegislationDialogResult? = null
    private lateinit var application: CalldoradoApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CdoSettingsUsaLegislationActivityLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // When the extra is missing, the non-legislation state's own value is used, so fromString
        // always receives a string.
        val stateString = intent.getStringExtra("selectedState")
            ?: LegislationUtil.UsaStates.NON_LEGISLATION_STATE.value
        stateSelected = LegislationUtil.UsaStates.fromString(stateString)
        application = CalldoradoApplication.getInstance(this)
        clientConfig = application.configs.clientConfig
        permissionsConfig = application.configs.permissionsConfig
        dialogResult = application.usaLegislationDialogResult

        //Analytics
        val stats = stateSelected.value.lowercase(Locale.ROOT)
        // The state value is lowercased and its spaces become underscores, so a value of "Some
        // State" produces the event "usa_legislation_screen_shown_some_state".
        val statsStateString = stats.replace(" ", "_")
        CalldoradoStats.dispatchCDOEvent(
                this,
                "usa_legislation_screen_shown_" + statsStateString
        )

        // Must stay after the field assignments above, since reading an unassigned lateinit field
        // throws UninitializedPropertyAccessException.
        setupUi()
    }

    private fun setupUi() {
        setupTexts()
        setupToggle()
    }

    private fun setupTexts() {
        val actionMessage = "###"
        // When the client config has no privacy policy URL, a fixed default URL is used instead.
        val url =
                clientConfig.privacyPolicyUrl
                        ?: "https://legal.example/us_resident/"
        // This model carries the action message and URL that highlightTextAndAddUrlPattern applies
        // to the state body text.
        val linkifyModel = LinkifyModel(actionMessage, url, null)
        val primaryColor = application.colorCustomization?.getBackgroundColor(this)
        if (primaryColor != null) {
            // The button colour is changed only when a custom colour exists; otherwise the
            // layout's default stays.
            binding.button.setBackgroundColor(primaryColor)
        }
        binding.button.setOnClickListener {
            finishActivity(this,it)
        }
        binding.headerTv.text = DeviceUtil.getAppName(this)
        binding.bodyTitle.text = clientConfig.getStateTitle(this,stateSelected)
        binding.bodyContent.text =
                StringUtil.highLightTextAndAddUrlPattern(
                        this,clientConfig.getStateBody(this,stateSelected),
                        linkifyModel)
        // Without LinkMovementMethod, links in the body text would be shown but would not respond
        // to taps.
        binding.bodyContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupToggle() {
        // Index 0 matches the unchecked state and index 1 the checked state, so thumbColors and
        // trackColors must list their colours in that same order.
        val states : Array<IntArray> = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked))
        val colorCustomization = application.colorCustomization
        // Unchecked uses the primary colour at 80% alpha; checked uses the background colour at
        // full alpha.
        val thumbColors = intArrayOf(
                ViewUtil.adjustAlpha(colorCustomization.getPrimaryColor(), 0.8f),
                colorCustomization.getBackgroundColor(this))
        // The track uses lighter versions of the same two colours: 60% primary when unchecked, 50%
        // background when checked.
        val trackColors = intArrayOf(
                ViewUtil.adjustAlpha(application.colorCustomization.getPrimaryColor(), 0.6f),
                ViewUtil.adjustAlpha(application.colorCustomization.getBackgroundColor(this), 0.5f))
        // The drawable is wrapped before tinting so the tint list also applies on older API
        // levels.
        DrawableCompat.setTintList(
                DrawableCompat.wrap(binding.checkboxToggle.thumbDrawable),
                ColorStateList(states, thumbColors))
        DrawableCompat.setTintList(
                DrawableCompat.wrap(binding.checkboxToggle.trackDrawable),
                ColorStateList(states, trackColors))

        // Checked means opted out, so the toggle shows the inverse of the accepted flag. It is set
        // before the listener is attached, so this first assignment does not call onToggleChanged.
        binding.checkboxToggle.isChecked = permissionsConfig.isDataSellAccepted.not()
        binding.checkboxToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            onToggleChanged(this,buttonView,isChecked)
        }
    }

    private fun finishActivity(activity: StateLegislationActivity, view: View) {
        activity.finish()
    }

    /**
     * Checking the toggle opts out: it sends a state-suffixed event, stores false, disables third
     * parties, sends the stop broadcast, shows a toast and reports false. Unchecking only stores
     * true and reports true.
     */
    private fun onToggleChanged(activity:Activity, buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            val statsState = stateSelected.value.lowercase(Locale.ROOT)
            val stats = statsState.replace(" ", "_")
            CalldoradoStats.dispatchCDOEvent(
                activity,
                "yourstateprivacyrights_legislation_settings_enabled_" + stats
            )
            ALog.d(
                    "DataCollectionDebug",
                    "setupDataSellSwitch:switch is checked on, setDataSellAccepted to false"
            )
            permissionsConfig.setDataSellAccepted(false)
            ThirdPartyManager.apply {
                disableAllThirdParties()
                sendStopMyDataBroadcast(activity)
                Toast.makeText(activity,
                    LocalizedStrings.getInstance(activity).optOutConfirmation,
                    Toast.LENGTH_LONG).show()
                dialogResult?.onResult(false)
            }
        } else {
            ALog.d(
                "DataCollectionDebug",
                "setupDataSellSwitch:switch is checked off, setDataSellAccepted to true"
            )
            permissionsConfig.setDataSellAccepted(true)
            // This branch sends no analytics event and does not re-enable third parties.
            dialogResult?.onResult(true)
        }
    }

}

/*
 * Shows a bottom sheet where a United States user either picks a state from a list or reads a
 * privacy header with a link, then confirms with one button. The user type, stored in the fragment
 * arguments, decides the first view: plain USA users get the privacy view, and others get the
 * state list built for their type. onAttach prepares the button color and privacy link before
 * onCreateView builds the views. The accept button drives the rest: it reports the chosen state,
 * then opens that state's legislation screen or falls back to the privacy view.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred

import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.android.databinding.CdoSettingsUsaLegislationBottomSheetLayoutBinding
import com.calldorado.stats.StatsReceiver
import com.calldorado.ui.settings.StateLegislationActivity
import com.calldorado.util.LegislationUtil
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Locale

@StabilityInferred(parameters = 0)
internal class UsaLegislationBottomSheet() :
    BottomSheetDialogFragment() {

    constructor(userType: LegislationUtil.USALegislationUser) : this() {
        arguments = Bundle().apply { putSerializable("userType", userType) }
    }

    // Kept in the arguments, so the system can recreate the sheet with its no-argument constructor
    private val userType: LegislationUtil.USALegislationUser
        get() = requireArguments().getSerializable("userType") as LegislationUtil.USALegislationUser

    /**
     * Stays NON_LEGISLATION_STATE until a list row is picked, so both the USA path and an accept
     * with no pick end in the privacy view.
     */
    private var selectedState = LegislationUtil.UsaStates.NON_LEGISLATION_STATE
    private lateinit var privacyLinkify: LinkifyModel
    private var backgroundColor: Int? = null
    private lateinit var binding: CdoSettingsUsaLegislationBottomSheetLayoutBinding
    /**
     * False until the first accept tap; after that, taps dismiss the sheet instead of sending the
     * stat.
     */
    private var accepted = false


    private fun setupContent() {
        if (userType == LegislationUtil.USALegislationUser.USA) {
            showPrivacyView()
        } else {
            showStateList()
        }
    }

    private fun showStateList() {
        binding.headerTitleNoLegislation.visibility = View.INVISIBLE
        binding.headerTitle.visibility = View.VISIBLE
        binding.cdoUsaLegislationRv.visibility = View.VISIBLE
        binding.stateAcceptBtn.text = ConsentTextProvider.getInstance(requireContext()).stateListAcceptText
        binding.cdoUsaLegislationRv.adapter = StateListAdapter(
            LegislationUtil.getStateListFromUSALegislationUser(userType)
        ) { onStateSelected(it) }
    }

    private fun showPrivacyView() {
        binding.headerTitle.visibility = View.INVISIBLE
        binding.cdoUsaLegislationRv.visibility = View.INVISIBLE

        binding.headerTitleNoLegislation.text = StringUtil.highLightTextAndAddUrlPattern(
            (requireContext()),
            ConsentTextProvider.getInstance(context).privacyHeaderText,
            arrayOf<LinkifyModel>(privacyLinkify)
        )

        binding.headerTitleNoLegislation.movementMethod =
            LinkMovementMethod.getInstance()
        binding.headerTitleNoLegislation.visibility = View.VISIBLE
        binding.stateAcceptBtn.text = ConsentTextProvider.getInstance(requireContext()).privacyAcceptText
    }

    /**
     * The stat name ends with the state's value in lowercase with spaces turned to underscores, so
     * a value of "New York" would give a suffix of new_york. When no state is picked, a first tap
     * keeps the sheet open on the privacy view and a second tap dismisses it.
     */
    private fun onAcceptClicked(view: View) {
        if (!accepted) {
            StatsReceiver.broadcastStats(
                requireContext(),
                "yourstateprivacyrights_settings_selected_" + selectedState.value.toLowerCase(
                    Locale.ROOT
                ).replace(" ", "_"),null
            )
        } else {
            dismiss()
        }
        accepted = true
        if (selectedState == LegislationUtil.UsaStates.NON_LEGISLATION_STATE) {
            showPrivacyView()
        } else {
            startActivity(Intent(requireContext(), StateLegislationActivity::class.java).apply {
                putExtra("selectedState", selectedState.value)
            })
            dismiss()
        }
    }

    private fun onStateSelected(state: LegislationUtil.UsaStates) {
        selectedState = state
    }

    override fun getTheme(): Int = R.style.CustomBottomSheet

    /**
     * Runs before onCreateView, so privacyLinkify is already set when showPrivacyView reads it. A
     * null application leaves the button color unchanged and falls back to the built-in privacy
     * URL.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val application = CalldoradoApplication.getInstance(context)
        backgroundColor = application?.colorCustomization?.getBackgroundColor(context)
        val privacyUrl = application?.configs?.clientConfig?.privacyUrl
            ?: "https://legal.example/us_resident/"
        privacyLinkify = LinkifyModel("###", privacyUrl, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        resources.displayMetrics
        binding = CdoSettingsUsaLegislationBottomSheetLayoutBinding.inflate(inflater)
        setupContent()
        binding.stateAcceptBtn.setOnClickListener { onAcceptClicked(it) }
        backgroundColor?.let { binding.stateAcceptBtn.setBackgroundColor(it) }
        return binding.root
    }
}

package com.calldorado.ui.settings.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.android.databinding.CdoSettingsUsaLegislationBottomSheetLayoutBinding
import com.calldorado.stats.StatsReceiver
import com.calldorado.ui.settings.StateLegislationActivity
import com.calldorado.ui.settings.adapters.StateListAdapter
import com.calldorado.util.LegislationUtil
import com.calldorado.util.LegislationUtil.USALegislationUser
import com.calldorado.util.LegislationUtil.UsaStates
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.LocalizedStrings
import java.util.Locale

/**
 * Bottom Sheet class to display the privacy text or the state list, depending on the user type
 */
class UsaLegislationSheet() : BottomSheetDialogFragment() {

    constructor(mUSALegislationUser: USALegislationUser) : this() {
        arguments = Bundle().apply { putSerializable("mUSALegislationUser", mUSALegislationUser) }
    }

    // Kept in the arguments, so the system can recreate the sheet with its no-argument constructor
    private val mUSALegislationUser: USALegislationUser
        get() = requireArguments().getSerializable("mUSALegislationUser") as USALegislationUser

    private lateinit var mBinding: CdoSettingsUsaLegislationBottomSheetLayoutBinding

    // Accept button color from the color customization
    private var backgroundColor: Int? = null

    // Urls
    private lateinit var linkifyModelPrivacy: LinkifyModel

    // Bool value to check user has read the text or not
    private var textHasBeenRead: Boolean = false

    // Selected state, none by default
    private var selectedState: UsaStates =
        UsaStates.NON_LEGISLATION_STATE

    // Called from onCreateView
    private fun setupContent() {
        // A USA user goes straight to the privacy text. Every other user type gets the state list.
        if (mUSALegislationUser == USALegislationUser.USA) {
            showPrivacyText()
        } else {
            showStateList()
        }
    }

    // Shows State list with changes text headers and buttons
    private fun showStateList() {
        mBinding.headerTitleNoLegislation.visibility = View.INVISIBLE
        mBinding.headerTitle.visibility = View.VISIBLE
        mBinding.cdoUsaLegislationRv.visibility = View.VISIBLE

        mBinding.stateAcceptBtn.text = LocalizedStrings.getInstance(requireContext()).stateSelectionAcceptText

        // The chosen state is only stored here. The accept button reads it when clicked.
        mBinding.cdoUsaLegislationRv.adapter =
            StateListAdapter(
                LegislationUtil.getStateListFromUSALegislationUser(mUSALegislationUser)
            ) { state ->
                selectedState = state
            }
    }

    // Shows privacy only text layout
    private fun showPrivacyText() {
        mBinding.headerTitle.visibility = View.INVISIBLE
        mBinding.cdoUsaLegislationRv.visibility = View.INVISIBLE
        // Header
        mBinding.headerTitleNoLegislation.text = StringUtil.highLightTextAndAddUrlPattern(
        requireContext(),
        LocalizedStrings.getInstance(context).privacyHeaderText,
        *arrayOf(linkifyModelPrivacy)
        )
        // Without this movement method, the link spans in the header would not respond to taps.
        mBinding.headerTitleNoLegislation.movementMethod = LinkMovementMethod.getInstance()
        mBinding.headerTitleNoLegislation.visibility = View.VISIBLE

        mBinding.stateAcceptBtn.text = LocalizedStrings.getInstance(requireContext()).privacyAcceptText
    }

    // Read the customization and urls once the context is attached
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Initialize required variables
        val application = CalldoradoApplication.getInstance(context)
        // This is null when there is no application instance or customization. The button then
        // keeps its layout background.
        backgroundColor = application?.colorCustomization?.getAccentColor(context)

        // Initialize the privacy url
        val privacyUrl = application?.configs?.clientConfig?.privacyPolicyUrl
            ?: "https://legal.example/us_resident/"

        // This is built in onAttach because showPrivacyText reads this lateinit field and can run
        // from onCreateView.
        linkifyModelPrivacy = LinkifyModel("###", privacyUrl, null)
    }

    // On create view initialize the binding and other click listeners
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val metrics: DisplayMetrics = resources.displayMetrics
        mBinding =  CdoSettingsUsaLegislationBottomSheetLayoutBinding.inflate(inflater)
        // This must come after the binding is assigned, since both content modes write to its
        // views.
        setupContent()

        mBinding.stateAcceptBtn.setOnClickListener {
            // The first click sends stats and the second click dismisses. Lowercasing with
            // Locale.ROOT keeps the event name the same on every device locale. For example, a
            // value of "New York" gives "yourstateprivacyrights_settings_selected_new_york".
            if (textHasBeenRead) {
                // Close the sheet
                dismiss()
            } else {
                // Send stats for the selected state on the first click
                StatsReceiver.broadcastStats(
                        requireContext(),
                        "yourstateprivacyrights_settings_selected_${selectedState.value.lowercase(
                                Locale.ROOT).replace(" ", "_")}",
                        null
                )
            }

            // The flag is set after the stats branch so that stats are sent only once per sheet.
            textHasBeenRead = true
            // If Statelist is selected call state activity
            if (selectedState == UsaStates.NON_LEGISLATION_STATE) {
                // With no state chosen, the sheet switches to the privacy text and stays open. The
                // next click closes it.
                showPrivacyText()
            } else {
                val intent = Intent(requireContext(), StateLegislationActivity::class.java)
                // The activity reads the state under the "selectedState" key as its display value.
                intent.putExtra("selectedState", selectedState.value)
                startActivity(intent)
                dismiss()
            }
        }
        // Customize the accept button background color
        if (backgroundColor != null) { mBinding.stateAcceptBtn.setBackgroundColor(backgroundColor!!) }
        return mBinding.root
    }

    // Set the theme of bottom sheet
    override fun getTheme(): Int { return R.style.CustomBottomSheet }
}

/*
 * Shows a bottom sheet that either lists US states to pick from or shows a privacy notice with a
 * link, chosen by the legislation user kind kept in its arguments. onAttach resolves the button
 * color and the privacy link before onCreateView builds the layout, and showPrivacyText needs that
 * link. The adapter callback stores the picked state in selectedState. The accept button then
 * either opens StateLegislationActivity for that state or switches to the privacy text, and a
 * later tap dismisses the sheet. A stats event is broadcast only on the first accept tap.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.android.databinding.CdoSettingsUsaLegislationBottomSheetLayoutBinding
import com.calldorado.stats.StatsReceiver
import com.calldorado.ui.settings.StateLegislationActivity
import com.calldorado.util.LegislationUtil
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class UsaLegislationBottomSheetFragment() :
    BottomSheetDialogFragment() {

    /**
     * Builds the sheet for a given user kind by storing it under "mUSALegislationUser", the same
     * key the getter below reads.
     */
    constructor(mUSALegislationUser: LegislationUtil.USALegislationUser) : this() {
        arguments = Bundle().apply { putSerializable("mUSALegislationUser", mUSALegislationUser) }
    }

    // Kept in the arguments, so the system can recreate the sheet with its no-argument constructor
    private val mUSALegislationUser: LegislationUtil.USALegislationUser
        get() = requireArguments().getSerializable("mUSALegislationUser") as LegislationUtil.USALegislationUser

    /**
     * Stays NON_LEGISLATION_STATE until the list reports a tap, so accepting without a pick, or
     * from the privacy-text layout, leads to the privacy text rather than the activity.
     */
    private var selectedState: LegislationUtil.UsaStates =
        LegislationUtil.UsaStates.NON_LEGISLATION_STATE
    private lateinit var mBinding: CdoSettingsUsaLegislationBottomSheetLayoutBinding
    private lateinit var linkifyModelPrivacy: LinkifyModel
    /**
     * Set on the first accept tap; from then on each tap calls dismiss() and sends no further
     * stats event.
     */
    private var accepted = false
    /**
     * Null when any step of the lookup in onAttach yields null; the button then keeps the color
     * from its layout.
     */
    private var backgroundColor: Int? = null


    private fun bindUserLayout() {
        // The USA kind goes straight to the privacy text; every other kind gets a state list built
        // for it.
        when (mUSALegislationUser) {
            LegislationUtil.USALegislationUser.USA -> showPrivacyText()
            else -> {
                showStateList()
            }
        }
    }

    private fun showStateList() {
        // INVISIBLE rather than GONE keeps the hidden header's space in the layout.
        mBinding.headerTitleNoLegislation.visibility = View.INVISIBLE
        mBinding.headerTitle.visibility = View.VISIBLE
        mBinding.cdoUsaLegislationRv.visibility = View.VISIBLE
        mBinding.stateAcceptBtn.text =
            LocalizedStrings.from(requireContext()).acceptText
        // The lambda is how the adapter hands back the tapped state; nothing else writes
        // selectedState.
        mBinding.cdoUsaLegislationRv.adapter = StateListAdapter(
            LegislationUtil.getStateListFromUSALegislationUser(
                mUSALegislationUser
            )
        ) { onStateSelected(it) }
    }

    private fun showPrivacyText() {
        mBinding.headerTitle.visibility = View.INVISIBLE
        mBinding.cdoUsaLegislationRv.visibility = View.INVISIBLE
        // Relies on linkifyModelPrivacy from onAttach, which the fragment lifecycle runs before
        // onCreateView.
        mBinding.headerTitleNoLegislation.text =
            StringUtil.highLightTextAndAddUrlPattern(
                requireContext(),
                LocalizedStrings.from(context).privacyText,
                arrayOf(linkifyModelPrivacy)
            )
        // Without LinkMovementMethod, link spans in a TextView don't react to taps.
        mBinding.headerTitleNoLegislation.movementMethod = LinkMovementMethod.getInstance()
        mBinding.headerTitleNoLegislation.visibility = View.VISIBLE
        (mBinding.stateAcceptBtn as TextView).text =
            LocalizedStrings.from(requireContext()).divider2
    }


    private fun onAcceptClicked(view: View) {
        if (accepted) {
            dismiss()
        }
        else {
            // The event name is built from the state's value, lowercased with spaces turned into
            // underscores, so a value "New York" ends the name with "new_york".
            StatsReceiver.broadcastStats(
                requireContext(),
                "yourstateprivacyrights_settings_selected_${selectedState.value.lowercase().replace(" ", "_")}",
                null
            )
        }
        accepted = true

        // On the list layout, a first tap with no state picked swaps in the privacy text, and the
        // next tap dismisses.
        if (selectedState == LegislationUtil.UsaStates.NON_LEGISLATION_STATE) {
            showPrivacyText()
        }
        else {
            startActivity(
                Intent(
                    requireContext(),
                    StateLegislationActivity::class.java
                ).putExtra("selectedState", selectedState.value)
            )
            dismiss()
        }
    }

    private fun onStateSelected(states: LegislationUtil.UsaStates) {
        selectedState = states
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val caldoradoApplication = CalldoradoApplication.l0b(context)
        backgroundColor = caldoradoApplication?.vo1()?.ptk(context)
        val linkLegislation =
            caldoradoApplication?.S_F()?.UuE()?.Uf4()
                ?: "https://legal.sdkvendor.example/us_resident/"
        // Pairs "###" with the resolved link; showPrivacyText passes it to
        // StringUtil.highLightTextAndAddUrlPattern.
        linkifyModelPrivacy = LinkifyModel("###", linkLegislation, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        resources.displayMetrics

        mBinding = CdoSettingsUsaLegislationBottomSheetLayoutBinding.inflate(inflater)


        bindUserLayout()
        mBinding.stateAcceptBtn.setOnClickListener { onAcceptClicked(it) }
        // Applied after inflation, so it replaces the accept button's background from the layout.
        backgroundColor?.let { mBinding.stateAcceptBtn.setBackgroundColor(it) }
        return mBinding.root
    }

    /**
     * Gives the dialog the CustomBottomSheet style instead of the default theme.
     */
    override fun getTheme() = R.style.CustomBottomSheet
}

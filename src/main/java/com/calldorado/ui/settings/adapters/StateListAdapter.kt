package com.calldorado.ui.settings.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calldorado.android.R
import com.calldorado.ui.views.radiobutton.RadioButtonMaterial
import com.calldorado.util.LegislationUtil

/**
 * Recyclerview Adapter to show a list of states with a radio button each
 */
class StateListAdapter(private val mStatesList: List<LegislationUtil.UsaStates>,
    private val onItemSelected: (LegislationUtil.UsaStates) -> Unit) :
    RecyclerView.Adapter<StateListAdapter.StateViewHolder>() {

    // Default index position
    private var selectedPosition = -1

    /**
     * View Holder Linked to Layout File and Click Listener
     */
    class StateViewHolder(view: View, onItemClicked: (pos: Int) -> Unit) :
        RecyclerView.ViewHolder(view) {
        // Views of the row
        val radioButton: RadioButtonMaterial = view.findViewById(R.id.radio_button)
        val stateName: TextView = view.findViewById(R.id.state_name)

        // wait for on click
        init {
            view.setOnClickListener {
                // The button is checked right away, and the previously selected row is cleared
                // afterwards through notifyItemChanged in the adapter callback.
                radioButton.isChecked = true
                onItemClicked(bindingAdapterPosition)
            }
        }
    }

    /**
     * Bind the state name and uncheck rows that are not selected
     */
    override fun onBindViewHolder(viewHolder: StateViewHolder, position: Int) {
        viewHolder.stateName.text = mStatesList[position].value
        // reset checked position
        if (viewHolder.radioButton.isChecked != (position == selectedPosition)) {
            viewHolder.radioButton.isChecked = position == selectedPosition
        }
    }

    /**
     * @return the number of states
     */
    override fun getItemCount(): Int {
        return mStatesList.size
    }

    /**
     * On click listener for row item
     * Refresh the previously selected row for proper UI
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): StateViewHolder {
        return StateViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.cdo_settings_usa_legislation_list_row, viewGroup, false)
        ) {
            // The old position is saved before it is overwritten so that row can be rebound and
            // its button cleared. A value of -1 means nothing was selected yet, so there is
            // nothing to refresh.
            val previousPosition = selectedPosition
            selectedPosition = it
            if (previousPosition != -1) { notifyItemChanged(previousPosition) }
            // The caller receives the state at the clicked index, not the index itself.
            onItemSelected(mStatesList[it])
        }
    }
}

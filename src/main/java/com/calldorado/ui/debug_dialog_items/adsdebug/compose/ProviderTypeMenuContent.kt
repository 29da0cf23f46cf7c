/*
 * Builds one dropdown menu item for each AdProviderType in the list, in list order, labelled
 * through ProviderTypeLabel. A click runs SelectProviderTypeAction, which reports that item's type
 * and then passes false to setIsTypeListExpanded on the shared state.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.calldorado.ui.debug_dialog_items.adsdebug.AdProviderType

internal class ProviderTypeMenuContent(
    private val listOfAdProviderTypes: List<AdProviderType>,
    private val onAdProviderTypeChange: (AdProviderType) -> Unit,
    private val isTypeListExpanded: MutableState<Boolean>,
) {

    /**
     * As a ColumnScope extension it can only be called within a column scope, such as dropdown
     * menu content.
     */
    @Composable
    fun ColumnScope.renderMenu() {
        // An empty list renders no items.
        listOfAdProviderTypes.forEach { value ->
            DropdownMenuItem(
                text = { ProviderTypeLabel(value).renderLabel() },
                // The click handler is kept across recompositions while its inputs stay the same.
                onClick = remember(onAdProviderTypeChange, value, isTypeListExpanded) {
                    SelectProviderTypeAction(
                        onAdProviderTypeChange = onAdProviderTypeChange,
                        value = value,
                        isTypeListExpanded = isTypeListExpanded,
                    )
                },
            )
        }
    }
}

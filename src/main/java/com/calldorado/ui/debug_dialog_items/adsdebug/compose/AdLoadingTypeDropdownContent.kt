/*
 * Renders one dropdown menu item per ad loading type, labelled with the type's name, as
 * ColumnScope content so that a menu's column can call it. The list, the change callback and the
 * shared expanded-state flag are fixed at construction. Each item's click goes to the select
 * method of a SelectLoadingTypeAction built from the callback, that item's type and the flag.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType

class AdLoadingTypeDropdownContent(
    private val adLoadingTypeList: List<AdLoadingType>,
    private val onAdLoadingTypeChanged: (AdLoadingType) -> Unit,
    private val isTypeListExpanded: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.renderDropdownItems() {
        // An empty list renders no items, and items appear in list order.
        adLoadingTypeList.forEach { loadingType: AdLoadingType ->
            DropdownMenuItem(
                text = { Text(text = loadingType.name) },
                // The click handler is kept across recompositions until one of its inputs changes
                onClick = remember(onAdLoadingTypeChanged, loadingType, isTypeListExpanded) {
                    SelectLoadingTypeAction(
                        onAdLoadingTypeChanged,
                        loadingType,
                        isTypeListExpanded
                    )::select
                }
            )
        }
    }
}

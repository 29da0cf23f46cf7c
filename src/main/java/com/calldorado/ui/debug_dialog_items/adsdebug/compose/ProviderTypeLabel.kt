package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.calldorado.ui.debug_dialog_items.adsdebug.AdProviderType

internal class ProviderTypeLabel(
    private val value: AdProviderType,
) {

    @Composable
    fun renderLabel() {
        // The label text comes only from displayedName of the type.
        Text(text = value.displayedName)
    }
}

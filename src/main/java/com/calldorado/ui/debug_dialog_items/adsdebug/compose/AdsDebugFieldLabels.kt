/*
 * Each function returns a new composable lambda, ready to pass into a text field's label slot.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The labels of the number fields in AdsSdkConfigContent.
 */
internal class AdsDebugFieldLabels {
    /**
     * Because this is a named companion, callers reach the functions on the class itself, as in
     * AdsDebugFieldLabels.preloadAmountLabel().
     */
    companion object Default {
        fun preloadAmountLabel(): @Composable () -> Unit = { Text("Preload amount") }
        fun failThresholdLabel(): @Composable () -> Unit = { Text("Fail threshold") }
        fun backFillDelayLabel(): @Composable () -> Unit = { Text("Backfill delay") }
        fun initialBackFillDelayLabel(): @Composable () -> Unit = { Text("Initial backfill delay") }
    }
}

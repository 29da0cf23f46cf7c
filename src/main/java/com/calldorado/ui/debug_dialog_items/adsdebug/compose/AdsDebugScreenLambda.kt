/*
 * Displays the ads debug output as one padded, vertically scrollable block of text in Compose.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugScreenState

/**
 * Renders only state.debugOutput, which is read on each composition.
 */
internal class AdsDebugScreenLambda(private val state: AdsDebugScreenState) {
    /**
     * Must be called from a composable context; because padding precedes verticalScroll in the
     * modifier chain, the 10 dp margin stays fixed outside the scrolling area.
     */
    @Composable
    fun RenderContent() {

        // Vertical scroll keeps long debug content reachable, and rememberScrollState preserves
        // the scroll offset across recompositions.
        Column(
            modifier = Modifier
                .padding(10.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
            ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // All output goes into one Text, which wraps within the full width, so long output
            // makes the column taller and is reached by scrolling.
            Text(text = state.debugOutput)

        }
    }
}

/*
 * Renders a scrollable debug form for ad SDK settings: four numeric text fields, a preloading
 * checkbox and a dropdown picker for the ad loading type. Every shown value comes from the
 * constructor, and each edit goes through a handler object that wraps the matching callback.
 * Because the values are plain parameters, an edit appears on screen only once the caller builds
 * this content again with the new value. The dropdown's open state is one MutableState that is
 * shared by the box click action, the dismiss action and the dropdown item content.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType

/**
 * Each shown value is paired with the callback that receives its edits. The four numeric settings
 * are carried as Strings, so a field can hold whatever text its handler passes on.
 */
internal class AdsSdkConfigContent(
    private val preloadAmount: String,
    private val onPreloadAmountChanged: (String) -> Unit,
    private val failThreshold: String,
    private val onFailThresholdChanged: (String) -> Unit,
    private val backFillDelay: String,
    private val onBackFillDelayChanged: (String) -> Unit,
    private val initialBackFillDelay: String,
    private val onInitialBackFillDelayChanged: (String) -> Unit,
    private val isTypeListExpanded: MutableState<Boolean>,
    private val isPreloadEnabled: Boolean,
    private val onIsPreloadEnabledToggle: (Boolean) -> Unit,
    private val selectedAdLoadingType: AdLoadingType,
    private val adLoadingTypeList: List<AdLoadingType>,
    private val onAdLoadingTypeChanged: (AdLoadingType) -> Unit
) {

    /**
     * Must be called from composable code that has a ColumnScope, since the scope is its only
     * argument.
     */
    @Composable
    fun renderContent(scope: ColumnScope) {

        // Runs the whole form with the given ColumnScope as the receiver.
        with(scope) {
            // verticalScroll lets the form scroll when it is taller than the space it is given,
            // and rememberScrollState keeps the scroll position across recompositions.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth()
                    .padding(start = 10.dp, top = 15.dp, end = 10.dp, bottom = 15.dp)
            ) {

                // KeyboardType.Number only hints which soft keyboard to show. It does not stop
                // other characters, such as pasted text or hardware-key input, so any filtering is
                // left to the handler.
                TextField(
                    value = preloadAmount,
                    onValueChange = PreloadTextHandler(onPreloadAmountChanged),
                    modifier = Modifier.padding(bottom = 15.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    label = AdsDebugFieldLabels.Default.preloadAmountLabel()
                )

                TextField(
                    value = failThreshold,
                    onValueChange = ThresholdTextHandler(onFailThresholdChanged),
                    modifier = Modifier.padding(bottom = 15.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    label = AdsDebugFieldLabels.Default.failThresholdLabel()
                )

                // The bound method reference is taken from a new handler instance on each
                // recomposition, and that instance wraps the current callback.
                TextField(
                    value = backFillDelay,
                    onValueChange = BackFillDelayHandler(onBackFillDelayChanged)::handleBackFillDelayChange,
                    modifier = Modifier.padding(bottom = 15.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    label = AdsDebugFieldLabels.Default.backFillDelayLabel()
                )

                TextField(
                    value = initialBackFillDelay,
                    onValueChange = InitialBackFillDelayHandler(onInitialBackFillDelayChanged)::handleInitialBackFillDelayChange,
                    modifier = Modifier.padding(bottom = 15.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    label = AdsDebugFieldLabels.Default.initialBackFillDelayLabel()
                )

                Row(
                    modifier = Modifier.padding(bottom = 15.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The box shows isPreloadEnabled exactly as it was passed in, so ticking it
                    // changes nothing locally until the callback leads to a new value.
                    Checkbox(
                        checked = isPreloadEnabled,
                        onCheckedChange = PreloadEnabledToggleHandler(onIsPreloadEnabledToggle)::handlePreloadToggle
                    )
                    Text("Is preloading enabled")
                }

                // Modifier order matters here. The height is 60dp, and the 15dp bottom padding is
                // applied before background and clickable. As a result, only the upper 45dp is
                // grey and reacts to taps.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .padding(bottom = 15.dp)
                        .background(Color.LightGray)
                        .clickable(onClick = ExpandTypeListAction(isTypeListExpanded)),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the name all the width the arrow does not use, which
                        // pushes the arrow to the right edge.
                        Text(
                            text = selectedAdLoadingType.name,
                            modifier = Modifier
                                .padding(start = 17.dp)
                                .weight(1f)
                        )

                        Image(
                            painter = painterResource(id = android.R.drawable.arrow_down_float),
                            contentDescription = "",
                            modifier = Modifier.padding(end=17.dp)
                        )
                    }

                    // The DropdownMenu is placed inside the Box so it opens anchored to it. Its
                    // items are built from the type list, the change callback and the same shared
                    // state object.
                    DropdownMenu(
                        expanded = isTypeListExpanded.isTypeListExpanded,
                        onDismissRequest = CollapseTypeListAction(isTypeListExpanded),
                        content = { with(AdLoadingTypeDropdownContent(
                            adLoadingTypeList,
                            onAdLoadingTypeChanged,
                            isTypeListExpanded
                        )) { renderDropdownItems() } }
                    )
                }
            }
        }
    }
}

/*
 * Renders a Compose debug screen for editing ad settings: ad unit IDs with should-fill checkboxes,
 * primary and secondary provider pickers, an SDK config dialog, action buttons and a selectable
 * debug log. Data flows one way. AdsDebugScreen collects the view model's state and passes it down
 * as plain values, and every user edit is wrapped in an AdsSdkDebugActions value and handed to
 * onAction. The composables keep no copy of those values, so each field shows only what the state
 * feeds back. The only local state is UI state (whether the dialog is open and whether each
 * dropdown is expanded), held in remembered MutableState<Boolean> values that are read and written
 * through the helpers at the end of the file.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugViewModel
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugScreenState
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsSdkDebugActions
import com.calldorado.ui.debug_dialog_items.adsdebug.AdProviderType
import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType

/**
 * Connects the view model to the stateless AdsDebug. This is the only function here that touches
 * AdsDebugViewModel directly.
 */
@Composable
fun AdsDebugScreen(viewModel: AdsDebugViewModel) {
    // collectAsStateWithLifecycle collects the flow only while the lifecycle is at least STARTED
    // by default, so updates pause while the screen is in the background. Reading the value below
    // makes this function recompose on each new state.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    // The view model's two type lists are passed through unchanged and feed the provider and
    // loading-type dropdowns. The method reference sends every action straight to the view model.
    AdsDebug(
        state = uiState.unwrap(),
        listOfAdProviderTypes = viewModel.adProviderTypes,
        listOfAdLoadingTypes = viewModel.adLoadingTypes,
        onAction = viewModel::onAction,
    )
}

/**
 * Takes plain values and one callback rather than the view model, so everything below depends only
 * on AdsDebugScreenState, the two lists and onAction.
 */
@Composable
fun AdsDebug(
    state: AdsDebugScreenState,
    listOfAdProviderTypes: List<AdProviderType>,
    listOfAdLoadingTypes: List<AdLoadingType>,
    onAction: (AdsSdkDebugActions) -> Unit,
) {
    // The dialog's open flag lives only in this composition, not in the view model state. It is
    // lost when this composable leaves composition, and opening or closing the dialog never
    // reaches onAction.
    val showConfigDialog = remember { mutableStateOf(false) }
    // All cards and buttons stack in one vertically scrolling column. The fixed-height output card
    // at the bottom gives the log a bounded area inside the scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState()),
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 10.dp,
                    top = 10.dp,
                    end = 10.dp,
                    bottom = 5.dp,
                ),
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Ad Keys",
                    modifier = Modifier.padding(10.dp),
                    fontWeight = FontWeight.Bold,
                )

                // Each row pairs one ad unit ID with its should-fill flag, and its lambdas wrap
                // the raw String or Boolean in the matching action. Adding a key therefore needs
                // two state fields, two action types and one more row.
                AdUnitIdRow(
                    label = "Applovin Native",
                    adUnitId = state.applovinNativeAdUnitId,
                    shouldAdUnitFill = state.applovinNativeShouldFill,
                    onAdUnitIdChange = { onAction(AdsSdkDebugActions.ApplovinNativeAdUnitIdChanged(it)) },
                    onShouldFillCheckBoxToggle = { onAction(AdsSdkDebugActions.ApplovinNativeShouldFillToggled(it)) },
                )
                AdUnitIdRow(
                    label = "Applovin Mrec",
                    adUnitId = state.applovinMrecAdUnitId,
                    shouldAdUnitFill = state.applovinMrecShouldFill,
                    onAdUnitIdChange = { onAction(AdsSdkDebugActions.ApplovinMrecAdUnitIdChanged(it)) },
                    onShouldFillCheckBoxToggle = { onAction(AdsSdkDebugActions.ApplovinMrecShouldFillToggled(it)) },
                )
                AdUnitIdRow(
                    label = "GAM Native",
                    adUnitId = state.gamNativeAdUnitId,
                    shouldAdUnitFill = state.gamNativeShouldFill,
                    onAdUnitIdChange = { onAction(AdsSdkDebugActions.GamNativeAdUnitIdChanged(it)) },
                    onShouldFillCheckBoxToggle = { onAction(AdsSdkDebugActions.GamNativeShouldFillToggled(it)) },
                )
                AdUnitIdRow(
                    label = "GAM Mrec",
                    adUnitId = state.gamMrecAdUnitId,
                    shouldAdUnitFill = state.gamMrecShouldFill,
                    onAdUnitIdChange = { onAction(AdsSdkDebugActions.GamMrecAdUnitIdChanged(it)) },
                    onShouldFillCheckBoxToggle = { onAction(AdsSdkDebugActions.GamMrecShouldFillToggled(it)) },
                )
                AdUnitIdRow(
                    label = "AdMob",
                    adUnitId = state.admobAdUnitId,
                    shouldAdUnitFill = state.admobShouldFill,
                    onAdUnitIdChange = { onAction(AdsSdkDebugActions.AdmobAdUnitIdChanged(it)) },
                    onShouldFillCheckBoxToggle = { onAction(AdsSdkDebugActions.AdmobShouldFillToggled(it)) },
                )
            }
        }

        // Both cards draw from the same provider list. They differ only in which state field they
        // display and which action they send.
        AdProviderCard(
            label = "Primary provider",
            selectedAdProviderType = state.primaryProviderType,
            listOfAdProviderTypes = listOfAdProviderTypes,
            onAdProviderTypeChange = { onAction(AdsSdkDebugActions.PrimaryProviderChanged(it)) },
        )
        AdProviderCard(
            label = "Secondary provider",
            selectedAdProviderType = state.secondaryProviderType,
            listOfAdProviderTypes = listOfAdProviderTypes,
            onAdProviderTypeChange = { onAction(AdsSdkDebugActions.SecondaryProviderChanged(it)) },
        )

        // Only flips the local dialog flag. While the dialog is open, its edits are sent one field
        // at a time through onAction.
        Button(
            onClick = { showConfigDialog.setShouldShowConfigDialogValue(true) },
            modifier = Modifier
                .padding(
                    start = 10.dp,
                    top = 5.dp,
                    end = 10.dp,
                    bottom = 5.dp,
                )
                .fillMaxWidth(),
        ) {
            Text("Ads SDK config")
        }

        // Reset, Apply and Save carry no data from the screen. Whatever they act on must already
        // be in the view model's state, built up by the earlier field actions.
        Button(
            onClick = { onAction(AdsSdkDebugActions.Reset) },
            modifier = Modifier
                .padding(
                    start = 10.dp,
                    top = 5.dp,
                    end = 10.dp,
                    bottom = 5.dp,
                )
                .fillMaxWidth(),
        ) {
            Text("Reset")
        }

        Button(
            onClick = { onAction(AdsSdkDebugActions.Apply) },
            modifier = Modifier
                .padding(
                    start = 10.dp,
                    top = 5.dp,
                    end = 10.dp,
                    bottom = 5.dp,
                )
                .fillMaxWidth(),
        ) {
            Text("Apply")
        }

        Button(
            onClick = { onAction(AdsSdkDebugActions.Save) },
            modifier = Modifier
                .padding(
                    start = 10.dp,
                    top = 5.dp,
                    end = 10.dp,
                    bottom = 5.dp,
                )
                .fillMaxWidth(),
        ) {
            Text("Save")
        }

        // Height is set before padding, so the 500dp includes the 5dp top and 10dp bottom padding,
        // leaving a 485dp-tall grey card.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(500.dp)
                .padding(
                    start = 10.dp,
                    top = 5.dp,
                    end = 10.dp,
                    bottom = 10.dp,
                ),
            colors = CardDefaults.cardColors(
                containerColor = Color.LightGray,
            ),
        ) {
            // Lets the user select and copy the debug output text, which a plain Text would not
            // allow.
            SelectionContainer {
                Text(text = state.debugOutput)
            }
        }
    }
    // Sits outside the Column, so the dialog is not part of the scroll content. It is composed
    // only while the flag is true.
    if (showConfigDialog.shouldShowConfigDialog) {
        // Receives the current state values on every recomposition, so its fields show whatever
        // the view model returns after each action.
        AdsSdkConfigDialog(
            preloadAmount = state.preloadAmount,
            failThreshold = state.failThreshold,
            backFillDelay = state.backFillDelay,
            initialBackFillDelay = state.initialBackFillDelay,
            isPreloadEnabled = state.isPreloadEnabled,
            adLoadingTypeList = listOfAdLoadingTypes,
            selectedAdLoadingType = state.selectedAdLoadingType,
            onPreloadAmountChanged = { onAction(AdsSdkDebugActions.PreloadAmountChanged(it)) },
            onFailThresholdChanged = { onAction(AdsSdkDebugActions.FailThresholdChanged(it)) },
            onBackFillDelayChanged = { onAction(AdsSdkDebugActions.BackFillDelayChanged(it)) },
            onInitialBackFillDelayChanged = { onAction(AdsSdkDebugActions.InitialBackFillDelayChanged(it)) },
            onIsPreloadEnabledToggle = { onAction(AdsSdkDebugActions.PreloadToggled(it)) },
            onAdLoadingTypeChanged = { onAction(AdsSdkDebugActions.AdLoadingTypeChanged(it)) },
            onDismissRequest = { showConfigDialog.setShouldShowConfigDialogValue(false) },
        )
    }
}

/**
 * The numeric settings are typed as String. This function does no parsing, so any text the user
 * types, including an empty string, reaches the callbacks unchanged.
 */
@Composable
fun AdsSdkConfigDialog(
    preloadAmount: String,
    failThreshold: String,
    backFillDelay: String,
    initialBackFillDelay: String,
    isPreloadEnabled: Boolean,
    adLoadingTypeList: List<AdLoadingType>,
    selectedAdLoadingType: AdLoadingType,
    onPreloadAmountChanged: (String) -> Unit,
    onFailThresholdChanged: (String) -> Unit,
    onBackFillDelayChanged: (String) -> Unit,
    onInitialBackFillDelayChanged: (String) -> Unit,
    onIsPreloadEnabledToggle: (Boolean) -> Unit,
    onAdLoadingTypeChanged: (AdLoadingType) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // This expanded flag is separate from the ones in AdProviderCard, because each remember call
    // holds its own instance.
    val isTypeListExpanded = remember { mutableStateOf(false) }
    // Dialog calls onDismissRequest on back press or an outside tap. Dismissing only hides the
    // dialog; values already sent through the callbacks stay in state.
    Dialog(onDismissRequest = { onDismissRequest() }) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
        ) {
            Column {
                // Each field shows the String it is given and reports every keystroke. If the new
                // text is not written back into state, the displayed value does not change.
                TextField(
                    value = preloadAmount,
                    onValueChange = onPreloadAmountChanged,
                )
                TextField(
                    value = failThreshold,
                    onValueChange = onFailThresholdChanged,
                )
                TextField(
                    value = backFillDelay,
                    onValueChange = onBackFillDelayChanged,
                )
                TextField(
                    value = initialBackFillDelay,
                    onValueChange = onInitialBackFillDelayChanged,
                )
                // Sends the new checked Boolean, not a request to flip, so the view model receives
                // the target value directly.
                Checkbox(
                    checked = isPreloadEnabled,
                    onCheckedChange = onIsPreloadEnabledToggle,
                )

                // The Box anchors the DropdownMenu, so the menu opens at the position of the
                // selected type's text. Tapping that text opens it.
                Box {
                    Text(
                        text = selectedAdLoadingType.name,
                        modifier = Modifier.clickable { isTypeListExpanded.setIsTypeListExpanded(true) },
                    )
                    // Reads the same flag that the Text's click sets. Dismissing the menu (tap
                    // outside or back) clears the flag without changing the selection.
                    DropdownMenu(
                        expanded = isTypeListExpanded.isTypeListExpanded,
                        onDismissRequest = { isTypeListExpanded.setIsTypeListExpanded(false) },
                    ) {
                        // Menu items follow the order of adLoadingTypeList. Choosing one reports
                        // the type and closes the menu in the same click.
                        adLoadingTypeList.forEach { adLoadingType ->
                            DropdownMenuItem(
                                text = { Text(adLoadingType.name) },
                                onClick = {
                                    onAdLoadingTypeChanged(adLoadingType)
                                    isTypeListExpanded.setIsTypeListExpanded(false)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One labelled ID field and one fill checkbox. Both are fully controlled by the caller's values
 * and callbacks.
 */
@Composable
fun AdUnitIdRow(
    label: String,
    adUnitId: String,
    shouldAdUnitFill: Boolean,
    onAdUnitIdChange: (String) -> Unit,
    onShouldFillCheckBoxToggle: (Boolean) -> Unit,
) {
    // SpaceBetween together with the text field's weight keeps the checkbox pinned to the right
    // end of the row.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) gives the field the width left after the checkbox is measured, so a long ID
        // does not push the checkbox out of the row.
        TextField(
            value = adUnitId,
            onValueChange = { onAdUnitIdChange(it) },
            modifier = Modifier.weight(1f),
            label = { Text(label) },
        )
        Checkbox(
            checked = shouldAdUnitFill,
            onCheckedChange = { onShouldFillCheckBoxToggle(it) },
        )
    }
}

/**
 * A bold title above a grey tappable box showing the selected provider, which opens a dropdown of
 * all providers.
 */
@Composable
fun AdProviderCard(
    label: String,
    selectedAdProviderType: AdProviderType,
    listOfAdProviderTypes: List<AdProviderType>,
    onAdProviderTypeChange: (AdProviderType) -> Unit,
) {
    // One flag per card instance, so opening the primary picker never opens the secondary one.
    val isTypeListExpanded = remember { mutableStateOf(false) }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 10.dp,
                top = 10.dp,
                end = 10.dp,
                bottom = 5.dp,
            ),
    ) {
        Column(
            modifier = Modifier
                .padding(10.dp),
        ) {
            Text(
                text = label,
                fontWeight = FontWeight.Bold,
            )
            // Padding comes before background and clickable. Of the 80dp height, 20dp top and 10dp
            // bottom are left out, so both the grey fill and the tap area are a 50dp strip.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .padding(
                        top = 20.dp,
                        bottom = 10.dp,
                    )
                    .background(
                        Color.LightGray,
                    )
                    .clickable { isTypeListExpanded.setIsTypeListExpanded(true) },
                contentAlignment = Alignment.CenterStart,
            ) {
                // The name's weight(1f) takes all free width, which pushes the arrow icon to the
                // right edge. The 17dp paddings inset both ends.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = selectedAdProviderType.name,
                        modifier = Modifier
                            .padding(
                                start = 17.dp,
                            )
                            .weight(1f))
                    // Uses a platform drawable from android.R, so no app resource is needed for
                    // the arrow.
                    Image(
                        painter = painterResource(id = android.R.drawable.arrow_down_float),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(
                                end = 17.dp,
                            ),
                    )
                }
                // Declared inside the Box, so the menu is anchored to the grey strip rather than
                // to the card title.
                DropdownMenu(
                    expanded = isTypeListExpanded.isTypeListExpanded,
                    onDismissRequest = { isTypeListExpanded.setIsTypeListExpanded(false) },
                ) {
                    // Items follow listOfAdProviderTypes order. A click reports the provider and
                    // then collapses the menu.
                    listOfAdProviderTypes.forEach { adProviderType ->
                        DropdownMenuItem(
                            text = { Text(adProviderType.name) },
                            onClick = {
                                onAdProviderTypeChange(adProviderType)
                                isTypeListExpanded.setIsTypeListExpanded(false)
                            },
                        )
                    }
                }
            }
        }
    }
}

// ==================================================================================================================
// State Helpers
// ==================================================================================================================

private fun State<AdsDebugScreenState>.unwrap() = this.value

/**
 * These helpers only read or write value on a MutableState<Boolean>. The dialog flag and the
 * dropdown flags share that type, so the names alone show which use is meant, and any Boolean
 * state would accept them.
 */
private val MutableState<Boolean>.shouldShowConfigDialog get() = this.value

/**
 * Called only through setShouldShowConfigDialogValue below. Writing value triggers recomposition
 * of readers such as the if check in AdsDebug.
 */
private fun MutableState<Boolean>.setShouldShowConfigDialog(value: Boolean) {
    this.value = value
}

/**
 * Internal rather than private, so other files in the same module can use this getter and setter
 * pair on their own expanded flags.
 */
internal val MutableState<Boolean>.isTypeListExpanded get() = this.value
internal fun MutableState<Boolean>.setIsTypeListExpanded(value: Boolean) {
    this.value = value
}

/**
 * Forwards to setShouldShowConfigDialog. The button and the dialog's dismiss callback in AdsDebug
 * both change the flag through this function.
 */
private fun MutableState<Boolean>.setShouldShowConfigDialogValue(value: Boolean) = setShouldShowConfigDialog(value)

/*
 * Renders a debug screen for editing ad unit keys, choosing ad providers and sending test actions,
 * all driven by one AdsDebugState value. AdsDebugScreen collects the view model's state and hands
 * it, with the provider and loading type lists and the action callback, to AdsDebugContent. The
 * content only reads state and reports every edit, toggle, selection or button press as an
 * AdsDebugAction, so what it shows changes only once the view model emits a new state. The one
 * local state is a remembered flag that decides whether the config panel is shown, set and cleared
 * by the small helpers below.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Collects the view model's state with collectAsStateWithLifecycle and reads it here, so each new
 * emission recomposes the screen. viewModel::onAction is passed as the single callback that every
 * control in the content reports to.
 */
@Composable
fun AdsDebugScreen(viewModel: AdsDebugViewModel) {
    var state = currentState(viewModel.state.collectAsStateWithLifecycle())
    AdsDebugContent(state, viewModel.providerTypes, viewModel.loadingTypes, viewModel::onAction)
}

/**
 * Builds the whole screen from its parameters alone. Text fields and switches show exactly the
 * values in state, and each change goes out through onAction without being stored here.
 */
@Composable
fun AdsDebugContent(
    state: AdsDebugState,
    providerTypes: List<AdDisplayType>,
    loadingTypes: List<AdLoadingType>,
    onAction: (AdsDebugAction) -> Unit
) {
    // remember keeps this flag across recompositions. It is not kept across a configuration
    // change, so the panel starts closed again after one.
    var panelOpen = remember { mutableStateOf(false) }
    var style: ButtonStyle = ButtonStyle.Default
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).verticalScroll(rememberScrollState())
    ) {
        Card(modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 5.dp)) {
            // Local aliases of state and onAction that the row lambdas below capture. Each of the
            // eight rows reads one id and one enabled flag and sends a matching pair of actions.
            var keysState = state
            var keysOnAction = onAction
            Column(modifier = Modifier) {
                Text(
                    text = "Ad Keys",
                    modifier = Modifier.padding(10.dp),
                    fontWeight = FontWeight.Bold
                )
                // Typing "abc" in this row sends ApplovinNativeIdChanged("abc"), and flipping its
                // switch sends ApplovinNativeToggled with the new Boolean. The field keeps showing
                // applovinNativeId until the view model emits a state holding the new text.
                AdKeyRow(
                    label = "Applovin Native",
                    keyValue = keysState.applovinNativeId,
                    enabled = keysState.applovinNativeEnabled,
                    onKeyChanged = {
                        keysOnAction(AdsDebugAction.ApplovinNativeIdChanged(it))
                    },
                    onEnabledChanged = {
                        keysOnAction(AdsDebugAction.ApplovinNativeToggled(it))
                    }
                )
                AdKeyRow(
                    label = "Applovin Mrec",
                    keyValue = keysState.applovinMrecId,
                    enabled = keysState.applovinMrecEnabled,
                    onKeyChanged = {
                        keysOnAction(AdsDebugAction.ApplovinMrecIdChanged(it))
                    },
                    onEnabledChanged = {
                        keysOnAction(AdsDebugAction.ApplovinMrecToggled(it))
                    }
                )
                AdKeyRow(
                    label = "Applovin Amazon",
                    keyValue = keysState.applovinAmazonId,
                    enabled = keysState.applovinAmazonEnabled,
                    onKeyChanged = {
                        keysOnAction(AdsDebugAction.ApplovinAmazonIdChanged(it))
                    },
                    onEnabledChanged = {
                        keysOnAction(AdsDebugAction.ApplovinAmazonToggled(it))
                    }
                )
                AdKeyRow(
                    label = "GAM Native",
                    keyValue = keysState.gamNativeId,
                    enabled = keysState.gamNativeEnabled,
                    onKeyChanged = {
                        keysOnAction(AdsDebugAction.GamNativeIdChanged(it))
                    },
                    onEnabledChanged = {
                        keysOnAction(AdsDebugAction.GamNativeToggled(it))
                    }
                )
                AdKeyRow(
                    label = "GAM Mrec",
                    keyValue = keysState.gamMrecId,
                    enabled = keysState.gamMrecEnabled,
                    onKeyChanged = {
                        keysOnAction(AdsDebugAction.GamMrecIdChanged(it))
                    },
                    onEnabledChanged = {
                        keysOnAction(AdsDebugAction.GamMrecToggled(it))
                    }
                )
                AdKeyRow(
                    label = "AdMob Native",
                    keyValue = keysState.admobNativeId,
                    enabled = keysState.admobNativeEnabled,
                    onKeyChanged = {
                        keysOnAction(AdsDebugAction.AdmobNativeIdChanged(it))
                    },
                    onEnabledChanged = {
                        keysOnAction(AdsDebugAction.AdmobNativeToggled(it))
                    }
                )
                AdKeyRow(
                    label = "AdMob Dynamic",
                    keyValue = keysState.admobDynamicId,
                    enabled = keysState.admobDynamicEnabled,
                    onKeyChanged = {
                        keysOnAction(AdsDebugAction.AdmobDynamicIdChanged(it))
                    },
                    onEnabledChanged = {
                        keysOnAction(AdsDebugAction.AdmobDynamicToggled(it))
                    }
                )
                AdKeyRow(
                    label = "AdMob Mrec",
                    keyValue = keysState.admobMrecId,
                    enabled = keysState.admobMrecEnabled,
                    onKeyChanged = {
                        keysOnAction(AdsDebugAction.AdmobMrecIdChanged(it))
                    },
                    onEnabledChanged = {
                        keysOnAction(AdsDebugAction.AdmobMrecToggled(it))
                    }
                )
            }
        }
        // The options are the display names in providerTypes order, and the row reports a picked
        // position. For example, with providerTypes [A, B, C], choosing the second entry gives
        // index 1 and sends PrimaryProviderChanged(B). The current choice is shown by the
        // provider's displayName.
        AdSelectionRow(
            label = "Primary provider",
            selectedOption = state.primaryProvider.displayName,
            options = providerTypes.map(AdDisplayType::displayName),
            onSelected = { dispatchPrimaryProvider(onAction, providerTypes, it) }
        )
        // Works like the primary row over the same providerTypes list, but its picked index
        // becomes SecondaryProviderChanged.
        AdSelectionRow(
            label = "Secondary provider",
            selectedOption = state.secondaryProvider.displayName,
            options = providerTypes.map(AdDisplayType::displayName),
            onSelected = { dispatchSecondaryProvider(onAction, providerTypes, it) }
        )
        // Only sets the local panel flag. No action reaches the view model.
        Button(
            modifier = Modifier.padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp).fillMaxWidth(),
            onClick = { openPanel(panelOpen) },
            content = style.openPanelLabel()
        )
        // This button and the next two send payload-free actions: SendPrimary, SendSecondary and
        // SendTertiary.
        Button(
            modifier = Modifier.padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp).fillMaxWidth(),
            onClick = { sendPrimaryAction(onAction) },
            content = style.primaryLabel()
        )
        Button(
            modifier = Modifier.padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp).fillMaxWidth(),
            onClick = { sendSecondaryAction(onAction) },
            content = style.secondaryLabel()
        )
        Button(
            modifier = Modifier.padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp).fillMaxWidth(),
            onClick = { sendTertiaryAction(onAction) },
            content = style.tertiaryLabel()
        )
        // Sends state.settings as captured by the most recent composition, so the value sent is
        // whatever the screen last rendered.
        Button(
            modifier = Modifier.padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp).fillMaxWidth(),
            onClick = { dispatchSettings(onAction, state) },
            content = style.settingsLabel()
        )
        // The fixed 500.dp height gives this card a bounded size inside the column, whose
        // verticalScroll lets its content's height be unbounded.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(500.dp)
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 10.dp),
            colors = CardDefaults.cardColors(containerColor = Color.LightGray)
        ) {
            // SelectionContainer lets the user select and copy the text inside the card.
            SelectionContainer {
                AdsDebugSelectionContent(state)
            }
        }
        // The panel is opened by the first button and closes itself through onClosePanel
        if (readFlag(panelOpen)) {
            // State fields feed the panel as it names them: title from panelTitle, adKey from
            // panelAdUnitId, fallback from panelProvider and keyValue from panelFallbackId. Edits
            // map to numbered actions in parameter order: title, adKey, fallback and keyValue send
            // the first through fourth text inputs, and note sends the fifth. enabled sends the
            // first toggle and optional the second.
            AdConfigPanel(
                title = state.panelTitle,
                adKey = state.panelAdUnitId,
                fallback = state.panelProvider,
                keyValue = state.panelFallbackId,
                enabled = state.panelEnabled,
                optional = state.panelOptional,
                note = state.panelNote,
                options = loadingTypes,
                selectedLoadingType = state.panelLoadingType,
                onTitleChanged = { dispatchFirstTextInput(onAction, it) },
                onAdKeyChanged = { dispatchSecondTextInput(onAction, it) },
                onFallbackChanged = { dispatchThirdTextInput(onAction, it) },
                onKeyChanged = { dispatchFourthTextInput(onAction, it) },
                onEnabledChanged = { dispatchFirstToggle(onAction, it) },
                onOptionalChanged = { dispatchSecondToggle(onAction, it) },
                onNoteChanged = { dispatchFifthTextInput(onAction, it) },
                onLoadingTypeChanged = { dispatchLoadingType(onAction, it) },
                onClosePanel = { closePanel(panelOpen) }
            )
        }
    }
}

/**
 * Reading value during composition subscribes the caller to the State. Each new AdsDebugState
 * therefore triggers recomposition.
 */
private fun currentState(state: State<AdsDebugState>): AdsDebugState {
    return state.value
}

/**
 * Reading the flag inside AdsDebugContent makes the content recompose whenever openPanel or
 * closePanel writes it.
 */
private fun readFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Writing a MutableState schedules recomposition of every composable that has read it.
 */
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun openPanel(state: MutableState<Boolean>) {
    writeFlag(state, true)
}

private fun closePanel(state: MutableState<Boolean>) {
    writeFlag(state, false)
}

/**
 * index must lie in 0 until providerTypes.size. An index outside that range throws
 * IndexOutOfBoundsException from the list lookup.
 */
private fun dispatchPrimaryProvider(
    onAction: (AdsDebugAction) -> Unit,
    providerTypes: List<AdDisplayType>,
    index: Int
) {
    onAction(AdsDebugAction.PrimaryProviderChanged(providerTypes[index]))
}

/**
 * Follows the same index rule as dispatchPrimaryProvider, but wraps the chosen provider in
 * SecondaryProviderChanged.
 */
private fun dispatchSecondaryProvider(
    onAction: (AdsDebugAction) -> Unit,
    providerTypes: List<AdDisplayType>,
    index: Int
) {
    onAction(AdsDebugAction.SecondaryProviderChanged(providerTypes[index]))
}

private fun sendPrimaryAction(onAction: (AdsDebugAction) -> Unit) {
    onAction(AdsDebugAction.SendPrimary)
}

private fun sendSecondaryAction(onAction: (AdsDebugAction) -> Unit) {
    onAction(AdsDebugAction.SendSecondary)
}

private fun sendTertiaryAction(onAction: (AdsDebugAction) -> Unit) {
    onAction(AdsDebugAction.SendTertiary)
}

/**
 * Sends the settings object itself and not a copy of the whole state.
 */
private fun dispatchSettings(onAction: (AdsDebugAction) -> Unit, state: AdsDebugState) {
    onAction(AdsDebugAction.SettingsChanged(state.settings))
}

/**
 * Carries the panel's title text. The numbered text-input helpers follow the field order used in
 * the AdConfigPanel call.
 */
private fun dispatchFirstTextInput(onAction: (AdsDebugAction) -> Unit, value: String) {
    onAction(AdsDebugAction.FirstTextInput(value))
}

/**
 * Carries the panel's adKey text.
 */
private fun dispatchSecondTextInput(onAction: (AdsDebugAction) -> Unit, value: String) {
    onAction(AdsDebugAction.SecondTextInput(value))
}

/**
 * Carries the panel's fallback text.
 */
private fun dispatchThirdTextInput(onAction: (AdsDebugAction) -> Unit, value: String) {
    onAction(AdsDebugAction.ThirdTextInput(value))
}

/**
 * Carries the panel's keyValue text.
 */
private fun dispatchFourthTextInput(onAction: (AdsDebugAction) -> Unit, value: String) {
    onAction(AdsDebugAction.FourthTextInput(value))
}

/**
 * Carries the panel's note text.
 */
private fun dispatchFifthTextInput(onAction: (AdsDebugAction) -> Unit, value: String) {
    onAction(AdsDebugAction.FifthTextInput(value))
}

/**
 * Carries the panel's enabled switch value.
 */
private fun dispatchFirstToggle(onAction: (AdsDebugAction) -> Unit, value: Boolean) {
    onAction(AdsDebugAction.FirstToggle(value))
}

/**
 * Carries the panel's optional switch value.
 */
private fun dispatchSecondToggle(onAction: (AdsDebugAction) -> Unit, value: Boolean) {
    onAction(AdsDebugAction.SecondToggle(value))
}

/**
 * Forwards the AdLoadingType picked from the loadingTypes list unchanged.
 */
private fun dispatchLoadingType(onAction: (AdsDebugAction) -> Unit, value: AdLoadingType) {
    onAction(AdsDebugAction.LoadingTypeChanged(value))
}

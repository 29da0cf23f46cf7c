/*
 * Builds a debug screen for an ads SDK that shows and edits ad unit keys, fill flags, provider
 * choices and loading settings. AdsDebugScreen collects the view model's state and hands it to
 * AdsDebugContent, which only draws that state and reports each user edit as a
 * CdoAdsSdkDebugActions value through the single onAction callback. Values flow down from state
 * and every change flows back up as an action, so the screen stores no setting itself. The one
 * local state is whether the config dialog is open.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Binds the view model to the stateless content, so AdsDebugContent can be previewed or tested
 * with any state and callback.
 */
@Composable
fun AdsDebugScreen(viewModel: CdoAdsDebugViewModel) {
    // Collection runs only while the lifecycle is at least STARTED, and each new state triggers
    // recomposition of the content below.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Both option lists are read directly rather than collected, so later changes to them reach
    // the UI only when this composable recomposes for another reason.
    val listOfAdProviderTypes = viewModel.adProviderTypes
    val listOfAdLoadingTypes = viewModel.adLoadingTypes
    AdsDebugContent(
        state = state,
        listOfAdProviderTypes = listOfAdProviderTypes,
        listOfAdLoadingTypes = listOfAdLoadingTypes,
        onAction = viewModel::onAction
    )
}

/**
 * Draws one scrolling page: a card of key rows, two provider pickers, action buttons, a selectable
 * log panel and an optional config dialog.
 */
@Composable
fun AdsDebugContent(
    state: AdsSdkDebugState,
    listOfAdProviderTypes : List<AdFormat>,
    listOfAdLoadingTypes : List<ExecutionMode>,
    onAction: (CdoAdsSdkDebugActions) -> Unit
) {
    // Controls whether the SDK config dialog is shown
    var isExpanded by remember { mutableStateOf(false) }
    // The outer column scrolls, so the whole page stays reachable when the key card and the log
    // panel together exceed the screen height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 5.dp),
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Ad Keys",
                    modifier = Modifier.padding(10.dp),
                    fontWeight = FontWeight.Bold,
                )
                // Every key row follows the same wiring: the text and switch show state fields,
                // and edits go out as two different action types. The row shows whatever the next
                // state holds, not what was typed.
                AdsSdkConfigCard(
                    label = "Applovin Native",
                    value = state.applovinNativeKey,
                    enabled = state.shouldApplovinNativeFill,
                    onValueChange = { onAction(CdoAdsSdkDebugActions.ValueText(it)) },
                    onEnabledChange = { onAction(CdoAdsSdkDebugActions.FillFlag(it)) },
                )
                // Each row pairs its label with its own state fields and its own two action types.
                // Copying a row without changing all four breaks that pairing.
                AdsSdkConfigCard(
                    label = "Applovin Mrec",
                    value = state.applovinMrecKey,
                    enabled = state.shouldApplovinMrecFill,
                    onValueChange = { onAction(CdoAdsSdkDebugActions.KeyLabel(it)) },
                    onEnabledChange = { onAction(CdoAdsSdkDebugActions.FillOption(it)) },
                )
                AdsSdkConfigCard(
                    label = "GAM Native",
                    value = state.gamNativeKey,
                    enabled = state.shouldGamNativeFill,
                    onValueChange = { onAction(CdoAdsSdkDebugActions.TypedRef(it)) },
                    onEnabledChange = { onAction(CdoAdsSdkDebugActions.FillPolicy(it)) },
                )
                AdsSdkConfigCard(
                    label = "GAM Mrec",
                    value = state.gamMrecKey,
                    enabled = state.shouldGamMrecFill,
                    onValueChange = { onAction(CdoAdsSdkDebugActions.FillMode(it)) },
                    onEnabledChange = { onAction(CdoAdsSdkDebugActions.FillSetting(it)) },
                )
                AdsSdkConfigCard(
                    label = "GAM Adaptive",
                    value = state.gamAdaptiveKey,
                    enabled = state.shouldGamAdaptiveFill,
                    onValueChange = { onAction(CdoAdsSdkDebugActions.GamAdaptiveKeyChange(it)) },
                    onEnabledChange = { onAction(CdoAdsSdkDebugActions.GamAdaptiveFillChange(it)) },
                )
                AdsSdkConfigCard(
                    label = "AdMob Native",
                    value = state.adMobNativeKey,
                    enabled = state.shouldAdMobNativeFill,
                    onValueChange = { onAction(CdoAdsSdkDebugActions.KeyString(it)) },
                    onEnabledChange = { onAction(CdoAdsSdkDebugActions.AdMobNativeFillChange(it)) },
                )
                AdsSdkConfigCard(
                    label = "AdMob Adaptive",
                    value = state.adMobAdaptiveKey,
                    enabled = state.shouldAdMobAdaptiveFill,
                    onValueChange = { onAction(CdoAdsSdkDebugActions.ConfigKeyString(it)) },
                    onEnabledChange = { onAction(CdoAdsSdkDebugActions.AdMobAdaptiveFillChange(it)) },
                )
                AdsSdkConfigCard(
                    label = "AdMob Mrec",
                    value = state.adMobMrecKey,
                    enabled = state.shouldAdMobMrecFill,
                    onValueChange = { onAction(CdoAdsSdkDebugActions.AdMobMrecKeyChange(it)) },
                    onEnabledChange = { onAction(CdoAdsSdkDebugActions.AdMobMrecFillChange(it)) },
                )
            }
        }
        // The picker works on display names but reports a position. That position is mapped back
        // through listOfAdProviderTypes, which is valid because items is built from that same list
        // in the same order. For example, index 1 selects listOfAdProviderTypes[1].
        AdProviderDropdownRow(
            label = "Primary provider",
            selected = state.primaryAdProviderType.displayName,
            items = listOfAdProviderTypes.map { it.displayName },
            onSelect = { index -> onAction(CdoAdsSdkDebugActions.TypedValue2(listOfAdProviderTypes[index])) },
        )
        // Same wiring as the primary picker, but the choice is sent as FillSwitch and compared
        // against secondaryAdProviderType.
        AdProviderDropdownRow(
            label = "Secondary provider",
            selected = state.secondaryAdProviderType.displayName,
            items = listOfAdProviderTypes.map { it.displayName },
            onSelect = { index -> onAction(CdoAdsSdkDebugActions.FillSwitch(listOfAdProviderTypes[index])) },
        )
        // Only opens the dialog locally and sends no action. The dialog appears on the next
        // recomposition through the isExpanded check below.
        Button(
            onClick = { isExpanded = true },
            modifier = Modifier
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)
                .fillMaxWidth()
        ) {
            Text("Ad Keys")
        }
        // Dispatches EnabledMarker with no payload. What happens next is decided entirely by the
        // action handler.
        Button(
            onClick = { onAction(CdoAdsSdkDebugActions.EnabledMarker) },
            modifier = Modifier
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)
                .fillMaxWidth()
        ) {
            Text("Reload")
        }
        Button(
            onClick = { onAction(CdoAdsSdkDebugActions.ClearCacheMarker) },
            modifier = Modifier
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)
                .fillMaxWidth()
        ) {
            Text("Clear cache")
        }
        // Sends DisabledMarker, a payload-free action like the two before it.
        Button(
            onClick = { onAction(CdoAdsSdkDebugActions.DisabledMarker) },
            modifier = Modifier
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)
                .fillMaxWidth()
        ) {
            Text("Debug")
        }
        // Sends back the log text as it was in the state when this recomposition ran.
        Button(
            onClick = { onAction(CdoAdsSdkDebugActions.LogText(state.logText)) },
            modifier = Modifier
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)
                .fillMaxWidth()
        ) {
            Text("Apply")
        }
        // The padding is applied after the fixed height, so the visible card is 500 − 5 − 10 =
        // 485dp tall inside a 500dp slot.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(500.dp)
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 10.dp),
            colors = CardDefaults.cardColors(containerColor = Color.LightGray),
        ) {
            // Lets the user select and copy the log text.
            SelectionContainer {
                Column(
                    modifier = Modifier
                        .padding(10.dp)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(text = state.logText)
                }
            }
        }
        // The dialog exists only while isExpanded is true. Clearing the flag is the only way it is
        // removed.
        if (isExpanded) {
            // Each dialog field shows a state value and reports changes through its own action, so
            // edits apply as they happen rather than on close.
            AdsSdkConfigDialog(
                adRequestTimeout = state.adRequestTimeout,
                adRefreshInterval = state.adRefreshInterval,
                adCacheSize = state.adCacheSize,
                adRetryCount = state.adRetryCount,
                adPreloadCount = state.adPreloadCount,
                isTestModeEnabled = state.isTestModeEnabled,
                isInitialized = state.isInitialized,
                isPreloadEnabled = state.isPreloadEnabled,
                testDeviceId = state.testDeviceId,
                adLoadingTypes = listOfAdLoadingTypes,
                selectedAdLoadingType = state.adLoadingType,
                onAdRequestTimeoutChange = { onAction(CdoAdsSdkDebugActions.AdRequestTimeoutChange(it)) },
                onAdRefreshIntervalChange = { onAction(CdoAdsSdkDebugActions.AdRefreshIntervalChange(it)) },
                onAdCacheSizeChange = { onAction(CdoAdsSdkDebugActions.AdCacheSizeChange(it)) },
                onAdRetryCountChange = { onAction(CdoAdsSdkDebugActions.AdRetryCountChange(it)) },
                onAdPreloadCountChange = { onAction(CdoAdsSdkDebugActions.AdPreloadCountChange(it)) },
                onTestModeChange = { onAction(CdoAdsSdkDebugActions.TestModeChange(it)) },
                onPreloadChange = { onAction(CdoAdsSdkDebugActions.PreloadChange(it)) },
                onTestDeviceIdChange = { onAction(CdoAdsSdkDebugActions.TestDeviceIdChange(it)) },
                onAdLoadingTypeChange = { onAction(CdoAdsSdkDebugActions.AdLoadingTypeChange(it)) },
                onDismiss = {
                    onAction(CdoAdsSdkDebugActions.UnsetMarker())
                    isExpanded = false
                },
            )
        }
    }
}

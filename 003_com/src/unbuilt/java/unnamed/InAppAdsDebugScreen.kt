/*
 * Builds a debug screen for an in-app ads SDK, made of a main scrolling page, per-ad-type key
 * dialogs and a config dialog. adsDebugContent collects the view model's state and passes it to
 * adsDebugBody along with the lists of provider, loading and ad types. adsDebugBody never changes
 * the view model directly: every edit, selection and button press becomes an
 * InAppAdsSdkDebugActions value sent through onAction. Whether a dialog is open, and which ad
 * type's dialog it is, lives only in remembered local state. Each key dialog takes its keys and
 * flags from the state and reports edits back through callbacks.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun adsDebugContent(viewModel: InAppAdsDebugViewModel) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Reading
    // through the delegate recomposes this function each time uiState emits a new value.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The body gets only plain values and a callback. All view-model access stays in this wrapper.
    adsDebugBody(
        state = state,
        listOfAdProviderTypes = viewModel.adProviderTypes,
        listOfAdLoadingTypes = viewModel.adLoadingTypes,
        listOfInAppAdsSdkProvidersTypes = viewModel.sdkProviderTypes,
        onAction = viewModel::onAction,
    )
}

@Composable
fun adsDebugBody(
    state: AdsDebugUiState,
    listOfAdProviderTypes: List<AdProviderType>,
    listOfAdLoadingTypes: List<ExecutionMode>,
    listOfInAppAdsSdkProvidersTypes: List<AdType>,
    onAction: (InAppAdsSdkDebugActions) -> Unit,
) {

    // Kept with remember rather than rememberSaveable, so this and the two flags below reset to
    // their defaults when the activity is recreated.
    var showConfigDialog by remember { mutableStateOf(false) }
    // Index into listOfInAppAdsSdkProvidersTypes. It is read only while hideSelector is true, so
    // its starting value of 0 matters only if a button sets hideSelector without also setting the
    // index.
    var selected by remember { mutableIntStateOf(0) }
    // true while the key dialog of the selected ad type is shown
    var hideSelector by remember { mutableStateOf(false) }
    // The page scrolls as a whole. The log card further down has its own scroll area inside it.
    Column(
        Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(state = rememberScrollState())
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp, 10.dp, 10.dp, 5.dp)
        ) {
            Column {
                Text("Ad Keys", modifier = Modifier.padding(10.dp), fontWeight = FontWeight.Bold)
                // One button per ad type, in list order. The captured index is the one the when
                // block uses to pick a dialog. For example, with the list [APPLOVIN, GAM], tapping
                // the second button sets selected to 1 and opens gamKeyDialog.
                listOfInAppAdsSdkProvidersTypes.forEachIndexed { index, item ->
                    Button(
                        modifier = Modifier
                            .padding(10.dp, 5.dp, 10.dp, 5.dp)
                            .fillMaxWidth(),
                        onClick = {
                            hideSelector = true
                            selected = index
                        },
                    ) {
                        Text(item.displayName)
                    }
                }
            }
        }

        // The menu works on display names and reports back an index. That index is used to look up
        // listOfAdProviderTypes, which works because map keeps the order of the items.
        ProviderDropdownMenu(
            label = "Primary provider",
            selected = state.primaryProvider.displayName,
            items = listOfAdProviderTypes.map { it.displayName },
            onSelect = { index ->
                onAction(InAppAdsSdkDebugActions.SelectPrimary(listOfAdProviderTypes[index]))
            },
        )

        // Uses the same provider list and index lookup as the primary menu, but sends
        // SelectSecondary.
        ProviderDropdownMenu(
            label = "Secondary provider",
            selected = state.secondaryProvider.displayName,
            items = listOfAdProviderTypes.map { it.displayName },
            onSelect = { index ->
                onAction(InAppAdsSdkDebugActions.SelectSecondary(listOfAdProviderTypes[index]))
            },
        )


        // Only opens the local config dialog and sends no action. The dialog is drawn by the
        // showConfigDialog block at the end of adsDebugBody.
        Button(modifier = Modifier.padding(10.dp, 5.dp, 10.dp, 5.dp).fillMaxWidth(), onClick = { showConfigDialog = true }) {
            Text(text = "Change Keys")
        }
        // Reset, Run and Stop send bare actions. Their effect is seen only through the new state
        // the view model emits, such as a changed summary.
        Button(modifier = Modifier.padding(10.dp, 5.dp, 10.dp, 5.dp).fillMaxWidth(), onClick = { onAction(InAppAdsSdkDebugActions.Reset) }) {
            Text(text = "Reset")
        }
        Button(modifier = Modifier.padding(10.dp, 5.dp, 10.dp, 5.dp).fillMaxWidth(), onClick = { onAction(InAppAdsSdkDebugActions.Run) }) {
            Text(text = "Run")
        }
        Button(modifier = Modifier.padding(10.dp, 5.dp, 10.dp, 5.dp).fillMaxWidth(), onClick = { onAction(InAppAdsSdkDebugActions.Stop) }) {
            Text(text = "Stop")
        }
        // The action carries the summary from the state of the most recent composition, which is
        // the same text shown in the log card below.
        Button(modifier = Modifier.padding(10.dp, 5.dp, 10.dp, 5.dp).fillMaxWidth(), onClick = { onAction(InAppAdsSdkDebugActions.ShareLog(state.summary)) }) {
            Text(text = "Share log")
        }

        // The fixed 500.dp height gives the inner verticalScroll a bounded height. Compose does
        // not allow a same-direction scroll nested inside another unless its height is bounded
        // like this.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(500.dp)
                .padding(10.dp, 5.dp, 10.dp, 10.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.LightGray
            ),
        ) {
            // Lets the user select and copy the log text.
            SelectionContainer {
                Column(
                    modifier = Modifier
                        .padding(10.dp)
                        .fillMaxWidth()
                        .verticalScroll(state = rememberScrollState())
                ) {
                    Text(text = state.summary)
                }
            }
        }
    }

    // Picks the dialog from the ad type at the selected index. Each dialog's onDismiss clears
    // hideSelector, which removes the dialog on the next recomposition. Key and flag edits go
    // through onAction and leave the dialog open.
    if (hideSelector) when (listOfInAppAdsSdkProvidersTypes[selected]) {
        // Applovin has a single key and flag pair.
        AdType.APPLOVIN -> applovinKeyDialog(
            key = state.applovinKey,
            flag = state.applovinFlag,
            onKey = { text -> onAction(InAppAdsSdkDebugActions.ApplovinText(text)) },
            onFlag = { value -> onAction(InAppAdsSdkDebugActions.ApplovinFlag(value)) },
            onDismiss = { hideSelector = false },
        )

        // Gam has two pairs, a main one and an adaptive one. Each edit sends its own action.
        AdType.GAM -> gamKeyDialog(
            key = state.gamKey,
            adaptiveKey = state.gamAdaptiveKey,
            flag = state.gamFlag,
            adaptiveFlag = state.gamAdaptiveFlag,
            onKey = { text -> onAction(InAppAdsSdkDebugActions.GamKey(text)) },
            onAdaptiveKey = { text -> onAction(InAppAdsSdkDebugActions.AdaptiveKey(text)) },
            onFlag = { value -> onAction(InAppAdsSdkDebugActions.GamToggle(value)) },
            onAdaptiveFlag = { value -> onAction(InAppAdsSdkDebugActions.AdaptiveToggle(value)) },
            onDismiss = { hideSelector = false },
        )

        // AdMob takes three key and flag pairs. Its dialog shows them in the order Native,
        // Adaptive, Banner, which differs from the parameter order here.
        AdType.ADMOB -> admobKeyDialog(
            key = state.admobKey,
            bannerKey = state.admobBannerKey,
            adaptiveKey = state.admobAdaptiveKey,
            flag = state.admobFlag,
            bannerFlag = state.admobFlagBanner,
            adaptiveFlag = state.admobFlagAdaptive,
            onKey = { text -> onAction(InAppAdsSdkDebugActions.AdmobKey(text)) },
            onBannerKey = { text -> onAction(InAppAdsSdkDebugActions.BannerKey(text)) },
            onAdaptiveKey = { text -> onAction(InAppAdsSdkDebugActions.AdmobAdaptiveKey(text)) },
            onFlag = { value -> onAction(InAppAdsSdkDebugActions.AdmobToggle(value)) },
            onBannerFlag = { value -> onAction(InAppAdsSdkDebugActions.AdmobBannerToggle(value)) },
            onAdaptiveFlag = { value -> onAction(InAppAdsSdkDebugActions.AdmobAdaptiveToggle(value)) },
            onDismiss = { hideSelector = false },
        )

        // AppOpen has a single key and flag pair.
        AdType.APP_OPEN -> appOpenKeyDialog(
            key = state.appOpenKey,
            flag = state.appOpenFlag,
            onKey = { text -> onAction(InAppAdsSdkDebugActions.AppOpenKey(text)) },
            onFlag = { value -> onAction(InAppAdsSdkDebugActions.AppOpenToggle(value)) },
            onDismiss = { hideSelector = false },
        )

        // Interstitial has a main and a secondary pair. Inside the dialog they are labelled
        // Applovin and Gam.
        AdType.INTERSTITIAL -> interstitialKeyDialog(
            key = state.interstitialKey,
            secondaryKey = state.interstitialSecondary,
            flag = state.interstitialFlag,
            secondaryFlag = state.interstitialFlagSecondary,
            onKey = { text -> onAction(InAppAdsSdkDebugActions.InterstitialKey(text)) },
            onSecondaryKey = { text -> onAction(InAppAdsSdkDebugActions.SecondaryKey(text)) },
            onFlag = { value -> onAction(InAppAdsSdkDebugActions.InterstitialFlag(value)) },
            onSecondaryFlag = { value -> onAction(InAppAdsSdkDebugActions.SecondaryToggle(value)) },
            onDismiss = { hideSelector = false },
        )

    }

    // Independent of the key dialog flag. Its contents all come from state, and onDismiss only
    // closes it without sending any action.
    if (showConfigDialog) {
        // Each value, flag and loading-type change is forwarded as its matching Config or
        // SelectLoadingType action. The dialog gets the loading-type list and the current choice
        // so it can show the selection.
        AdsConfigDialog(
            firstValue = state.configFirstValue,
            secondValue = state.configSecondValue,
            thirdValue = state.configThirdValue,
            fourthValue = state.configFourthValue,
            firstFlag = state.configFirstFlag,
            secondFlag = state.configSecondFlag,
            adLoadingTypes = listOfAdLoadingTypes,
            selectedAdLoadingType = state.adLoadingType,
            onFirstValue = { onAction(InAppAdsSdkDebugActions.ConfigFirstValue(it)) },
            onSecondValue = { onAction(InAppAdsSdkDebugActions.ConfigSecondValue(it)) },
            onThirdValue = { onAction(InAppAdsSdkDebugActions.ConfigThirdValue(it)) },
            onFourthValue = { onAction(InAppAdsSdkDebugActions.ConfigFourthValue(it)) },
            onFirstFlag = { onAction(InAppAdsSdkDebugActions.ConfigFirstFlag(it)) },
            onSecondFlag = { onAction(InAppAdsSdkDebugActions.ConfigSecondFlag(it)) },
            onAdLoadingType = { onAction(InAppAdsSdkDebugActions.SelectLoadingType(it)) },
            onDismiss = { showConfigDialog = false },
        )
    }
}

// Applovin key dialog.

@Composable
private fun applovinKeyDialog(
    key: String,
    flag: Boolean,
    onKey: (String) -> Unit,
    onFlag: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // With default dialog properties, onDismissRequest runs on back press or a tap outside. The
    // caller then clears its flag to close the dialog.
    Dialog(onDismissRequest = { onDismiss() }) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
        ) {
            // The scrolling column keeps all rows reachable when the dialog is taller than the
            // screen.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth()
                    .padding(10.dp, 15.dp, 10.dp, 15.dp),
            ) {
                Text("Applovin", modifier = Modifier.padding(10.dp), fontWeight = FontWeight.Bold)
                // Labelled Native. The key and flag callbacks pass each edit straight to the
                // caller.
                AdUnitIdRow("Native", key, flag, { onKey(it) }, { onFlag(it) })
            }
        }
    }
}

// GAM key dialog.

@Composable
private fun gamKeyDialog(
    key: String,
    adaptiveKey: String,
    flag: Boolean,
    adaptiveFlag: Boolean,
    onKey: (String) -> Unit,
    onAdaptiveKey: (String) -> Unit,
    onFlag: (Boolean) -> Unit,
    onAdaptiveFlag: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Same dialog, card and column layout as the Applovin dialog, but with two rows.
    Dialog(onDismissRequest = { onDismiss() }) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth()
                    .padding(10.dp, 15.dp, 10.dp, 15.dp),
            ) {
                Text("Gam", modifier = Modifier.padding(10.dp), fontWeight = FontWeight.Bold)
                // The main Gam key row is labelled Native.
                AdUnitIdRow("Native", key, flag, { onKey(it) }, { onFlag(it) })
                // The adaptive row has its own key and flag callbacks, which the caller turns into
                // separate actions.
                AdUnitIdRow("Adaptive", adaptiveKey, adaptiveFlag, { onAdaptiveKey(it) }, { onAdaptiveFlag(it) })
            }
        }
    }
}

// AdMob key dialog.

@Composable
private fun admobKeyDialog(
    key: String,
    bannerKey: String,
    adaptiveKey: String,
    flag: Boolean,
    bannerFlag: Boolean,
    adaptiveFlag: Boolean,
    onKey: (String) -> Unit,
    onBannerKey: (String) -> Unit,
    onAdaptiveKey: (String) -> Unit,
    onFlag: (Boolean) -> Unit,
    onBannerFlag: (Boolean) -> Unit,
    onAdaptiveFlag: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Same layout again, with three rows.
    Dialog(onDismissRequest = { onDismiss() }) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth()
                    .padding(10.dp, 15.dp, 10.dp, 15.dp),
            ) {
                Text("AdMob", modifier = Modifier.padding(10.dp), fontWeight = FontWeight.Bold)
                // Rows are listed Native, Adaptive, then Banner (Splash). The banner row is last
                // even though its parameters come second.
                AdUnitIdRow("Native", key, flag, { onKey(it) }, { onFlag(it) })
                AdUnitIdRow("Adaptive", adaptiveKey, adaptiveFlag, { onAdaptiveKey(it) }, { onAdaptiveFlag(it) })
                AdUnitIdRow("Banner (Splash)", bannerKey, bannerFlag, { onBannerKey(it) }, { onBannerFlag(it) })
            }
        }
    }
}

// Interstitial key dialog.

@Composable
private fun interstitialKeyDialog(
    key: String,
    secondaryKey: String,
    flag: Boolean,
    secondaryFlag: Boolean,
    onKey: (String) -> Unit,
    onSecondaryKey: (String) -> Unit,
    onFlag: (Boolean) -> Unit,
    onSecondaryFlag: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Same layout, with two rows for the interstitial keys.
    Dialog(onDismissRequest = { onDismiss() }) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth()
                    .padding(10.dp, 15.dp, 10.dp, 15.dp),
            ) {
                Text("Interstitial", modifier = Modifier.padding(10.dp), fontWeight = FontWeight.Bold)
                // The main interstitial key is labelled Applovin, and the secondary one in the
                // next row is labelled Gam.
                AdUnitIdRow("Applovin", key, flag, { onKey(it) }, { onFlag(it) })
                AdUnitIdRow("Gam", secondaryKey, secondaryFlag, { onSecondaryKey(it) }, { onSecondaryFlag(it) })
            }
        }
    }
}

// AppOpen key dialog.

@Composable
private fun appOpenKeyDialog(
    key: String,
    flag: Boolean,
    onKey: (String) -> Unit,
    onFlag: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Same layout, with a single row.
    Dialog(onDismissRequest = { onDismiss() }) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth()
                    .padding(10.dp, 15.dp, 10.dp, 15.dp),
            ) {
                Text("AppOpen", modifier = Modifier.padding(10.dp), fontWeight = FontWeight.Bold)
                // The row label repeats the AppOpen title above it.
                AdUnitIdRow("AppOpen", key, flag, { onKey(it) }, { onFlag(it) })
            }
        }
    }
}

/*
 * Renders a scrollable ad debug panel and turns every user edit into a ConfigItem action for the
 * view model. AdsDebugScreen collects the view model's AdConfigState and hands it to AdsDebug,
 * which lays out key rows, two provider pickers, state buttons, a log card and an optional SDK
 * settings dialog. The panel owns no ad data: each field shows a value from AdConfigState and each
 * change goes out through the single onAction callback, so a field changes only after the view
 * model emits a new state. The only local state is small remembered booleans for the dialog and
 * dropdown menus, read and written through the helper functions at the end.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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

/**
 * Binds the view model to the stateless AdsDebug, passing its provider and slot lists and routing
 * every action to handleAction.
 */
@Composable
fun AdsDebugScreen(viewModel: AdConfigViewModel) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and
    // reading the value here makes AdsDebug recompose on each new state.
    AdsDebug(
        state = readAdsState(viewModel.state.collectAsStateWithLifecycle()),
        listOfAdProviderTypes = viewModel.adProviderTypes,
        listOfAdLoadingTypes = viewModel.adSlots,
        onAction = viewModel::handleAction,
    )
}

/**
 * Stateless body of the panel: it draws everything from state and reports each change as a
 * ConfigItem through onAction.
 */
@Composable
fun AdsDebug(
    state: AdConfigState,
    listOfAdProviderTypes: List<NativeAdType>,
    listOfAdLoadingTypes: List<AdSlotType>,
    onAction: (ConfigItem) -> Unit,
) {
    // remember, not rememberSaveable, so the dialog flag goes back to false whenever this
    // composition is recreated.
    val isDialogShown = remember { mutableStateOf(false) }
    val buttonNames = ButtonLabels.instance

    // The whole column scrolls, so any child that needs a bounded height must set it itself, as
    // the log card does.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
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
                    "Ad Keys",
                    modifier = Modifier.padding(10.dp),
                    fontWeight = FontWeight.Bold,
                )
                // Each row pairs a key text field with a fill checkbox; the two lambdas wrap the
                // new value in the matching Key or Fill item for that network.
                AdUnitIdRow(
                    "Applovin",
                    state.applovinKey,
                    state.applovinFill,
                    { onAction(ConfigItem.ApplovinKey(it)) },
                    { onAction(ConfigItem.ApplovinFill(it)) },
                )
                AdUnitIdRow(
                    "GAM",
                    state.gamKey,
                    state.gamFill,
                    { onAction(ConfigItem.GamKey(it)) },
                    { onAction(ConfigItem.GamFill(it)) },
                )
                AdUnitIdRow(
                    "GAM Mrec",
                    state.gamMrecKey,
                    state.gamMrecFill,
                    { onAction(ConfigItem.GamMrecKey(it)) },
                    { onAction(ConfigItem.GamMrecFill(it)) },
                )
                AdUnitIdRow(
                    "AdMob",
                    state.adMobKey,
                    state.adMobFill,
                    { onAction(ConfigItem.AdMobKey(it)) },
                    { onAction(ConfigItem.AdMobFill(it)) },
                )
            }
        }

        // The primary picker's choice is sent as PreloadConfig, while the secondary picker below
        // sends FillConfig.
        AdProviderCard(
            "Primary provider",
            state.primaryProvider,
            listOfAdProviderTypes,
        ) { action -> onAction(ConfigItem.PreloadConfig(action)) }

        AdProviderCard(
            "Secondary provider",
            state.secondaryProvider,
            listOfAdProviderTypes,
        ) { action -> onAction(ConfigItem.FillConfig(action)) }

        // Only opens the local dialog; unlike the three buttons below, it sends no action to the
        // view model.
        Button(
            onClick = { setConfigDialogShown(isDialogShown, true) },
            modifier = Modifier
                .padding(
                    start = 10.dp,
                    top = 5.dp,
                    end = 10.dp,
                    bottom = 5.dp,
                )
                .fillMaxWidth(),
            content = buttonNames.openLabel,
        )
        // Each of these three buttons sends a fixed item with no payload: ReadyState, IdleState or
        // NoneState.
        Button(
            onClick = { onAction(ConfigItem.ReadyState) },
            modifier = Modifier
                .padding(
                    start = 10.dp,
                    top = 5.dp,
                    end = 10.dp,
                    bottom = 5.dp,
                )
                .fillMaxWidth(),
            content = buttonNames.readyLabel,
        )
        Button(
            onClick = { onAction(ConfigItem.IdleState) },
            modifier = Modifier
                .padding(
                    start = 10.dp,
                    top = 5.dp,
                    end = 10.dp,
                    bottom = 5.dp,
                )
                .fillMaxWidth(),
            content = buttonNames.idleLabel,
        )
        Button(
            onClick = { onAction(ConfigItem.NoneState) },
            modifier = Modifier
                .padding(
                    start = 10.dp,
                    top = 5.dp,
                    end = 10.dp,
                    bottom = 5.dp,
                )
                .fillMaxWidth(),
            content = buttonNames.noneLabel,
        )

        // A verticalScroll parent gives its children unbounded height, so the fixed 500dp keeps
        // the log card bounded.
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
            // SelectionContainer lets the user select and copy the log text drawn by
            // adsLogContent.
            SelectionContainer {
                adsLogContent(state)
            }
        }
    }

    // Placed after the Column so the dialog is not part of the scrolling content; Dialog shows in
    // its own window.
    if (isConfigDialogVisible(isDialogShown)) {
        // Arguments map by position. The four text callbacks send Content, TextValue, ValueHolder
        // and Label for preload amount, fail threshold, backfill delay and initial backfill delay,
        // in that order. The last two send PreloadFlag and TypeHolder, and the trailing lambda
        // hides the dialog.
        AdsSdkConfigDialog(
            state.preloadAmount,
            state.failThreshold,
            state.backFillDelay,
            state.initialBackFillDelay,
            state.preloadEnabled,
            listOfAdLoadingTypes,
            state.adLoadingType,
            { onAction(ConfigItem.Content(it)) },
            { onAction(ConfigItem.TextValue(it)) },
            { onAction(ConfigItem.ValueHolder(it)) },
            { onAction(ConfigItem.Label(it)) },
            { onAction(ConfigItem.PreloadFlag(it)) },
            { onAction(ConfigItem.TypeHolder(it)) },
        ) { setConfigDialogShown(isDialogShown, false) }
    }
}

/**
 * Wraps sdkConfigContent in a dialog card. All values come in from the caller and all edits go
 * back out through the callbacks, so the dialog keeps no copy of the settings.
 */
@Composable
fun AdsSdkConfigDialog(
    preloadAmount: String,
    failThreshold: String,
    backFillDelay: String,
    initialBackFillDelay: String,
    preloadEnabled: Boolean,
    adLoadingTypeList: List<AdSlotType>,
    selectedAdLoadingType: AdSlotType,
    onPreloadAmountChanged: (String) -> Unit,
    onFailThresholdChanged: (String) -> Unit,
    onBackFillDelayChanged: (String) -> Unit,
    onInitialBackFillDelayChanged: (String) -> Unit,
    onIsPreloadEnabledToggle: (Boolean) -> Unit,
    onAdLoadingTypeChanged: (AdSlotType) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Kept here and passed into sdkConfigContent, so the menu flag lasts as long as this dialog
    // composable does.
    val isPreloadMenuOpen = remember { mutableStateOf(false) }
    // Dialog calls this on a back press or a tap outside; the caller then sets its flag to false,
    // and that removes the dialog.
    Dialog(onDismissRequest = { onDismissRequest.invoke() }) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
        ) {
            sdkConfigContent(
                preloadAmount,
                failThreshold,
                backFillDelay,
                initialBackFillDelay,
                preloadEnabled,
                adLoadingTypeList,
                selectedAdLoadingType,
                onPreloadAmountChanged,
                onFailThresholdChanged,
                onBackFillDelayChanged,
                onInitialBackFillDelayChanged,
                onIsPreloadEnabledToggle,
                onAdLoadingTypeChanged,
                isPreloadMenuOpen,
            )
        }
    }
}

/**
 * One key row: a text field fills the width left over and a checkbox sits at the end.
 */
@Composable
fun AdUnitIdRow(
    label: String,
    adUnitId: String,
    shouldBeFilled: Boolean,
    onAdUnitIdChange: (String) -> Unit,
    onShouldFillCheckBoxToggle: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The field is controlled. It shows adUnitId, so typed text appears only after the
        // callback leads to a new state with the edited value.
        TextField(
            value = adUnitId,
            onValueChange = { onAdUnitIdChange(it) },
            modifier = Modifier.weight(1f),
            label = { Text(label) },
        )
        // The checkbox likewise reflects shouldBeFilled and only reports the new checked value.
        Checkbox(
            checked = shouldBeFilled,
            onCheckedChange = { onShouldFillCheckBoxToggle(it) },
        )
    }
}

/**
 * A provider dropdown card that shows the current choice and reports a new choice through
 * onAdProviderTypeChange.
 */
@Composable
fun AdProviderCard(
    label: String,
    selectedAdProviderType: NativeAdType,
    listOfAdProviderTypes: List<NativeAdType>,
    onAdProviderTypeChange: (NativeAdType) -> Unit,
) {
    // Each card remembers its own flag, so the primary and secondary menus open and close
    // independently.
    val isExpanded = remember { mutableStateOf(false) }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 5.dp),
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                label,
                fontWeight = FontWeight.Bold,
            )
            // Modifier order matters here. Padding comes before background and clickable, so of
            // the 80dp height only 80 - 20 - 10 = 50dp is gray and clickable.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 10.dp)
                    .background(Color.LightGray)
                    .clickable {
                        setProviderMenuVisible(isExpanded, true)
                    },
                contentAlignment = Alignment.CenterStart,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = selectedAdProviderType.label,
                        modifier = Modifier
                            .padding(start = 17.dp)
                            .weight(1f),
                    )
                    Image(
                        painterResource(android.R.drawable.arrow_down_float),
                        contentDescription = "",
                        modifier = Modifier.padding(end = 17.dp),
                    )
                }
                // The menu sits inside the Box, so it opens anchored to that gray area.
                DropdownMenu(
                    expanded = isProviderMenuVisible(isExpanded),
                    onDismissRequest = { setProviderMenuVisible(isExpanded, false) },
                ) {
                    // Items appear in list order, one per entry, so a repeated entry shows up
                    // twice.
                    listOfAdProviderTypes.forEach { adType ->
                        DropdownMenuItem(
                            {
                                Text(adType.label)
                            },
                            {
                                // The choice is reported first and then the menu closes; the shown
                                // label changes only when the parent passes a new
                                // selectedAdProviderType.
                                onAdProviderTypeChange.invoke(adType)
                                setProviderMenuVisible(isExpanded, false)
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * These private helpers only read or write a MutableState value; writing one triggers
 * recomposition of every composable that reads it.
 */
private fun readAdsState(state: State<AdConfigState>): AdConfigState {
    return state.value
}

private fun isConfigDialogVisible(isDialogShown: MutableState<Boolean>): Boolean {
    return isDialogShown.value
}

private fun setConfigDialogVisible(isDialogShown: MutableState<Boolean>, isShown: Boolean) {
    isDialogShown.value = isShown
}

private fun isSdkDebugPanelOpen(isSdkDebugOpen: MutableState<Boolean>): Boolean {
    return isSdkDebugOpen.value
}

private fun setSdkDebugPanelOpen(isSdkDebugOpen: MutableState<Boolean>, isOpen: Boolean) {
    isSdkDebugOpen.value = isOpen
}

private fun isProviderMenuOpen(isProviderMenuOpen: MutableState<Boolean>): Boolean {
    return isProviderMenuOpen.value
}

private fun setProviderMenuOpen(isProviderMenuOpen: MutableState<Boolean>, isOpen: Boolean) {
    isProviderMenuOpen.value = isOpen
}

/**
 * The public functions below forward to the private helpers with the same arguments; only
 * setProviderMenuVisible, isProviderMenuVisible and setConfigDialogShown are called from the
 * composables shown here.
 */
fun setSdkDebugPanelVisible(isSdkDebugOpen: MutableState<Boolean>, isOpen: Boolean) =
    setSdkDebugPanelOpen(isSdkDebugOpen, isOpen)

fun isSdkDebugPanelVisible(isSdkDebugOpen: MutableState<Boolean>): Boolean =
    isSdkDebugPanelOpen(isSdkDebugOpen)

/**
 * Called by the gray box's click handler, the menu dismiss and item selection, always with the
 * card's own isExpanded state.
 */
fun setProviderMenuVisible(isProviderMenuOpen: MutableState<Boolean>, isOpen: Boolean) =
    setProviderMenuOpen(isProviderMenuOpen, isOpen)

fun isProviderMenuVisible(isProviderMenuOpen: MutableState<Boolean>): Boolean =
    isProviderMenuOpen(isProviderMenuOpen)

/**
 * Used by the open button with true and by the dialog's dismiss with false.
 */
fun setConfigDialogShown(isDialogShown: MutableState<Boolean>, isShown: Boolean) =
    setConfigDialogVisible(isDialogShown, isShown)

/*
 * Compose building blocks for editing ad loading settings: a dialog holding numeric text fields,
 * checkboxes and a loading-type dropdown, a row that pairs an ad unit id field with a checkbox,
 * and a card with a dropdown that picks a provider by name. Every control takes its value from a
 * parameter and reports edits through a callback, so a field or checkbox only changes once the
 * caller passes the new value back in. The only local state is whether each dropdown is open. The
 * public composable remembers that state and hands it to its private content composable, which
 * opens it on tap and closes it on selection or dismiss.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Shows the settings card in a dialog. The AdMob and interstitial parameters default to null, and
 * a null value hides its control, so a caller can leave those settings out. Text values are handed
 * to the callbacks exactly as typed; nothing here parses or range-checks them.
 */
@Composable
fun AdsSdkConfigDialog(
    preloadAmount: String,
    failThreshold: String,
    backFillDelay: String,
    initialBackFillDelay: String,
    adMobPreloadAmount: String? = null,
    isAdMobPreloadAmountLocked: Boolean? = null,
    isPreloadEnabled: Boolean,
    isAdMobReloadEnabled: Boolean? = null,
    adMobReloadDelay: String? = null,
    isInterstitialReloadEnabled: Boolean? = null,
    adLoadingTypeList: List<ExecutionMode>,
    selectedAdLoadingType: ExecutionMode,
    onPreloadAmountChanged: (String) -> Unit,
    onFailThresholdChanged: (String) -> Unit,
    onBackFillDelayChanged: (String) -> Unit,
    onInitialBackFillDelayChanged: (String) -> Unit,
    onAdMobPreloadAmountChanged: ((String) -> Unit)? = null,
    onIsPreloadEnabledToggle: (Boolean) -> Unit,
    onAdMobReloadEnabledToggle: ((Boolean) -> Unit)? = null,
    onAdMobReloadDelayChanged: ((String) -> Unit)? = null,
    onInterstitialReloadEnabledToggle: ((Boolean) -> Unit)? = null,
    onAdLoadingTypeChanged: (ExecutionMode) -> Unit,
    onDismissRequest: () -> Unit
) {
    // Lives here rather than in the card so it is remembered once per dialog and survives
    // recomposition of the card. The dropdown starts closed each time the dialog enters
    // composition.
    val isAdsDropdownOpen = remember { mutableStateOf(false) }

    // Compose keeps the dialog on screen for as long as it stays in composition, so dismissing
    // (back press or outside tap) only notifies the caller, who must stop composing it.
    Dialog(
        onDismissRequest = {
            onDismissRequest()
        }
    ) {
        // The arguments are positional and ordered differently from this function's own
        // parameters. Several neighbours share a type (three Boolean? in a row, several String and
        // nullable callbacks), so a swapped pair would still compile but wire the wrong setting to
        // the wrong control.
        AdsSdkConfigCard(
            preloadAmount,
            onPreloadAmountChanged,
            failThreshold,
            onFailThresholdChanged,
            backFillDelay,
            onBackFillDelayChanged,
            initialBackFillDelay,
            onInitialBackFillDelayChanged,
            adMobPreloadAmount,
            isAdMobReloadEnabled,
            isInterstitialReloadEnabled,
            isAdMobPreloadAmountLocked,
            onAdMobPreloadAmountChanged,
            isPreloadEnabled,
            onIsPreloadEnabledToggle,
            adMobReloadDelay,
            onAdMobReloadEnabledToggle,
            onAdMobReloadDelayChanged,
            onInterstitialReloadEnabledToggle,
            isAdsDropdownOpen,
            selectedAdLoadingType,
            adLoadingTypeList,
            onAdLoadingTypeChanged
        )
    }
}

/**
 * One ad unit id text field with a checkbox beside it. Both values come from the caller and change
 * only when the caller updates them from the callbacks.
 */
@Composable
fun AdUnitIdRow(
    label: String,
    adUnitId: String,
    shouldFill: Boolean,
    onAdUnitIdChange: (String) -> Unit,
    onShouldFillCheckBoxToggle: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxSize().padding(10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the field all the width the checkbox does not use, which keeps the
        // checkbox at the row's end.
        TextField(
            value = adUnitId,
            onValueChange = onAdUnitIdChange,
            modifier = Modifier.weight(1F),
            label = {
                Text(label)
            }
        )
        // This checkbox only reports the new checked value; it stays as shown until the caller
        // passes a different shouldFill.
        Checkbox(
            checked = shouldFill,
            onCheckedChange = onShouldFillCheckBoxToggle
        )
    }
}

/**
 * Callers get the chosen provider as an index into listOfAdProviderTypes, not as a name. The
 * caller must map that index back and pass the matching selectedAdProviderName, because the shown
 * name is never taken from the list here.
 */
@Composable
fun AdProviderCard(
    label: String,
    selectedAdProviderName: String,
    listOfAdProviderTypes: List<String>,
    onAdProviderTypeChange: (Int) -> Unit
) {
    // Each card remembers its own open flag, so several provider cards on one screen open and
    // close independently.
    val isDropdownMenuExpanded = remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth()
            .padding(
                start = 10.dp, top = 10.dp, end = 10.dp, bottom = 5.dp
            )
    ) {
        AdProviderCardContent(
            label,
            isDropdownMenuExpanded,
            selectedAdProviderName,
            listOfAdProviderTypes,
            onAdProviderTypeChange
        )
    }
}

/**
 * Builds the scrollable form inside the dialog. Its controls appear in a fixed order: four
 * always-present numeric fields, the optional AdMob preload field, the preload checkbox, the
 * optional AdMob reload group, the optional interstitial checkbox, and finally the loading-type
 * dropdown.
 */
@Composable
private fun AdsSdkConfigCard(
    preloadAmount: String,
    onPreloadAmountChanged: (String) -> Unit,
    failThreshold: String,
    onFailThresholdChanged: (String) -> Unit,
    backFillDelay: String,
    onBackFillDelayChanged: (String) -> Unit,
    initialBackFillDelay: String,
    onInitialBackFillDelayChanged: (String) -> Unit,
    adMobPreloadAmount: String?,
    isAdMobReloadEnabled: Boolean?,
    isInterstitialReloadEnabled: Boolean?,
    isAdMobPreloadAmountLocked: Boolean?,
    onAdMobPreloadAmountChanged: ((String) -> Unit)?,
    isPreloadEnabled: Boolean,
    onIsPreloadEnabledToggle: (Boolean) -> Unit,
    adMobReloadDelay: String?,
    onAdMobReloadEnabledToggle: ((Boolean) -> Unit)?,
    onAdMobReloadDelayChanged: ((String) -> Unit)?,
    onInterstitialReloadEnabledToggle: ((Boolean) -> Unit)?,
    isAdsDropdownOpen: MutableState<Boolean>,
    selectedAdLoadingType: ExecutionMode,
    adLoadingTypeList: List<ExecutionMode>,
    onAdLoadingTypeChanged: (ExecutionMode) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(
            10.dp
        )
    ) {
        // Vertical scrolling lets the whole form be reached when it is taller than the dialog
        // area. The optional rows make the form's height vary.
        Column(
            modifier = Modifier.verticalScroll(state = rememberScrollState())
                .fillMaxWidth().padding(
                    start = 10.dp, top = 15.dp, end = 10.dp, bottom = 15.dp
                )
        ) {
            // The number keyboard type is only a hint to the soft keyboard. Pasted or
            // hardware-typed text can still hold non-digits, and it reaches the callback
            // unchanged.
            TextField(
                value = preloadAmount,
                onValueChange = onPreloadAmountChanged,
                modifier = Modifier.padding(
                    bottom = 15.dp
                ),
                label = AdsDebugLabels.preloadAmountLabel,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                )
            )
            TextField(
                value = failThreshold,
                onValueChange = onFailThresholdChanged,
                modifier = Modifier.padding(
                    bottom = 15.dp
                ),
                label = AdsDebugLabels.failThresholdLabel,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                )
            )
            TextField(
                value = backFillDelay,
                onValueChange = onBackFillDelayChanged,
                modifier = Modifier.padding(
                    bottom = 15.dp
                ),
                label = AdsDebugLabels.backFillDelayLabel,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                )
            )
            TextField(
                value = initialBackFillDelay,
                onValueChange = onInitialBackFillDelayChanged,
                modifier = Modifier.padding(
                    bottom = 15.dp
                ),
                label = AdsDebugLabels.initialBackFillDelayLabel,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                )
            )
            if(adMobPreloadAmount != null) {
                // The isError styling is on whenever the lock flag is not exactly true. Both null
                // and false mark the field, and only true clears it. If the change callback is
                // null, edits are dropped and the field keeps showing adMobPreloadAmount.
                TextField(
                    value = adMobPreloadAmount,
                    onValueChange = { onAdMobPreloadAmountChanged?.invoke(it) },
                    modifier = Modifier.padding(
                        bottom = 15.dp
                    ),
                    isError = (isAdMobPreloadAmountLocked != true),
                    label = AdsDebugLabels.adMobPreloadAmountLabel,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number
                    )
                )
            }
            Row(
                modifier = Modifier.padding(
                    bottom = 15.dp
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = isPreloadEnabled,
                    onCheckedChange = onIsPreloadEnabledToggle
                )
                Text("Is preloading enabled")
            }
            // A non-null flag shows the checkbox whether the flag is true or false. The delay
            // field below depends on this flag too. For example, with isAdMobReloadEnabled = false
            // and adMobReloadDelay = "30", both controls show. With isAdMobReloadEnabled = null,
            // neither shows, even though the delay is set.
            if(isAdMobReloadEnabled != null) {
                Row(
                    modifier = Modifier.padding(
                        bottom = 15.dp
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = isAdMobReloadEnabled,
                        onCheckedChange = { onAdMobReloadEnabledToggle?.invoke(it) }
                    )
                    Text("Is AdMob reload enabled")
                }
                // The delay field appears only when the value is non-null. It does not depend on
                // whether the reload checkbox is checked.
                if(adMobReloadDelay != null) {
                    TextField(
                        value = adMobReloadDelay,
                        onValueChange = { onAdMobReloadDelayChanged?.invoke(it) },
                        modifier = Modifier.padding(
                            bottom = 15.dp
                        ),
                        label = AdsDebugLabels.adMobReloadDelayLabel,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        )
                    )
                }
            }
            // A null flag hides the checkbox. A null toggle callback leaves the checkbox showing
            // but makes tapping it do nothing.
            if(isInterstitialReloadEnabled != null) {
                Row(
                    modifier = Modifier.padding(
                        bottom = 15.dp
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = isInterstitialReloadEnabled,
                        onCheckedChange = { onInterstitialReloadEnabledToggle?.invoke(it) }
                    )
                    Text("Is interstitial reloading enabled")
                }
            }
            // Padding comes before background and clickable, so both apply only to the inset area.
            // With 60dp height and 15dp bottom padding, the grey tappable strip is 45dp tall.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .height(60.dp)
                    .padding(bottom = 15.dp)
                    .background(color = Color.LightGray)
                    .clickable {
                        isAdsDropdownOpen.value = true
                    },
                contentAlignment = Alignment.CenterStart
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label shows the selected mode's name, taken from the parameter rather
                    // than looked up in adLoadingTypeList.
                    Text(
                        selectedAdLoadingType.name,
                        modifier = Modifier.padding(
                            start = 17.dp
                        ).weight(1F)
                    )
                    Image(
                        painter = painterResource(android.R.drawable.arrow_down_float),
                        contentDescription = "",
                        modifier = Modifier.padding(
                            end = 17.dp
                        )
                    )
                }
                // Being declared inside the Box anchors the menu to that grey strip. Dismissing by
                // tapping outside just closes it, without reporting any choice.
                DropdownMenu(
                    expanded = isAdsDropdownOpen.value,
                    onDismissRequest = {
                        isAdsDropdownOpen.value = false
                    }
                ) {
                    // Each entry reports its mode and then closes the menu. The shown selection
                    // changes only after the caller passes that mode back as
                    // selectedAdLoadingType.
                    adLoadingTypeList.forEach { adLoadingType ->
                        DropdownMenuItem(
                            text = {
                                Text(adLoadingType.name)
                            },
                            onClick = {
                                onAdLoadingTypeChanged(adLoadingType)
                                isAdsDropdownOpen.value = false
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out the provider card's bold label above a grey dropdown strip. The open flag is owned by
 * AdProviderCard and written here: set to true on tap, false on pick or dismiss.
 */
@Composable
private fun ColumnScope.AdProviderCardContent(
    label: String,
    isDropdownMenuExpanded: MutableState<Boolean>,
    selectedAdProviderName: String,
    listOfAdProviderTypes: List<String>,
    onAdProviderTypeChange: (Int) -> Unit
) {
    Column(
        modifier = Modifier.padding(10.dp)
    ) {
        Text(label, fontWeight = FontWeight.Bold)
        // The padding comes before the background and click handler. So out of the 80dp height,
        // 20dp on top and 10dp below stay clear, leaving a 50dp grey strip that responds to taps.
        Box(
            modifier = Modifier.fillMaxWidth()
                .height(80.dp)
                .padding(
                    start = 0.dp, top = 20.dp, end = 0.dp, bottom = 10.dp
                )
                .background(color = Color.LightGray)
                .clickable {
                    isDropdownMenuExpanded.value = true
                },
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    selectedAdProviderName,
                    modifier = Modifier.padding(
                        start = 17.dp
                    ).weight(1F)
                )
                Image(
                    painter = painterResource(android.R.drawable.arrow_down_float),
                    contentDescription = "",
                    modifier = Modifier.padding(
                        end = 17.dp
                    )
                )
            }
            DropdownMenu(
                expanded = isDropdownMenuExpanded.value,
                onDismissRequest = {
                    isDropdownMenuExpanded.value = false
                }
            ) {
                // The index passed back is the item's position in listOfAdProviderTypes. For
                // example, with the list ["A", "B", "C"], choosing "C" calls
                // onAdProviderTypeChange(2). Duplicate names each report their own position.
                listOfAdProviderTypes.forEachIndexed { index, adProviderName ->
                    DropdownMenuItem(
                        text = {
                            Text(adProviderName)
                        },
                        onClick = {
                            onAdProviderTypeChange(index)
                            isDropdownMenuExpanded.value = false
                        }
                    )
                }
            }
        }
    }
}

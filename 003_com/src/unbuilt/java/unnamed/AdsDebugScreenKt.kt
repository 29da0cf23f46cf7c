/*
 * Shows a two-tab debug screen whose tab row switches between the CDO content and the InApp
 * content, each driven by its own view model. The selected index lives in one remembered int
 * state. The tab row reads that state, and each tab's click writes to it, which triggers
 * recomposition.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

@Composable
fun AdsDebugScreen(
    cdoAdsSdkDebugViewModel: AdsDebugViewModel,
    inAppAdsSdkDebugViewModel: InAppAdsDebugViewModel
) {
    val tabs = listOf("CDO", "InApp")
    // Remembered so the selection survives recomposition; starts on the CDO tab.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TabRow(selectedTabIndex = selectedTabIndex.intValue) {
            AdsDebugTabs(tabs = tabs, selectedTabIndex = selectedTabIndex)
        }
        // Indices must match the order in tabs: 0 is CDO, 1 is InApp.
        when (selectedTabIndex.intValue) {
            0 -> CdoAdsDebugContent(viewModel = cdoAdsSdkDebugViewModel)
            1 -> adsDebugContent(viewModel = inAppAdsSdkDebugViewModel)
        }
    }
}

@Composable
private fun AdsDebugTabs(tabs: List<String>, selectedTabIndex: MutableIntState) {
    tabs.forEachIndexed { index, title ->
        Tab(
            selected = selectedTabIndex.intValue == index,
            onClick = { selectTab(index, selectedTabIndex) },
            text = { TabLabel(label = title) }
        )
    }
}

/**
 * Writing the shared state is what moves the highlight and swaps the content below.
 */
private fun selectTab(index: Int, selectedTabIndex: MutableIntState) {
    selectedTabIndex.intValue = index
}

@Composable
private fun TabLabel(label: String) {
    Text(text = label)
}

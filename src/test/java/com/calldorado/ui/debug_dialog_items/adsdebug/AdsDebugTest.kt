/*
 * Checks the ads debug screen and the debug controller. A text field on the debug fragment writes
 * a debug key for the native unit, overrides reach the built ad manager config only while
 * setQwcbEnabled is on, and clearing them brings back the zone values. setUp resets the SDK state,
 * installs two ad zones (a native and a medium-rectangle unit) and turns setQwcbEnabled on, so
 * every test starts with overrides allowed. nodes walks the Compose semantics trees of a view
 * hierarchy, so a test can find and drive a field without view ids.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.calldorado.CalldoradoApplication
import com.calldorado.SdkTestReset
import com.calldorado.ad.AdUtils
import com.calldorado.ad.AdZonesTest
import com.calldorado.ui.debug_dialog_items.adsdebug.compose.CollapseTypeListAction
import com.calldorado.ui.debug_dialog_items.adsdebug.compose.ExpandTypeListAction
import com.calldorado.ui.debug_dialog_items.debug_fragments.AdsSdkDebugFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsDebugTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var app: CalldoradoApplication

    @Before
    fun setUp() {
        SdkTestReset.reset()
        app = CalldoradoApplication.getInstance(context)
        // Two zone entries set the fallbacks the tests assert whenever no override applies:
        // "al-native" for the native unit and "al-mrec" for the medium rectangle.
        app.adConfigManager.setAdZones(AdUtils.parseAdZones(AdZonesTest.bannerPriority(
            "applovin" to "adunitid=al-native;adsize=NATIVE", "applovin" to "adunitid=al-mrec;adsize=MEDIUM_RECTANGLE")))
        // Left on for every test; overridesApplyOnlyInDebugMode shows that with it off the config
        // builder ignores every override.
        app.configs.debugConfig.setQwcbEnabled(context, true)
    }

    /**
     * Collects every semantics node under root, depth first, from each Compose host found while
     * walking the view tree.
     */
    private fun nodes(root: View): List<SemanticsNode> {
        // Runs pending main-thread work first, so the fragment's composition exists and its nodes
        // can be read.
        shadowOf(Looper.getMainLooper()).idle()
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        fun walkViews(v: View) {
            // The unmerged tree keeps the text field's own node, so its EditableText and SetText
            // action can be found directly.
            if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
            // A Compose host can sit at any depth, so every child of every ViewGroup is visited.
            if (v is ViewGroup) for (i in 0 until v.childCount) walkViews(v.getChildAt(i))
        }
        walkViews(root)
        return out
    }

    @Test
    fun screenShowsTheSettingsAndWritesAnOverride() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AdsSdkDebugFragment()).commitNow()
        // The field is found by its current text, the zone's native unit id, which also shows the
        // screen starts from the config value.
        val field = nodes(activity.window.decorView)
            .first { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "al-native" }

        // Calls the field's SetText handler as typing would, so the screen's change callback runs
        // without a keyboard.
        field.config[SemanticsActions.SetText].action!!(AnnotatedString("debug-native"))

        val debugConfig = app.configs.debugConfig
        assertEquals("debug-native", debugConfig.applovinDebugKey)
        assertTrue(debugConfig.isAdsDebugModeEnabled)
        // The new key reaches the built config, since the same write also turned ads debug mode
        // on.
        assertEquals("debug-native", app.adConfigManager.buildAdManagerConfig().applovinConfig.nativeAdUnitId)
    }

    /** A type list opens and closes through the one expanded flag its selector and menu share. */
    @Test
    fun typeListExpandsAndCollapses() {
        val isTypeListExpanded = mutableStateOf(false)
        // One state object is handed to both actions: expandTypeList sets it, and the collapse
        // action, called as a function, clears it.
        ExpandTypeListAction(isTypeListExpanded).expandTypeList()
        assertTrue(isTypeListExpanded.value)
        CollapseTypeListAction(isTypeListExpanded)()
        assertFalse(isTypeListExpanded.value)
    }

    @Test
    fun overridesApplyOnlyInDebugMode() {
        // Setting values on a fresh controller is enough for the builder to see them: here the
        // medium rectangle key is overridden, native fill is turned off and the preload count is
        // set.
        val settings = AdDebugController(context)
        settings.applovinMrecKey = "debug-mrec"
        settings.isShouldFillApplovin = false
        settings.preloadAmount = "5"

        var config = app.adConfigManager.buildAdManagerConfig()
        assertEquals("debug-mrec", config.applovinConfig.mrecAdUnitId)
        // With fill off, the native unit no longer takes the zone's id but the fixed value
        // asserted here.
        assertEquals("nofilll", config.applovinConfig.nativeAdUnitId)
        // The preload count is stored as the string "5" and comes back in the config as the number
        // 5.
        assertEquals(5, config.preloadAmount)

        // With setQwcbEnabled off, every override is ignored: both units return to the zone ids
        // and the preload count to the aftercall config's.
        app.configs.debugConfig.setQwcbEnabled(context, false)
        config = app.adConfigManager.buildAdManagerConfig()
        assertEquals("al-mrec", config.applovinConfig.mrecAdUnitId)
        assertEquals("al-native", config.applovinConfig.nativeAdUnitId)
        assertEquals(app.configs.aftercallConfig.preloadAmount, config.preloadAmount)
    }

    @Test
    fun clearingTheOverridesFallsBackToTheConfig() {
        // Every kind of override is set first, so the test shows that clearDebugOverrides resets
        // each one.
        val settings = AdDebugController(context)
        settings.applovinNativeKey = "x"
        settings.applovinMrecKey = "y"
        settings.isShouldFillApplovin = false
        settings.setLoadMode(false)
        settings.setBannerKeyType(AdProviderType.GAM_NATIVE)
        settings.failThreshold = "9"

        settings.clearDebugOverrides()

        val debugConfig = app.configs.debugConfig
        // Clearing also turns ads debug mode off.
        assertFalse(debugConfig.isAdsDebugModeEnabled)
        // After clearing, the getters report the zone and aftercall config values, fill and load
        // mode are back on, and the primary slot is back to the native type.
        assertEquals("al-native", settings.applovinNativeKey)
        assertEquals("al-mrec", settings.applovinMrecKey)
        assertTrue(settings.isShouldFillApplovin && settings.isLoadMode())
        assertEquals(AdProviderType.APPLOVIN_NATIVE, settings.getBannerKeyType(SlotType.PRIMARY))
        assertEquals(app.configs.aftercallConfig.failThreshold.toString(), settings.failThreshold)
        // Debug mode is turned back on, so the builder would apply any override still stored; it
        // still yields the zone's id, so the keys were removed and not just hidden.
        debugConfig.setAdsDebugModeEnabled(true)
        assertEquals("al-mrec", app.adConfigManager.buildAdManagerConfig().applovinConfig.mrecAdUnitId)
    }
}

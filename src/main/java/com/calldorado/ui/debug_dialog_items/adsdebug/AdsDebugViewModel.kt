/*
 * All screen state lives in one MutableStateFlow, seeded from the settings at construction and
 * exposed read-only. onAction is the screen's single entry point: it writes each edit to the
 * settings, then swaps in a copied state with that one field changed. A coroutine started in init
 * keeps debugOutput in step with the settings' log flow for the view model's lifetime. Reset is
 * the only action that reads the settings in full again.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Each edit is put into the state and written to the settings as an override. Reset clears the
 * overrides and reads the settings again. Apply and Save open the AppLovin mediation and creative
 * debuggers.
 */
class AdsDebugViewModel(
    private val settings: AdDebugSettings,
    private val onOpenApplovinDebug: () -> Unit,
    private val onOpenApplovinCreativeDebug: () -> Unit
) : ViewModel() {

    /**
     * Declared above the init block because Kotlin runs initializers in source order, and the log
     * collector writes into this flow.
     */
    private val mutableState = MutableStateFlow(readSettings())
    /**
     * The same flow typed as read-only, so the screen can observe it but only this class can
     * change it.
     */
    val uiState: StateFlow<AdsDebugScreenState> = mutableState

    /**
     * Both option lists are read once at construction; Reset does not refresh them.
     */
    val adProviderTypes: List<AdProviderType> = settings.bannerKeyTypes
    val adLoadingTypes: List<AdLoadingType> = settings.slotTypes

    init {
        // viewModelScope is cancelled when the view model is cleared, which ends the collection.
        viewModelScope.launch {
            // update changes only debugOutput, so the edited fields in the current state stay as
            // they are.
            settings.observeDebugLog().collect { log -> mutableState.update { it.copy(debugOutput = log) } }
        }
    }

    /**
     * debugOutput keeps its empty default here, so any caller that must keep the log has to copy
     * it back. The MREC fill flag is read through isLoadMode, matching setLoadMode in onAction.
     */
    private fun readSettings() = AdsDebugScreenState(
        applovinNativeAdUnitId = settings.applovinNativeKey,
        applovinNativeShouldFill = settings.isShouldFillApplovin,
        applovinMrecAdUnitId = settings.applovinMrecKey,
        applovinMrecShouldFill = settings.isLoadMode(),
        gamNativeAdUnitId = settings.gamNativeKey,
        gamNativeShouldFill = settings.isShouldFillGam,
        gamMrecAdUnitId = settings.gamMrecKey,
        gamMrecShouldFill = settings.isShouldFillMrec,
        admobAdUnitId = settings.adMobKey,
        admobShouldFill = settings.isShouldFillAdMob,
        primaryProviderType = settings.getBannerKeyType(SlotType.PRIMARY),
        secondaryProviderType = settings.getBannerKeyType(SlotType.SECONDARY),
        preloadAmount = settings.preloadAmount,
        failThreshold = settings.failThreshold,
        backFillDelay = settings.backFillDelay,
        initialBackFillDelay = settings.initialBackFillDelay,
        isPreloadEnabled = settings.isPreloadEnabled,
        selectedAdLoadingType = settings.loadModeType
    )

    /**
     * Because when is used as an expression with no else branch, every action type needs its own
     * branch, or the code will not compile.
     */
    fun onAction(action: AdsSdkDebugActions) {
        // Every branch builds from this one snapshot, and the result replaces the whole state at
        // once.
        val state = mutableState.value
        mutableState.value = when (action) {
            is AdsSdkDebugActions.ApplovinNativeAdUnitIdChanged -> {
                // The settings are written before the state is built, so a setter that throws
                // leaves the shown state unchanged.
                settings.applovinNativeKey = action.value
                state.copy(applovinNativeAdUnitId = action.value)
            }
            is AdsSdkDebugActions.ApplovinNativeShouldFillToggled -> {
                settings.isShouldFillApplovin = action.value
                state.copy(applovinNativeShouldFill = action.value)
            }
            is AdsSdkDebugActions.ApplovinMrecAdUnitIdChanged -> {
                settings.applovinMrecKey = action.value
                state.copy(applovinMrecAdUnitId = action.value)
            }
            is AdsSdkDebugActions.ApplovinMrecShouldFillToggled -> {
                // The MREC fill toggle goes through setLoadMode rather than a property.
                settings.setLoadMode(action.value)
                state.copy(applovinMrecShouldFill = action.value)
            }
            is AdsSdkDebugActions.GamNativeAdUnitIdChanged -> {
                settings.gamNativeKey = action.value
                state.copy(gamNativeAdUnitId = action.value)
            }
            is AdsSdkDebugActions.GamNativeShouldFillToggled -> {
                settings.isShouldFillGam = action.value
                state.copy(gamNativeShouldFill = action.value)
            }
            is AdsSdkDebugActions.GamMrecAdUnitIdChanged -> {
                settings.gamMrecKey = action.value
                state.copy(gamMrecAdUnitId = action.value)
            }
            is AdsSdkDebugActions.GamMrecShouldFillToggled -> {
                settings.isShouldFillMrec = action.value
                state.copy(gamMrecShouldFill = action.value)
            }
            is AdsSdkDebugActions.AdmobAdUnitIdChanged -> {
                settings.adMobKey = action.value
                state.copy(admobAdUnitId = action.value)
            }
            is AdsSdkDebugActions.AdmobShouldFillToggled -> {
                settings.isShouldFillAdMob = action.value
                state.copy(admobShouldFill = action.value)
            }
            is AdsSdkDebugActions.PrimaryProviderChanged -> {
                // The primary slot is stored through setBannerKeyType; readSettings reads it back
                // with SlotType.PRIMARY.
                settings.setBannerKeyType(action.value)
                state.copy(primaryProviderType = action.value)
            }
            is AdsSdkDebugActions.SecondaryProviderChanged -> {
                // The secondary slot is stored through setBannerKeyTypeAlt and read back with
                // SlotType.SECONDARY.
                settings.setBannerKeyTypeAlt(action.value)
                state.copy(secondaryProviderType = action.value)
            }
            is AdsSdkDebugActions.PreloadAmountChanged -> {
                // The text is passed on unparsed; for example "abc" is stored and shown exactly as
                // typed.
                settings.preloadAmount = action.value
                state.copy(preloadAmount = action.value)
            }
            is AdsSdkDebugActions.FailThresholdChanged -> {
                settings.failThreshold = action.value
                state.copy(failThreshold = action.value)
            }
            is AdsSdkDebugActions.BackFillDelayChanged -> {
                settings.backFillDelay = action.value
                state.copy(backFillDelay = action.value)
            }
            is AdsSdkDebugActions.InitialBackFillDelayChanged -> {
                settings.initialBackFillDelay = action.value
                state.copy(initialBackFillDelay = action.value)
            }
            is AdsSdkDebugActions.PreloadToggled -> {
                settings.isPreloadEnabled = action.value
                state.copy(isPreloadEnabled = action.value)
            }
            is AdsSdkDebugActions.AdLoadingTypeChanged -> {
                settings.loadModeType = action.value
                state.copy(selectedAdLoadingType = action.value)
            }
            // Clearing comes first so the reread returns config values; the current log is copied
            // over because readSettings would blank it.
            AdsSdkDebugActions.Reset -> {
                settings.clearDebugOverrides()
                readSettings().copy(debugOutput = state.debugOutput)
            }
            // Nothing is written here, since every edit was already stored as it happened.
            // Returning the same state leaves the StateFlow without a new emission, because it
            // skips equal values.
            AdsSdkDebugActions.Apply -> {
                onOpenApplovinDebug()
                state
            }
            // Opens the creative debugger and leaves the state as it is.
            AdsSdkDebugActions.Save -> {
                onOpenApplovinCreativeDebug()
                state
            }
        }
    }
}

/*
 * Backs an ad configuration screen. It copies each stored setting from an AdConfigRepository into
 * an AdConfigState held in a MutableStateFlow, and exposes that state merged with the repository's
 * fallback key as a read-only StateFlow. User input arrives through handleAction, which writes the
 * new value into both the local state and the repository, so the two stay in step without
 * re-reading. A reset action calls the repository's reset and then re-copies every field. Two
 * actions only fire the debug callbacks passed to the constructor.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The two callbacks are run as-is from handleAction and never touch state; outside code can only
 * read the state, and every change goes through handleAction.
 */
class AdConfigViewModel(
    private val repository: AdConfigRepository,
    private val onOpenApplovinDebug: () -> Unit,
    private val onOpenApplovinCreativeDebug: () -> Unit,
) : ViewModel(), ViewModelProvider.Factory {
    /**
     * Local copy of the editable fields. Its fallbackKey is never set here, because state always
     * replaces it with the repository flow's latest value.
     */
    private var mutableState: MutableStateFlow<AdConfigState> = MutableStateFlow(AdConfigState())
    /**
     * Emits a new AdConfigState whenever either the local state or fallbackKeyFlow changes,
     * pairing the latest value of each. WhileSubscribed keeps this running only while something
     * collects. Subscribers see a default AdConfigState until both sources have produced a value.
     */
    val state: StateFlow<AdConfigState> = combine(
        flow = mutableState,
        flow2 = repository.fallbackKeyFlow,
    ) { current, fallbackKey ->
        current.copy(fallbackKey = fallbackKey)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = AdConfigState(),
    )

    /**
     * Both lists are read from the repository once at construction and are not refreshed after a
     * reset.
     */
    val adProviderTypes: List<NativeAdType> = repository.adProviderTypes

    val adSlots: List<AdSlotType> = repository.adSlots

    /**
     * Must stay below the mutableState declaration. Kotlin runs property initializers and init
     * blocks in source order, so moving this block up would make the setters touch a flow that is
     * not yet initialized.
     */
    init {
        syncFromRepository()
    }

    /**
     * Pulls every field from the repository into the local state, including the provider chosen
     * for each AdSlot. Each setter publishes its own update, so a collector may see an
     * intermediate state where only some fields have been copied.
     */
    private fun syncFromRepository() {
        setSdkKey(repository.sdkKey)
        setAdUnitId(repository.adUnitId)
        setSecondaryLabel(repository.secondaryLabel)
        setPrivacyUrl(repository.privacyUrl)
        setGamKey(repository.gamKey)
        setAdMobFill(repository.adMobFill)
        setApplovinFill(repository.applovinFill)
        setPreloadEnabled(repository.preloadEnabled)
        setGamMrecKey(repository.gamMrecKey)
        setAdMobKey(repository.adMobKey)
        setApplovinKey(repository.applovinKey)
        setGamFill(repository.gamFill)
        setGamMrecFill(repository.gamMrecFill)
        setAdSlotType(repository.adSlotType)
        setPrimarySlotProvider(repository.providerFor(AdSlot.PRIMARY))
        setSecondarySlotProvider(repository.providerFor(AdSlot.SECONDARY))
    }

    /**
     * Each setter replaces the whole state with a copy that changes one field and keeps the
     * others. StateFlow skips the emission when the new value equals the old one.
     */
    private fun setAdSlotType(type: AdSlotType) {
        mutableState.value = mutableState.value.copy(adSlotType = type)
    }

    private fun setSecondaryLabel(value: String) {
        mutableState.value = mutableState.value.copy(secondaryLabel = value)
    }

    private fun setAdUnitId(value: String) {
        mutableState.value = mutableState.value.copy(adUnitId = value)
    }

    private fun setPrivacyUrl(value: String) {
        mutableState.value = mutableState.value.copy(privacyUrl = value)
    }

    private fun setPreloadEnabled(isPreloadEnabled: Boolean) {
        mutableState.value = mutableState.value.copy(preloadEnabled = isPreloadEnabled)
    }

    private fun setSdkKey(value: String) {
        mutableState.value = mutableState.value.copy(sdkKey = value)
    }

    private fun setApplovinKey(adsSdkApplovinKey: String) {
        mutableState.value = mutableState.value.copy(applovinKey = adsSdkApplovinKey)
    }

    private fun setGamKey(adsSdkGamKey: String) {
        mutableState.value = mutableState.value.copy(gamKey = adsSdkGamKey)
    }

    private fun setGamMrecKey(adsSdkGamMrecKey: String) {
        mutableState.value = mutableState.value.copy(gamMrecKey = adsSdkGamMrecKey)
    }

    private fun setAdMobKey(adsSdkAdMobKey: String) {
        mutableState.value = mutableState.value.copy(adMobKey = adsSdkAdMobKey)
    }

    private fun setApplovinFill(shouldApplovinFill: Boolean) {
        mutableState.value = mutableState.value.copy(applovinFill = shouldApplovinFill)
    }

    private fun setGamFill(shouldGamFill: Boolean) {
        mutableState.value = mutableState.value.copy(gamFill = shouldGamFill)
    }

    private fun setGamMrecFill(shouldGamMrecFill: Boolean) {
        mutableState.value = mutableState.value.copy(gamMrecFill = shouldGamMrecFill)
    }

    private fun setAdMobFill(shouldAdMobFill: Boolean) {
        mutableState.value = mutableState.value.copy(adMobFill = shouldAdMobFill)
    }

    private fun setPrimarySlotProvider(adProviderType: NativeAdType) {
        mutableState.value = mutableState.value.copy(primarySlotProvider = adProviderType)
    }

    private fun setSecondarySlotProvider(adProviderType: NativeAdType) {
        mutableState.value = mutableState.value.copy(secondarySlotProvider = adProviderType)
    }

    /**
     * Each editing branch updates the local state from the action's own value before writing that
     * value to the repository. The screen therefore shows exactly what was entered, and nothing is
     * read back from the repository.
     */
    fun handleAction(actions: AdConfigAction) {
        when (actions) {
            is AdConfigAction.Content -> {
                setSdkKey(actions.value)
                repository.sdkKey = actions.value
            }

            is AdConfigAction.TextValue -> {
                setAdUnitId(actions.value)
                repository.adUnitId = actions.value
            }

            is AdConfigAction.Label -> {
                setPrivacyUrl(actions.value)
                repository.privacyUrl = actions.value
            }

            // Only opens the debug screen through the callback; the state is left unchanged.
            AdConfigAction.IdleState -> onOpenApplovinDebug()
            is AdConfigAction.KeyName -> {
                setGamMrecKey(actions.key)
                repository.gamMrecKey = actions.key
            }

            is AdConfigAction.FillSetting -> {
                setGamFill(actions.fill)
                repository.gamFill = actions.fill
            }

            is AdConfigAction.FillFlag -> {
                setAdMobFill(actions.fill)
                repository.adMobFill = actions.fill
            }

            is AdConfigAction.KeyHolder -> {
                setAdMobKey(actions.key)
                repository.adMobKey = actions.key
            }

            is AdConfigAction.PreloadFlag -> {
                setPreloadEnabled(actions.preload)
                repository.preloadEnabled = actions.preload
            }

            is AdConfigAction.PreloadConfig -> {
                // Slot providers are written through repository methods rather than property
                // assignment. They are read back through providerFor when syncing.
                setPrimarySlotProvider(actions.config)
                repository.setPrimaryProvider(actions.config)
            }

            is AdConfigAction.NamedKey -> {
                setApplovinKey(actions.key)
                repository.applovinKey = actions.key
            }

            // Calls reset first, then re-syncs, so the local state shows whatever values the
            // repository holds after the reset.
            AdConfigAction.ReadyState -> {
                repository.reset()
                syncFromRepository()
            }

            is AdConfigAction.ShowFlag -> {
                setApplovinFill(actions.fill)
                repository.applovinFill = actions.fill
            }

            is AdConfigAction.NoneState -> onOpenApplovinCreativeDebug()
            is AdConfigAction.KeyTag -> {
                setGamKey(actions.key)
                repository.gamKey = actions.key
            }

            is AdConfigAction.FillToggle -> {
                setGamMrecFill(actions.fill)
                repository.gamMrecFill = actions.fill
            }

            is AdConfigAction.FillConfig -> {
                setSecondarySlotProvider(actions.config)
                repository.setSecondaryProvider(actions.config)
            }

            is AdConfigAction.TypeHolder -> {
                setAdSlotType(actions.type)
                repository.adSlotType = actions.type
            }

            is AdConfigAction.ValueHolder -> {
                setSecondaryLabel(actions.value)
                repository.secondaryLabel = actions.value
            }
        }
    }
}

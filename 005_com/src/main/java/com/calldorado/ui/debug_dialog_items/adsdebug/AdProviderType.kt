package com.calldorado.ui.debug_dialog_items.adsdebug

enum class AdProviderType {
    APPLOVIN_NATIVE,
    APPLOVIN_MREC,
    GAM_NATIVE,
    GAM_MREC,
    AdMob,
    Null
}

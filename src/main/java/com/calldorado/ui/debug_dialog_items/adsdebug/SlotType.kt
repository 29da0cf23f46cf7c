/*
 * Names the two banner slots that getBannerKeyType returns a provider for.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

/**
 * Declaration order gives PRIMARY ordinal 0 and SECONDARY ordinal 1.
 */
enum class SlotType {
    PRIMARY,
    SECONDARY
}

package com.calldorado.ui.debug_dialog_items.adsdebug

enum class AdLoadingType {
    SEQUENTIAL,
    PARALLEL
}

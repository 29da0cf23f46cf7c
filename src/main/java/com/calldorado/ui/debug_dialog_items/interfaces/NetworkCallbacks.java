/*
 * Delivers a parsed NetworkModelList together with an id string.
 */
package com.calldorado.ui.debug_dialog_items.interfaces;

import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;

public interface NetworkCallbacks {
    void onNetworkModels(String id, NetworkModelList list);

}

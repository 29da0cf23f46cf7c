/*
 * Holds lists of NetworkModel records; hasIndex is true when index is below size.
 */
package com.calldorado.ui.debug_dialog_items.model;

import java.util.ArrayList;

public class NetworkModelArray extends ArrayList<NetworkModelList> {

    public boolean hasIndex(int index) {
        int sze = super.size();
        return sze >= index + 1;
    }
}

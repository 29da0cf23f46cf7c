/*
 * An ArrayList of HistoryModel entries with a multi-line toString for logging and a lookup by app
 * version code.
 */
package com.calldorado.util.history;

import java.util.ArrayList;
import java.util.List;

public class HistoryList extends ArrayList<HistoryModel> {

    public HistoryList (){
    }

    public HistoryList(List<HistoryModel> entries){
        addAll(entries);
    }

    @Override
    public String toString() {
        StringBuilder entriesString = new StringBuilder();
        for(HistoryModel model : this){
            entriesString.append("-  " + model.toString()).append("\n");
        }

        return "HistoryList size = " + this.size() + " {\n" + entriesString.toString() + '}';
    }

    /**
     * Scans every entry without stopping early and returns true if at least one has the given
     * code; an empty list gives false.
     */
    public boolean hasAppVersionCode(long versionCode) {
        boolean exists = false;
        for(HistoryModel model : this) {
            if(model.getAppVersionCode() == versionCode) {
                exists = true;
            }
        }
        return exists;
    }
}

/*
 * Holds AdEvent items as an ArrayList and prints them as a header with the list size, then one
 * dash-prefixed line per event, closed by a brace.
 */
package com.calldorado.network.db;

import java.util.ArrayList;

import unnamed.AdEvent;

public class CustomReportingAdsList extends ArrayList<AdEvent> {
    public String toString() {
        StringBuilder skira = new StringBuilder();
        for (AdEvent s : this) {
            skira.append("-  ").append(s.toString()).append("\n");
        }
        return "CustomReporingList size = " + this.size() + " {\n"
                   + skira.toString() + '}';
    }
}

/*
 * A list of stat events that also carries a pass/fail status set by its user. It can join its
 * events into one stat string, list their timestamps in list order, or report whether an exact
 * stat string is present.
 */
package com.calldorado.stats;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.StatEvent;

/**
 * Holds the arraylist of batched stats
 */
public class StatBatch extends ArrayList<StatEvent> {
    public enum BatchStatus {
        STATUS_FAIL,
        STATUS_SUCCESS
    }

    private BatchStatus batchStatus;

    public BatchStatus getBatchStatus() {
        return batchStatus;
    }

    public void setBatchStatus(BatchStatus batchStatus) {
        this.batchStatus = batchStatus;
    }

    /**
     * Concatenates each event's formatted stat in list order. A bundle-event stat is split at its
     * first semicolon: only the part before it goes through formatStat, and the rest is appended
     * with the action token removed and a semicolon added. For a stat made of "X;", then the
     * action token, then "k=v", the output is formatStat("X", ...) followed by "k=v;".
     */
    public String buildStatString() {
        StringBuilder batchString = new StringBuilder();
        int insertPoint = -1;
        for (StatEvent b : this) {

            if (b.getStat().contains("com.calldorado.stats.action.insert_stat_with_bundle_event")) {

                // A bundle-event stat with no semicolon adds nothing to the string.
                if ((insertPoint = b.getStat().indexOf(";")) != -1) {

                    batchString.append(StatsManager.formatStat(b.getStat().substring(0, insertPoint),
                            b.getSource(), b.getExtras(), b.getTag()));

                    batchString.append(b.getStat().substring(insertPoint + 1).replace(
                            "action=com.calldorado.stats.action.insert_stat_with_bundle_event;", ""))
                            .append(";");
                }

            } else {
                batchString.append(StatsManager.formatStat(b.getStat(), b.getSource(),
                        b.getExtras(), b.getTag()));
            }
        }
        return batchString.toString();
    }

    public ArrayList<Long> getTimestamps() {
        ArrayList<Long> timestamps = new ArrayList<>();
        for (StatEvent b : this) {
            timestamps.add(b.getTimestamp());
        }
        return timestamps;
    }

    /**
     * Uses equals, so a null argument never matches, and events whose stat is null are skipped.
     */
    public boolean containsStat(String stat) {
        for (StatEvent s : this) {
            if(s.getStat() != null && s.getStat().equals(stat)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * A list of stored stat models that also carries a send status. It turns its events into one
 * semicolon-separated string for sending, and offers the row ids of its models and a lookup by
 * event name.
 */
package com.calldorado.stats;

import java.util.ArrayList;
import java.util.Iterator;

public class StatBatch extends ArrayList<StatModel>
{
    /**
     * Stays null until setStatus is called; StatsHelper.handleDispatchCompleted switches on it to
     * decide whether the batch's rows are deleted from the database.
     */
    private BatchStatus status;

    public enum BatchStatus
    {
        STATUS_FAIL, STATUS_SUCCESS
    }

    public BatchStatus getStatus()
    {
        return this.status;
    }

    public void setStatus(BatchStatus status)
    {
        this.status = status;
    }

    public String toStatString()
    {
        StringBuilder strBuilder = new StringBuilder();
        StatModel sm;

        Iterator<StatModel> it = iterator();
        while (it.hasNext())
        {
            sm = it.next();

            // Bundle events carry extra fields after their first ';'. For example
            // "click;action=com.calldorado.stats.action.insert_stat_with_bundle_event;k=v" gives
            // "event=click;time=…;" from buildStatEvent, then "k=v;", because the action pair is
            // removed from the tail.
            if (sm.getEvent().contains("com" +
                    ".calldorado.stats.action.insert_stat_with_bundle_event"))
            {
                int delimiter = sm.getEvent().indexOf(";");

                // A bundle event with no ';' adds nothing to the output, so it is left out of the
                // sent string.
                if (delimiter != -1)
                {
                    strBuilder.append(StatsHelper.buildStatEvent(sm.getEvent().substring(0, delimiter), sm
                                    .getTimestamp
                                            (), sm
                                    .getAdUnit(),
                            sm.getCdoVersion()));
                    strBuilder.append((sm.getEvent().substring(delimiter + 1) + ";").replace("action=com" +
                            ".calldorado.stats.action.insert_stat_with_bundle_event;",
                            ""));
                }
            } else
            {
                strBuilder.append(StatsHelper.buildStatEvent(sm.getEvent(), sm.getTimestamp(), sm.getAdUnit(),
                        sm.getCdoVersion()));
            }
        }

        return strBuilder.toString();
    }

    public ArrayList getRowIds()
    {
        ArrayList<Long> rowIds = new ArrayList<>();
        Iterator<StatModel> it = iterator();
        StatModel sm;

        while (it.hasNext())
        {
            sm = it.next();

            // Ids are collected in the batch's own order, one per model, duplicates included.
            rowIds.add(sm.getRowId());
        }

        return rowIds;
    }

    public boolean containsStat(String eventName)
    {
        Iterator<StatModel> it = iterator();
        StatModel sm;

        while (it.hasNext())
        {
            sm = it.next();

            // The match is exact and case-sensitive; models whose event is null are skipped rather
            // than compared.
            if (sm.getEvent() != null)
            {
                if (sm.getEvent().equals(eventName))
                {
                    return true;
                }
            }
        }

        return false;
    }
}

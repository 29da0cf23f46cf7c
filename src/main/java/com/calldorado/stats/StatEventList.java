/*
 * A list of event name strings; addEvent just calls add, so duplicates and nulls are kept.
 */
package com.calldorado.stats;

import java.util.ArrayList;

/**
 * Stat event names collected on a screen and sent together through
 * StatsReceiver.broadCastSettingsClickEvents / broadCastPermissionClickEvents.
 */
public class StatEventList extends ArrayList<String>
{
    public boolean addEvent(String event)
    {
        return add(event);
    }
}

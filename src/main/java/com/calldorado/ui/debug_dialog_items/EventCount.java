/*
 * Holds an event name paired with its count, both strings set only through the constructor.
 */
package com.calldorado.ui.debug_dialog_items;

public class EventCount
{
	private String eventName;
	private String count;

	public EventCount(String eventName, String countRecord)
	{
		this.eventName = eventName;
		count = countRecord;
	}

	public String getEventName()
	{
		return eventName;
	}

	public String getCount()
	{
		return count;
	}
}

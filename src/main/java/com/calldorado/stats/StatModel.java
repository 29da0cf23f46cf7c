/*
 * Holds one stat event as plain data: the event name, its time, an ad unit, a version string and a
 * database row id. Every field is set once in a constructor, and the class offers only getters and
 * a toString for logging.
 */
package com.calldorado.stats;

public class StatModel
{

    private long rowId;
    private String event;
    private long timestamp;
    private String adUnit;
    private String cdoVersion;

    /**
     * Builds a model with no row id: the value -1 is passed on to the full constructor, so a
     * caller can tell this model apart from one that carries a real row id.
     */
    public StatModel(String event, long timestamp, String adUnit, String cdoVersion)
    {
        this(-1, event, timestamp,adUnit, cdoVersion);
    }

    public StatModel(long rowId, String event, long timestamp, String adUnit, String cdoVersion)
    {
        this.rowId = rowId;
        this.event = event;
        this.timestamp = timestamp;
        this.adUnit = adUnit;
        this.cdoVersion = cdoVersion;
    }

    public long getRowId()
    {
        return rowId;
    }

    public String getEvent()
    {
        return event;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getAdUnit()
    {
        return adUnit;
    }

    public String getCdoVersion()
    {
        return cdoVersion;
    }

    @Override
    public String toString()
    {
        return "StatModel{" +
                "rowId=" + rowId +
                ", event='" + event + '\'' +
                ", timestamp=" + timestamp +
                ", adUnit='" + adUnit + '\'' +
                ", cdoVersion='" + cdoVersion + '\'' +
                '}';
    }
}

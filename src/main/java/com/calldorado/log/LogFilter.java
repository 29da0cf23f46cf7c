/*
 * Decides loggability by substring: a class name passes when it occurs in the level string given
 * to the constructor, and a null level rejects every name.
 */
package com.calldorado.log;

public class LogFilter {
    private String level = "";

    public LogFilter(String logLevel) {
        setLevel(logLevel);
    }

    private void setLevel(String level) {
        this.level = level;
    }

    private String getLevel() {
        return level;
    }

    public boolean isLoggable(String className) {
        if (getLevel() == null)
            return false;
        return getLevel().contains(className);
    }
}

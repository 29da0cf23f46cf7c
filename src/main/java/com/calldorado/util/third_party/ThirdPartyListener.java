/*
 * Two outcomes of the cleaning work: onAllDone for success, onAllFail for failure.
 */
package com.calldorado.util.third_party;

/**
 * Told when the third-party libraries have been stopped and their data cleared, or when that failed.
 */
public interface ThirdPartyListener {
    void onAllDone();

    void onAllFail();
}

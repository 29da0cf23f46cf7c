/*
 * Callbacks for a manual search: sent, succeeded with a flag, failed with a message, and text
 * changed.
 */
package com.calldorado.search.manual_search;

/** The host's progress callbacks for a manual search. */
public interface CDOSearchProcessListener {
    void onSearchSent();

    void onSearchSuccess(boolean searchFromWic);

    void onSearchFailed(String errorMessage);

    void onTextChanged(String text);
}

/*
 * Calls the page function dialogResponse in the activity's web view; the boolean becomes the text
 * true or false. Run it on the UI thread.
 */
package com.calldorado.permissions;

final class DialogResponseRunnable implements Runnable {
    final DynamicOptIn activity;
    final boolean accepted;

    DialogResponseRunnable(DynamicOptIn activity, boolean accepted) {
        this.activity = activity;
        this.accepted = accepted;
    }

    public final void run() {
        this.activity.webView
                .evaluateJavascript("dialogResponse(" + this.accepted + ")", null);
    }
}

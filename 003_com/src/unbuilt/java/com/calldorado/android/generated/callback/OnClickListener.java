/*
 * Wraps a shared Listener as a view click handler, passing the sourceId fixed at construction so
 * one listener can tell which bound view was clicked.
 */
package com.calldorado.android.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {

    final Listener listener;
    final int sourceId;

    public OnClickListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        listener._internalCallbackOnClick(sourceId, callbackArg_0);
    }

    public interface Listener {

        void _internalCallbackOnClick(int sourceId, android.view.View view);
    }
}

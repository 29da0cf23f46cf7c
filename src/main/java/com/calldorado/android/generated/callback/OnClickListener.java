/*
 * Forwards each click to one Listener, together with the sourceId fixed at construction, so a
 * single listener can serve several views and tell them apart by that id.
 */
package com.calldorado.android.generated.callback;

import android.view.View;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener listener;
    final int sourceId;

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg);
    }

    public OnClickListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public final void onClick(View callbackArg) {
        listener._internalCallbackOnClick(sourceId, callbackArg);
    }
}

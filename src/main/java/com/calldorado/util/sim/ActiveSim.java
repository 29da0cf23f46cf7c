/*
 * Adapts the platform subscriptions listener to the SimInfoChanged callback; each
 * onSubscriptionsChanged call is passed straight on, with nothing filtered or stored.
 */
package com.calldorado.util.sim;

import android.telephony.SubscriptionManager;

/**
 * Subscriptions-changed listener of SimInfo: hands each change on to its callback.
 */
public class ActiveSim extends SubscriptionManager.OnSubscriptionsChangedListener {

    public interface SimInfoChanged {
        void onSimChanged();
    }

    private final SimInfoChanged simInfoChanged;

    public ActiveSim(SimInfoChanged simInfoChanged) {
        this.simInfoChanged = simInfoChanged;
    }

    @Override
    public void onSubscriptionsChanged() {
        // The callback must not be null.
        simInfoChanged.onSimChanged();
    }
}

/*
 * Base of the receiver chain: each subclass is built with a context and handles an intent in
 * handleIntent, passing it to nextReceiver when the action is not its own. The static fields are
 * shared by all receivers and workers in the package: searchInProgress marks a running search, and
 * lock is one shared ReentrantLock.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.UpgradeUtil;

import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractReceiver {
    public static volatile boolean searchInProgress = false;
    public static final ReentrantLock lock = new ReentrantLock();
    protected Context context;
    protected Intent intent;

    protected AbstractReceiver nextReceiver;
    protected CalldoradoApplication app;

    public AbstractReceiver(Context context) {
        this.context = context;
        // The app instance is looked up through the application context rather than the caller's
        // context.
        this.app = CalldoradoApplication.getInstance(context.getApplicationContext());
    }


    /**
     * Delegates to UpgradeUtil.resumeInit with the given context and intent.
     */
    protected static void resumeUpgrade(Context context, Intent intent) {
        UpgradeUtil.resumeInit(context, intent);
    }

    public abstract void handleIntent(Intent intent);
}

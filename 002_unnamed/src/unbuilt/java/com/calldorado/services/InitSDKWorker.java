/*
 * Runs under WorkManager and turns the "action" string from its input data into a new Intent for
 * ChainDispatcher. It reports success whatever the dispatch does.
 */
package com.calldorado.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.calldorado.receivers.chain.ChainDispatcher;

import kotlin.coroutines.Continuation;

public class InitSDKWorker extends CoroutineWorker {

    private final Context appContext;

    public InitSDKWorker(@NonNull Context appContext,
                         @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.appContext = appContext;
    }

    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {
        String action = getInputData().getString("action");
        // If the input has no "action" key, getString returns null and the Intent is built with a
        // null action.
        Intent intent = new Intent(action);
        ChainDispatcher.dispatch(appContext, intent);
        return Result.success();
    }
}

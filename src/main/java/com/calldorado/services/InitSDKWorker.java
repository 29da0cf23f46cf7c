/*
 * Reads the "action" string from the work's input data, wraps it in an Intent, and passes it with
 * the stored context to InitSdkReceiver.initFromManifest.
 */
package com.calldorado.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.calldorado.receivers.chain.InitSdkReceiver;

import kotlin.coroutines.Continuation;

public class InitSDKWorker extends CoroutineWorker {

    private final Context context;

    public InitSDKWorker(@NonNull Context context,
                         @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public Object doWork(Continuation continuation) {
        String action = getInputData().getString("action");
        InitSdkReceiver.initFromManifest(context, new Intent(action));
        // Returned directly rather than suspending, so success is reported as soon as
        // initFromManifest returns.
        return Result.success();
    }
}

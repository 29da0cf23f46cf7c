/*
 * Queues a phone-number search as a WorkManager job and, when the job runs, forwards it to
 * CalldoradoCommunicationWorker as a "search" intent. enqueueSearch or enqueueSearchRequest packs
 * the number and three flags into work Data. doWork reads them back in handleInput, which encrypts
 * the number, Base64-encodes it, then decodes and decrypts it again and passes the result to
 * startSearch. The static AbstractReceiver.searchInProgress flag is shared across the receivers:
 * enqueueSearch skips enqueuing while it is set, and handleInput sets it.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.Base64Util;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationWorker;

import java.io.IOException;

import kotlin.coroutines.Continuation;

public class SearchReceiverWorker extends CoroutineWorker {

    /**
     * Context handed in by WorkManager, used later for stats, config and starting the
     * communication worker.
     */
    private final Context context;
    private static final String TAG = "SearchReceiverWorker";

    public SearchReceiverWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    private void handleInput(Data inputData) {
        String encryptedNumber, phoneNumber;
        byte[] iv;
        boolean isAb;
        boolean isManualSearch;
        boolean isSearchFromWic;
        try {
            phoneNumber = inputData.getString("phoneNumber");
            isAb = inputData.getBoolean("isAb", false);
            isManualSearch = inputData.getBoolean("isManualSearch", false);
            isSearchFromWic = inputData.getBoolean("isSearchFromWic", false);

            // A missing number ends the job without setting searchInProgress, and doWork still
            // reports success.
            if (phoneNumber == null) {
                return;
            }

            AbstractReceiver.searchInProgress = true;

            // The IV is kept in a local so the same one decrypts below; the number must survive
            // the encrypt, Base64 and decrypt round trip before any search starts.
            iv = EncryptionUtil.generateIv();
            encryptedNumber = Base64Util.encodeBytes(EncryptionUtil.encrypt(phoneNumber.getBytes(), iv));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Null from any step of the round trip ends the job quietly without starting a search.
        if (encryptedNumber == null) {
            return;
        }
        try {
            byte[] ab = Base64Util.decode(encryptedNumber.getBytes("UTF-8"));
            if (ab != null) {
                String ds = EncryptionUtil.decrypt(ab, iv);
                if (ds != null) {
                    ClogLogger.logDebug(TAG, "starting search request   manualSearch: " + isManualSearch);
                    startSearch(ds, isAb, isManualSearch, isSearchFromWic);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSearch(String phoneNumber, boolean isAb, boolean isManualSearch, boolean
            isSearchFromWic) {
        // Sends the call_identify_request stat first, then stores the manual flag in the client
        // config so later code can read it, then builds the intent from createBundle(context,
        // "search") plus the number and flags.
        StatsReceiver.broadcastStats(context, "call_identify_request", null);
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().setManualSearch(isManualSearch);
        Intent intent = new Intent();
        intent.putExtras(UpgradeUtil.createBundle(context, "search"));
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("isAb", isAb);
        intent.putExtra("manualSearch", isManualSearch);
        intent.putExtra("from", "SearchReceiver");
        intent.putExtra("searchFromWic", isSearchFromWic);
        CalldoradoCommunicationWorker.Companion.startWorker(context, intent);
    }

    /**
     * Only entry point that checks the flag: two quick calls while a search is marked in progress
     * enqueue a single job. Manual and WIC are always false here, and a null context is ignored.
     */
    public static void enqueueSearch(Context context, String inputData, boolean isAb) {
        if (context != null) {
            if (!AbstractReceiver.searchInProgress) {
                AbstractReceiver.searchInProgress = true;
                enqueueSearchRequest(context, inputData, isAb, false, false);
            }
        }
    }

    /**
     * Enqueues every time without checking searchInProgress; each call builds a new plain one-time
     * request, so repeated calls run as separate jobs.
     */
    public static void enqueueSearchRequest(Context context, String inputData, boolean isAb, boolean isManualSearch, boolean isSearchFromWic) {
        Data data = new Data.Builder()
                .putString("phoneNumber", inputData)
                .putBoolean("isAb", isAb)
                .putBoolean("isManualSearch", isManualSearch)
                .putBoolean("isSearchFromWic", isSearchFromWic)
                .build();
        OneTimeWorkRequest searchWork = new OneTimeWorkRequest.Builder(SearchReceiverWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance(context).enqueue(searchWork);
    }

    @NonNull
    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {
        handleInput(getInputData());
        return Result.success();
    }
}

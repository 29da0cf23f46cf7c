/*
 * Records a spam report from work input as an event in EventDatabase, then starts
 * CalldoradoCommunicationWorker with a "spam-add" intent. doWork reads the screen type, number and
 * status from input Data and passes them to saveSpamEvent. saveSpamEvent timestamps the event in
 * UTC, maps the screen type to an EventModel.Screen, inserts the row and only then triggers
 * communication.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.calldorado.ui.aftercall.reengagement.database.dao.EventDatabase;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationWorker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import kotlin.coroutines.Continuation;

public class SpamReceiverWorker extends CoroutineWorker {

    private final Context context;

    public SpamReceiverWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    private void saveSpamEvent(int message, String number, String spamStatus) {

        // This is EventModel's shared formatter, so the UTC zone set here stays on it for every
        // other user of that instance.
        DateFormat sdf = EventModel.dateFormat;
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        String format = sdf.format(calendar.getTime());
        EventModel.Screen screen = EventModel.Screen.COMPLETED;
        // Codes 1, 5, 3, 4 and 6 map to SEARCH, AUTOSUGGEST, MISSED, REDIAL and UNKNOWN. Any other
        // code, such as 2 or the default 0 from doWork, is recorded as COMPLETED.
        switch (message) {
            case 1:
                screen = EventModel.Screen.SEARCH;
                break;
            case 5:
                screen = EventModel.Screen.AUTOSUGGEST;
                break;
            case 3:
                screen = EventModel.Screen.MISSED;
                break;
            case 4:
                screen = EventModel.Screen.REDIAL;
                break;
            case 6:
                screen = EventModel.Screen.UNKNOWN;
                break;
            default:
                screen = EventModel.Screen.COMPLETED;
                break;
        }
        EventDatabase db = EventDatabase.getInstance(context);
        // The insert happens before the worker is started, so the event is stored even when
        // starting the worker fails.
        db.insertEvent(new EventModel(
                screen,
                false,
                false,
                false,
                EventModel.Action.SPAM,
                format,
                spamStatus,
                number
        ));

        Bundle b = UpgradeUtil.createBundle(context, "spam-add");
        Intent i = new Intent();
        i.putExtras(b);
        i.putExtra("from", "SpamReceiver");
        // A failure to start the worker is printed and ignored, and the job still reports success.
        try {
            CalldoradoCommunicationWorker.Companion.startWorker(context, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object doWork(Continuation continuation) {
        Data inputData = getInputData();
        // A missing screen_type gives 0, which is stored as COMPLETED; a missing number or status
        // is passed on as null.
        int message = inputData.getInt("screen_type", 0);
        String number = inputData.getString("spam-number");
        String spamStatus = inputData.getString("spam-status");

        saveSpamEvent(message, number, spamStatus);

        return Result.success();
    }
}

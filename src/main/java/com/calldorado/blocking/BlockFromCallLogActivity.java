/*
 * Shows the device's most recent call-log entries so the user can pick numbers to block. onCreate
 * sets up the toolbar, then reads the call log through getRecentCallLogs on the main thread and
 * hands the list to a CallLogAdapter. getRecentCallLogs skips numbers that isHiddenNumber rejects,
 * maps each call type to a small integer code and keeps at most 20 distinct entries, newest first.
 */
package com.calldorado.blocking;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;

import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityBlockCalllogBinding;
import com.calldorado.blocking.data_models.CallLogObject;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.AppUtils;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;

import com.calldorado.log.ClogLogger;
import unnamed.LocalizedStrings;

public class BlockFromCallLogActivity extends BaseActivity {
    private static final String TAG = "BlockFromCallLogActivity";

    private CalldoradoApplication app;
    private CdoActivityBlockCalllogBinding binding;

    /**
     * Returns an empty list when the query gives no cursor. Entries equal under
     * CallLogObject.equals appear once, at the position of their newest occurrence.
     */
    private ArrayList getRecentCallLogs() {
        ArrayList localCallLogList = new ArrayList<CallLogObject>();

        ArrayList callLogList = new ArrayList<CallLogObject>();


        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
        };


        // Rows come back sorted by DATE descending, which gives the result its newest-first order.
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");
        if (cursor != null) {

            ClogLogger.logDebug(TAG, "Cursor not null");

            int idColumn = cursor.getColumnIndex(CallLog.Calls._ID);
            int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
            int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);

            if (cursor.moveToFirst()) {
                do {

                    String number = cursor.getString(numberColumn);
                    ClogLogger.logDebug(TAG, "number = " + number);
                    // Hidden numbers are skipped and do not count toward the 20-entry limit.
                    if (isHiddenNumber(number)) {

                    } else {
                        ClogLogger.logDebug(TAG, "Number not hidden");
                        int callLogType;

                        // Maps the platform call type to the code kept in CallLogObject: missed 0,
                        // outgoing 1, incoming 2; voicemail and every unlisted type fall into the
                        // shared default branch and become 3, so a REJECTED_TYPE row also yields
                        // 3.
                        switch (cursor.getInt(typeColumn)) {
                            case CallLog.Calls.MISSED_TYPE: {
                                callLogType = 0;
                                break;
                            }
                            case CallLog.Calls.INCOMING_TYPE: {
                                callLogType = 2;
                                break;
                            }
                            case CallLog.Calls.OUTGOING_TYPE: {
                                callLogType = 1;
                                break;
                            }
                            default:
                            case CallLog.Calls.VOICEMAIL_TYPE: {
                                callLogType = 3;
                                break;
                            }
                        }
                        callLogList.add(new CallLogObject(cursor.getString(nameColumn), callLogType, number));

                        // Re-scans every collected entry and copies the ones not yet present;
                        // earlier entries were copied on previous passes, so each pass adds at
                        // most the row just read.
                        for (CallLogObject cl : (ArrayList<CallLogObject>) callLogList
                        ) {
                            if (!localCallLogList.contains(cl))
                                localCallLogList.add(cl);
                        }
                    }

                }
                while (cursor.moveToNext() && localCallLogList.size() < 20);
            }
            cursor.close();
        }
        callLogList.clear();
        callLogList.addAll(localCallLogList);
        ClogLogger.logDebug(TAG, "CallLogList size = " + callLogList.size());
        return callLogList;
    }


    /**
     * Treats a number as hidden when it is null, empty or exactly -1, (-1), -2 or (-2); any other
     * string, including whitespace or a spaced variant of these, counts as visible.
     */
    public static boolean isHiddenNumber(String phone) {
        if (phone == null || phone.length() == 0 || phone.compareTo("-1") == 0 || phone.compareTo("(-1)") == 0 || phone.compareTo("-2") == 0 || phone.compareTo("(-2)") == 0) {
            ClogLogger.logDebug(TAG, "phone is hidden");
            return true;
        }
        ClogLogger.logDebug(TAG, "phone is not hidden");
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = CalldoradoApplication.getInstance(this);
        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_block_calllog);
        // The toolbar navigation icon and the separate back icon both close the screen through
        // closeActivity.
        binding.toolbar.toolbar.setNavigationOnClickListener(view -> closeActivity());
        binding.toolbar.toolbar.setBackgroundColor(app.getColorCustomization().getAccentColor(this));
        setSupportActionBar(binding.toolbar.toolbar);

        binding.toolbar.icBack.setOnClickListener(v -> closeActivity());
        ViewUtil.setRipple(BlockFromCallLogActivity.this, binding.toolbar.icBack, true, getResources().getColor(R.color.greish));
        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));
        binding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).callLogTitle);
        // The list is built once here and is not refreshed while the activity stays open.
        CallLogAdapter adapter = new CallLogAdapter(BlockFromCallLogActivity.this, getRecentCallLogs());
        binding.recyclerView.setAdapter(adapter);
    }

    public void closeActivity() {
        finish();
    }
}

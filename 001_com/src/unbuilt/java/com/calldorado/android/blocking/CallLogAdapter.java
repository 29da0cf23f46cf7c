/*
 * Backs a call-log list in which each row shows a contact name and number beside a checkbox that
 * adds the number to the block database or removes it. The adapter keeps a cached copy of the
 * blocked list from BlockDbHandler. It re-reads that copy after every insert or delete, so the
 * checkbox states derived from it stay current. getCleanPhoneNo turns a raw number into
 * "national;countrycode", using a dialing-code map stored statically in ViewUtils. Both the block
 * check and the save and delete paths split that string at ";".
 */
package com.calldorado.android.blocking;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger;
import com.calldorado.android.XMLAttributes;
import com.calldorado.util.CountryCodes;
import com.calldorado.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class CallLogAdapter extends BaseAdapter {
    private static final String TAG = "CallLogAdapter";
    private final Context context;
    private List<CallLogObject> callLogObjectList;
    /**
     * Snapshot of the database that checkNumberIsBlocked reads; it is only refreshed by
     * getBlockedNumbers.
     */
    private List<BlockObject> blockedNumbersDB;
    /**
     * Set as a side effect of getBlockedNumbers. The constructor's call guarantees it is non-null
     * before any checkbox listener uses it.
     */
    private BlockDbHandler handler;

    public CallLogAdapter(Context context, List<CallLogObject> callLogObjectList) {
        this.callLogObjectList = callLogObjectList;
        this.context = context;
        blockedNumbersDB = getBlockedNumbers();
    }

    @Override
    public int getCount() {
        return callLogObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return callLogObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CallLogObject callLogObject = (CallLogObject) getItem(position);

        ViewHolderCallLog holder;


        // Rows are built once and reused; the holder in the tag keeps the name, number and
        // checkbox views for later binds.
        if (convertView == null) {

            holder = new ViewHolderCallLog();

            LinearLayout myLayout = createHorizontalLinearLayout();
            // The name and number set here come from the first item the row was built for;
            // setViewholderElements overwrites them on every bind.
            LinearLayout callLogLayout = createBlockViewWithContactName(callLogObject, holder);
            myLayout.addView(callLogLayout);
            AppCompatCheckBox checkBox = createCheckBox(holder);
            myLayout.addView(checkBox);

            convertView = myLayout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderCallLog) convertView.getTag();
        }

        // The listener is replaced before setViewholderElements calls setChecked. setChecked fires
        // this new listener, but the state then matches the block list, so neither branch writes.
        // In the reverse order, a recycled row's old listener would act on the previous item.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves only when the box is newly checked and the number is not already blocked;
                // for example, "+4512345678" becomes "12345678;45" if "45" is in the code map.
                if (isChecked && !checkNumberIsBlocked(callLogObject.getNumber())) {
                    String cleanNumber = getCleanPhoneNo(context, callLogObject.getNumber());
                    if (cleanNumber != null && !cleanNumber.isEmpty() && cleanNumber.contains(";")) {
                        // The -1 limit keeps a trailing empty part. For "12345678;" (no country
                        // code found) this gives ["12345678", ""], so index 1 exists.
                        String[] splittedNumber = cleanNumber.split(";", -1);
                        // Type is 5 when the call-log entry has a non-empty name, otherwise 2.
                        int type = 2;
                        if (callLogObject.getName() != null && callLogObject.getName().length() > 0) {
                            type = 5;
                        }
                        StatsReceiver.broadcastStats(context, "call_blocking_calllog_save", null);
                        // BlockObject takes the country code first and the national number second.
                        BlockObject object = new BlockObject(splittedNumber[1], splittedNumber[0], type, callLogObject.getName());
                        handler.insertBlockedNumber(object);
                        // Re-read so later checkNumberIsBlocked calls, including the next bind's
                        // setChecked, see the new entry.
                        blockedNumbersDB = getBlockedNumbers();


                    }
                } else if (!isChecked && checkNumberIsBlocked(callLogObject.getNumber())) {
                    String cleanNumber = getCleanPhoneNo(context, callLogObject.getNumber());
                    if (cleanNumber != null && !cleanNumber.isEmpty() && cleanNumber.contains(";")) {
                        String[] splittedNumber = cleanNumber.split(";", -1);

                        StatsReceiver.broadcastStats(context, "call_blocking_calllog_delete", null);
                        // Built with type 2 whether or not the entry has a name.
                        BlockObject object = new BlockObject(splittedNumber[1], splittedNumber[0], 2, callLogObject.getName());
                        handler.deleteBlockedNumber(object);
                        blockedNumbersDB = getBlockedNumbers();
                    }
                }
            }
        });
        setViewholderElements(holder, callLogObject);
        return convertView;
    }

    private void setViewholderElements(ViewHolderCallLog holder, CallLogObject callLogObject) {
        // The checkbox state mirrors whether the number is currently on the cached block list.
        if (checkNumberIsBlocked(callLogObject.getNumber())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        if (holder.nameView != null && callLogObject.getName() != null && !callLogObject.getName().isEmpty()) {
            holder.nameView.setText(callLogObject.getName());
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setTextSize(18);
            holder.nameView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
            holder.nameView.setTypeface(holder.nameView.getTypeface(), Typeface.BOLD);
        } else {
            // Hidden whenever the name is null or empty, so a recycled row does not keep a
            // previous name.
            holder.nameView.setVisibility(View.GONE);
        }

        // The number text is only replaced when it is non-empty.
        if (holder.numberView != null && callLogObject.getNumber().length() > 0) {
            holder.numberView.setText(callLogObject.getNumber());
        }

    }

    /**
     * Returns List<BlockObject> with blocked numbers from the DB
     */
    private List<BlockObject> getBlockedNumbers() {


        // Creates a new handler on each call and stores it in the field used by the checkbox
        // listener.
        handler = new BlockDbHandler(context);
        List<BlockObject> list = handler.getAllBlockedNumbers();
        return list;
    }

    /**
     * Checks if passed in number is on block list
     */
    private boolean checkNumberIsBlocked(String number) {

        boolean result = false;
        String cleanNumber = getCleanPhoneNo(context, number);
        if (cleanNumber != null && !cleanNumber.isEmpty() && cleanNumber.contains(";")) {
            // No limit here, so a trailing empty country code is dropped; only index 0 is used, so
            // that is harmless.
            String[] splittedNumber = cleanNumber.split(";");
            for (BlockObject b : blockedNumbersDB) {
                Logger.d(TAG, "block number = " + b.getNumber());
                Logger.d(TAG, "Call log number = " + number);
                // Only the national part is compared, not the country code, so the same digits
                // under two codes both match. The loop runs to the end even after a match.
                if (b.getNumber().equals(splittedNumber[0])) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Creates a horizontal linear layout
     */
    private LinearLayout createHorizontalLinearLayout() {
        LinearLayout myLayout = new LinearLayout(context);
        myLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorScheme().getBackgroundColor());
        myLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal padding in dp from XMLAttributes, converted to pixels, on both sides.
        myLayout.setPadding(ViewUtils.dpToPx(XMLAttributes.getInstance(context).getHorizontalPadding(), context), 0,
                ViewUtils.dpToPx(XMLAttributes.getInstance(context).getHorizontalPadding(), context), 0);

        return myLayout;
    }


    /**
     * Holds the views of one row so binds can reach them without searching the tree.
     */
    class ViewHolderCallLog {

        TextView nameView;
        TextView numberView;
        AppCompatCheckBox checkBox;
    }


    /**
     * Creates checkbox
     */
    private AppCompatCheckBox createCheckBox(ViewHolderCallLog holder) {
        AppCompatCheckBox checkBox = new AppCompatCheckBox(context);

        // Two states, unchecked (negative attribute) and checked. Both get the text colour, so the
        // tint does not change with state.
        final int[][] statesMat = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        final int[] thumbColors = new int[]{
                CalldoradoApplication.getInstance(context).getColorScheme().getTextColor(),
                CalldoradoApplication.getInstance(context).getColorScheme().getTextColor()
        };

        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(statesMat, thumbColors));

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 10dp left margin separates the checkbox from the name and number column.
        linearParams.setMargins(ViewUtils.dpToPx(10, context), 0, 0, 0);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        checkBox.setLayoutParams(linearParams);
        holder.checkBox = checkBox;
        return checkBox;
    }

    /**
     * Creates layout with name and number of calllog item and returns it
     */
    private LinearLayout createBlockViewWithContactName(CallLogObject item, ViewHolderCallLog holder) {
        LinearLayout callLogLayout;
        // Width 0 with weight 1 lets the text column fill the row and pushes the checkbox to the
        // right edge.
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        clp.weight = 1;

        callLogLayout = new LinearLayout(context);
        callLogLayout.setOrientation(LinearLayout.VERTICAL);
        clp.setMargins(0, ViewUtils.dpToPx(10, context), 0, ViewUtils.dpToPx(10, context));
        callLogLayout.setLayoutParams(clp);
        TextView callHistoryName = new TextView(context);
        if (item.getName() != null && !item.getName().isEmpty()) {
            callHistoryName.setText(item.getName());
            callHistoryName.setTextSize(18);
            callHistoryName.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());
            callHistoryName.setTypeface(callHistoryName.getTypeface(), Typeface.BOLD);
        } else {
            callHistoryName.setVisibility(View.GONE);
        }
        TextView callHistoryNumber = new TextView(context);
        callHistoryNumber.setText(item.getNumber());
        callHistoryNumber.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getTextColor());

        callLogLayout.addView(callHistoryName);
        callLogLayout.addView(callHistoryNumber);

        holder.nameView = callHistoryName;
        holder.numberView = callHistoryNumber;

        return callLogLayout;
    }

    /**
     * Splits the phone number into the number and its country code, joined by ";".
     * Numbers without a dialing prefix get the local country code.
     *
     * @return cleaned phone number; null if the number is too short or no known country code matches
     */
    public static String getCleanPhoneNo(Context context, String phoneNo) {
        // Setup the region code lookup maps if not yet set
        if (ViewUtils.countryCodeMap == null) {
            // Lazily fills the static map in ViewUtils on first use; later calls from any instance
            // reuse it.
            initPhoneMaps();
        }

        // Null or single-character input skips every branch and returns null.
        if (phoneNo != null && phoneNo.length() > 1) {
            // Country code
            String headCode = "";
            String numberAfterTrunkLine;

            // Check if phone number is in standardized format or starts with
            // dialing codes such as: + | 00 | (0)

            // If not in standardized format, get clean + normalized number.
            if (phoneNo.charAt(0) == '+' ||
                    phoneNo.substring(0, 2).equals("00") ||
                    phoneNo.charAt(0) == '(') {
                // Cycle through phone number map
                for (Map.Entry entry :
                        ViewUtils.countryCodeMap.entrySet()) {
                    // Map values are turned into strings, such as "45", for prefix comparison.
                    String phonePrefix = entry.getValue() + "";

                    // Extract headcode by checking against each element in map
                    if (phoneNo.charAt(0) == '+' && phoneNo.length() > phonePrefix.length()) {
                        if (phoneNo.substring(1, phonePrefix.length() + 1).equals(phonePrefix)) {
                            headCode = phonePrefix;
                            numberAfterTrunkLine = phoneNo.substring(headCode.length() + 1);
                            return numberAfterTrunkLine + ";" + headCode;
                        }
                    } else if (phoneNo.substring(0, 2).equals("00") && phoneNo.length() >
                            phonePrefix.length() + 1) {
                        // "00" form: "004512345678" with "45" checks characters 2 to 3 and gives
                        // "12345678;45".
                        if (phoneNo.substring(2, phonePrefix.length() + 2).equals(phonePrefix)) {
                            headCode = phonePrefix;
                            numberAfterTrunkLine = phoneNo.substring(headCode.length() + 2);
                            return numberAfterTrunkLine + ";" + headCode;
                        }
                    } else if (phoneNo.charAt(0) == '(' && phoneNo.contains(")") && phoneNo.length()
                            > phoneNo.indexOf(')')) {
                        // Parenthesised form: a prefix found anywhere before ')' counts. "(+45)
                        // 12345678" gives " 12345678;45", keeping the space that follows ')'.
                        if (phoneNo.substring(0, phoneNo.indexOf(')')).contains(phonePrefix)) {
                            headCode = phonePrefix;
                            numberAfterTrunkLine = phoneNo.substring(phoneNo.indexOf(')') + 1);
                            return numberAfterTrunkLine + ";" + headCode;
                        }
                    }
                }
            } else {
                // A number with no dialing prefix gets the local dialing code. If the country info
                // is null, headCode stays empty, giving "12345678;".
                if (ViewUtils.getCountryInfo(context) != null) {
                    try {
                        headCode = ViewUtils.getCountryInfo(context).dialingCode;
                    } catch (NullPointerException e) {
                        // This result has no ";", so every caller in this class ignores it.
                        return phoneNo;
                    }
                }
                return phoneNo + ";" + headCode;
            }
        }

        // Reached when the input is too short, or when it has a dialing prefix but no map entry
        // matched.
        return null;
    }

    /**
     * Sets up maps if not yet set
     */
    private static void initPhoneMaps() {
        // Initialize phone number lookup maps
        ViewUtils.countryCodeMap = new CountryCodes().getDialingCodeMap();
    }
}

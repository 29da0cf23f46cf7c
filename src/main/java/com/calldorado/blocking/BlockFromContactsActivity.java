/*
 * Lists the user's contacts with their block state so numbers can be blocked from the address
 * book. onCreate wires the toolbar, back icon and search box, then fetchContacts loads all
 * contacts on an AsyncTask, removes duplicates and sorts them by name. onPostExecute passes the
 * result to populateContactList, which compares each number with the prefix-plus-number strings in
 * the block database, flags matches as blocked and installs a BlockFromContactsAdapter that search
 * text is then forwarded to. While the load runs, back navigation is refused and a waiting toast
 * is shown instead.
 */
package com.calldorado.blocking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityBlockContactsBinding;
import com.calldorado.blocking.data_models.BlockContactObject;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.blocking.data_models.CallLogObject;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.constants.PhoneCountryCodeHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.calldorado.log.ClogLogger;

public class BlockFromContactsActivity extends BaseActivity {
    private static final String TAG = "BlockFromContactsActivity";
    private CdoActivityBlockContactsBinding binding;
    /**
     * Filled once by loadCountryCodes and, being static, shared by every instance.
     */
    public static HashMap countryCodeTable;
    private BlockFromContactsAdapter adapter;
    /**
     * Static handle to the latest load, overwritten by fetchContacts and read by
     * cancelContactsTask and onDestroy.
     */
    private static AsyncTask contactsTask;
    private CalldoradoApplication app;


    // Returns true while the contacts task is still running, otherwise cancels it
    private boolean cancelContactsTask() {
        // AsyncTask reports RUNNING until onPostExecute has returned, so back stays blocked until
        // the list is populated; cancelling a finished task has no effect.
        if (contactsTask != null) {
            if (contactsTask.getStatus() == AsyncTask.Status.RUNNING) {
                ClogLogger.logDebug(TAG, "onBackPressed: getContactsTask running...not backing");
                return true;
            }
            contactsTask.cancel(true);
        }
        return false;
    }

    /**
     * Runs on the UI thread from onPostExecute and turns each CallLogObject into a
     * BlockContactObject whose flag says whether the number is already blocked.
     */
    private void populateContactList(ArrayList callLogItems) {
        ClogLogger.logDebug(TAG, "init: 1");
        ArrayList<BlockContactObject> contactList = new ArrayList<>();

        List<BlockObject> blockedNumbers = BlockDbHandler.getInstance(BlockFromContactsActivity.this).getBlockedNumbers();
        ArrayList<String> blockedFullNumber = new ArrayList<>();

        // Blocked entries are compared as one string, the prefix followed directly by the number.
        for (int n = 0; n < blockedNumbers.size(); n++) {
            blockedFullNumber.add(blockedNumbers.get(n).getPrefix() + blockedNumbers.get(n).getPhoneNo());
        }

        String userCountryCode = getSimCountryPrefix(BlockFromContactsActivity.this);

        for (int i = 0; i < callLogItems.size(); i++) {
            ClogLogger.logDebug(TAG, "init: 2");

            // All whitespace is removed, so "12 34" becomes "1234"; a whitespace-only number ends
            // up empty and is skipped.
            String contactNo =
                    ((CallLogObject) callLogItems.get(i)).getNumber().replaceAll("\\s+", "");

            if (contactNo.isEmpty()) {
                ClogLogger.logDebug(TAG, "Failed to add contact to list due to number parsing " +
                        "    number = " + contactNo);
                continue;
            }

            ClogLogger.logDebug(TAG, "init: 3");
            // Called for every item, but only the first call builds the table because
            // loadCountryCodes checks for null.
            loadCountryCodes();
            // Direct match: non-word characters are removed before the lookup, so "+45-1234" is
            // compared as "451234".
            boolean containsNumber = blockedFullNumber.contains(contactNo.replaceAll("\\W+", ""));
            boolean found = false;


            // Fallback for local numbers: only without a direct match, longer than 2 characters
            // and not starting with '+' or "00", the SIM country prefix is prepended, so a local
            // 1234 matches a stored entry equal to that prefix followed by 1234.
            if (!containsNumber && contactNo.length() > 2 && contactNo.charAt(0) != '+' && !contactNo.substring(0, 2).equals("00")) {
                for (int n = 0; n < blockedFullNumber.size(); n++) {
                    ClogLogger.logDebug(TAG, "init: 4");
                    if (blockedFullNumber.get(n).equals(userCountryCode + contactNo)) {
                        found = true;
                        break;
                    }
                }
            }

            ClogLogger.logDebug(TAG, "init: 5");

            if (containsNumber) {
                // A direct match is split into number (index 0) and prefix (index 1); a missing
                // prefix becomes the user's country prefix, and a number that cannot be split is
                // left out of the list.
                String[] splitBlockNumber =
                        TelephonyUtil.splitPhoneNumber(BlockFromContactsActivity.this, contactNo);
                if (splitBlockNumber != null &&
                        splitBlockNumber[0] != null &&
                        !splitBlockNumber[0].isEmpty()) {

                    if (splitBlockNumber[1] == null || splitBlockNumber[1].isEmpty()) {
                        splitBlockNumber[1] = userCountryCode;
                    }
                    contactList.add(new BlockContactObject(splitBlockNumber[1],
                            splitBlockNumber[0],
                            ((CallLogObject) callLogItems.get(i)).getName(),
                            true));
                } else {
                    ClogLogger.logDebug(TAG, "Failed to add contact to list due to number parsing " +
                            "    number = " + contactNo);
                }
            } else if (found) {
                // A match through the local fallback keeps the number as written and uses the SIM
                // prefix.
                contactList.add(new BlockContactObject(
                        userCountryCode,
                        contactNo,
                        ((CallLogObject) callLogItems.get(i)).getName(),
                        true));
            } else {
                // Unblocked numbers get an empty prefix, which makes the adapter split them only
                // when ticked; numbers of two characters or fewer are dropped.
                if (contactNo.length() > 2) {
                    contactList.add(new BlockContactObject("",
                            contactNo,
                            ((CallLogObject) callLogItems.get(i)).getName(),
                            false));
                }
            }
        }

        ClogLogger.logDebug(TAG, "init: 5");

        // Until this adapter exists the search listener ignores input; the loading layout shown by
        // onPreExecute is hidden once the list is in place.
        adapter = new BlockFromContactsAdapter(BlockFromContactsActivity.this, contactList);
        binding.recyclerView.setAdapter(adapter);
        binding.loadingLayout.setVisibility(View.GONE);
    }

    private static void loadCountryCodes() {
        if (countryCodeTable == null) {
            countryCodeTable = new PhoneCountryCodeHolder().getCountryCodeTable();
        }
    }

    /**
     * Takes the country from the network ISO code, then from the configured locale, and uses US
     * when both are empty; the code is lowercased and TelephonyUtil.getPhonePrefix turns it into
     * the prefix. Any exception yields null.
     */
    public static String getSimCountryPrefix(Context context) {
        try {
            String iso = null;
            final TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getNetworkCountryIso() != null && !telephonyManager.getNetworkCountryIso().isEmpty()) {
                iso = telephonyManager.getNetworkCountryIso().toUpperCase();
            }
            if (iso == null) {
                iso = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
                if (iso == null || iso.isEmpty()) {
                    iso = "US";
                }
            }
            return TelephonyUtil.getPhonePrefix(iso.toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        app = CalldoradoApplication.getInstance(this);
        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_block_contacts);
        // Closes only when cancelContactsTask reports no load in progress; the back icon below
        // applies the same rule.
        binding.toolbar.setNavigationOnClickListener(view -> {
            if (cancelContactsTask()) {
                showWaitingToast();
            } else {
                BlockFromContactsActivity.this.finish();
            }
        });
        binding.toolbar.setBackgroundColor(app.getColorCustomization().getAccentColor(this));
        setSupportActionBar(binding.toolbar);

        binding.toolbarIcBack.setOnClickListener(v -> {
            if (cancelContactsTask()) {
                showWaitingToast();
            } else {
                BlockFromContactsActivity.this.finish();
            }
        });

        ViewUtil.setRipple(BlockFromContactsActivity.this, binding.toolbarIcBack, true, getResources().getColor(R.color.greish));

        binding.toolbarSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves SearchView's default handling in place.
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        fetchContacts();

    }

    public void fetchContacts() {
        contactsTask = new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected void onPreExecute() {
                binding.loadingLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected ArrayList doInBackground(Void... voids) {
                ClogLogger.logDebug(TAG, "fetchContactsTask()   doInBackground()");
                ArrayList<CallLogObject> list = new ArrayList<>();
                List<Contact> contacts = ContactApi.getApi().getAllContacts(BlockFromContactsActivity.this);
                if (contacts != null) {
                    for (Contact contact : contacts) {
                        ClogLogger.logDebug(TAG, "doInBackground: processing contact");
                        // Each contact becomes a CallLogObject with type code 2 carrying only its
                        // name and phone.
                        list.add(new CallLogObject(contact.getName(), 2, contact.getPhone()));
                    }
                }
                ArrayList<CallLogObject> sortedContacts = new ArrayList<CallLogObject>();
                // The HashSet drops entries equal under CallLogObject.equals and hashCode, and
                // also loses the original order.
                Set<CallLogObject> uniqueCallLog = new HashSet<>(list);
                sortedContacts.clear();
                sortedContacts.addAll(uniqueCallLog);
                Collections.sort(sortedContacts, new Comparator<CallLogObject>() {
                    public int compareByName(CallLogObject cl1, CallLogObject cl2) {
                        return String.valueOf(cl1.getName()).compareTo(cl2.getName());
                    }

                    @Override
                    public int compare(CallLogObject first, CallLogObject second) {
                        return compareByName(first, second);
                    }
                });
                // Collections.sort is stable, so this nameComparator sort fixes the final order
                // and the earlier name sort only decides ties.
                Collections.sort(sortedContacts, CallLogObject.nameComparator);
                return sortedContacts;
            }

            // Not called for a cancelled task, so after onDestroy cancels the load the list is
            // never populated.
            protected void onPostExecute(ArrayList callLogItems) {
                super.onPostExecute(callLogItems);
                ClogLogger.logDebug(TAG, "onPostExecute: DONE!");
                populateContactList(callLogItems);
            }

        }.execute();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rule as the toolbar icons.
        if (cancelContactsTask()) {
            showWaitingToast();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (contactsTask != null) {
            contactsTask.cancel(true);
        }
        super.onDestroy();
    }
}

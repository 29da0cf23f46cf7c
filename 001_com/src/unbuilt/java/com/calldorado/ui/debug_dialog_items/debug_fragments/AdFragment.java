/*
 * Builds, entirely in code, a scrollable debug page for the ad setup. It shows load statistics and
 * counters and a summary of the last waterfall read from a private preferences file. It also lets
 * the user edit zones and their provider lists, request test ads, open mediation test tools, clear
 * the ad cache, and change load mode, ad timeout and request delay in the debug and ad configs.
 * getView creates the sections and stores the views that later code touches, so it must run before
 * onResume, updateWaterfallStatus and the spinner callbacks. The zone editor shares the ad
 * container's zone list, which is edited in place, a filtered snapshot of it in adZoneList, and
 * spinnerList, which holds the snapshot's names plus a trailing "+ New Zone" entry. A local
 * broadcast receiver registered in onStart and removed in onStop refreshes the status text.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.sdk.AppLovinSdk;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdContainer;
import com.calldorado.ad.AdLoadingJobService;
import com.calldorado.ad.AdLoadingService;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.AdScreenObserver;
import com.calldorado.ad.AdScreenObserver.PlacementType;
import com.calldorado.ad.AdStatsHelper;
import com.calldorado.ad.AdStatsHelper.AdProvider;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.chain.InitSdkReceiver;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.debug_dialog_items.waterfall.RecyclerListAdapter;
import com.calldorado.ui.debug_dialog_items.waterfall.SpinnerAdapter;
import com.calldorado.ui.debug_dialog_items.waterfall.WaterfallActivity;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.StringUtil;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;

import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AdItemTouchCallback;
import unnamed.AdStatus;
import unnamed.AdZone;
import unnamed.AppLovinHolder;
import unnamed.CastGuard;
import unnamed.ClogLogger;
import unnamed.OnStartDragListener;

/**
 * A debug page fragment that also listens for two callbacks: onComplete redraws the ad queue
 * section, and onItemSelected switches the provider list to the zone picked in the spinner.
 */
public class AdFragment extends BaseDebugFragment
        implements GenericCompletedListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Action string for the IntentFilter that onStart registers with LocalBroadcastManager;
     * broadcasts sent with it trigger waterfallUpdateReceiver.
     */
    public static final String AD_DEBUG_BROADCAST_ACTION = "AD_DEBUG_BROADCAST_ACTION";
    /**
     * Key under which an AdProfileModel is read from the hosting activity's launch intent, both
     * when the page is built and on each broadcast.
     */
    public static final String AD_DEBUG_BROADCAST_EXTRA = "AD_DEBUG_BROADCAST_EXTRA";
    private static final String TAG = "AdFragment";
    private static final String NAME = "Ads";
    private Context context;
    private TextView waterfallStatusTv, startIdTv;
    /**
     * Set to true by the "Request waterfall ad" click and cleared by the first global layout that
     * follows, so the page scrolls to the bottom once per request and not on every later layout
     * pass.
     */
    private boolean customWaterfallShouldScrollToBottom = false;
    /**
     * Inner vertical container that holds most sections; setBufferLayout appends the ad queue
     * section to it and later replaces that section.
     */
    LinearLayout basell;
    /**
     * setBufferLayout returns at once while this is null, so the queue section only appears once
     * it holds a service.
     */
    private AdLoadingService adLoadingService;
    /**
     * The queue section added last time, kept so the next refresh can remove it first; without
     * this, each refresh would stack another copy under the old one.
     */
    private LinearLayout adQueueLayout;
    /**
     * First holds a ProgressBar while a demo request runs, then the loaded ad view; it is cleared
     * before each new ad is added.
     */
    private FrameLayout adLayoutContainer;
    /**
     * Root view returned by getView; the demo request scrolls it to the bottom so the result stays
     * in sight.
     */
    private ScrollView mainScrollView;
    private CalldoradoApplication calldoradoApplication;
    /**
     * Config holder from the application; its debug, ad and aftercall parts are read when sections
     * are built and written by the checkboxes, fields and buttons.
     */
    private Configs clientConfig;
    /**
     * Registered for AD_DEBUG_BROADCAST_ACTION in onStart and removed in onStop, so it only fires
     * while the page is started.
     */
    private BroadcastReceiver waterfallUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ClogLogger.debug(TAG, "waterfallUpdateReceiver");
            // The profile comes from the hosting activity's launch intent under
            // AD_DEBUG_BROADCAST_EXTRA, the same source getView uses, and may be null if that
            // extra is absent.
            AdProfileModel adProfileModel =
                    (AdProfileModel) getActivity().getIntent().getSerializableExtra(
                            AD_DEBUG_BROADCAST_EXTRA);
            updateWaterfallStatus(adProfileModel);
        }
    };
    /**
     * Profiles of the zone the RecyclerView is showing. It is replaced on spinner selection, zone
     * add or remove, onResume and status updates, and each new value is passed to
     * adapter.setProfiles.
     */
    private AdProfileList adProfileList;
    private AdContainer adContainer;
    private TextView activeWaterfallTv;
    private TextView buffersizeTv;
    /**
     * Created in initRecyclerView right after the adapter; the adapter's drag listener calls
     * startDrag on it, so it has to exist before the user can start a drag.
     */
    private ItemTouchHelper touchHelper;
    RecyclerListAdapter adapter;
    /**
     * Names of adZoneList in the same order followed by "+ New Zone", so index i below size-1
     * names adZoneList.get(i) and the last index is the add action. For example, two zones give
     * ["A", "B", "+ New Zone"] with size 3.
     */
    ArrayList<String> spinnerList;
    RecyclerView recyclerView;
    Spinner spinner;
    /**
     * Snapshot rebuilt by getZones that keeps only zones whose name contains "interstitial" or
     * equals "completed_in_phonebook_business_bottom"; the spinner is built from it.
     */
    private AdZoneList adZoneList;
    private LinearLayout fillStatusLl;
    private TextView adResultTv;
    /**
     * Bound in getView only below API 21. The connect callback sets DebugActivity.isVisible to
     * true and the disconnect callback sets it to false; onStop unbinds only while that flag is
     * true.
     */
    private ServiceConnection adLoadingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ClogLogger.debug(TAG, "binding to AdLoadingService to set debug ad info");
            // Both onStop and onComplete read this flag, so it tracks whether the binding is live.
            DebugActivity.isVisible = true;
            CastGuard.check(service);
            throw null;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            DebugActivity.isVisible = false;
            ClogLogger.debug(TAG, "unbinding from AdLoadingService");
        }
    };

    /**
     * Builds the "Ad request delay" row: label, checkbox and numeric field bound to the debug
     * config's ad request delay. A stored 0 means default: the field shows a hint instead of "0",
     * the checkbox starts unchecked and the field is hidden.
     */
    private View createAdRequestDelay() {
        LinearLayout adRequestDelayLl = new LinearLayout(getDebugActivity());
        adRequestDelayLl.setOrientation(LinearLayout.HORIZONTAL);
        adRequestDelayLl.setPadding(CustomizationUtil.dpToPx(getDebugActivity(), 5), 0, 0, 0);

        TextView adRequestDelayLabel = new TextView(getDebugActivity());
        adRequestDelayLabel.setText("Ad request delay");
        adRequestDelayLabel.setTextColor(Color.BLACK);

        long delay = clientConfig.getDebugConfig().getAdRequestDelay();

        EditText adRequestDelayEt = new EditText(getDebugActivity());
        if (delay == 0) {
            adRequestDelayEt.setHint("(0=default)");
        } else {
            adRequestDelayEt.setText(String.valueOf(delay));
        }

        adRequestDelayEt.setTextColor(Color.BLACK);
        adRequestDelayEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        adRequestDelayEt.setBackgroundResource(R.drawable.cdo_edit_underline);

        CheckBox adRequestDelayCheckBox = new CheckBox(getDebugActivity());
        // The Context-free setTextAppearance overload exists only from API 23, so older devices
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            adRequestDelayCheckBox.setTextAppearance(R.style.CheckBoxStyleCdo);
        } else {
            adRequestDelayCheckBox.setTextAppearance(getDebugActivity(), R.style.CheckBoxStyleCdo);
        }

        // The framework checkbox drawable is looked up by name at run time because it is not
        // exposed through the public android.R class.
        adRequestDelayCheckBox.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_dark", "drawable", "android"));

        // The listener is attached before the initial state is set below. setChecked(true) for a
        // nonzero delay fires it and only makes the field visible. setChecked(false) on a new,
        // unchecked box changes nothing and fires nothing, so the stored 0 is not rewritten.
        adRequestDelayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                if (isChecked) {
                    adRequestDelayEt.setVisibility(View.VISIBLE);
                } else {
                    // Unchecking writes 0 back, which the next build of this row reads as
                    // "default" and shows unchecked.
                    clientConfig.getDebugConfig().setAdRequestDelay(0L);
                    adRequestDelayEt.setVisibility(View.GONE);
                }
            }
        });

        // Initial state mirrors the stored value: 0 hides the field, and any other value shows it
        // with that number already filled in.
        if (delay == 0) {
            adRequestDelayCheckBox.setChecked(false);
            adRequestDelayEt.setVisibility(View.GONE);
        } else {
            adRequestDelayCheckBox.setChecked(true);
            adRequestDelayEt.setVisibility(View.VISIBLE);
        }

        adRequestDelayEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() == 0) {
                    adRequestDelayLabel.setVisibility(View.GONE);
                } else {
                    // The value is stored on every edit, with no confirm step, so typing 1500
                    // stores 1, 15, 150 and then 1500 in turn.
                    long adRequestDelay = Long.valueOf(adRequestDelayEt.getText().toString());
                    clientConfig.getDebugConfig().setAdRequestDelay(adRequestDelay);
                }
            }
        });

        adRequestDelayLl.addView(adRequestDelayLabel);
        adRequestDelayLl.addView(adRequestDelayCheckBox);
        adRequestDelayLl.addView(adRequestDelayEt);

        return adRequestDelayLl;
    }

    /**
     * Builds a single checkbox that shows and writes the debug config's "debug ads for cards"
     * flag; each toggle is saved immediately.
     */
    private View createCardsTestAds() {
        LinearLayout cardsLayout = new LinearLayout(getContext());
        cardsLayout.setOrientation(LinearLayout.HORIZONTAL);
        CheckBox checkBox;
        checkBox = new CheckBox(getContext());
        checkBox.setChecked(clientConfig.getDebugConfig().isDebugAdsForCards());
        checkBox.setTextColor(Color.BLACK);

        // Button tint lists exist only from API 21. Both entries below are dark gray, so whichever
        // entry a state lookup matches, the box is drawn dark gray.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][]{
                    new int[]{0},
                    new int[]{1}
            };

            int[] colors = new int[]{
                    Color.DKGRAY,
                    Color.DKGRAY,
            };

            checkBox.setButtonTintList(new ColorStateList(states, colors));
        }

        checkBox.setText("Debug ads for cards");

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clientConfig.getDebugConfig().setDebugAdsForCards(isChecked);
            }
        });


        cardsLayout.addView(checkBox);
        return cardsLayout;
    }

    /**
     * Builds the "Request waterfall ad" button and the container under it. A click disables the
     * button, shows a progress bar and starts an INCOMING placement load marked as loaded from
     * CALL. The result callback undoes the busy state and puts the ad view into the container.
     */
    private View createDemoWaterfall() {
        LinearLayout layoutInner = new LinearLayout(getDebugActivity());
        layoutInner.setOrientation(LinearLayout.VERTICAL);
        adLayoutContainer = new FrameLayout(getDebugActivity());

        final Button requestCustomWaterfallBtn = new Button(getDebugActivity());
        requestCustomWaterfallBtn.setText("Request waterfall ad");
        requestCustomWaterfallBtn.setTextColor(Color.WHITE);
        requestCustomWaterfallBtn.setOnClickListener(v -> {
            // Arms the one-time scroll that the layout listener below carries out once the ad view
            // has been laid out.
            customWaterfallShouldScrollToBottom = true;
            requestCustomWaterfallBtn.setEnabled(false);
            requestCustomWaterfallBtn.setTextColor(Color.GRAY);
            // This local named spinner is a ProgressBar; inside this lambda it hides the Spinner
            // field of the same name.
            final ProgressBar spinner = new ProgressBar(getDebugActivity());
            adLayoutContainer.addView(spinner);
            adLayoutContainer.invalidate();
            // The observer object is not kept; the lambda is the only receiver of its result. The
            // lambda restores the button and removes the progress bar before looking at the
            // result.
            new AdScreenObserver(getDebugActivity(), adResultSet -> {
                requestCustomWaterfallBtn.setEnabled(true);
                requestCustomWaterfallBtn.setTextColor(Color.WHITE);
                adLayoutContainer.removeView(spinner);
                adLayoutContainer.invalidate();

                // A null result leaves the container empty, since the progress bar is already gone
                // and the button is already usable again.
                if (adResultSet == null) {
                    ClogLogger.debug(TAG, "adResultSet is null..returning");
                    return;
                }

                View adView = adResultSet.getAdLoader().getAdView();

                if (adView != null && adLayoutContainer != null) {
                    // An Android view can have only one parent, and addView throws
                    // IllegalStateException if it already has one, so the ad view is detached from
                    // any earlier parent first.
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeView(adView);
                    }

                    ClogLogger.debug(TAG, "adView=" + adView.toString());
                    ClogLogger.debug(TAG, "adView dim = " + adView.getWidth() + ","
                            + adView.getHeight());
                    adLayoutContainer.removeAllViews();
                    // One listener is added per loaded ad and stays registered; the flag lets only
                    // the first layout after a click scroll the page.
                    adLayoutContainer.getViewTreeObserver()
                            .addOnGlobalLayoutListener(() -> {
                                if (customWaterfallShouldScrollToBottom) {
                                    customWaterfallShouldScrollToBottom = false;
                                    mainScrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            });

                    adLayoutContainer.addView(adView);
                } else {
                    ClogLogger.warn(TAG,
                            "adView or adLayoutContainer is null    adView = null? " +
                                    (adView == null) + ",        adLayoutContainer = null? " +
                                    (adLayoutContainer == null));
                }
            }, PlacementType.INCOMING, AdResultSet.LoadedFrom.CALL);

            // Runs right after the click, before any result, so the progress bar is brought into
            // view; the layout listener scrolls again once the ad's real height is known.
            mainScrollView.fullScroll(View.FOCUS_DOWN);
        });

        layoutInner.addView(requestCustomWaterfallBtn);
        layoutInner.addView(adLayoutContainer);

        return layoutInner;
    }

    /**
     * Rebuilds adZoneList as a fresh list on each call. If the container has no zone list, the
     * result stays empty. Otherwise a zone is kept when its name contains "interstitial" (for
     * example "aftercall_exit_interstitial") or is exactly
     * "completed_in_phonebook_business_bottom".
     */
    private void getZones() {
        adZoneList = new AdZoneList();
        AdZoneList tmp = adContainer.getAdZoneList();
        if (tmp != null) {
            for (AdZone z : tmp) {
                if (z.getName().contains("interstitial") || z.getName()
                        .equals("completed_in_phonebook_business_bottom")) {
                    adZoneList.add(z);
                }
            }
        }
    }

    /**
     * Builds the zone spinner above a 150dp row that holds the horizontal provider list and the
     * "+" button. initSpinner must run first because initRecyclerView reads spinnerList to pick
     * the first zone; the spinner field itself is created in getView.
     */
    private View createWaterfallRecyclerView() {
        LinearLayout verticalContainer = new LinearLayout(context);
        verticalContainer.setOrientation(LinearLayout.VERTICAL);

        initSpinner();
        initRecyclerView();
        Button addProviderBtn = createAddBtn();

        LinearLayout horizontalContainer = new LinearLayout(context);
        horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weights 9 and 1 splits the row so the list gets nine tenths of the width
        // and the add button one tenth.
        horizontalContainer.addView(recyclerView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 9));
        horizontalContainer.addView(addProviderBtn,
                new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));


        LinearLayout.LayoutParams lpspinner = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lpspinner.setMargins(0, CustomizationUtil.dpToPx(context, 8), 0,
                CustomizationUtil.dpToPx(context, 8));

        verticalContainer.addView(spinner, lpspinner);
        verticalContainer.addView(horizontalContainer,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        CustomizationUtil.dpToPx(context, 150)));

        return verticalContainer;
    }

    /**
     * Builds the "+" button that opens the provider picker for the selected zone. The press is
     * ignored when the selected spinner text contains "New", which covers the trailing "+ New
     * Zone" entry.
     */
    private Button createAddBtn() {
        Button addBtn = new Button(context);
        addBtn.setText("+");
        addBtn.setTextColor(Color.GREEN);
        addBtn.setBackgroundColor(Color.rgb(195, 197, 201));
        addBtn.setTextSize(32);
        addBtn.setOnClickListener(view -> {
            if (!((String) spinner.getSelectedItem()).contains("New")) {
                addProvider();
            }
        });

        return addBtn;
    }

    /**
     * Refreshes adZoneList, rebuilds spinnerList from it, and installs a new adapter. The
     * adapter's per-row callback passes a position: the last position opens addZone, and any other
     * position removes that zone.
     */
    private void initSpinner() {
        getZones();
        spinnerList = new ArrayList<>();
        for (AdZone adZone : adZoneList) {
            spinnerList.add(adZone.getName());
        }
        spinnerList.add("+ New Zone");

        SpinnerAdapter adapter = new SpinnerAdapter(context,
                R.layout.cdo_item_waterfall_zone, spinnerList, position -> {
            if (position == spinnerList.size() - 1) {
                addZone();
            } else {
                removeZone(position);
            }
        });

        // Tints the spinner background with the debug text color; SRC_ATOP keeps the drawable's
        // shape and replaces its color.
        spinner.getBackground()
                .setColorFilter(getResources().getColor(R.color.debug_text),
                        PorterDuff.Mode.SRC_ATOP);

        spinner.setAdapter(adapter);
        // Selections go to onItemSelected, which swaps the provider list to the chosen zone.
        spinner.setOnItemSelectedListener(this);
    }


    /**
     * Opens a dialog that lists provider names from a string array picked by zone type. Tapping
     * one appends a new AdProfileModel to that zone in the container, then reloads the zone's
     * profiles into the adapter and scrolls to the end.
     */
    private void addProvider() {
        final String zoneName = spinnerList.get(spinner.getSelectedItemPosition());
        final String[] providers;

        // The lowercase check makes "Interstitial" and "interstitial" select the same array.
        if (zoneName.toLowerCase().contains("interstitial")) {
            providers = getResources().getStringArray(R.array.interstitial_items);
        } else {
            providers = getResources().getStringArray(R.array.default_items);
        }


        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View alertDialogView = getLayoutInflater().inflate(R.layout.cdo_list, null);

        dialog.setView(alertDialogView);
        dialog.setTitle("Add provider");

        ListView listView = alertDialogView.findViewById(R.id.listView1);
        ArrayAdapter<String> Adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, providers);
        listView.setAdapter(Adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When no adapter has been built yet, nothing is added, but the dialog is still
                // dismissed.
                if (adapter != null) {
                    String providerName = providers[position];

                    AdProfileModel adProfileModel = new AdProfileModel(providerName);

                    // Interstitial zones get the INTERSTITIAL size on the new profile before the
                    // provider check below.
                    if (zoneName.toLowerCase().contains("interstitial")) {
                        adProfileModel.setAdSize("INTERSTITIAL");
                    }

                    // This branch runs after the interstitial one, so for this provider NATIVE
                    // wins. For example, "applovin_open_bidding" picked in
                    // "aftercall_enter_interstitial" ends up with size NATIVE.
                    if ("applovin_open_bidding".equals(providerName)) {
                        adProfileModel.setAdUnitId("YOUR_AD_UNIT_ID");
                        adProfileModel.setAdSize("NATIVE");
                    }

                    // zoneName comes from spinnerList, so it names a zone that getZones just
                    // copied from the container's list.
                    adContainer.getAdZoneList().findZone(zoneName).getAdProfiles()
                            .add(adProfileModel);
                    getZones();

                    // The zone's list is read again after the add and handed to the adapter, so
                    // the new last item is shown.
                    adProfileList = adContainer.getAdZoneList().findZone(zoneName).getAdProfiles();
                    adapter.setProfiles(adProfileList);
                    adapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(adProfileList.size() - 1);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Offers the five fixed zone names that are not already in adZoneList. Picking one adds a new
     * empty AdZone to the container, rebuilds the spinner and selects the new entry. Cancelling
     * shows the container's first zone instead.
     */
    private void addZone() {
        final List<String> zoneListTmp = new ArrayList<>();
        final List<String> fixedZoneList = zoneListTmp;
        fixedZoneList.add(AdStatsHelper.getPlacementKey(PlacementType.INCOMING));
        fixedZoneList.add("aftercall_enter_interstitial");
        fixedZoneList.add("aftercall_exit_interstitial");
        fixedZoneList.add("settings_enter_interstitial");
        fixedZoneList.add("settings_exit_interstitial");
        List<String> currentZones = new ArrayList<>();
        for (AdZone adZone : adZoneList) {
            currentZones.add(adZone.getName());
        }
        // Removes the names already shown. For example, with "settings_enter_interstitial"
        // present, only four names stay in the list.
        fixedZoneList.removeAll(currentZones);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View alertDialogView = getLayoutInflater().inflate(R.layout.cdo_list, null);

        dialog.setView(alertDialogView);
        dialog.setTitle("Add zone");

        ListView listView = alertDialogView.findViewById(R.id.listView1);
        ArrayAdapter<String> Adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, fixedZoneList);
        listView.setAdapter(Adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adContainer.getAdZoneList().add(new AdZone(fixedZoneList.get(position)));
                spinnerList.add(fixedZoneList.get(position));
                initSpinner();
                // After initSpinner, spinnerList ends with the new zone followed by "+ New Zone"
                // when getZones keeps the new name, so index size-2 selects it. For example, [A,
                // B, + New Zone] has size 3 and B sits at index 1.
                if (spinnerList.size() > 1) {
                    adProfileList =
                            adZoneList.get(spinnerList.size() - 2).getAdProfiles();
                    spinner.setSelection(spinnerList.size() - 2);
                }
                adapter.setProfiles(adProfileList);
                dialog.dismiss();
            }
        });

        // Cancelling goes back to the first zone of the container's list and spinner position 0,
        // as long as the container has at least one zone.
        dialog.setOnCancelListener(dialog1 -> {
            if (adContainer.getAdZoneList().size() > 0) {
                adProfileList = adContainer.getAdZoneList().get(0).getAdProfiles();
                adapter.setProfiles(adProfileList);
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
            }
        });
        dialog.show();
    }

    /**
     * Removes the zone by name from the container, rebuilds the snapshot and spinner, then shows
     * the first remaining zone's profiles. With no zones left, the adapter gets a new empty
     * AdProfileList so stale items disappear.
     */
    private void removeZone(int position) {
        String selectedZone = spinnerList.get(position);
        adContainer.getAdZoneList().removeZone(selectedZone);
        getZones();
        initSpinner();
        if (adZoneList.size() > 0) {
            adProfileList = adZoneList.get(0).getAdProfiles();
            adapter.setProfiles(adProfileList);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setProfiles(new AdProfileList());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the load mode controls. Mode 4 is "Load Always" and shows the interval row; mode 1 is
     * "Load on call" and hides it. The button for the active mode is disabled, so mode 4 disables
     * "Load Always" and any other value disables "Load on call".
     */
    private View createAdTimeoutLayout2() {
        LinearLayout bigCont = new LinearLayout(context);
        bigCont.setOrientation(LinearLayout.VERTICAL);

        LinearLayout adTimeoutLayout = new LinearLayout(context);
        adTimeoutLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout loadModeBtnLayout = new LinearLayout(context);
        loadModeBtnLayout.setOrientation(LinearLayout.HORIZONTAL);

        final Button loadAlwaysBtn = new Button(context);
        loadAlwaysBtn.setText("Load Always");

        final Button loadOnCallBtn = new Button(context);
        loadOnCallBtn.setText("Load on call");

        if (clientConfig.getAdConfig().getLoadMode() == 4) {
            loadOnCallBtn.setEnabled(true);
            loadAlwaysBtn.setEnabled(false);
        } else {
            loadOnCallBtn.setEnabled(false);
            loadAlwaysBtn.setEnabled(true);
        }

        TextView interval = new TextView(context);
        interval.setText("Load intervals: (sec)");
        interval.setTextColor(Color.BLACK);

        EditText adTimeoutEt = new EditText(getContext());
        adTimeoutEt.setHint("(0=default)");
        adTimeoutEt.setTextColor(Color.BLACK);


        Button sendBtn = new Button(getContext());
        sendBtn.setText("Ok");

        // Empty input or text that StringUtil.isInteger rejects in base 10 is ignored. Otherwise
        // the value is stored as the debug ad timeout before the API check, so it is saved on
        // every API level.
        sendBtn.setOnClickListener(view -> {
            String timeSend = adTimeoutEt.getText().toString();

            if (TextUtils.isEmpty(timeSend)) {
                return;
            }

            if (StringUtil.isInteger(timeSend, 10)) {
                clientConfig.getDebugConfig().setDebugAdTimeout(Long.valueOf(timeSend));


                ClogLogger.debug(TAG, "time = " + timeSend);
                // Below API 21 the service is also bound; on newer versions only a toast is shown,
                // and the timeout stays saved.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Intent adLoadingServiceIntent = new Intent(context, AdLoadingService.class);
                    context.bindService(adLoadingServiceIntent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName className,
                                IBinder service) {
                            ClogLogger.debug(TAG,
                                    "binding to AdLoadingService to set debug time");
                            ClogLogger.debug(TAG, "clientConfig.getDebugAdTimeout() = " +
                                    clientConfig.getDebugConfig().getDebugAdTimeout());
                            DebugActivity.isVisible = true;
                            CastGuard.check(service);
                            throw null;
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName arg0) {
                            DebugActivity.isVisible = false;
                            ClogLogger.debug(TAG, "unbinding from AdLoadingService");
                        }
                    }, Context.BIND_AUTO_CREATE);
                } else {
                    Toast.makeText(getDebugActivity(),
                            "Can't be after lollipop",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                return;
            }
        });

        // Switching to mode 4 reveals the interval row and swaps which button is disabled.
        loadAlwaysBtn.setOnClickListener(v -> {
            clientConfig.getAdConfig().setLoadMode(4);
            adTimeoutLayout.setVisibility(View.VISIBLE);
            loadOnCallBtn.setEnabled(true);
            loadAlwaysBtn.setEnabled(false);
        });

        // Switching to mode 1 hides the interval row, since intervals are only offered in mode 4.
        loadOnCallBtn.setOnClickListener(v -> {
            clientConfig.getAdConfig().setLoadMode(1);
            adTimeoutLayout.setVisibility(View.GONE);
            loadOnCallBtn.setEnabled(false);
            loadAlwaysBtn.setEnabled(true);
        });

        // Width 0 with weight 1 gives equal columns: three in the interval row and two in the mode
        // button row.
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        adTimeoutLayout.addView(interval, wrap);
        adTimeoutLayout.addView(adTimeoutEt, wrap);
        adTimeoutLayout.addView(sendBtn, wrap);
        // The starting visibility follows the stored mode, the same rule the click handlers apply.
        if (clientConfig.getAdConfig().getLoadMode() == 4) {
            adTimeoutLayout.setVisibility(View.VISIBLE);
        } else {
            adTimeoutLayout.setVisibility(View.GONE);
        }

        loadModeBtnLayout.addView(loadAlwaysBtn, wrap);
        loadModeBtnLayout.addView(loadOnCallBtn, wrap);


        bigCont.addView(loadModeBtnLayout, parent);
        bigCont.addView(adTimeoutLayout, parent);

        return bigCont;
    }


    /**
     * Builds a "Run waterfall" button that clears its container and starts an INCOMING load marked
     * as loaded from AFTERCALL_INTENT, then shows the resulting ad view. Any exception in the
     * callback, including one from a null result, is caught and ignored, so the container simply
     * stays empty.
     */
    private View createBiddingTestLayout() {
        LinearLayout biddingTestLayout = new LinearLayout(context);
        biddingTestLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        biddingTestLayout.setLayoutParams(params);

        Button runNoCaching = new Button(getDebugActivity());
        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        runNoCaching.setText("Run waterfall");

        runNoCaching.setOnClickListener(v -> {
            containerLayout.removeAllViews();
            new AdScreenObserver(getActivity(), adResultSet -> {
                try {
                    ClogLogger.debug(TAG,
                            "createBiddingTestLayout: " + adResultSet + ", " +
                                    adResultSet.getAdLoader() + ", " + adResultSet.getAdLoader().getAdView());

                    containerLayout.removeAllViews();
                    containerLayout.addView(adResultSet.getAdLoader().getAdView());
                } catch (Exception e) {
                }
            }, PlacementType.INCOMING,
                    AdResultSet.LoadedFrom.AFTERCALL_INTENT);

        });
        biddingTestLayout.addView(runNoCaching);
        biddingTestLayout.addView(containerLayout);

        return biddingTestLayout;
    }

    /**
     * Opens the Google Mobile Ads mediation test suite on top of the hosting activity.
     */
    private View createMeidationTestActivityGoogle() {
        Button button = new Button(getDebugActivity());
        button.setText("Mediation test activity Google");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediationTestSuite.launch(getDebugActivity());
            }
        });
        return button;
    }

    /**
     * Shows the AppLovin mediation debugger when AppLovinHolder already holds an SDK instance.
     * When it holds none, a toast is shown instead.
     */
    private View createMeidationTestActivityApplovin() {
        Button button = new Button(getDebugActivity());
        button.setText("Mediation test activity Applovin");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLovinSdk appLovinSdk = AppLovinHolder.INSTANCE.getSdk();
                if (appLovinSdk != null) {
                    appLovinSdk.showMediationDebugger();
                } else {
                    Toast.makeText(context,
                            "Load an ad to initialize applovin sdk first", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        return button;
    }

    /**
     * Builds the bold "Waterfalls:" title and a "Destroy waterfall" button. On API 26 and above
     * the button cancels the scheduled ad loading jobs for the END_CALL, CALL and RECOVERED
     * origins; below 26 it does nothing.
     */
    private View createWaterfallHeader() {
        LinearLayout headerExtra = new LinearLayout(getDebugActivity());
        headerExtra.setOrientation(LinearLayout.VERTICAL);
        headerExtra.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView waterfallText = new TextView(context);
        waterfallText.setTextColor(Color.BLACK);
        waterfallText.setText("\nWaterfalls:");
        waterfallText.setTypeface(Typeface.DEFAULT_BOLD);

        Button destroyWaterfall = new Button(getDebugActivity());
        destroyWaterfall.setText("Destroy waterfall");
        destroyWaterfall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    JobScheduler jobScheduler = (JobScheduler) getDebugActivity()
                            .getSystemService(Context.JOB_SCHEDULER_SERVICE);

                    // Each cancel has its own try, so a failure for one origin still lets the
                    // other two be cancelled.
                    try {
                        jobScheduler.cancel(AdLoadingJobService.getJobId(
                                AdResultSet.LoadedFrom.END_CALL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        jobScheduler.cancel(AdLoadingJobService.getJobId(
                                AdResultSet.LoadedFrom.CALL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        jobScheduler.cancel(AdLoadingJobService.getJobId(
                                AdResultSet.LoadedFrom.RECOVERED));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        headerExtra.addView(waterfallText);
        headerExtra.addView(destroyWaterfall);

        return headerExtra;
    }

    /**
     * Builds the status text view that updateWaterfallStatus fills, and adds a block of total
     * counters.
     */
    private View createWaterfallLayout() {
        LinearLayout waterfallLayout = new LinearLayout(getContext());
        waterfallLayout.setOrientation(LinearLayout.VERTICAL);

        // Stored in a field because updateWaterfallStatus writes to it, both in getView and on
        // each broadcast.
        waterfallStatusTv = new TextView(getContext());
        waterfallStatusTv.setTextColor(Color.BLACK);
        waterfallLayout.addView(waterfallStatusTv,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        Button gotoWaterfallEditPageBtn = new Button(getContext());
        gotoWaterfallEditPageBtn.setText("Set custom waterfall");
        gotoWaterfallEditPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WaterfallActivity.class);
                if (getContext() != null) {
                    getContext().startActivity(intent);
                }
            }
        });

        Button resetWaterfallBtn = new Button(getContext());
        resetWaterfallBtn.setText("Reset waterfall");
        resetWaterfallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalldoradoApplication calldoradoApplication =
                        CalldoradoApplication.getInstance(getActivity());
                final Configs configs = calldoradoApplication.getConfigs();
                configs.getClientConfig().setAdRequestEnabled(false);
                ClogLogger.debug(TAG, "Requesting new ad list");
                calldoradoApplication.getAdContainer().setBpid("");
                InitSdkReceiver.sendInitBroadcast(context, TAG);
            }
        });

        // The counters are read once when the page is built and are not refreshed afterwards.
        StringBuilder infoStats = new StringBuilder();
        infoStats.append("\nTotal counters:");
        infoStats.append("\nTotalAftercallCounter=")
                .append(clientConfig.getAftercallConfig().getTotalAftercallCounter());
        infoStats.append("\nTotalInterstitialControllerRequestCounter=")
                .append(clientConfig.getDebugConfig().getInterstitialControllerRequests());
        infoStats.append("\nTotalInterstitialDFPRequestCounter=")
                .append(clientConfig.getDebugConfig().getInterstitialDfpRequests());
        infoStats.append("\nTotalInterstitialFailed=")
                .append(clientConfig.getDebugConfig().getInterstitialFailed());
        infoStats.append("\nTotalInterstitialSuccess=")
                .append(clientConfig.getDebugConfig().getInterstitialSuccess());
        infoStats.append("\nTotalLoadscreenStarted=")
                .append(clientConfig.getDebugConfig().getLoadscreenStarted());
        infoStats.append("\nTotalTimeouts=").append(clientConfig.getDebugConfig().getTimeouts());
        infoStats.append("\nTotalInterstitialsShown=")
                .append(clientConfig.getDebugConfig().getInterstitialsShown());

        TextView infoStatsTv = new TextView(context);
        infoStatsTv.setTextColor(Color.BLACK);
        infoStatsTv.setText(infoStats.toString());
        waterfallLayout.addView(infoStatsTv);

        return waterfallLayout;
    }

    /**
     * Builds a button that clears the application's ad queue cache and confirms with a toast.
     */
    private View createClearCacheButton() {
        Button clearCacheBtn = new Button(getDebugActivity());
        clearCacheBtn.setText("Clear Cached Ad");
        clearCacheBtn.setOnClickListener(v -> {
            calldoradoApplication.getAdQueue().clearCache(context);
            Toast.makeText(context, "Ad Cache Cleared", Toast.LENGTH_LONG).show();
        });

        return clearCacheBtn;
    }

    /**
     * Shows whether the ad queue reports its last aftercall ad as cached (red "Cached") or fresh
     * (blue "Fresh"); the value is read once when the page is built.
     */
    private View createCacheInfoTextView() {
        LinearLayout cacheInfoHorizontalLayout = new LinearLayout(context);
        cacheInfoHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView introTV = new TextView(context);
        introTV.setText("Last ad shown in AC was: ");
        introTV.setTextColor(Color.BLACK);

        TextView dataTV = new TextView(context);
        dataTV.setTypeface(Typeface.DEFAULT_BOLD);
        dataTV.setTextSize(20.0f);
        if (calldoradoApplication.getAdQueue().isCached()) {
            dataTV.setText("Cached");
            dataTV.setTextColor(Color.RED);
        } else {
            dataTV.setText("Fresh");
            dataTV.setTextColor(Color.BLUE);
        }

        cacheInfoHorizontalLayout.addView(introTV);
        cacheInfoHorizontalLayout.addView(dataTV);

        return cacheInfoHorizontalLayout;
    }

    /**
     * Creates the page with its name stored under "PAGE_NAME_KEY"; the same name is returned by
     * getFragmentName.
     */
    public static AdFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", NAME);
        AdFragment fragment = new AdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No layout resource is given; getView builds and returns the whole view tree in code.
     */
    @Override
    protected int setLayout() {
        return View.NO_ID;
    }

    /**
     * Builds the page in the order its sections depend on. It loads the context, application,
     * container and configs first. The Spinner is created before createWaterfallRecyclerView uses
     * it, and the status text view and adapter are created before updateWaterfallStatus runs.
     * Below API 21 it also binds the ad loading service.
     */
    @Override
    protected View getView(View rootView) {
        context = getContext();

        calldoradoApplication = CalldoradoApplication.getInstance(context);
        adContainer = calldoradoApplication.getAdContainer();

        // Guarantees a zone list, so later calls such as findZone, add and removeZone on
        // getAdZoneList() have an object to work on.
        if (adContainer.getAdZoneList() == null) {
            adContainer.setAdZoneList(new AdZoneList());
        }

        clientConfig = calldoradoApplication.getConfigs();
        spinner = new Spinner(context);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent adLoadingServiceIntent = new Intent(context, AdLoadingService.class);
            context.bindService(adLoadingServiceIntent, adLoadingConnection,
                    Context.BIND_AUTO_CREATE);
        }

        mainScrollView = new ScrollView(context);
        // Height 0 with weight 2 sizes the scroll view by weight inside a vertical LinearLayout
        // parent; fillViewport stretches short content to the full height.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 2);
        scrollParams.topMargin = CustomizationUtil.dpToPx(context, 20);
        mainScrollView.setFillViewport(true);
        mainScrollView.setLayoutParams(scrollParams);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        basell = new LinearLayout(context);

        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        wrap.setMargins(CustomizationUtil.dpToPx(context, 8), 0,
                CustomizationUtil.dpToPx(context, 8), 0);


        basell.addView(createBiddingTestLayout());
        basell.addView(createMeidationTestActivityGoogle());
        basell.addView(createMeidationTestActivityApplovin());
        basell.addView(createCardsTestAds());
        basell.addView(createWaterfallHeader());
        basell.addView(createWaterfallRecyclerView());

        LinearLayout.LayoutParams match = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Orientation is applied at layout time, so setting it after the first children were added
        // still stacks all of them vertically.
        basell.setOrientation(LinearLayout.VERTICAL);
        basell.setLayoutParams(match);

        basell.addView(createClearCacheButton());
        basell.addView(createCacheInfoTextView());

        basell.addView(drawSeparator());
        basell.addView(createWaterfallLayout());
        basell.addView(drawSeparator());

        basell.addView(createWaterfallStatsLayout());
        basell.addView(drawSeparator());

        basell.addView(createAdIDLayout());
        basell.addView(drawSeparator());

        basell.addView(createForceNoFillLayout());
        basell.addView(drawSeparator());

        // These assign activeWaterfallTv and buffersizeTv, so they must run before the two addView
        // calls below.
        createActiveWaterfallTextView();
        createBufferSizeTextView();

        basell.addView(activeWaterfallTv);
        basell.addView(buffersizeTv);

        basell.addView(drawSeparator());
        basell.addView(drawSeparator());

        basell.addView(createAdTimeoutLayout2());
        basell.addView(drawSeparator());

        // Needs waterfallStatusTv and the adapter, which were created by createWaterfallLayout and
        // createWaterfallRecyclerView above. A missing extra passes null, which only skips the
        // success details.
        updateWaterfallStatus((AdProfileModel) getActivity().getIntent()
                .getSerializableExtra(AD_DEBUG_BROADCAST_EXTRA));

        // basell gets 8dp side margins; the demo request and request delay rows sit outside it, at
        // the bottom of the scroll view.
        linearLayout.addView(basell, wrap);
        linearLayout.addView(createDemoWaterfall());
        linearLayout.addView(drawSeparator());

        linearLayout.addView(createAdRequestDelay());
        linearLayout.addView(drawSeparator());

        mainScrollView.addView(linearLayout);

        return mainScrollView;
    }

    /**
     * spinnerList always ends with "+ New Zone", so a size above 1 means at least one real zone
     * exists; its first zone is shown. This happens on every resume, whatever zone the spinner had
     * selected. Needs the adapter from getView.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (spinnerList != null && spinnerList.size() > 1) {
            adProfileList = adContainer.getAdZoneList().findZone(spinnerList.get(0))
                    .getAdProfiles();
        } else {
            adProfileList = new AdProfileList();
            while (adProfileList.size() > 0) {
                adProfileList.remove(0);
            }
        }
        adapter.setProfiles(adProfileList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts only update the page while it is
        // started.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(waterfallUpdateReceiver,
                new IntentFilter(AD_DEBUG_BROADCAST_ACTION));
    }

    @Override
    public void onPageSelected() {
    }

    @Override
    protected void layoutReady(View rootView) {
    }

    /**
     * Shows the first real zone's profiles, or an empty list when spinnerList holds only "+ New
     * Zone". It builds the adapter, a horizontal RecyclerView and an ItemTouchHelper driven by
     * AdItemTouchCallback, which let providers be reordered by dragging.
     */
    public void initRecyclerView() {
        if (spinnerList.size() > 1) {
            adProfileList = adContainer.getAdZoneList().findZone(spinnerList.get(0))
                    .getAdProfiles();
        } else {
            adProfileList = new AdProfileList();
        }
        // Initialising the adapter
        adapter = new RecyclerListAdapter(context, adProfileList,
                new OnStartDragListener() {
                    @Override
                    public void onStartDrag(
                            RecyclerView.ViewHolder viewHolder) {
                        // touchHelper is assigned a few lines below; this listener only reads it
                        // when a drag starts, and by then it is set.
                        touchHelper.startDrag(viewHolder);
                    }
                }, 1);
        recyclerView = new RecyclerView(context);
        // The list sits in a fixed 150dp row, so changing its items never has to resize the view.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        AdItemTouchCallback callback = new AdItemTouchCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The request travels up through each parent to the outer ScrollView, so a
                // horizontal drag in the list is not taken over as a vertical scroll. Returning
                // false lets the RecyclerView handle the touch as usual.
                rv.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        recyclerView.setBackgroundColor(Color.rgb(242, 244, 247));
    }

    /**
     * Position i indexes spinnerList, which the spinner adapter was built from. The "+ New Zone"
     * entry is skipped here because adding a zone is handled by the adapter's row callback.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (!spinnerList.get(i).contains("New")) {
            adProfileList = adContainer.getAdZoneList().findZone(spinnerList.get(i))
                    .getAdProfiles();
            adapter.setProfiles(adProfileList);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Creates the placeholder text that updateStartID later replaces with a count.
     */
    public void createActiveWaterfallTextView() {
        activeWaterfallTv = new TextView(context);
        activeWaterfallTv.setText("Active waterfalls");
        activeWaterfallTv.setTextColor(Color.BLACK);
    }

    /**
     * Creates the placeholder text that updateStartID later replaces with the queue buffer size.
     */
    public void createBufferSizeTextView() {
        buffersizeTv = new TextView(context);
        buffersizeTv.setText("Buffersize");
        buffersizeTv.setTextColor(Color.BLACK);
    }

    /**
     * Builds a bold "Waterfall stats" title and, for each of the two AdProvider values, lines for
     * request count, average load time, average fill error time, and minimum and maximum load
     * time. All values come from AdStatsHelper once, at build time.
     */
    public View createWaterfallStatsLayout() {
        LinearLayout waterfallStatsLayout = new LinearLayout(context);
        waterfallStatsLayout.setOrientation(LinearLayout.VERTICAL);

        TextView statTitleTextView = new TextView(context);
        statTitleTextView.setText("Waterfall stats");
        statTitleTextView.setTextColor(Color.BLACK);
        statTitleTextView.setTypeface(null, Typeface.BOLD);


        // DFP statistics views
        TextView statDFPRequestCountTextView = new TextView(context);
        statDFPRequestCountTextView.setText(
                "DFP: Number of requests: " + AdStatsHelper.getRequestCount(context,
                        AdProvider.DFP));
        statDFPRequestCountTextView.setTextColor(Color.BLACK);


        TextView statDFPAverageLoadTimeTextView = new TextView(context);
        statDFPAverageLoadTimeTextView.setText(
                "DFP: Average loading time: " + AdStatsHelper.getAverageLoadTime(context,
                        AdProvider.DFP) + " seconds");
        statDFPAverageLoadTimeTextView.setTextColor(Color.BLACK);

        TextView statDFPAverageErrorTimeTextView = new TextView(context);
        statDFPAverageErrorTimeTextView.setText(
                "DFP: Average fill error time: " + AdStatsHelper.getAverageErrorTime(context,
                        AdProvider.DFP) + " seconds");
        statDFPAverageErrorTimeTextView.setTextColor(Color.BLACK);

        TextView statDFPMinTimeTextView = new TextView(context);
        statDFPMinTimeTextView.setText(
                "DFP: min load time: " + AdStatsHelper.getMinLoadTime(context,
                        AdProvider.DFP) + " seconds");
        statDFPMinTimeTextView.setTextColor(Color.BLACK);

        TextView statDFPMaxTimeTextView = new TextView(context);
        statDFPMaxTimeTextView.setText(
                "DFP: max load time: " + AdStatsHelper.getMaxLoadTime(context,
                        AdProvider.DFP) + " seconds");
        statDFPMaxTimeTextView.setTextColor(Color.BLACK);


        // Facebook statistics views
        TextView statFacebookRequestCountTextView = new TextView(context);
        statFacebookRequestCountTextView.setText(
                "Facebook: Number of requests: " + AdStatsHelper.getRequestCount(context,
                        AdProvider.FACEBOOK));
        statFacebookRequestCountTextView.setTextColor(Color.BLACK);


        TextView statFacebookAverageLoadTimeTextView = new TextView(context);
        statFacebookAverageLoadTimeTextView.setText(
                "Facebook: Average loading time: " + AdStatsHelper.getAverageLoadTime(context,
                        AdProvider.FACEBOOK) + " seconds"
        );
        statFacebookAverageLoadTimeTextView.setTextColor(Color.BLACK);

        TextView statFacebookAverageErrorTimeTextView = new TextView(context);
        statFacebookAverageErrorTimeTextView.setText(
                "Facebook: Average fill error time: " + AdStatsHelper.getAverageErrorTime(context,
                        AdProvider.FACEBOOK) + " seconds"
        );
        statFacebookAverageErrorTimeTextView.setTextColor(Color.BLACK);

        TextView statFacebookMinTimeTextView = new TextView(context);
        statFacebookMinTimeTextView.setText(
                "Facebook: min load time: " + AdStatsHelper.getMinLoadTime(context,
                        AdProvider.FACEBOOK) + " seconds"
        );
        statFacebookMinTimeTextView.setTextColor(Color.BLACK);

        TextView statFacebookMaxTimeTextView = new TextView(context);
        statFacebookMaxTimeTextView.setText(
                "Facebook: max load time: " + AdStatsHelper.getMaxLoadTime(context,
                        AdProvider.FACEBOOK) + " seconds"
        );
        statFacebookMaxTimeTextView.setTextColor(Color.BLACK);

        waterfallStatsLayout.addView(statTitleTextView);
        waterfallStatsLayout.addView(statDFPRequestCountTextView);
        waterfallStatsLayout.addView(statDFPAverageLoadTimeTextView);
        waterfallStatsLayout.addView(statDFPAverageErrorTimeTextView);
        waterfallStatsLayout.addView(statDFPMinTimeTextView);
        waterfallStatsLayout.addView(statDFPMaxTimeTextView);
        waterfallStatsLayout.addView(statFacebookRequestCountTextView);
        waterfallStatsLayout.addView(statFacebookAverageLoadTimeTextView);
        waterfallStatsLayout.addView(statFacebookAverageErrorTimeTextView);
        waterfallStatsLayout.addView(statFacebookMinTimeTextView);
        waterfallStatsLayout.addView(statFacebookMaxTimeTextView);

        return waterfallStatsLayout;
    }

    /**
     * Lists the ad unit ids of the zone keyed by the INCOMING placement, one per line, under a
     * bold "Ad Keys" title. When that zone does not exist, an empty layout is returned.
     */
    public View createAdIDLayout() {
        LinearLayout AdIDLayout = new LinearLayout(context);
        AdIDLayout.setOrientation(LinearLayout.VERTICAL);

        AdZone testZone =
                CalldoradoApplication.getInstance(context).getAdContainer().getAdZoneList()
                        .findZone(AdStatsHelper.getPlacementKey(PlacementType.INCOMING));
        if (testZone == null) {
            return AdIDLayout;
        }
        AdProfileList tmp = testZone.getAdProfiles();

        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (AdProfileModel profile : tmp) {
            builder.append(profile.getAdUnitId()).append("\n");
        }

        TextView AdIDTitle = new TextView(context);
        AdIDTitle.setText("Ad Keys");
        AdIDTitle.setTextColor(Color.BLACK);
        AdIDTitle.setTypeface(null, Typeface.BOLD);

        TextView AdIDTv = new TextView(context);
        AdIDTv.setText(builder);
        AdIDTv.setTextColor(Color.BLACK);

        AdIDLayout.addView(AdIDTitle);
        AdIDLayout.addView(AdIDTv);


        return AdIDLayout;
    }

    public View createForceNoFillLayout() {
        LinearLayout forceNoFillLayout = new LinearLayout(context);
        forceNoFillLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Stored in a field so updateStartID can invalidate it; it starts out showing an ID of 0.
        startIdTv = new TextView(context);
        startIdTv.setText("Ad loading service start cmd ID = " + 0);
        startIdTv.setTextColor(Color.BLACK);
        forceNoFillLayout.addView(startIdTv);

        return forceNoFillLayout;
    }

    /**
     * Refreshes the status text for the INCOMING zone and returns early if that zone is missing.
     * It points the adapter at that zone's profiles, whatever the spinner shows. It then writes
     * the zone key, call and network wait times, network class, trigger, any stored error, and one
     * line per profile, adding size details when the incoming profile matched a SUCCESS entry.
     */
    private void updateWaterfallStatus(AdProfileModel adProfileModelIncoming) {
        boolean requestSuccessful = false;
        AdScreenObserver.PlacementType type = PlacementType.INCOMING;
        if (adContainer != null && adContainer.getAdZoneList() != null) {
            AdZone tmpZone = adContainer.getAdZoneList()
                    .findZone(AdStatsHelper.getPlacementKey(type));
            if (tmpZone == null) {
                return;
            }

            adProfileList = adContainer.getAdZoneList()
                    .findZone(AdStatsHelper.getPlacementKey(type)).getAdProfiles();
            adapter.setProfiles(adProfileList);
            ClogLogger.debug(TAG, "adProfileModels size = " + adProfileList.size());

            // The old text is cleared first, so the view is empty while the new text is being
            // built.
            waterfallStatusTv.setText("");
            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append("Zone=").append(AdStatsHelper.getPlacementKey(type)).append("\n");

            builder.append("Latest call start = ")
                    .append(getInvestigationParam("INVESTIGATION_KEY_LATEST_CALL_START"))
                    .append(", end = ")
                    .append(getInvestigationParam("INVESTIGATION_KEY_LATEST_CALL_END"))
                    .append("\n");

            builder.append("Waiting for network start = ")
                    .append(getInvestigationParam("INVESTIGATION_KEY_NETWORK_COMM_START"))
                    .append(", end = ")
                    .append(getInvestigationParam("INVESTIGATION_KEY_NETWORK_COMM_END"))
                    .append("\n");

            builder.append("Network = ").append(DeviceUtil.getNetworkClass(context)).append("\n");

            builder.append("Waterfall trigger=")
                    .append(getInvestigationParam("INVESTIGATION_KEY_TRIGGER_NAME"))
                    .append(" at ")
                    .append(getInvestigationParam("INVESTIGATION_KEY_TRIGGER_TIME_START"))
                    .append("\n");

            // The error line appears only when a non-empty error string is stored.
            if (!TextUtils.isEmpty(getInvestigationParam("INVESTIGATION_KEY_WATERFALL_ERROR"))) {
                builder.append("Waterfall error=")
                        .append(getInvestigationParam("INVESTIGATION_KEY_WATERFALL_ERROR"))
                        .append("\n");
            }

            AdProfileModel adProfileModel;
            for (Iterator<AdProfileModel> iterator = adProfileList.iterator();
                 iterator.hasNext(); ) {
                adProfileModel = iterator.next();

                // Profiles are matched to the incoming one by ad unit id; a profile with a null
                // id, or a null incoming profile, is printed without being checked for success.
                if (adProfileModel != null && adProfileModelIncoming != null
                        && adProfileModel.getAdUnitId() != null && adProfileModel.getAdUnitId()
                        .equals(adProfileModelIncoming.getAdUnitId())) {
                    builder.append(buildStringModel(adProfileModel));
                    if (adProfileModel.getRequestStatus().equals("SUCCESS")) {
                        requestSuccessful = true;
                    }
                } else if (adProfileModel != null) {
                    builder.append(buildStringModel(adProfileModel));
                } else {
                    ClogLogger.warn(TAG, "adProfileModel==null, not updating");
                }
            }

            // This flag only becomes true inside the branch that requires adProfileModelIncoming
            // to be non-null, so it is safe to read below.
            if (requestSuccessful == true) {
                String adSizeLine = "\nAd type loaded: " + adProfileModelIncoming.getAdSize();
                String adSize = "\nAd size loaded: ";
                String adSizeWidthHeight;

                // A value of -1 prints "Dynamic_height". Any other value is printed with the
                // height, for example 320 and 50 give "Ad size loaded: 320X50", and a value of 0
                // leaves the size line out below.
                if (adProfileModelIncoming.getClickZoneId() == -1) {
                    adSizeWidthHeight = "Dynamic_height";
                } else {
                    adSizeWidthHeight = adProfileModelIncoming.getClickZoneId() + "X"
                            + adProfileModelIncoming.getHeight();
                }
                adSize = adSize + adSizeWidthHeight;

                if (!adProfileModelIncoming.getAdSize().isEmpty()) {
                    builder.append(adSizeLine);
                }
                if (adProfileModelIncoming.getClickZoneId() != 0) {
                    builder.append(adSize);
                }
            }

            waterfallStatusTv.setText(builder, TextView.BufferType.SPANNABLE);
            waterfallStatusTv.invalidate();
        }
    }

    /**
     * Reads one value from the private "investigation_prefs" file. The trigger name and waterfall
     * error are returned as stored, or as an empty string when absent. The four time keys are
     * formatted as HH:mm:ss:SSS in the default time zone, with a missing or 0 value shown as "-".
     * An unknown key returns an empty string.
     */
    private String getInvestigationParam(String paramName) {
        SharedPreferences prefs = getDebugActivity()
                .getSharedPreferences("investigation_prefs",
                        Context.MODE_PRIVATE);

        StringBuilder builder = new StringBuilder();
        SimpleDateFormat format =
                new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());

        if ("INVESTIGATION_KEY_TRIGGER_NAME".equals(paramName)) {
            String name = prefs
                    .getString("INVESTIGATION_KEY_TRIGGER_NAME", "");
            builder.append(name);
        } else if ("INVESTIGATION_KEY_TRIGGER_TIME_START"
                .equals(paramName)) {
            long startTime = prefs
                    .getLong("INVESTIGATION_KEY_TRIGGER_TIME_START", 0);
            builder.append(startTime == 0 ? "-" : format.format(startTime));
        } else if ("INVESTIGATION_KEY_LATEST_CALL_START"
                .equals(paramName)) {
            long startTime = prefs
                    .getLong("INVESTIGATION_KEY_LATEST_CALL_START", 0);
            builder.append(startTime == 0 ? "-" : format.format(startTime));
        } else if ("INVESTIGATION_KEY_LATEST_CALL_END".equals(paramName)) {
            long endTime = prefs
                    .getLong("INVESTIGATION_KEY_LATEST_CALL_END", 0);
            builder.append(endTime == 0 ? "-" : format.format(endTime));
        } else if ("INVESTIGATION_KEY_NETWORK_COMM_START"
                .equals(paramName)) {
            long startTime = prefs
                    .getLong("INVESTIGATION_KEY_NETWORK_COMM_START", 0);
            builder.append(startTime == 0 ? "-" : format.format(startTime));
        } else if ("INVESTIGATION_KEY_NETWORK_COMM_END".equals(paramName)) {
            long endTime = prefs
                    .getLong("INVESTIGATION_KEY_NETWORK_COMM_END", 0);
            builder.append(endTime == 0 ? "-" : format.format(endTime));
        } else if ("INVESTIGATION_KEY_WATERFALL_ERROR".equals(paramName)) {
            String name = prefs
                    .getString("INVESTIGATION_KEY_WATERFALL_ERROR", "");
            builder.append(name);
        }

        return builder.toString();
    }

    /**
     * Formats one profile as a single line: the provider in bold upper case, then its request
     * status colored by the rules below, then only the optional fields that hold real values.
     */
    private SpannableStringBuilder buildStringModel(AdProfileModel adProfileModel) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        ClogLogger.info(TAG, adProfileModel.toString());

        SpannableString statusText;

        // Print request provider
        SpannableString named = new SpannableString(adProfileModel.getProvider().toUpperCase());
        named.setSpan(new StyleSpan(Typeface.BOLD), 0, adProfileModel.getProvider().length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(named).append(": ");

        // Print request status and correct color
        statusText = new SpannableString(adProfileModel.getRequestStatus());
        // SUCCESS is green and bold. FAILED is matched as a prefix, so a status with text after it
        // is still red and bold. NOT_REQUESTED is blue, IN_TRANSIT is black and bold, and any
        // other status is plain black.
        if (adProfileModel.getRequestStatus().equals(String.valueOf(AdStatus.SUCCESS))) {
            statusText.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
                    adProfileModel.getRequestStatus().length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    adProfileModel.getRequestStatus().length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (adProfileModel.getRequestStatus().startsWith(String.valueOf(AdStatus.FAILED))) {
            statusText.setSpan(new ForegroundColorSpan(Color.RED), 0,
                    adProfileModel.getRequestStatus().length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    adProfileModel.getRequestStatus().length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (adProfileModel.getRequestStatus().equals(
                String.valueOf(AdStatus.NOT_REQUESTED))) {
            statusText.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
                    adProfileModel.getRequestStatus().length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (adProfileModel.getRequestStatus().equals(
                String.valueOf(AdStatus.IN_TRANSIT))) {
            statusText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                    adProfileModel.getRequestStatus().length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    adProfileModel.getRequestStatus().length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            statusText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                    adProfileModel.getRequestStatus().length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        builder.append(statusText);

        // "-" marks an unset value, so start time, end time and duration are left out when they
        // equal it.
        if (!"-".equals(adProfileModel.getRequestStartedText())) {
            builder.append(", s=").append(adProfileModel.getRequestStartedText());
        }

        if (!"-".equals(adProfileModel.getRequestEndedText())) {
            builder.append(" e=").append(adProfileModel.getRequestEndedText());
        }

        if (!"-".equals(adProfileModel.getRequestDuration())) {
            builder.append(" d=").append(adProfileModel.getRequestDuration()).append("ms.");
        }

        // Network details are left out when null, and kbps is left out when 0.
        if (adProfileModel.getNetworkAllDetails() != null) {
            builder.append(", n=").append(adProfileModel.getNetworkAllDetails());
        }

        if (adProfileModel.getKbpsOnStart() != 0) {
            builder.append(", kbps=")
                    .append(String.valueOf(adProfileModel.getKbpsOnStart()));
        }

        if (adProfileModel.getLoadedFrom() != null) {
            builder.append(", loadedFrom=")
                    .append(String.valueOf(adProfileModel.getLoadedFrom()));
        }


        // Only the AppLovin open bidding provider gets the config's ad network name, and only when
        // the config holds one.
        if (adProfileModel.getProvider().equalsIgnoreCase("applovin_open_bidding")
                && CalldoradoApplication.getInstance(context).getConfigs().getAdConfig()
                .getAdNetwork() != null) {
            builder.append(", AdNetwork=").append(String.valueOf(
                    CalldoradoApplication.getInstance(context).getConfigs().getAdConfig()
                            .getAdNetwork()));
        }

        builder.append("\n");

        return builder;
    }

    //Amount of waterfalls loading new ads and ads in the queue
    private void updateStartID(int activeWaterfalls, int bufferSize) {
        // Writes into the two views made by createActiveWaterfallTextView and
        // createBufferSizeTextView, so getView must have run first.
        activeWaterfallTv.setText("Active waterfalls = " + activeWaterfalls);
        buffersizeTv.setText("Buffersize = " + bufferSize);
        activeWaterfallTv.invalidate();
        buffersizeTv.invalidate();
        startIdTv.invalidate();
    }

    /**
     * Rebuilds the ad queue section from the application's current queue. It shows the queue
     * length and one line per entry's describe text, removing the previous section first. The
     * section goes at the end of basell.
     */
    private void setBufferLayout() {

        if (adLoadingService == null) {
            return;
        }
        if (adQueueLayout != null) {
            basell.removeView(adQueueLayout);
            basell.invalidate();
        }
        adQueueLayout = new LinearLayout(context);
        adQueueLayout.setOrientation(LinearLayout.VERTICAL);
        AbstractCollection<AdResultSet> adResultSets = CalldoradoApplication.getInstance(context).getAdQueue();

        TextView bufferSizeTv = new TextView(context);
        bufferSizeTv.setTextColor(Color.BLACK);
        bufferSizeTv.setText(
                "\nAd queue buffer length is = " + adResultSets.size() + "\n");
        ClogLogger.debug(TAG, "Ad queue buffer length is = " + adResultSets.size());

        adQueueLayout.addView(bufferSizeTv);
        for (AdResultSet adResultSet : adResultSets) {
            TextView adBufferItem = new TextView(context);
            adBufferItem.setText("Ad buffer item = " + adResultSet.describe(getContext()));
            ClogLogger.debug(TAG,
                    "Ad buffer item = " + adResultSet.describe(getContext()));
            adBufferItem.setTextColor(Color.BLACK);
            adQueueLayout.addView(adBufferItem);
        }

        basell.addView(adQueueLayout);
        basell.invalidate();
    }

    @Override
    public void onStop() {
        // Pairs with the register in onStart.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(waterfallUpdateReceiver);
        // Unbinds under the same API condition that getView binds under, and only while the
        // connection flag is set. Clearing the flag keeps a later onStop from unbinding again,
        // since unbindService throws IllegalArgumentException for a connection that is not bound.
        if (DebugActivity.isVisible && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.unbindService(adLoadingConnection);
            DebugActivity.isVisible = false;
        }
        super.onStop();
    }

    /**
     * The argument is not used; the queue section is rebuilt only while DebugActivity.isVisible is
     * true.
     */
    @Override
    public void onComplete(Object SDKError) {
        ClogLogger.debug(TAG, "onBufferIncoming");

        if (DebugActivity.isVisible) {
            setBufferLayout();
        }
    }

    /**
     * Returns the same name that newInstance stores under "PAGE_NAME_KEY".
     */
    @Override
    public String getFragmentName() {
        return NAME;
    }
}

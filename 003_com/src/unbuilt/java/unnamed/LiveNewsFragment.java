/*
 * Shows the expanded live news screen: a row of topic chips above a RecyclerView of articles, plus
 * an optional native ad. onAttach reads the saved topic id from the activity-scoped
 * AftercallViewModel and asks NewsManager for the topics. onCreateView adds placeholder chips,
 * wires the list, colours and navigation bar, then calls setupUi. When topics arrive,
 * onTopicItemsLoaded stores them and runs setupUi again, which picks selectedIndex and builds real
 * chips on a background thread before swapping them in on the main thread. A chip click clears the
 * list and, 100 ms later, asks for that topic's articles, which come back through onTopicsFetched;
 * selectedIndex indexes both topics and chipGroup's children, so the two must stay in the same
 * order.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appvestor.adssdk.ads.manager.AvAds;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.aftercall.fragments.AftercallViewModel;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.ExtraSpaceLayoutManager;
import com.calldorado.ui.news.NewsManager;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.ViewUtil;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the Live News displayed in a BottomSheet
 * Displays a News RecyclerView
 */
public class LiveNewsFragment extends Fragment implements NewsManager.OnTopicsListFetchComplete,
        LiveNewsAdapter.OnItemClickListener,
        NewsRepositoryKotlin.OnGetAllTopicsCompleteTest {


    /**
     * Created in setupRecyclerView with an empty list; setData replaces its contents when articles
     * arrive and is given null to blank the list while a new topic loads.
     */
    private LiveNewsAdapter newsAdapter;

    Context context;
    View rootView;

    private CalldoradoApplication app;
    private RecyclerView newsList;
    /**
     * Raw list set by onTopicItemsLoaded, with every reader casting its entries to NewsTopic; it
     * stays null until then, which the chip click handler and indexOfTopic check for.
     */
    List topics;
    ChipGroup chipGroup;

    /**
     * Bound to the main looper, so work posted from the fetch callbacks or from the chip builder
     * thread runs on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    ColorCustomization colors;

    private AftercallViewModel viewModel;

    /**
     * Topic id read from the shared view model in onAttach; indexOfTopic turns it into
     * selectedIndex, falling back to 0.
     */
    private String selectedTopicId;
    private ConstraintLayout bottomSheet;

    private HorizontalScrollView chipScroll;

    private FrameLayout adContainerWrapper;
    private FrameLayout adContainer;
    private ProgressBar adProgressBar;
    /**
     * Set once onNativeAdListChanged takes an ad; while it is non-null, later ad list changes are
     * ignored, and onDestroy passes it to destroyAd.
     */
    private AdModel nativeAd;
    private CountdownTimer adTimer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        CalldoradoStats.dispatchCDOEvent(context, "live_news_expanded_shown");
        // The ViewModel is scoped to the activity, so the selected topic, opened item and back
        // action are shared with other users of AftercallViewModel in that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(AftercallViewModel.class);
        selectedTopicId = viewModel.getSelectedTopicId();
        // Passes this fragment as the callback; the topics come back through onTopicItemsLoaded,
        // which posts its UI work to mainHandler.
        NewsManager.getInstance(context).fetchAllTopics(this);
        NewsCleanup.INSTANCE.start(context);
        // Created here, before onPause or onResume can touch it; the callback sends the one-second
        // ad-shown event, and onNativeAdListChanged starts the timer with 1000 ms only once an ad
        // view is attached.
        adTimer = new CountdownTimer(() -> {
            CalldoradoStats.dispatchCDOEvent(context, "adshown_1sec_news_expanded", true);
            return null;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused here and resumed in onResume, bracketing the time the fragment is in the
        // foreground.
        adTimer.pause();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ALog.INSTANCE.d("BottomSheetFragment", "setupDialog 1: ");
        rootView = View.inflate(getContext(), R.layout.cdo_live_news_fragment_layout, null);
        app = CalldoradoApplication.getInstance(context);
        colors = app.getColorCustomization();
        // Cached for the chip click handler, which chooses the selected chip's text colour from
        // it.
        darkMode = app.getConfig().getThemeConfig().isDarkMode();
        bottomSheet = rootView.findViewById(R.id.cdo_aftercall_bottom_sheet);
        newsList = rootView.findViewById(R.id.cdo_livenews_rv);
        chipGroup = rootView.findViewById(R.id.cdo_livenews_chip_group);
        chipScroll = rootView.findViewById(R.id.cdo_livenews_chip_group_wrapper);
        adContainerWrapper = rootView.findViewById(R.id.ad_container_ll);
        adContainer = rootView.findViewById(R.id.ad_container);
        adProgressBar = rootView.findViewById(R.id.ad_progress_bar);


        // Order matters: placeholder chips and the adapter must exist before setupUi, and the chip
        // click listener and onTopicsFetched rely on chipGroup and newsAdapter being set.
        createChips();
        setupRecyclerView();
        applyColors();
        setupNavigationBar(rootView);
        setupUi();
        setupAds();

        return rootView;
    }

    private void setupAds() {
        // With news ads off in config, the whole ad area is hidden and no ad list observer is
        // registered.
        if (app.getConfig().getAdConfig().isNewsAdEnabled()) {
            loadNativeAds();
        } else {
            adContainerWrapper.setVisibility(View.GONE);
        }
    }

    private void loadNativeAds() {
        // A new native ad load is requested only when AdUtils reports aftercall ads disabled; the
        // shared ad list is observed either way, bound to the view lifecycle.
        if (!AdUtils.isAftercallAdEnabled(app.getConfig().getDeviceConfig(), app.getConfig().getClientConfig())) {
            app.getAvAds().loadNativeAd();
        }
        app.getAvAds().getAdList().observe(getViewLifecycleOwner(), this::onNativeAdListChanged);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the ad this screen showed, then removes observers on the ad list.
        final AvAds adManager = app.getAvAds();

        if (adManager != null) {
            if (nativeAd != null) {
                adManager.destroyAd(nativeAd);
            }
            adManager.getAdList().removeObservers(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records in the app-wide screen state that the expanded news screen is showing.
        app.screenState = CalldoradoApplication.ScreenState.NEWS_SCREEN_EXPANDED;
        adTimer.resume();
    }

    boolean darkMode;

    int selectedIndex;

    @SuppressLint("NonConstantResourceId")
    View.OnClickListener chipClickListener = clickedChipView -> {
        ALog.INSTANCE.d("BottomSheetFragment", "On Chip clicked: ");
        // Only the ten placeholder chips exist yet, so there is no topic to map the click to.
        if (topics == null) {
            return;
        }

        int newSelectedIndex = chipGroup.indexOfChild(clickedChipView);
        // A click on the already selected chip would leave it unchecked, so it is checked again
        // and nothing is refetched.
        if (newSelectedIndex == selectedIndex) {
            ((Chip) chipGroup.getChildAt(selectedIndex)).setChecked(true);
            return;
        }
        //Change old chip
        ((Chip) chipGroup.getChildAt(selectedIndex)).setTextColor(colors.getChipTextColor());

        //Change New Chip
        ((Chip) chipGroup.getChildAt(newSelectedIndex)).setTextColor(darkMode ? Color.parseColor("#121212") : colors.getControlsColor());

        //Clear data
        newsAdapter.setData((List) null);

        //Unselect old chip
        ((Chip) chipGroup.getChildAt(selectedIndex)).setChecked(false);
        // Updated before the delayed fetch is posted, because TopicSelectedRunnable reads
        // selectedIndex when it runs, not when it is posted; two quick clicks therefore both fetch
        // whichever topic is selected by then.
        selectedIndex = newSelectedIndex;

        //Scroll chip into view
        scrollChipIntoView(newSelectedIndex);

        //Add interaction for new chip
        CardInteractionStore.getInstance(this.context).recordInteraction(((NewsTopic) topics.get(selectedIndex)).getId().hashCode());

        //Delayed fetch of the selected topic's articles.
        mainHandler.postDelayed(new TopicSelectedRunnable(this), 100L);

        // Reads topics at the updated selectedIndex, so the event carries the newly chosen topic's
        // id.
        CalldoradoStats.dispatchCDOEvent(context, "live_news_chip_clicked", false, Map.of("topic-id", ((NewsTopic) topics.get(selectedIndex)).getId()));
    };

    /**
     * Creates placeholder chips shown while the topics load.
     */
    private void createChips() {
        int color2A;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<Chip> chips = new ArrayList<>();

        // Ten chips with blank text keep the row's shape until real topics arrive; their clicks
        // return early while topics is null.
        for (int i = 0; i < 10; i++) {
            Chip chip = (Chip) inflater.inflate(R.layout.cdo_livenews_chip_layout, null);
            chip.setText("     ");

            // Two-state list: unchecked chips take the background colour and checked chips take
            // the accent colour.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            };
            int color1 = colors.getBackgroundColor();
            int color2 = colors.getAccentColor(context);
            // This local array shadows the colors field, which is why this.colors is used for the
            // text colour below.
            int[] colors = new int[]{
                    color1,
                    color2
            };
            chip.setChipBackgroundColor(new ColorStateList(states, colors));

            color2A = this.colors.getChipTextColor();
            chip.setTextColor(color2A);
            chip.setOnClickListener(chipClickListener);

            chips.add(chip);
        }


        // Replaces any chips from the layout or from an earlier call.
        chipGroup.removeAllViews();
        for (View view : chips) {
            chipGroup.addView(view);
        }
    }

    /**
     * Applies colors to background and progress bar.
     */
    private void applyColors() {
        //Handle background
        if (CalldoradoApplication.getInstance(context).getConfig().getThemeConfig().isDarkMode()) {
            //Dark Mode
            ViewUtil.changeDrawableColor(bottomSheet.getBackground(), colors.getDarkBackgroundColor(false));
            // Dark mode tints both backgrounds with the dark background colour; otherwise both get
            // a fixed colour.
            ViewUtil.changeDrawableColor(rootView.getBackground(), colors.getDarkBackgroundColor(false));
        } else {
            //Normal Mode
            ViewUtil.changeDrawableColor(bottomSheet.getBackground(), Color.parseColor("#e8e8e8"));
            ViewUtil.changeDrawableColor(rootView.getBackground(), Color.parseColor("#e8e8e8"));
        }
        //Apply color to the entire recyclerview.
        newsList.setBackgroundColor(colors.getBackgroundColor());
        // The spinner is tinted with the accent colour using SRC_IN, which keeps the drawable's
        // shape and swaps its colour.
        adProgressBar.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colors.getAccentColor(requireContext()), BlendModeCompat.SRC_IN));
    }

    /**
     * Creates and setup up the RecyclerView
     */
    private void setupRecyclerView() {
        // Starts empty; the fragment is passed as the click listener, so taps reach onItemClick.
        newsAdapter = new LiveNewsAdapter(context, newsList, new ArrayList<>(), this);
        final LinearLayoutManager linearLayoutManager = new ExtraSpaceLayoutManager(context);

        linearLayoutManager.setItemPrefetchEnabled(true);

        newsList.setLayoutManager(linearLayoutManager);
        newsList.addItemDecoration(new DividerDecoration(context));
        // The divider is added first, then 8 dp of spacing converted to pixels for this device.
        newsList.addItemDecoration(new SpacingItemDecoration(CustomizationUtil.convertDpToPixel(8, context)));

        newsList.setAdapter(newsAdapter);
    }


    @Override
    public void onTopicsFetched(List newsTopics) {
        ALog.INSTANCE.d("BottomSheetFragment", "onTopicsListFetchComplete: ");
        // Posted to the main looper because the RecyclerView is changed here; scrolling to
        // position 0 shows the new list from its top.
        mainHandler.post(() -> {
            newsAdapter.setData(newsTopics);
            newsList.smoothScrollToPosition(0);
        });
    }


    /**
     * For when an item in the RV is clicked.
     *
     * @param newsItem clicked item
     * @param position position of clicked item
     */
    @Override
    public void onItemClick(NewsItemKotlin newsItem, int position) {
        ALog.INSTANCE.d("BottomSheetFragment", "onClick: Item clicked " + newsItem.getTitle() + ", " + position);

        // With the detail screen enabled, the item and its topic id go to the shared view model;
        // otherwise the headline URL opens as a web page, and any Exception from that becomes a
        // short toast.
        if (CalldoradoApplication.getInstance(context).getConfig().getClientConfig().isNewsDetailEnabled()) {
            viewModel.openNewsItem(newsItem, position);
            // The id is taken from the topic at the selected chip's index, so topics must be
            // loaded by now.
            String topicId = ((NewsTopic) topics.get(selectedIndex)).getId();
            viewModel.setTopicId(topicId);
            CalldoradoStats.dispatchCDOEvent(context, "live_news_list_clicked", false, Map.of("topic-id", topicId));
        } else {
            try {
                IntentUtil.webPageIntent(context, newsItem.getProviderHeadlineUrl());
            } catch (Exception e) {
                Toast.makeText(context, "Could not load page.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Setting up the coloring of the chips and adding them to the chip group
     */
    class ChipBuilderThread extends Thread {
        private final LayoutInflater inflater;

        ChipBuilderThread(LayoutInflater inflater) {
            this.inflater = inflater;
        }


        @Override
        public void run() {
            super.run();

            List<Chip> chips = new ArrayList<>();

            // Does nothing until onTopicItemsLoaded sets topics, and treats every entry as a
            // NewsTopic.
            List<NewsTopic> currentTopics = (List<NewsTopic>) topics;
            if (currentTopics == null) {
                return;
            }
            // Chips are added in topics order, which keeps chip index equal to topic index for
            // selectedIndex.
            for (NewsTopic topic : currentTopics) {
                Chip chip = (Chip) inflater.inflate(R.layout.cdo_livenews_chip_layout, null);

                chip.setText(topic.getName());

                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                };
                int color1 = colors.getBackgroundColor();
                int color2 = colors.getAccentColor(context);
                int[] colors = new int[]{
                        color1,
                        color2
                };
                chip.setChipBackgroundColor(new ColorStateList(states, colors));

                // LiveNewsFragment.this is needed because the local colors array shadows the
                // field.
                int color2A = LiveNewsFragment.this.colors.getChipTextColor();
                chip.setTextColor(color2A);
                chip.setOnClickListener(chipClickListener);
                chips.add(chip);
            }

            // The finished chips are handed to the main thread, where ChipsReady swaps them into
            // chipGroup.
            mainHandler.post(new ChipsReady(chips));
        }

        class ChipsReady implements Runnable {
            List<Chip> chips;

            ChipsReady(List<Chip> chips) {
                this.chips = chips;
            }

            @Override
            public void run() {
                // Removes the placeholders or the previous set before adding the new chips in
                // order.
                chipGroup.removeAllViews();
                for (int i = 0; i < chips.size(); i++) {
                    Chip chip = chips.get(i);
                    chipGroup.addView(chip);
                }
            }
        }
    }

    @Override
    public void onTopicItemsLoaded(List topics) {
        ALog.INSTANCE.d("BottomSheetFragment", "onComplete: 1");
        // Stores the list; if the view already exists, setupUi runs again to build the chips.
        this.topics = topics;
        mainHandler.post(() -> {
            ALog.INSTANCE.d("BottomSheetFragment", "onComplete: 2");
            // getView is null before onCreateView or after the view is gone; in the first case,
            // onCreateView's own setupUi call picks up the stored topics.
            if (getView() != null) {
                setupUi();
            }
        });
    }

    /**
     * Builds the topic chips on a background thread.
     */
    private void loadChipsAsync() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        new ChipBuilderThread(inflater).start();
    }

    private void setupUi() {
        ALog.INSTANCE.d("BottomSheetFragment", "setupUi: ");
        // Computed before the chips rebuild; while topics is still null this is 0.
        selectedIndex = indexOfTopic(selectedTopicId);
        loadChipsAsync();
    }


    //Returns the position of a topic in the topics list using its id
    private int indexOfTopic(String topicId) {
        // Example: with topics A, B and C and a saved id equal to C's id, the result is 2; a null
        // list, a null id or an unknown id gives 0, the first chip.
        if (topics == null) {
            return 0;
        }
        for (int i = 0; i < topics.size(); i++) {
            String currentTopicId = ((NewsTopic) topics.get(i)).getId();
            if (currentTopicId.equals(topicId)) {
                return i;
            }
        }
        return 0;
    }

    int viewportWidth;


    private void scrollChipIntoView(final int index) {
        // Posted to chipGroup, so the chip's left edge and width are read on a later pass of the
        // UI thread rather than inside the click handler.
        chipGroup.post(new Runnable() {
            @Override
            public void run() {

                Chip chip = (Chip) chipGroup.getChildAt(index);

                // Calculate the desired scroll position to center the chip horizontally
                int targetX = chip.getLeft() - (viewportWidth / 2) + (chip.getWidth() / 2);

                // Smoothly scroll to the calculated position
                chipScroll.smoothScrollTo(targetX, 0);
            }
        });
    }

    private void onNativeAdListChanged(List<AdModel> ads) {
        // Once any ad has been taken, even NoAdAvailable, further list updates are ignored; an
        // empty list leaves the ad area as it is.
        if (nativeAd instanceof NoAdAvailable || nativeAd != null) {
            return;
        }
        if (ads.isEmpty()) {
            return;
        }
        // The ad comes from getNativeAd rather than from the observed list; the list change only
        // signals that an ad is available.
        nativeAd = app.getAvAds().getNativeAd();

        logAdFill(nativeAd.getAdUnit());

        View createdAdView = null;

        // A null result means no view could be built, and the ad area is hidden below.
        AdUtils.AdManagerAd admobView = AdUtils.createAdView(context, app.getAvAds(), nativeAd);

        if (admobView != null) {
            createdAdView = admobView.getAdView();
            CalldoradoStats.dispatchCDOEvent(context, "ad_loaded_" + admobView.getProviderName(), false, Map.of("adunitid", nativeAd.getAdUnit()));
            AdEventTracker.track(app.getConfig().getAdConfig());
        }

        if (createdAdView != null) {
            adContainer.removeAllViews();
            adContainer.addView(createdAdView);
            // The one-second shown timer starts only after the ad view is in the container.
            adTimer.start(1000L);
        } else {
            adContainerWrapper.setVisibility(View.GONE);
        }
    }

    private void setupNavigationBar(View rootView) {

        final View navigationBarContainer = rootView.findViewById(R.id.include_navigation_bar);
        final ImageView leftArrowButton = navigationBarContainer.findViewById(R.id.chevron_left);
        final TextView titleTextView = navigationBarContainer.findViewById(R.id.title);
        final ImageView menuRight = navigationBarContainer.findViewById(R.id.menu_right);
        final boolean isDarkMode = app.getConfig().getThemeConfig().isDarkMode();
        final int colorControlsAftercall = colors.getControlsColor();
        final int colorTitleBackground = isDarkMode ? colors.getDarkNavigationColor(false) : colors.getNavigationColor(context);
        final int navigationBarHeight = AftercallViewModel.Companion.getNavigationBarHeight();

        // A stored height of 0 falls back to WRAP_CONTENT; any other value is used as the bar's
        // height in pixels.
        final ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                navigationBarHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : navigationBarHeight);


        navigationBarContainer.setLayoutParams(params);
        navigationBarContainer.setBackgroundColor(colorTitleBackground);
        titleTextView.setTextColor(colorControlsAftercall);

        leftArrowButton.setColorFilter(colorControlsAftercall);
        // The right menu is hidden, and the back arrow hands off to the view model's back
        // handling.
        menuRight.setVisibility(View.GONE);

        titleTextView.setText(LocalizedStrings.getInstance(context).liveNewsTitle);

        leftArrowButton.setOnClickListener(e -> viewModel.onBackClicked());
    }

    private void logAdFill(final String adUnitId) {
        // Sends four fill events, each carrying the same ad unit id.
        CalldoradoStats.dispatchCDOEvent(context, "ActivityFillOld", true, Map.of("adunitid", adUnitId));
        CalldoradoStats.dispatchCDOEvent(context, "ActivityFill", true, Map.of("adunitid", adUnitId));
        CalldoradoStats.dispatchCDOEvent(context, "ActivityFill_news", true, Map.of("adunitid", adUnitId));
        CalldoradoStats.dispatchCDOEvent(context, "activityfill_news_expanded", true, Map.of("adunitid", adUnitId));
    }
}

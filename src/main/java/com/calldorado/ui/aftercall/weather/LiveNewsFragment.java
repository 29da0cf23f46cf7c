/*
 * Drives the expanded news screen: a row of topic chips, a list of articles for the selected
 * topic, a navigation bar and an optional native ad. onAttach requests the topic list, and
 * onCreateView builds ten placeholder chips, the list, colors, navigation bar and ad. When topics
 * arrive, setupUi picks the starting index and ChipInflateThread builds the real chips. A chip tap
 * clears the list and, through ChipSelectRunnable, fetches that topic's items, which return
 * through onTopicsListFetched. Background callbacks reach views only through mainHandler, and
 * selectedTopicIndex indexes both topics and the chip group's children, so their orders must
 * match.
 */
package com.calldorado.ui.aftercall.weather;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appvestor.adssdk.ads.manager.AdManager;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdRefreshTimer;
import com.calldorado.ad.AdUtils;
import com.calldorado.android.R;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.fragments.AftercallViewModel;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.ExtraSpaceLayoutManager;
import com.calldorado.ui.news.NewsManager;
import com.calldorado.ui.news.bottomsheet.LiveNewsAdapter;
import com.calldorado.ui.news.bottomsheet.LiveNewsDividerDecoration;
import com.calldorado.ui.news.data.ArticlesRemoval;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.data.TopicEntity;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardInteractionStore;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.ViewUtil;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalizedStrings;
import unnamed.SpacingDecoration;

/**
 * Shows the expanded live news list with a row of topic chips and an optional native ad. The
 * topics field holds TopicEntity items. It is assigned only in onTopicsFetched, which then runs
 * setupUi and setupChips on the main thread.
 */
public class LiveNewsFragment extends Fragment implements NewsManager.OnTopicsListFetchCompleteListener, LiveNewsAdapter.OnNewsClickListener, NewsRepositoryKotlin.OnGetAllTopicsCompleteTest {

    View rootView;
    private ConstraintLayout bottomSheetLayout;
    private RecyclerView newsRecyclerView;
    ChipGroup chipGroup;
    private FrameLayout adContainerLayout;
    private FrameLayout adContainer;
    private ProgressBar progressBar;

    Context context;
    private String initialTopicId;
    /**
     * Index into both topics and chipGroup's children; it starts at 0 and is changed by setupUi
     * and the chip click handler.
     */
    int selectedTopicIndex;
    ColorCustomization colorCustomization;

    private CalldoradoApplication application;
    boolean isDarkTheme;

    private AdModel nativeAd;
    private AdRefreshTimer adTimer;

    private AftercallViewModel viewModel;
    private LiveNewsAdapter newsAdapter;
    /**
     * Width in pixels that scrollChipIntoView treats as the visible chip strip when centering a
     * chip.
     */
    int viewportWidth;

    private HorizontalScrollView chipScrollView;

    /**
     * Raw list of TopicEntity, null until the topics callback; the chip click handler ignores taps
     * while it is null.
     */
    List topics;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        StatsReceiver.broadcastStats(context, "live_news_expanded_shown", null);

        // The view model is scoped to the activity, so the current topic it holds is shared with
        // anything else using that activity's view model.
        viewModel = new ViewModelProvider(requireActivity()).get(AftercallViewModel.class);
        initialTopicId = viewModel.getCurrentTopic();
        // Topics come back asynchronously through onTopicsFetched; the view may or may not exist
        // by then.
        NewsManager.getInstance(context).fetchAllTopics(this);
        ArticlesRemoval.Companion.launchRemoval(context);

        // The callback only broadcasts a stat; the timer is started with 1000 ms once an ad view
        // is attached, and is paused and resumed with the fragment.
        adTimer = new AdRefreshTimer(() -> {
            StatsReceiver.broadcastStats(context, "adshown_1sec_news_expanded", null);
            return null;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ClogLogger.logDebug("BottomSheetFragment", "setupDialog 1: ");
        rootView = View.inflate(getContext(), R.layout.cdo_live_news_fragment_layout, null);

        application = CalldoradoApplication.getInstance(context);
        // colorCustomization must be read before createChips and applyColors, which both use it.
        colorCustomization = application.getColorCustomization();
        isDarkTheme = application.getConfigs().getCommunicationConfig().isDarkModeUI();

        bottomSheetLayout = rootView.findViewById(R.id.cdo_aftercall_bottom_sheet);
        newsRecyclerView = rootView.findViewById(R.id.cdo_livenews_rv);
        chipGroup = rootView.findViewById(R.id.cdo_livenews_chip_group);
        chipScrollView = rootView.findViewById(R.id.cdo_livenews_chip_group_wrapper);

        adContainerLayout = rootView.findViewById(R.id.ad_container_ll);
        adContainer = rootView.findViewById(R.id.ad_container);
        progressBar = rootView.findViewById(R.id.ad_progress_bar);

        // Placeholder chips fill the row before any topics exist; the real chips come later, from
        // setupUi.
        createChips();
        setupNewsList();
        applyColors();
        setupNavigationBar(rootView);
        setupAds();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        application.screenState = CalldoradoApplication.ScreenState.NEWS_SCREEN_EXPANDED;
        adTimer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adTimer.pause();
    }

    /**
     * Releases this fragment's native ad, if one was taken, when the ad manager exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager adManager = application.getAdManager();
        if (adManager != null) {
            if (nativeAd != null) {
                adManager.destroyAd(nativeAd);
            }
            adManager.getAdList().removeObservers(this);
        }
    }

    /**
     * The in-list ads flag decides whether an ad is requested; when it is off, the whole ad area
     * is hidden.
     */
    private void setupAds() {
        boolean isNewsAdEnabled = application.getConfigs().getAftercallConfig().getIsInListAds();
        if (isNewsAdEnabled) {
            loadAd();
        } else {
            adContainerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Starts a native ad load unless one is already running, then watches the ad list for the
     * view's lifetime. Only the first non-empty update while nativeAd is null places an ad; after
     * that nativeAd is set and later updates change nothing. If no ad view can be built, the whole
     * ad area is hidden.
     */
    private void loadAd() {
        if (!application.isNativeAdLoading()) {
            application.getAdManager().loadNativeAd();
        }

        application.getAdManager().getAdList().observe(getViewLifecycleOwner(), adModels -> {
            // Once nativeAd holds a NoAdAvailable model, updates are ignored.
            if (nativeAd instanceof NoAdAvailable) {
                return;
            }

            if (nativeAd == null && !adModels.isEmpty()) {
                nativeAd = application.getAdManager().getNativeAd();

                reportAdFill(nativeAd.getAdUnit());

                View adView = null;
                AdUtils.AdManagerAd mediatedAd =
                        AdUtils.createAdManagerAd(context, application.getAdManager(), nativeAd);
                if (mediatedAd != null) {
                    adView = mediatedAd.getAdView();

                    StatsReceiver.broadCastAdsSdkAdLoadedEvent(context, mediatedAd.getProviderName(), nativeAd.getAdUnit());
                }

                if (adView != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);

                    adTimer.start(1000L);
                } else {
                    adContainerLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void reportAdFill(String filledAdUnitId) {
        StatsReceiver.broadCastFillType(context, "ActivityFillOld", filledAdUnitId);
        StatsReceiver.broadCastFillType(context, "ActivityFill", filledAdUnitId);
        StatsReceiver.broadCastFillType(context, "ActivityFill_news", filledAdUnitId);
        StatsReceiver.broadCastFillType(context, "activityfill_news_expanded", filledAdUnitId);
    }

    private void setupNavigationBar(View rootView) {
        View navigationBar =  rootView.findViewById(R.id.include_navigation_bar);
        ImageView backIcon = navigationBar.findViewById(R.id.chevron_left);
        TextView navigationTitle = navigationBar.findViewById(R.id.title);
        ImageView menuIcon = navigationBar.findViewById(R.id.menu_right);

        boolean isDarkTheme = application.getConfigs().getCommunicationConfig().isDarkModeUI();
        int iconTint = colorCustomization.getTabIconButtonTextColor();
        int bgTint = isDarkTheme ? colorCustomization.getNavigationColor(context) : colorCustomization.getNavigationColor(context);

        // A shared height of 0 is replaced by WRAP_CONTENT so the bar is not laid out at zero
        // height; any other value is used as the height in pixels.
        int navigationHeight = AftercallViewModel.Companion.getSharedState();
        if (navigationHeight == 0) {
            navigationHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        navigationBar.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationHeight));

        navigationBar.setBackgroundColor(bgTint);
        navigationTitle.setTextColor(iconTint);

        backIcon.setColorFilter(iconTint);
        menuIcon.setVisibility(View.GONE);

        navigationTitle.setText(LocalizedStrings.getInstance(context).navigationTitle);
        backIcon.setOnClickListener(v -> viewModel.close());
    }

    /**
     * Must run on the main thread after topics is set; it fixes the starting index before the real
     * chips are built.
     */
    private void setupUi() {
        ClogLogger.logDebug("BottomSheetFragment", "setupUi: ");
        // An unknown or null initialTopicId gives index 0, the first topic.
        selectedTopicIndex = findTopicIndex(initialTopicId);

        setupChips();
    }

    /**
     * Fills the chip group with ten blank chips styled like real ones before topics arrive; their
     * taps reach the click handler, which returns early while topics is null.
     */
    private void createChips() {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Blank placeholder chips shown until the topic chips are inflated
        ArrayList<Chip> fakeChips = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Chip chip = (Chip) inflater.inflate(R.layout.cdo_livenews_chip_layout, null);

            chip.setText("     ");
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked},
            };

            int[] colors = new int[]{
                    colorCustomization.getBackgroundColor(),
                    colorCustomization.getAccentColor(context)
            };

            chip.setChipBackgroundColor(new ColorStateList(states, colors));
            chip.setTextColor(colorCustomization.getTextColor());
            chip.setOnClickListener(chipClickListener);

            fakeChips.add(chip);
        }

        chipGroup.removeAllViews();
        for (View view : fakeChips) {
            chipGroup.addView(view);
        }
    }

    /**
     * Main-thread handler used by background callbacks and ChipInflateThread to reach views.
     */
    Handler mainHandler =  new Handler(Looper.getMainLooper());
    /**
     * Maps the tapped chip to a topic by its position in the group, and tapping the current chip
     * keeps it checked without a fetch. Otherwise, with selection 0 and a tap on chip 2: chip 0
     * gets its normal text color and is unchecked, chip 2 gets the selected color, the list is
     * emptied, the index becomes 2, the row scrolls to chip 2 and topic 2's items are requested
     * 100 ms later.
     */
    View.OnClickListener chipClickListener = v -> {
        ClogLogger.logDebug("BottomSheetFragment", "On Chip clicked: ");
        if (topics == null) {
            return;
        }

        int index = chipGroup.indexOfChild(v);
        if (index == selectedTopicIndex) {
            ((Chip) chipGroup.getChildAt(selectedTopicIndex)).setChecked(true);
            return;
        }

        // Restore the text color of the previously selected chip
        Chip oldSelectedChip = (Chip) chipGroup.getChildAt(selectedTopicIndex);
        oldSelectedChip.setTextColor(colorCustomization.getTextColor());

        Chip newSelectedChip = (Chip) chipGroup.getChildAt(index);
        int selectedTextColor = isDarkTheme ? Color.parseColor("#121212") : colorCustomization.getTabIconButtonTextColor();
        newSelectedChip.setTextColor(selectedTextColor);

        // The list is cleared now so old articles do not show while the new topic loads;
        // unchecking uses the old index, so it must come before the index update.
        newsAdapter.setData(null);
        ((Chip) chipGroup.getChildAt(selectedTopicIndex)).setChecked(false);

        selectedTopicIndex = index;

        scrollChipIntoView(selectedTopicIndex);

        // Interactions are recorded by the hash code of the topic id.
        CardInteractionStore.getInstance(context).reportInteraction(((TopicEntity) topics.get(selectedTopicIndex)).getTopicId().hashCode());

        // ChipSelectRunnable reads selectedTopicIndex when it runs, 100 ms from now.
        mainHandler.postDelayed(new ChipSelectRunnable(this), 100);

        StatsReceiver.broadcastLiveNewsStats(context, "live_news_chip_clicked", ((TopicEntity) topics.get(selectedTopicIndex)).getTopicId());
    };

    /**
     * Needs topics to be non-null, since the log line reads its size; each call starts a new
     * inflation thread.
     */
    private void setupChips() {
        ClogLogger.logDebug("BottomSheetFragment", "setupChips: " + topics.size());
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        new ChipInflateThread(this, inflater).start();
    }

    /**
     * Linear search returning the first topic whose id equals topicId, or 0 when none does or the
     * list is empty; a null topicId never matches, since it is the argument to equals.
     */
    private int findTopicIndex(String topicId) {
        for (int i = 0; i < topics.size(); i++) {
            if (((TopicEntity) topics.get(i)).getTopicId().equals(topicId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * In dark mode, the sheet and root backgrounds take the customized background color; otherwise
     * both take a fixed color. The list always uses the customized background, and the spinner is
     * tinted with the accent color through SRC_IN, which keeps its shape and replaces its colors.
     */
    private void applyColors() {
        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI()) {
            ViewUtil.changeDrawableColor(bottomSheetLayout.getBackground(), colorCustomization.getBackgroundColor());
            ViewUtil.changeDrawableColor(rootView.getBackground(), colorCustomization.getBackgroundColor());
        } else {
            ViewUtil.changeDrawableColor(bottomSheetLayout.getBackground(), Color.parseColor("#e8e8e8"));
            ViewUtil.changeDrawableColor(rootView.getBackground(), Color.parseColor("#e8e8e8"));
        }

        newsRecyclerView.setBackgroundColor(colorCustomization.getBackgroundColor());

        progressBar.getIndeterminateDrawable().setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        colorCustomization.getAccentColor(requireContext()),
                        BlendModeCompat.SRC_IN));
    }

    /**
     * Stores topics at once, then builds the chips on the main thread only if the view already
     * exists; if it does not, setupUi is not run from here.
     */
    @Override
    public void onTopicsFetched(List list) {
        ClogLogger.logDebug("BottomSheetFragment", "onComplete: 1");
        topics = list;
        // The topics arrive on a background thread; the chips are built once they are there.
        mainHandler.post(() -> {
            ClogLogger.logDebug("BottomSheetFragment", "onComplete: 2");
            if (rootView != null) {
                setupUi();
            }
        });
    }

    /**
     * Replaces the adapter's data with the received list on the main thread, then scrolls back to
     * the first item.
     */
    @Override
    public void onTopicsListFetched(List topicsList) {
        ClogLogger.logDebug("BottomSheetFragment", "onTopicsListFetchComplete: ");
        mainHandler.post(() -> {
            ClogLogger.logDebug("BottomSheetFragment", "run: " + topicsList.size());
            newsAdapter.setData(topicsList);
            newsRecyclerView.smoothScrollToPosition(0);
        });
    }

    /**
     * Starts with an empty list that later fetches replace, with the fragment handling item
     * clicks. Items get a divider and 8 dp of spacing, converted to pixels for the current
     * display.
     */
    private void setupNewsList() {
        newsAdapter = new LiveNewsAdapter(context, newsRecyclerView, new ArrayList(), this);
        LinearLayoutManager llm = new ExtraSpaceLayoutManager(context);
        llm.setItemPrefetchEnabled(true);
        newsRecyclerView.setLayoutManager(llm);

        newsRecyclerView.addItemDecoration(new LiveNewsDividerDecoration(context));
        newsRecyclerView.addItemDecoration(new SpacingDecoration(CustomizationUtil.convertDpToPixel(8, context)));

        newsRecyclerView.setAdapter(newsAdapter);
    }

    /**
     * When the config asks for the full article, the item goes to the view model and the selected
     * topic id is saved as the current topic, which onAttach reads as the starting topic next
     * time. Otherwise the headline URL opens through an intent, and any exception shows a short
     * toast.
     */
    @Override
    public void onItemClick(NewsItemKotlin newsItem, int position) {
        ClogLogger.logDebug("BottomSheetFragment", "onClick: Item clicked " + newsItem.getTitle() + ", " + position);

        if (CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getShouldShowFullArticle()) {
            viewModel.clickNewsItem(newsItem, position);
            String topicName = ((TopicEntity) topics.get(selectedTopicIndex)).getTopicId();
            viewModel.setCurrentTopic(topicName);
            StatsReceiver.broadcastLiveNewsStats(context, "live_news_list_clicked", topicName);
        } else {
            try {
                IntentUtil.webPageIntent(context, newsItem.getProviderHeadlineUrl());
            } catch (Exception e) {
                Toast.makeText(context, "Could not load page.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posting to chipGroup runs the work in a later main-thread message, after the chips have
     * normally been laid out, so their left edge and width are set. With chipLeft 600, chipWidth
     * 200 and viewportWidth 1000, offset = 600 - 500 + 100 = 200, which puts the chip's middle at
     * 700, the middle of the visible range 200 to 1200.
     */
    private void scrollChipIntoView(int index) {
        chipGroup.post(new Runnable() {
            @Override
            public void run() {
                Chip chipToScrollTo = (Chip) chipGroup.getChildAt(index);
                int chipLeft = chipToScrollTo.getLeft();

                int chipWidth = chipToScrollTo.getWidth();
                int offset = chipLeft - viewportWidth / 2 + chipWidth / 2;

                chipScrollView.smoothScrollTo(offset, 0);
            }
        });
    }
}

/*
 * Shows one news article in full and lets the reader move on to related articles. An item and its
 * position arrive as a fragment result; showNewsItem stores them in newsItem and position and
 * fills the header views. populateViews then splits the body into paragraph views, loads two
 * related cards and, if the body is empty, requests the article through ArticleListReceiver.
 * onTopicFetched later fills the body, but only if that item is still on screen. A native ad from
 * the shared AdManager is placed in the ad container once the ad list has one, and onDestroy
 * releases it.
 */
package com.calldorado.ui.aftercall.weather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.appvestor.adssdk.ads.manager.AdManager;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdRefreshTimer;
import com.calldorado.ad.AdUtils;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoLivenewsItemLayoutBinding;
import com.calldorado.log.ClogLogger;
import com.calldorado.receivers.chain.ArticleListReceiver;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.NewsCardLayout;
import com.calldorado.ui.news.NewsHelper;
import com.calldorado.ui.news.NewsManager;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.IntentUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements NewsFetchCallback because populateViews passes this fragment to
 * ArticleListReceiver.sendArticleRequest, so the article body comes back through onTopicFetched or
 * onFetchFailed.
 */
public class NewsItemFragment extends Fragment implements NewsManager.NewsFetchCallback {

    // Layout binding
    private CdoLivenewsItemLayoutBinding binding;

    /**
     * Set in onAttach and used by every view-building method, so none of them may run before
     * attachment.
     */
    private Context                      context;
    /**
     * The item currently on screen; a clicked related card replaces it.
     */
    private NewsItemKotlin               newsItem;
    /**
     * The item whose article request is still pending, so a late reply can be matched against
     * newsItem.
     */
    private NewsItemKotlin               requestedItem;
    /**
     * Position of the shown item; the related cards are built for position + 1 and position + 2.
     */
    private int                          position = 0;
    /**
     * Built in onCreateView, so setupParagraphs depends on the view having been created first.
     */
    private LinearLayout.LayoutParams imageParams;
    private LinearLayout.LayoutParams textParams;

    // Ad
    private AdModel            currentAd;
    /**
     * Created in onAttach and started once an ad view is shown; its callback broadcasts the
     * adshown_1sec_news_detailed stat.
     */
    private AdRefreshTimer     adRefreshTimer;
    /**
     * Outer ad wrapper, hidden when ads are off or no ad view could be built.
     */
    private FrameLayout        adContainerLl;
    /**
     * Holds the ad view itself; it is emptied before an ad is added.
     */
    private FrameLayout        adContainer;
    private CalldoradoApplication application;
    /**
     * Text and image views in reading order, rebuilt on each setupParagraphs call.
     */
    ArrayList paragraphViews;

    /**
     * Text uses the customization's text color, while the "more" label, its separator and the ad
     * spinner use the accent color; the spinner is tinted through an SRC_IN filter on its
     * indeterminate drawable.
     */
    private void applyColors() {
        ColorCustomization colors = CalldoradoApplication.getInstance(context).getColorCustomization();
        binding.getRoot().setBackgroundColor(colors.getBackgroundColor());
        binding.cdoLivenewsItemTitle.setTextColor(colors.getTextColor());
        binding.cdoLivenewsItemDescription.setTextColor(colors.getTextColor());
        binding.cdoLivenewsItemDate.setTextColor(colors.getTextColor());
        binding.cdoLivenewsItemSourceName.setTextColor(colors.getTextColor());
        binding.cdoLivenewsItemSourceLink.setTextColor(colors.getTextColor());
        binding.cdoLivenewsItemDateSeperator.setTextColor(colors.getTextColor());
        binding.cdoLivenewsItemMore.setTextColor(colors.getAccentColor(context));
        binding.cdoLivenewsItemMoreSeperator.setBackgroundColor(colors.getAccentColor(context));
        binding.adProgressBar.getIndeterminateDrawable()
                .setColorFilter(BlendModeColorFilterCompat
                        .createBlendModeColorFilterCompat(colors.getAccentColor(requireContext()), BlendModeCompat.SRC_IN));
    }

    /**
     * The fragment is reused when a related card is clicked, so the scroll view goes back to the
     * top and the shimmer reappears until setupParagraphs finds content.
     */
    private void showNewsItem(NewsItemKotlin newsItem, int position) {
        binding.cdoLivenewsItemSv.scrollTo(0, 0);
        this.newsItem = newsItem;
        this.position = position;

        binding.cdoNewsShimmerLayout1.setVisibility(View.VISIBLE);
        populateViews();
    }

    /**
     * requireNonNull makes a missing source or content throw a NullPointerException here. An item
     * with no content is still rendered first, as one empty paragraph plus the image, and is
     * redrawn once the body arrives.
     */
    private void populateViews() {
        binding.cdoLivenewsItemTitle.setText(newsItem.getTitle());
        binding.cdoLivenewsItemDescription.setText(newsItem.getDescription());
        binding.cdoLivenewsItemSourceName
                .setText(Objects.requireNonNull(newsItem.getSource()).getSourceName());
        binding.cdoLivenewsItemDate.setText(NewsHelper
                .formatTimeAgo(context, newsItem.getPublishedTimestamp()));
        binding.cdoLivenewsItemSourceLink.setText(newsItem.getProviderHeadlineUrl());

        binding.cdoNewsShimmerLayout1.startShimmer();

        setupParagraphs();

        loadMoreCards();

        // No content yet, request the full article
        if (Objects.requireNonNull(newsItem.getContent()).isEmpty()) {
            ClogLogger.logDebug("NewsItemFragment", "setData: ");
            // Recorded before the request is sent so that onTopicFetched knows which item the
            // returned content belongs to.
            requestedItem = newsItem;
            ArticleListReceiver
                    .sendArticleRequest(context, newsItem.getHeadlineId(), this);
        }
    }

    /**
     * Both fetches use the same topic parent id. For example, at position 3 the cards are built
     * for 4 and 5, and clicking the second shows its item at position 5.
     */
    private void loadMoreCards() {
        NewsRepositoryKotlin newsRepository = new NewsRepositoryKotlin(context);

        // The clear is posted to the main looper before either fetch callback can post its card,
        // so old cards are removed before new ones are added.
        new Handler(Looper.getMainLooper())
                .post(() -> binding.cdoLivenewsItemMoreContainer.removeAllViews());
        newsRepository
                .fetchTopic(Objects.requireNonNull(newsItem.getTopicParentId())
                        , topicItemKotlin -> new Handler(Looper.getMainLooper()).post(() -> {
                            // A null topic reply still produces a card, built with a null topic
                            // id.
                            NewsCardLayout newsCardLayout = new NewsCardLayout(topicItemKotlin != null
                                    ? topicItemKotlin.getTopicId() : null, false
                                    , this.position + 1, context);
                            newsCardLayout.setOnCardClicked(clickedItem -> {
                                showNewsItem(newsCardLayout.getNewsItem(), this.position + 1);
                                StatsReceiver
                                        .broadcastLiveNewsStats(context
                                                , "live_news_more_clicked", clickedItem);
                            });
                            binding.cdoLivenewsItemMoreContainer.addView(newsCardLayout);
                        })
                );
        newsRepository
                .fetchTopic(newsItem.getTopicParentId(), topicItemKotlin -> new Handler(Looper.getMainLooper()).post(() -> {
                    NewsCardLayout newsCardLayout = new NewsCardLayout(topicItemKotlin != null
                            ? topicItemKotlin.getTopicId() : null, false
                            , this.position + 2, context);
                    newsCardLayout.setOnCardClicked(clickedItem -> {
                        showNewsItem(newsCardLayout.getNewsItem(), this.position + 2);
                        StatsReceiver
                                .broadcastLiveNewsStats(context
                                        , "live_news_more_clicked", clickedItem);
                    });
                    binding.cdoLivenewsItemMoreContainer.addView(newsCardLayout);
                })
                );

    }

    /**
     * Splits the content on " \n \n". Each search restarts 4 characters past the previous match,
     * the separator's length, so matches never overlap. For "A \n \nB \n \nC" the positions are 1
     * and 6, followed by the content length 11. The paragraphs become substring(0,1) = "A" and
     * substring(1,6) = " \n \nB", which reads "B" after the separator is removed, then "C".
     */
    private void setupParagraphs() {
        // Clearing first means that a second run, once the content arrives, replaces the
        // paragraphs instead of adding to them.
        binding.paragrahpHolder.removeAllViews();

        paragraphViews = new ArrayList();

        ArrayList paragraphPosition = new ArrayList();
        // Holds -1 when the content has no separator; the branch below handles that case.
        paragraphPosition.add(newsItem.getContent().indexOf(" \n \n"));

        while (newsItem.getContent().indexOf(" \n \n", (int) paragraphPosition
                .get(paragraphPosition.size() - 1) + 4) != -1) {
            paragraphPosition.add(paragraphPosition.size(), newsItem.getContent()
                    .indexOf(" \n \n", (int) paragraphPosition
                            .get(paragraphPosition.size() - 1) + 4));
        }

        // The text after the last separator, or the whole text without one, ends at the content end.
        if ((int) paragraphPosition.get(0) == -1) {
            // With no separator the whole content is one paragraph; empty content gives an end of
            // 0 and one empty text view.
            paragraphPosition.set(0, newsItem.getContent().length());
        } else if ((int) paragraphPosition.get(paragraphPosition.size() - 1) + 4 < newsItem.getContent().length()) {
            paragraphPosition.add(newsItem.getContent().length());
        }

        for (int i = 0; i< paragraphPosition.size(); i++) {

            try {
                // The image is placed only after the first paragraph; later paragraphs are text
                // alone.
                if (i == 0) {

                    int index = (int) paragraphPosition.get(i);

                    TextView textView = createParagraphView();

                    textView.setText(newsItem.getContent().substring(0, index)
                            .replace(" \n \n", ""));

                    binding.paragrahpHolder.addView(textView, textParams);

                    ImageView imageView = new ImageView(context);
                    binding.paragrahpHolder.addView(imageView, imageParams);

                    // The height is 0.5625 of the screen width, a 16:9 frame; a 1080 px wide
                    // screen gives (int) 607.5 = 607 px.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) (DeviceUtil.getScreenWidth(context)*0.5625)));

                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    String url = newsItem.getImageUrl();
                    // Picasso's load rejects an empty path with an exception, so a non-empty
                    // string is passed instead.
                    if (TextUtils.isEmpty(url)) url = "randomUrl";

                    try {
                        // onlyScaleDown keeps images smaller than 1080×720 at their own size and
                        // only shrinks larger ones.
                        Picasso.get().load(url)
                                .resize(1080, 720)
                                .onlyScaleDown()
                                .into(imageView);

                    } catch (Exception e) {
                        // Handles only exceptions thrown while the request is built.
                        NewsHelper.showPlaceholderImage(context, imageView);
                    }

                    paragraphViews.add(textView);
                    paragraphViews.add(imageView);
                } else {
                    // The slice starts at the previous separator, so it begins with " \n \n", and
                    // the replace below removes it.
                    int startIndex = (int) paragraphPosition.get(i - 1);

                    int endIndex = (int) paragraphPosition.get(i);

                    TextView textView = createParagraphView();
                    textView.setText(newsItem.getContent()
                            .substring(startIndex, endIndex)
                            .replace(" \n \n", ""));

                    binding.paragrahpHolder.addView(textView, textParams);
                    paragraphViews.add(textView);
                    ClogLogger.logDebug("NewsItemFragment", "setupTexts: " + i);
                }
            } catch (Exception e) {
                ClogLogger.logDebug("NewsItemFragment", "setupTexts: " + e.getMessage());
            }
        }

        // The listener is set again on each run, so it always opens the URL of the item currently
        // shown.
        binding.cdoLivenewsItemSourceLink.setOnClickListener(view ->
                IntentUtil.webPageIntent(context, newsItem.getProviderHeadlineUrl()));

        // For empty content the shimmer stays visible; a later run from onTopicFetched hides it.
        if (!newsItem.getContent().isEmpty()) {
            binding.cdoNewsShimmerLayout1.setVisibility(View.GONE);
        }

    }

    /**
     * Each paragraph gets 18sp text, clickable web links, 6dp of extra line spacing and the
     * customization's text color.
     */
    private TextView createParagraphView() {

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        textView.setAutoLinkMask(Linkify.WEB_URLS);

        textView.setLineSpacing(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6
                , getResources().getDisplayMetrics()), 1);

        int dp16 = CustomizationUtil.convertDpToPixel(16,context);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        textParams.setMargins(dp16, 0, dp16, 0);

        textView.setLayoutParams(textParams);

        textView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());

        return textView;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is tied to this fragment's lifecycle, so results are delivered only once it
        // is started, after onCreateView has set binding. A missing position key reads as 0.
        getParentFragmentManager().setFragmentResultListener
                ("newsItemBundleKey", this, (requestKey, result) -> {
                    try {
                        NewsItemKotlin newsItem = (NewsItemKotlin) result.getSerializable("newsItemKey");
                        int newsPositionKey = result.getInt("newsPositionKey");
                        showNewsItem(newsItem, newsPositionKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onDestroy();
                    }
                });
    }

    @Override public void onDestroy() {

        super.onDestroy();
        // The static listener is cleared only if it still points to this instance, so another
        // instance's registration is left alone.
        if (ArticleListReceiver.articleListener == this) {
            ArticleListReceiver.articleListener = null;
        }
        // application comes from onAttach. The current ad is destroyed and this fragment's
        // observers on the ad list are removed.
        AdManager adManager = application.getAdManager();
        if (adManager != null) {
            if (currentAd != null) {
                adManager.destroyAd(currentAd);
            }
            adManager.getAdList().removeObservers(this);
        }

    }

    /**
     * Runs before onCreate and onCreateView, which both rely on context, application and the timer
     * set here.
     */
    @Override public void onAttach(@NonNull Context context1) {
        super.onAttach(context1);
        context = context1;

        application = CalldoradoApplication.getInstance(context);

        // Broadcast on each attachment, before any item has been shown.
        StatsReceiver.broadcastStats(context
                , "live_news_detailed_shown", null);

        adRefreshTimer = new AdRefreshTimer(() -> {
            StatsReceiver.broadcastStats(context
                    , "adshown_1sec_news_detailed", null);

            return null;
        });
    }

    @Override public void onPause() {
        super.onPause();
        // The timer is paused with the fragment and resumed in onResume.
        adRefreshTimer.pause();
    }

    @Override public void onResume() {
        super.onResume();
        // Marks the detailed news screen as current each time it comes back to the foreground.
        application.screenState = CalldoradoApplication.ScreenState.NEWS_SCREEN_DETAILED;
        adRefreshTimer.resume();
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        ClogLogger.logDebug("NewsItemFragment", "setupDialog 1: ");

        // Inflated with no parent and not attached; the fragment manager attaches the returned
        // root.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context)
                , R.layout.cdo_livenews_item_layout
                , null
                , false);

        // 16 padding
        int dp16 = CustomizationUtil
                .dpToPx(context, 16);

        imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        imageParams.setMargins(0, dp16, 0, 0);
        // Text blocks get half the padding (8dp) at the sides and 16dp above; images get only the
        // 16dp top margin.
        textParams.setMargins(dp16 / 2, dp16, dp16 / 2, 0);

        adContainerLl = binding.getRoot().findViewById(R.id.ad_container_ll);
        adContainer = binding.getRoot().findViewById(R.id.ad_container);

        // applyColors and showAds both need binding, so they come after inflation.
        applyColors();
        showAds();

        return binding.getRoot();
    }

    private void showAds() {

        // With ads turned off in the config, the whole ad wrapper is hidden and no ad is
        // requested.
        if (application.getConfigs().getAdConfig().isShowAds()) {
            loadNativeAds();
        } else {
            adContainerLl.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a native ad if needed and shows it in the ad container
     * once the ad list is updated.
     */
    private void loadNativeAds() {

        // A new load is skipped while the application reports one in progress.
        if (!application.isNativeAdLoading()) {
            application.getAdManager().loadNativeAd();
        }

        // Observed with the view lifecycle, so updates stop when the view is destroyed.
        application.getAdManager().getAdList().observe(getViewLifecycleOwner(), adModels -> {

            // No ad available
            if (currentAd instanceof NoAdAvailable) {
                return;
            }

            // Only the first non-empty list fills the slot; once currentAd is set, later updates
            // change nothing.
            if (currentAd == null && !adModels.isEmpty()) {

                currentAd = application.getAdManager().getNativeAd();

                broadcastFillStats(currentAd.getAdUnit());

                AdUtils.AdManagerAd adManagerAd = null;

                View adView = null;
                // When no ad view can be built from the ad, the wrapper is hidden instead.
                if ((adManagerAd = AdUtils
                        .createAdManagerAd(context, application.getAdManager(), currentAd)) != null) {
                    adView = adManagerAd.getAdView();

                    StatsReceiver.broadCastAdsSdkAdLoadedEvent(
                            context, adManagerAd.getProviderName(), currentAd.getAdUnit()
                    );
                }

                if (adView != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    // The timer starts only after the ad view is in the container.
                    adRefreshTimer.start(1000L);
                } else {
                    // Hide the ad container
                    adContainerLl.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Each filled ad is reported under four fill-type names.
     */
    private void broadcastFillStats(String adUnit) {
        StatsReceiver.broadCastFillType(context, "ActivityFillOld", adUnit);
        StatsReceiver.broadCastFillType(context, "ActivityFill", adUnit);
        StatsReceiver.broadCastFillType(context, "ActivityFill_news", adUnit);
        StatsReceiver.broadCastFillType(context, "activityfill_news_detailed", adUnit);
    }

    @Override public void onTopicFetched(String content) {
        // A local copy is used because a later request can replace requestedItem before the posted
        // block runs. The content is stored on the requested item even if another item is shown by
        // then, but the views are redrawn only if it is still the one on screen.
        final NewsItemKotlin requested = requestedItem;
        requested.setContent(content);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requested == newsItem) {
                setupParagraphs();
            }
        });
    }

    /**
     * Nothing is done on failure, so an empty article keeps its shimmer.
     */
    @Override public void onFetchFailed() {

    }

}

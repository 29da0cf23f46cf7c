/*
 * Shows one news article in a scrolling card, splits its text into paragraphs with ad containers
 * between them, and lets the reader jump to related stories. setItem stores the article and index
 * and calls setData, which fills the header and the related-story cards and, if the body is empty,
 * fetches it before setupTexts rebuilds the body. setupTexts places a top ad, the first paragraph
 * and a hero image, then the remaining paragraphs. After layout it inserts more ad slots about
 * every screen height of text, and a scroll listener loads each slot once it nears the visible
 * area. waterfallList, shared by setupTexts and loadAd, makes sure each slot position requests an
 * ad only once per article.
 */
package com.calldorado.ui.news.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.AdScreenObserver;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoLivenewsItemLayoutBinding;
import com.calldorado.receivers.chain.LiveNewsReceiver;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.NewsCardLayout;
import com.calldorado.ui.news.NewsFetcher;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.IntentUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import unnamed.ClogLogger;
import unnamed.NewsImageLoader;

public class NewsItemLayout extends LinearLayout implements NewsFetcher.ContentListener {

    private CdoLivenewsItemLayoutBinding binding;
    private final static String TAG = "NewsItemLayout";
    private NewsItemKotlin item;
    /**
     * Index of the shown article in its feed; the related cards use the next two indexes and pass
     * them back into setItem when clicked.
     */
    private int curIndex = 0;
    /**
     * Cached visible height of the scroll view; 0 means it has not been measured yet, so the
     * scroll listener measures it on its first event.
     */
    private int scrollViewHeight;
    /**
     * 250dp in pixels, used as the look-ahead distance below the visible area within which an ad
     * slot starts loading.
     */
    private int dps250;

    private int margin;
    private LayoutParams marginsLp;
    private LayoutParams marginTopLp;
    /**
     * Ad slot positions that have already requested an ad for the current article; cleared
     * whenever the body is rebuilt so a new article loads its ads again.
     */
    private ArrayList<Integer> waterfallList = new ArrayList<>();
    /**
     * Paragraph and image views in display order, excluding ad slots, measured later by
     * addAdsToNews to decide where extra ads go.
     */
    ArrayList<View> textViews;

    public NewsItemLayout(Context context) {
        super(context);
        scrollViewHeight = 0;
        init();
    }

    public NewsItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scrollViewHeight = 0;
        init();
    }

    public NewsItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollViewHeight = 0;
        init();
    }

    private void init() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Inflated without a parent and attached below with addView, so this LinearLayout wraps
        // the bound root view.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.cdo_livenews_item_layout, null, false);

        margin = CustomizationUtil.dpToPx(getContext(), 16);
        dps250 = CustomizationUtil.dpToPx(getContext(), 250);
        marginTopLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        marginsLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        marginTopLp.setMargins(0, margin, 0, 0);
        // Paragraphs get half the margin on each side plus a full top margin; with 16dp that is
        // 8dp sides and 16dp top.
        marginsLp.setMargins(margin / 2, margin, margin / 2, 0);

        setColors();

        addView(binding.getRoot());

    }

    /**
     * Applies the app's color customization to the card, using the text color for body and
     * metadata and the accent color for the related-stories header and its divider.
     */
    private void setColors() {
        ColorCustomization customization = CalldoradoApplication.getInstance(getContext()).getColorCustomization();
        binding.getRoot().setBackgroundColor(customization.getCardBackground());
        binding.cdoLivenewsItemTitle.setTextColor(customization.getTextColor());
        binding.cdoLivenewsItemDescription.setTextColor(customization.getTextColor());
        binding.cdoLivenewsItemDate.setTextColor(customization.getTextColor());
        binding.cdoLivenewsItemSourceName.setTextColor(customization.getTextColor());
        binding.cdoLivenewsItemSourceLink.setTextColor(customization.getTextColor());
        binding.cdoLivenewsItemDateSeperator.setTextColor(customization.getTextColor());
        binding.cdoLivenewsItemMore.setTextColor(customization.getAccentColorForContext(getContext()));
        binding.cdoLivenewsItemMoreSeperator.setBackgroundColor(customization.getAccentColorForContext(getContext()));
    }

    /**
     * Fills the header fields and starts the shimmer, builds the body from whatever content the
     * item already holds, and sets up the related cards. Source and content must be non-null or
     * requireNonNull throws.
     */
    private void setData() {
        binding.cdoLivenewsItemTitle.setText(item.getTitle());
        binding.cdoLivenewsItemDescription.setText(item.getDescription());
        binding.cdoLivenewsItemSourceName.setText(Objects.requireNonNull(item.getSource()).getName());
        binding.cdoLivenewsItemDate.setText(NewsImageLoader.getTimeAgo(getContext(), item.getPublishedTimestamp()));
        binding.cdoLivenewsItemSourceLink.setText(item.getProviderHeadlineUrl());
        // The shimmer stays visible until setupTexts finds non-empty content and hides it.
        binding.cdoNewsShimmerLayout1.startShimmer();
        setupTexts();
        setupMore();

        // Content not loaded yet: fetch it, result arrives in onContentFetched
        if (Objects.requireNonNull(item.getContent()).isEmpty()) {
            ClogLogger.log(TAG, "setData: ");
            // Captures the item this fetch was started for, because setItem may switch to another
            // article before the content arrives.
            final NewsItemKotlin requested = item;
            LiveNewsReceiver.fetchContent(getContext(), item.getHeadlineId(), new NewsFetcher.ContentListener() {
                @Override
                public void onContentFetched(String content) {
                    requested.setContent(content);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Redraws only if the same article is still shown; the fetched text is
                        // still stored on the requested item, so it is ready if that item is shown
                        // again.
                        if (requested == item) {
                            setupTexts();
                        }
                    });
                }

                @Override
                public void onError() {
                    NewsItemLayout.this.onError();
                }
            });
        }
    }

    /**
     * Replaces the related-story section with two NewsCardLayout cards built from the article's
     * parent topic, numbered curIndex + 1 and curIndex + 2.
     */
    private void setupMore() {
        NewsRepositoryKotlin repositoryKotlin = new NewsRepositoryKotlin(getContext());

        // The clear is queued on the main thread before either card is queued, so cards left from
        // the previous article are removed before new ones are added.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                binding.cdoLivenewsItemMoreContainer.removeAllViews();
            }
        });

        repositoryKotlin.getTopic(Objects.requireNonNull(item.getTopicParentId()), (topicItemKotlin) -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                // A missing topic gives the card a null topic id.
                NewsCardLayout card = new NewsCardLayout(topicItemKotlin != null ? topicItemKotlin.getTopicId() : null, false, curIndex + 1, getContext());
                card.setOnCardClicked(new NewsCardLayout.OnCardClickedListener() {
                    @Override
                    public void onCardClicked(String headline_id) {

                    }

                    @Override
                    public void onCardClicked(View view, String headline_id) {
                        // Clicking a card reuses this layout: setItem scrolls to the top and loads
                        // the card's article with the card's index.
                        setItem(card.getNewsItem(), curIndex + 1);
                        StatsReceiver.broadcastLiveNewsStats(getContext(), "live_news_more_clicked", headline_id);
                    }
                });

                binding.cdoLivenewsItemMoreContainer.addView(card);
            });
        });

        // Same as the first card but one index further, so the two cards show consecutive entries.
        repositoryKotlin.getTopic(item.getTopicParentId(), (topicItem) -> {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                NewsCardLayout card = new NewsCardLayout(topicItem != null ? topicItem.getTopicId() : null, false, curIndex + 2, getContext());
                card.setOnCardClicked(new NewsCardLayout.OnCardClickedListener() {
                    @Override
                    public void onCardClicked(String headline_id) {

                    }

                    @Override
                    public void onCardClicked(View view, String headline_id) {
                        setItem(card.getNewsItem(), curIndex + 2);
                        StatsReceiver.broadcastLiveNewsStats(getContext(), "live_news_more_clicked", headline_id);
                    }
                });
                binding.cdoLivenewsItemMoreContainer.addView(card);
            });
        });


    }

    /**
     * Rebuilds the article body from the item's content, split at each four-character separator
     * made of a space, a newline, a space and a newline.
     */
    private void setupTexts() {

        // Clearing the holder and waterfallList lets an article be rebuilt from scratch, for
        // example once fetched content arrives.
        binding.paragrahpHolder.removeAllViews();
        waterfallList.clear();
        textViews = new ArrayList<>();

        // Positions of the paragraph separators in the content
        ArrayList<Integer> textSplitter = new ArrayList<>();

        // The first separator position, or -1 if there is none; the loop below appends each later
        // one, searching past the previous one.
        textSplitter.add(item.getContent().indexOf(" \n \n"));

        // Example: for "A \n \nB" the separator is found at 1 and no other exists, so the list is
        // [1]; since 1 + 4 = 5 is less than the length 6, the final check adds 6, giving [1, 6].
        while (item.getContent().indexOf(" \n \n", textSplitter.get(textSplitter.size() - 1) + 4) != -1) {
            textSplitter.add(textSplitter.size(), item.getContent().indexOf(" \n \n", textSplitter.get(textSplitter.size() - 1) + 4));
        }

        // The text after the last separator, or the whole text without one, ends at the content end.
        if (textSplitter.get(0) == -1) {
            textSplitter.set(0, item.getContent().length());
        } else if (textSplitter.get(textSplitter.size() - 1) + 4 < item.getContent().length()) {
            textSplitter.add(item.getContent().length());
        }

        // Each entry is the end of a paragraph; with [1, 6] the first paragraph is substring(0, 1)
        // = "A" and the second is substring(1, 6) with the separator removed = "B".
        for (int i = 0; i < textSplitter.size(); i++) {
            try {
                // The first paragraph comes after a top ad slot, which is loaded at once as
                // position 1, and is followed by the article image.
                if (i == 0) {
                    LinearLayout adView = getAdView();
                    binding.paragrahpHolder.addView(adView, i, marginTopLp);
                    loadAd(adView, 1);
                    int index = textSplitter.get(i);

                    TextView tv = getTextView();
                    tv.setText(item.getContent().substring(0, index).replace(" \n \n", ""));
                    binding.paragrahpHolder.addView(tv, marginsLp);

                    ImageView imageView = new ImageView(getContext());
                    binding.paragrahpHolder.addView(imageView, marginTopLp);

                    // The image height is 0.5625 of the screen width, so a screen 1080px wide
                    // gives an image 607px tall.
                    imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (DeviceUtil.getScreenWidth(getContext()) * 0.5625)));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // An empty image URL is replaced with a placeholder string, because Picasso
                    // rejects an empty path and the load would fail.
                    String url = TextUtils.isEmpty(item.getImageUrl()) ? "randomUrl" : item.getImageUrl();

                    try {
                        // onlyScaleDown shrinks images larger than 1080x720 and leaves smaller
                        // ones at their size.
                        Picasso.get()
                                .load(url)
                                .resize(1080, 720)
                                .onlyScaleDown()
                                .into(imageView);
                    } catch (Exception e) {
                        NewsImageLoader.loadFallbackImage(getContext(), imageView);
                    }

                    textViews.add(tv);
                    textViews.add(imageView);
                } else {
                    // Later paragraphs run from the previous separator to the next one; the
                    // leading separator is stripped by the replace.
                    int index1 = textSplitter.get(i - 1);
                    int index2 = textSplitter.get(i);

                    TextView tv = getTextView();
                    tv.setText(item.getContent().substring(index1, index2).replace(" \n \n", ""));
                    binding.paragrahpHolder.addView(tv, marginsLp);
                    textViews.add(tv);
                    ClogLogger.log(TAG, "setupTexts: " + i);
                }

            } catch (Exception e) {
                ClogLogger.log(TAG, "setupTexts: " + e.getMessage());
            }
        }

        binding.cdoLivenewsItemSourceLink.setOnClickListener(view -> {
            IntentUtil.webPageIntent(getContext(), item.getProviderHeadlineUrl());
        });

        // Empty content means the text is still being fetched, so the shimmer keeps showing.
        if (!item.getContent().isEmpty())
            binding.cdoNewsShimmerLayout1.setVisibility(GONE);

        // Posted so that the scroll view and paragraphs have been measured before ad positions are
        // computed from their heights.
        binding.cdoLivenewsItemSv.post(() -> {
            ClogLogger.log(TAG, "setupTexts: " + binding.cdoLivenewsItemSv.getMeasuredHeight());
            addAdsToNews(binding.cdoLivenewsItemSv.getMeasuredHeight(), textViews);
        });


        // Load ad containers that come within dps250 below the visible area
        binding.cdoLivenewsItemSv.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Counts ad slots in holder order so each gets the same position number on every
            // scroll event; the top slot is 1 and is already in waterfallList.
            int lastAds = 0;

            if (scrollViewHeight == 0) {
                scrollViewHeight = binding.cdoLivenewsItemSv.getMeasuredHeight();
            }

            int bottom = binding.cdoLivenewsItemSv.getScrollY() + scrollViewHeight;

            for (int i = 0; i < binding.paragrahpHolder.getChildCount(); i++) {
                View v = binding.paragrahpHolder.getChildAt(i);

                // Ad slots are the only LinearLayout children; paragraphs are TextViews and the
                // image is an ImageView.
                if (v instanceof LinearLayout) {
                    lastAds++;
                    ClogLogger.log(TAG, "AdFound: " + v.getY() + ", " + bottom);
                    // A slot loads when its top is at or below the visible bottom and no more than
                    // 250dp further down; loadAd ignores positions already requested.
                    if (v.getY() >= bottom && (v.getY() - bottom) <= dps250) {
                        loadAd((LinearLayout) v, lastAds);
                    }
                }
            }
        });
    }


    /**
     * Builds a paragraph view with 18sp text, web URLs linkified, 6dp extra line spacing and the
     * customized text color.
     */
    private TextView getTextView() {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        tv.setAutoLinkMask(Linkify.WEB_URLS);

        tv.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, this.getResources().getDisplayMetrics()), 1);
        int px = CustomizationUtil.convertDpToPixel(16, getContext());
        LayoutParams llTxtlp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llTxtlp1.setMargins(px, 0, px, 0);
        tv.setLayoutParams(llTxtlp1);
        tv.setTextColor(CalldoradoApplication.getInstance(tv.getContext()).getColorCustomization().getTextColor());
        return tv;
    }

    /**
     * Creates an empty ad container with a minimum height of 250dp, colored from the customization
     * when the UI config asks for a custom ad background and with a fixed color otherwise.
     */
    private LinearLayout getAdView() {
        LinearLayout adLayoutView = new LinearLayout(getContext());

        adLayoutView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        adLayoutView.setMinimumHeight(CustomizationUtil.convertDpToPixel(250, getContext()));

        adLayoutView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (CalldoradoApplication.getInstance(getContext()).getConfigs().getUiConfig().useCustomAdBackground()) {
            adLayoutView.setBackgroundColor(CalldoradoApplication.getInstance(getContext()).getColorCustomization().getMainColor(false));
        } else {
            adLayoutView.setBackgroundColor(Color.parseColor("#e8e8e8"));
        }
        return adLayoutView;
    }

    /**
     * Requests a news-placement ad for a slot, at most once per position per article; the slot is
     * hidden if the result is null or has no fill.
     */
    private void loadAd(LinearLayout adView, final int position) {
        if (waterfallList.contains(position)) {
            return;
        } else {
            waterfallList.add(position);
        }

        final int lastAd = position;

        new AdScreenObserver(getContext(), adResultSet -> {
            if (adResultSet == null) {
                ClogLogger.log(TAG, "adResultSet is null..returning");
                adView.setVisibility(GONE);
                return;
            }
            if (!adResultSet.isFillSuccess()) {
                ClogLogger.log(TAG, "adResultSet does not have a fill..returning");
                adView.setVisibility(GONE);
                return;
            }

            ClogLogger.log(TAG, "loadAd: " + position);
            adView.setVisibility(VISIBLE);
            // The stats event name ends with the slot's position, so each slot's loads are counted
            // separately.
            StatsReceiver.broadcastStats(getContext(), "live_news_card_ad_loaded_expand_" + lastAd, null);

            // Clears the container first so only the new ad view is shown in it.
            adView.removeAllViews();
            adView.addView(adResultSet.getAdLoader().getAdView());
        }, AdScreenObserver.PlacementType.NEWS_PLACEMENT, AdResultSet.LoadedFrom.LIVE_NEWS);
    }

    /**
     * Walks the paragraph and image views, adding each height plus the margin, and inserts an ad
     * slot after a view once the total reaches the visible scroll height, then starts counting
     * again from 0.
     */
    private void addAdsToNews(int scrollViewHeight, ArrayList<View> viewList) {
        int height = 0;
        // Starts at 1 for the top ad slot already in the holder; it is increased before each
        // insertion, so i + lastAd is the holder index just after view i.
        int lastAd = 1;
        ClogLogger.log(TAG, "amount of views" + viewList.size());
        for (int i = 0; i < viewList.size(); i++) {
            int view_height = viewList.get(i).getHeight();

            ClogLogger.log(TAG, "addAdsToNews: " + view_height + " i = " + i);


            height = height + view_height + margin;

            if (height >= scrollViewHeight) {
                lastAd++;
                ClogLogger.log(TAG, "addAdsToNews i : " + i);
                ClogLogger.log(TAG, "addAdsToNews: " + height + " " + scrollViewHeight);
                LinearLayout adView = getAdView();
                // Example: the top slot puts view 0 at holder index 1; the first insert after view
                // 0 uses 0 + 2 = 2, placing the slot right after it. These slots are only added
                // here and are loaded later by the scroll listener.
                binding.paragrahpHolder.addView(adView, i + lastAd, marginTopLp);
                height = 0;
            }
        }
    }

    /**
     * Entry point for showing an article; resets the scroll, shows the shimmer and refills every
     * section for the new item.
     */
    public void setItem(NewsItemKotlin item, int curIndex) {
        binding.cdoLivenewsItemSv.scrollTo(0, 0);
        this.item = item;
        this.curIndex = curIndex;
        binding.cdoNewsShimmerLayout1.setVisibility(VISIBLE);
        setData();
    }

    @Override
    public void onContentFetched(String content) {
        // Stores the text on whichever item is current and rebuilds the body on the main thread.
        item.setContent(content);
        new Handler(Looper.getMainLooper()).post(this::setupTexts);
    }

    @Override
    public void onError() {

    }
}

/*
 * A card view that shows one news article for a topic. It inflates the card layout with a shimmer
 * placeholder, applies the host's color customization and asks NewsManager for the article at
 * indexToFetch. The fetch result is posted to the main thread. There the card either fills its
 * texts, link and image and reveals the content group, or hides itself and tells the failure
 * listener. Taps on the card are debounced, recorded, broadcast as a stats event and passed to the
 * click listener with the topic id.
 */
package com.calldorado.ui.news;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.ColorUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardInteractionStore;
import com.calldorado.util.IntentUtil;
import com.facebook.shimmer.ShimmerFrameLayout;

public class NewsCardLayout extends LinearLayout implements NewsManager.OnSingleNewsItemFetchListener {

    private static final String TAG = "NewsCardLayout";
    private OnCardClickedListener clickListener;

    private OnCardFailedToLoadListener failedListener;

    private Context context;
    private NewsItemKotlin newsItem;
    private View view;
    private ShimmerFrameLayout shimmerFrameLayout;

    private TextView titleTv, dateTv, descTv, linkTv, seperatorTv;
    private ImageView expandBtn;
    private Group viewsGroup;
    private AppCompatImageView imageView;

    private String topicId;
    /**
     * When true the title line shows the topic name and the description line shows the article
     * title; when false they show the article's own title and description.
     */
    private boolean shouldTitleBeCategory = true;
    /**
     * Index into the topic's articles after NewsManager has sorted them; an index past the end
     * makes the fetch report a null item, so the card hides itself.
     */
    private int indexToFetch;
    /**
     * Elapsed-realtime of the last accepted click, read by the one-second debounce in
     * onCardClicked.
     */
    private long mLastClickTime = 0;
    /**
     * Set by the fetch callback; until then it is empty, so an early click sends the stats event
     * with no topic suffix.
     */
    private String mTopicName = "";


    //region Inflation
    public NewsCardLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    public NewsCardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        init();
    }

    public NewsCardLayout(String topicId, boolean shouldTitleBeCategory, int index,
                          Context context) {
        super(context);
        this.topicId = topicId;
        this.context = context;
        this.shouldTitleBeCategory = shouldTitleBeCategory;
        indexToFetch = index;

        init();
    }

    private void init() {
        ClogLogger.logDebug(TAG, "init: " + topicId);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.cdo_livenews_layout, null);


        titleTv = view.findViewById(R.id.cdo_livenews_title);
        descTv = view.findViewById(R.id.cdo_livenews_desc);
        imageView = view.findViewById(R.id.cdo_livenews_iv);
        dateTv = view.findViewById(R.id.cdo_livenews_date);
        linkTv = view.findViewById(R.id.cdo_livenews_link);
        shimmerFrameLayout = view.findViewById(R.id.cdo_livenews_shimmering);
        seperatorTv = view.findViewById(R.id.cdo_livenews_seperator);
        expandBtn = view.findViewById(R.id.cdo_livenews_expand_btn);

        viewsGroup = (Group)
                view.findViewById(R.id.cdo_livenews_layout_group);
        // Content stays hidden and the placeholder shown until a fetched item arrives.
        viewsGroup.setVisibility(GONE);

        view.findViewById(R.id.cdo_livenews_placeholder).setVisibility(VISIBLE);
        expandBtn.setVisibility(VISIBLE);

        setupColors();

        // This card is the listener, and onSingleNewsItemFetchComplete posts its view work to the
        // main looper rather than touching views on whatever thread calls it.
        NewsManager.getInstance(getContext()).fetchNewsItem(topicId, this, indexToFetch);

        setOnClickListener(this::onCardClicked);

        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    }
    //endregion


    private void setupColors() {

        ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();

        expandBtn.setColorFilter(colorCustomization.getAccentColor(context), PorterDuff.Mode.SRC_IN);

        view.setBackgroundColor(colorCustomization.getCardBackground());
        titleTv.setTextColor(colorCustomization.getTextColor());
        descTv.setTextColor(colorCustomization.getTextColor());
        dateTv.setTextColor(colorCustomization.getTextColor());
        linkTv.setTextColor(colorCustomization.getTextColor());

        // 255 * 0.326 truncates to 83, so the separator uses the text color at about a third
        // opacity.
        int alpha = (int) (255 * 0.326);
        int halfTransparentWhite = ColorUtils.setAlphaComponent(colorCustomization.getTextColor(), alpha);
        seperatorTv.setTextColor(halfTransparentWhite);

    }

    private void onCardClicked(View v) {

        // A click less than 1000 ms after the last accepted one is dropped. For example, a last
        // click at 5000 ms and this one at 5800 ms gives 800 < 1000.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        // Interactions are keyed by the topic id's hash code, so topicId must be non-null when the
        // card is tapped.
        CardInteractionStore.getInstance(getContext()).reportInteraction(topicId.hashCode());

        if (mTopicName != null) {
            // Spaces become underscores and the name is lowercased, so a topic named "Top Stories"
            // yields the event "live_news_topic_top_stories".
            StatsReceiver.broadcastStats(getContext(),
                    "live_news_topic_" + mTopicName.replace(" ", "_").toLowerCase(), null);

        }

        // clickListener must have been set through setOnCardClicked before the card can be tapped.
        clickListener.onTopicClicked(topicId);

    }

    public void setOnCardClicked(OnCardClickedListener onCardClicked) {
        clickListener = onCardClicked;
    }

    public void setOnCardFailedListener(OnCardFailedToLoadListener onCardFailedToLoadListener) {
        failedListener = onCardFailedToLoadListener;
    }

    public NewsItemKotlin getNewsItem() {
        return newsItem;
    }

    @Override
    public void onSingleNewsItemFetchComplete(String topicName, @Nullable NewsItemKotlin newsItem) {
        ClogLogger.logDebug(TAG, "onSingleNewsItemFetchComplete: " + topicName + ", " + newsItem);

        // Stored right away on the calling thread, so clicks that come before the posted update
        // can already name the topic in stats.
        mTopicName = topicName;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // View changes must run on the UI thread, so every update happens in this runnable on the
        // main looper. That includes storing the item that getNewsItem returns, which therefore
        // stays null until the runnable runs.
        Runnable r = () -> {
            if (newsItem != null) {
                view.findViewById(R.id.cdo_livenews_placeholder).setVisibility(GONE);
                this.newsItem = newsItem;
                if (shouldTitleBeCategory) {
                    titleTv.setText(topicName);
                    descTv.setText(newsItem.getTitle());
                } else {
                    titleTv.setText(newsItem.getTitle());
                    descTv.setText(newsItem.getDescription());
                }
                dateTv.setText(NewsHelper.formatTimeAgo(context, newsItem.getPublishedTimestamp()));
                linkTv.setText(newsItem.getSource().getSourceName());

                linkTv.setOnClickListener(view -> IntentUtil.webPageIntent(context,
                        newsItem.getProviderHeadlineUrl()));

                // Image loading ends the shimmer and falls back to a topic icon when the image
                // cannot be loaded.
                NewsHelper.loadImage(context, newsItem.getImageUrl(), imageView,
                        shimmerFrameLayout, newsItem.getTopicParentId());

                viewsGroup.setVisibility(VISIBLE);

            } else {
                // A null item means the fetch failed or found no article at the index; the whole
                // card collapses and the optional failure listener gets the topic id.
                setVisibility(GONE);
                if (failedListener != null) {
                    failedListener.onCardFailedToLoad(topicId);
                }
            }
        };
        mainHandler.post(r);
    }


    public interface OnCardClickedListener {
        void onTopicClicked(String topicId);
    }

    public interface OnCardFailedToLoadListener {
        void onCardFailedToLoad(String topicId);
    }
}

/*
 * A card that shows one news item from a topic and then reports clicks and load failures to its
 * caller. On construction it inflates the card layout, hides the content group behind a
 * placeholder, applies the color customization and asks NewsManager for the item at indexToFetch,
 * passing itself as the callback. When the result arrives, it posts to the main thread to fill in
 * the title, description, date, source link and image. If the item is null, it instead hides the
 * whole card and tells the failure listener. Clicks are ignored within one second of the last
 * accepted click; an accepted click is recorded, sent as a stats event and forwarded to the click
 * listener.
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

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.util.IntentUtil;
import com.facebook.shimmer.ShimmerFrameLayout;

import unnamed.CardInteractionStore;
import unnamed.NewsFormatter;

public class NewsCardLayout extends LinearLayout implements NewsManager.OnSingleNewsItemFetchComplete {

    private static final String TAG = "NewsCardLayout";

    private String topicId;
    private NewsItemKotlin newsItem;
    /**
     * Position of the wanted item in the topic's item list after NewsManager has sorted that list
     * by date.
     */
    private int indexToFetch;
    private Context context;

    /**
     * When true, the title shows the topic name and the description shows the item's title; when
     * false, they show the item's title and description.
     */
    private boolean shouldTitleBeCategory = true;
    private View view;
    private TextView titleTv;
    private TextView descTv;
    private TextView dateTv;
    private TextView linkTv;
    private ImageView expandBtn;
    private TextView seperatorTv;
    private AppCompatImageView imageView;
    private ShimmerFrameLayout shimmerFrameLayout;
    private Group viewsGroup;
    private OnCardClickedListener clickListener;
    private OnCardFailedToLoadListener failedListener;

    /**
     * Elapsed-realtime value of the last accepted click; starting at 0 lets the first click pass
     * once the device has been up for over a second.
     */
    private long mLastClickTime = 0;
    /**
     * Filled in by the fetch callback, so a click before loading finishes sends the event name
     * "live_news_topic_" with nothing after it.
     */
    private String mTopicName = "";

    /**
     * Fields are assigned before init() because init() reads topicId and indexToFetch to start the
     * fetch.
     */
    public NewsCardLayout(String topicId, boolean shouldTitleBeCategory, int indexToFetch, Context context) {
        super(context);
        this.topicId = topicId;
        this.context = context;
        this.shouldTitleBeCategory = shouldTitleBeCategory;
        this.indexToFetch = indexToFetch;
        init();
    }

    public NewsCardLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsCardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Re-read from the view so that the attribute constructors, which do not set the field
        // themselves, also have a context.
        context = getContext();
        ALog.INSTANCE.d(TAG, "init: " + topicId);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated without a parent, so the layout's root params are not applied; the view is
        // added at the end of init with explicit MATCH_PARENT by WRAP_CONTENT params.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cdo_livenews_layout, null);

        titleTv = view.findViewById(R.id.cdo_livenews_title);
        descTv = view.findViewById(R.id.cdo_livenews_desc);
        imageView = view.findViewById(R.id.cdo_livenews_iv);
        dateTv = view.findViewById(R.id.cdo_livenews_date);
        linkTv = view.findViewById(R.id.cdo_livenews_link);
        shimmerFrameLayout = view.findViewById(R.id.cdo_livenews_shimmering);
        seperatorTv = view.findViewById(R.id.cdo_livenews_seperator);
        expandBtn = view.findViewById(R.id.cdo_livenews_expand_btn);

        viewsGroup = view.findViewById(R.id.cdo_livenews_layout_group);
        // The real content stays hidden and the placeholder stays visible until
        // onSingleNewsItemFetchComplete gets a non-null item.
        viewsGroup.setVisibility(GONE);
        view.findViewById(R.id.cdo_livenews_placeholder).setVisibility(VISIBLE);
        expandBtn.setVisibility(VISIBLE);
        setupColors();

        // The fetch starts before a caller can set the click or failure listeners, which is why
        // the failure path checks failedListener for null.
        NewsManager.getInstance(getContext()).fetchNewsItem(topicId, this, indexToFetch);

        setOnClickListener(this::onCardClicked);

        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void setupColors() {
        ColorCustomization customization = CalldoradoApplication.getInstance(context).getColorCustomization();

        expandBtn.setColorFilter(customization.getIconColor(context),
                PorterDuff.Mode.SRC_IN);
        view.setBackgroundColor(customization.getCardBackgroundColor());
        titleTv.setTextColor(customization.getCardTextColor());
        descTv.setTextColor(customization.getCardTextColor());
        dateTv.setTextColor(customization.getCardTextColor());
        linkTv.setTextColor(customization.getCardTextColor());
        // Alpha 83 out of 255 makes the separator roughly a third as opaque as the card text.
        seperatorTv.setTextColor(ColorUtils.setAlphaComponent(customization.getCardTextColor(),83));
    }

    private void onCardClicked(View v) {
        // Preventing multiple clicks, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Record the interaction with this news category
        CardInteractionStore.getInstance(getContext()).recordInteraction(topicId.hashCode());
        if (mTopicName != null) {
            // For example, the topic name "World News" becomes the event
            // "live_news_topic_world_news".
            String cutTopicName = mTopicName.replace(" ", "_").toLowerCase();
            CalldoradoStats.dispatchCDOEvent(getContext(), "live_news_topic_" + cutTopicName);
        }

        clickListener.onTopicSelected(topicId);
    }

    public void setOnCardClicked(OnCardClickedListener listener) {
        this.clickListener = listener;
    }

    public void setOnCardFailedListener(OnCardFailedToLoadListener listener) {
        this.failedListener = listener;
    }

    public interface OnCardClickedListener {
        void onTopicSelected(String topicId);
    }

    public interface OnCardFailedToLoadListener {
        void onCardFailedToLoad(String topicId);
    }

    public NewsItemKotlin getNewsItem() {
        return newsItem;
    }

    @Override
    public void onSingleNewsItemFetchComplete(String topicName, NewsItemKotlin item) {
        ALog.INSTANCE.d(TAG, "onSingleNewsItemFetchComplete: " + topicName + ", " + item);
        mTopicName = topicName;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // A null item means the fetch failed. The card hides itself rather than leaving the
            // placeholder on screen.
            if (item != null) {
                view.findViewById(R.id.cdo_livenews_placeholder).setVisibility(GONE);
                newsItem = item;
                if (shouldTitleBeCategory) {
                    titleTv.setText(topicName);
                    descTv.setText(item.getTitle());
                } else {
                    titleTv.setText(item.getTitle());
                    descTv.setText(item.getDescription());
                }
                dateTv.setText(NewsFormatter.formatTimestamp(context, item.getPublishedTimestamp()));
                linkTv.setText(item.getSource().getName());
                // Tapping the source name opens the item's provider headline URL.
                linkTv.setOnClickListener(view -> IntentUtil.webPageIntent(context, item.getProviderHeadlineUrl()));
                // The shimmer layout is handed to the image loader together with the image view
                // and the item's topic parent id.
                NewsFormatter.loadImage(context, item.getImageUrl(), imageView, shimmerFrameLayout,
                        item.getTopicParentId());

                viewsGroup.setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
                if (failedListener != null) {
                    failedListener.onCardFailedToLoad(topicId);
                }
            }
        });
    }
}

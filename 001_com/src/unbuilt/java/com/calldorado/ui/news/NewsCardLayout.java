/*
 * Shows one news story as a card. On construction it inflates the layout, shows a placeholder,
 * applies the app's color customization and asks the shared NewsFetcher for the story at a given
 * index of a topic. The result comes back through onSingleNewsItemFetchComplete, which on the main
 * thread either fills in the card or hides it and tells the listener. Taps are debounced, recorded
 * against the topic and forwarded to the registered OnCardClickedListener.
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
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.util.IntentUtil;
import com.facebook.shimmer.ShimmerFrameLayout;

import unnamed.ClogLogger;
import unnamed.InteractionTracker;
import unnamed.NewsImageLoader;

public class NewsCardLayout extends LinearLayout implements NewsFetcher.NewsItemListener {

    private static final String TAG = "NewsCardLayout";
    private View view;
    private TextView titleTv;
    private TextView descTv;
    private AppCompatImageView imageView;
    private TextView dateTv;
    private TextView linkTv;
    private ShimmerFrameLayout shimmerFrameLayout;
    private Group viewsGroup;
    private TextView seperatorTv;
    private ImageView expandBtn;
    /**
     * When true, the title shows the topic name and the description shows the story headline;
     * otherwise the story's own title and description are used.
     */
    private boolean shouldTitleBeCategory = true;

    private int indexToFetch;
    private String topicId;
    private Context context;
    private OnCardClickedListener listener;
    private NewsItemKotlin newsItem;
    /**
     * Elapsed-realtime of the last accepted tap, used for the one-second click debounce.
     */
    private long mLastClickTime = 0;

    /**
     * Fields are assigned before init() because init immediately starts the fetch using topicId
     * and indexToFetch.
     */
    public NewsCardLayout(String topicId, boolean shouldTitleBeCategory, int index, Context context) {
        super(context);
        this.topicId = topicId;
        this.context = context;
        this.shouldTitleBeCategory = shouldTitleBeCategory;
        indexToFetch = index;
        init();
    }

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

    private void init() {
        ClogLogger.debug( TAG, "init: " + topicId);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added at the end of init with explicit match-parent
        // width and wrap-content height.
        view = inflater.inflate(R.layout.cdo_livenews_layout, null);
        titleTv = view.findViewById(R.id.cdo_livenews_title);
        descTv = view.findViewById(R.id.cdo_livenews_desc);
        imageView = view.findViewById(R.id.cdo_livenews_iv);
        dateTv = view.findViewById(R.id.cdo_livenews_date);
        linkTv = view.findViewById(R.id.cdo_livenews_link);
        shimmerFrameLayout = view.findViewById(R.id.cdo_livenews_shimmering);
        seperatorTv = view.findViewById(R.id.cdo_livenews_seperator);
        expandBtn = view.findViewById(R.id.cdo_livenews_expand_btn);
        viewsGroup = view.findViewById(R.id.cdo_livenews_layout_group);


        // Content views stay hidden and the placeholder shows until a fetched item arrives.
        viewsGroup.setVisibility(View.GONE);
        view.findViewById(R.id.cdo_livenews_placeholder).setVisibility(View.VISIBLE);
        expandBtn.setVisibility(View.VISIBLE);

        setupColors();

        // The result arrives later through onSingleNewsItemFetchComplete, so a listener registered
        // after that callback has run never hears that the card was hidden.
        NewsFetcher.getInstance(getContext()).fetchNewsItem(topicId, this, indexToFetch);

        this.setOnClickListener(this::onCardClicked);

        addView(view, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void setupColors() {
        ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context)
                .getColorCustomization();
        expandBtn.setColorFilter(
                colorCustomization.getAccentColorForContext(context), PorterDuff.Mode.SRC_IN);

        view.setBackgroundColor(colorCustomization.getCardBackground());
        titleTv.setTextColor(colorCustomization.getTextColor());
        descTv.setTextColor(colorCustomization.getTextColor());
        dateTv.setTextColor(colorCustomization.getTextColor());
        linkTv.setTextColor(colorCustomization.getTextColor());
        // Alpha 83 of 255 draws the separator at roughly a third of the text color's opacity.
        seperatorTv.setTextColor(
                ColorUtils.setAlphaComponent(colorCustomization.getTextColor(), 83));
    }

    private void onCardClicked(View v) {
        // Example: a tap 400 ms after the last accepted one is dropped, while a tap at 1200 ms
        // passes and resets the timer.
        if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // The interaction is keyed by the topic id's hash code, not by the story.
        InteractionTracker.getInstance(getContext()).recordInteraction(topicId.hashCode());
        listener.onCardClicked(v, topicId);
    }

    public void setOnCardClicked(OnCardClickedListener listener) {
        this.listener = listener;
    }

    public NewsItemKotlin getNewsItem() {
        return newsItem;
    }

    /**
     * Posts to the main looper so view changes run on the UI thread, whichever thread the
     * fetcher's callback uses.
     */
    @Override
    public void onSingleNewsItemFetchComplete(String topicName, NewsItemKotlin newsItem) {
        ClogLogger.debug( TAG, "onSingleNewsItemFetchComplete: " + topicName + ", " + newsItem);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (newsItem != null) {
                view.findViewById(R.id.cdo_livenews_placeholder).setVisibility(View.GONE);
                this.newsItem = newsItem;
                if (shouldTitleBeCategory) {
                    titleTv.setText(topicName);
                    descTv.setText(newsItem.getTitle());
                } else {
                    titleTv.setText(newsItem.getTitle());
                    descTv.setText(newsItem.getDescription());
                }

                dateTv.setText(NewsImageLoader.getTimeAgo(
                        context, newsItem.getPublishedTimestamp()));
                linkTv.setText(newsItem.getSource().getName());
                // The source label opens the provider's headline URL, separately from the card
                // tap, which goes to the listener.
                linkTv.setOnClickListener(v -> {
                    IntentUtil.webPageIntent(
                            context, newsItem.getProviderHeadlineUrl());
                });

                NewsImageLoader.loadNewsImage(
                        context, newsItem.getImageUrl(), imageView,
                        shimmerFrameLayout, newsItem.getTopicParentId());

                // Content becomes visible only after every field has been filled.
                viewsGroup.setVisibility(View.VISIBLE);
            } else {
                // A null item, which the fetcher also sends on any failure such as an index past
                // the end of the list, removes the card from layout.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onCardHidden(topicId);
                }
            }
        });
    }

    /**
     * Callbacks to the host: tap forwarding with the topic id, and notice that the card hid itself
     * for lack of a story.
     */
    public interface OnCardClickedListener {
        void onCardClicked(View v, String topic);
        void onCardHidden(String topic);
    }
}

/*
 * Feeds a RecyclerView with a live news list in which news cards, ad slots and loading
 * placeholders share one list of NewsItemKotlin, told apart by headline id: "-1" marks a
 * placeholder and "-2" an ad slot. The constructor, and any setData call with an empty list, fill
 * the list with ten placeholders. setData sorts real items newest first, then on the main thread
 * adopts them, inserts ad slots and refreshes. getItemViewType picks a layout for each item, and a
 * real item at index 0 gets a layout that loads the full article text. Ad slots request ads
 * through AdScreenObserver, and loadedAdPositions records which positions have already asked.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.AdScreenObserver;
import com.calldorado.android.R;
import com.calldorado.receivers.chain.LiveNewsReceiver;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.NewsFetcher;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveNewsAdapter extends RecyclerView.Adapter {

    private static final String TAG = "LiveNewsAdapter";
    private static final int ITEMTYPE_NORMAL = 0;
    private static final int ITEMTYPE_AD_SLOT = 1;
    private static final int ITEMTYPE_PLACEHOLDER = 2;
    private static final int ITEMTYPE_FIRST = 3;
    private List<NewsItemKotlin> newsItems;
    private Context context;
    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    private boolean hasData = false;
    /**
     * Delayed list swaps from setData run on the main thread through this handler, and setData
     * cancels any swap still pending before it posts a new one.
     */
    private final Handler dataHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the positions that have already requested an ad, stored as boxed Integers. setData
     * clears it so the next list requests its ads afresh.
     */
    private ArrayList loadedAdPositions = new ArrayList();

    private class LiveNewsLinkSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View view) {
            ClogLogger.debug(TAG, "onClick: ");
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Draws the read-more text in the accent colour from the app's colour customization
            // instead of the default link colour.
            ds.setColor(CalldoradoApplication.getInstance(context)
                    .getColorCustomization()
                    .getAccentColor(context));
        }
    }

    /**
     * Keeps the caller's list itself, so the placeholder fill that follows clears and refills that
     * same list.
     */
    public LiveNewsAdapter(Context context, RecyclerView recyclerView, List newsItems, OnItemClickListener itemClickListener) {
        this.context = context;
        this.newsItems = newsItems;
        this.itemClickListener = itemClickListener;
        this.recyclerView = recyclerView;
        populatePlaceholderData();
    }

    private void populatePlaceholderData() {
        ClogLogger.debug(TAG, "populatePlaceholderData: ");
        newsItems.clear();
        for (int i = 0; i < 10; i++) {
            // Headline id "-1" makes getItemViewType treat each of these ten rows as a shimmer
            // placeholder. The other fields stay empty and the source is null.
            newsItems.add(new NewsItemKotlin("-1", "", "", "", "", "", "", "", "", "", null, ""));
        }
        notifyDataSetChanged();
    }

    // Inserts an ad slot item roughly once per screen height of news items
    private void insertAdSlots() {
        // The thread is run with run, not start, so the body executes on the calling thread and
        // the slots are in place before setData calls notifyDataSetChanged.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    int dp = 92;

                    int itemHeight = CustomizationUtil.convertDpToPixel(dp, context);
                    // Counts how many 92 dp rows fit in the list's measured height (the screen
                    // height while the list is unmeasured), rounded up and at least 2. If
                    // 92 dp converts to 276 px and the list measures 1380 px, this is 5.
                    int listHeight = recyclerView.getMeasuredHeight() > 0 ? recyclerView.getMeasuredHeight() : context.getResources().getDisplayMetrics().heightPixels;
                    int itemsPerScreen = Math.max(2, (int) Math.ceil((double) listHeight / itemHeight));

                    // Each insertion grows the list, so a step of itemsPerScreen leaves
                    // itemsPerScreen - 1 news rows between slots. With 10 news items and
                    // itemsPerScreen 5, slots go in at 1, 6 and 11; position 16 then exceeds the
                    // size of 13 and the loop ends. Index 0 is never taken by a slot.
                    for (int position = 1; position <= newsItems.size(); position += itemsPerScreen) {
                        newsItems.add(position, new NewsItemKotlin("-2", "", "", "", "", "", "", "", "", "", new NewsSource("", ""), ""));
                    }
                } catch (Exception e) {
                }
            }
        }.run();
    }

    /**
     * Sorts the given list in place, newest first: compare passes the second item's timestamp
     * first, so an item published at 200 sorts before one at 100. A timestamp that fails to parse
     * makes the comparison return -1, and any exception thrown by the sort is swallowed.
     */
    public static void sortByDate(List news) {
        try {
            Collections.sort(news, new Comparator<NewsItemKotlin>() {
                public int compareByDate(NewsItemKotlin one, NewsItemKotlin two) {
                    try {
                        return Long.valueOf(NewsImageLoader.parseTimestamp(two.getPublishedTimestamp())).compareTo(NewsImageLoader.parseTimestamp(one.getPublishedTimestamp()));
                    } catch (Exception e) {
                        return -1;
                    }
                }

                @Override
                public int compare(NewsItemKotlin o1, NewsItemKotlin o2) {
                    return compareByDate(o1, o2);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns the 1-based ordinal of the ad slot at position by counting "-2" items at lower
     * indexes and adding one. With slots at 1, 6 and 11, position 6 finds one slot below it and
     * yields 2. A position of 0 or less yields 1, and an exception while scanning returns the
     * count reached so far.
     */
    private int countAdsBefore(int position) {
        int count = 1;
        for (int i = 0; i < position; i++) {
            try {
                if (newsItems.get(i).getHeadlineId().equalsIgnoreCase("-2")) {
                    count++;
                }
            } catch (Exception e) {
                return count;
            }
        }
        return count;
    }

    /**
     * Cuts the body to its first 350 characters, then appends "..." and the localized read-more
     * text even when the body is shorter. A 500-character body becomes 353 characters plus the
     * read-more text.
     */
    private CharSequence buildExpandableText(String mainBody) {
        int maxChars = 350;
        String expandText = LocalizedStrings.getInstance(context).readMore;

        LiveNewsLinkSpan linkSpan = new LiveNewsLinkSpan();

        SpannableStringBuilder ssb = new SpannableStringBuilder(mainBody, 0, Math.min(mainBody.length(), maxChars))
                .append("...")
                .append(expandText);
        // The span covers only the appended read-more text, from its start offset to the end, so
        // only that part takes the link styling.
        ssb.setSpan(linkSpan, ssb.length() - expandText.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    public void setData(List items) {
        // Drops any swap still pending from an earlier call, so a quick second call replaces the
        // first list instead of applying both.
        dataHandler.removeCallbacksAndMessages(null);
        // A null or empty list falls back to placeholders at once, and hasData keeps its value.
        if (items == null || items.isEmpty()) {
            populatePlaceholderData();
            return;
        }
        int delay;

        // The first real list waits 600 ms before it replaces the placeholders. Later lists are
        // posted with no delay but still run on a later turn of the main loop.
        if (hasData) {
            delay = 0;
        } else {
            delay = 600;
        }
        hasData = true;
        ClogLogger.debug(TAG, "setData: " + delay);


        // The caller's list is sorted here and, once adopted, has ad slots inserted into it, so
        // the caller sees both changes.
        sortByDate(items);

        loadedAdPositions.clear();
        Handler updateFeed = dataHandler;
        // The list is adopted together with the refresh, so the adapter never holds a list it
        // has not announced.
        updateFeed.postDelayed(() -> {
            newsItems = items;
            insertAdSlots();
            notifyDataSetChanged();
        }, delay);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type other than normal, placeholder and first falls through to the ad layout,
        // which covers ad slots.
        if (viewType == ITEMTYPE_NORMAL) {
            return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_livenews_layout, parent, false));
        }
        if (viewType == ITEMTYPE_PLACEHOLDER) {

            return new PlaceholderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_livenews_item_placeholder, parent, false));
        }
        if(viewType == ITEMTYPE_FIRST) {
            return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_livenews_layout_first, parent, false));
        } else {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_aftercall_news_ad_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // News rows read their item through getAdapterPosition rather than the bound position,
            // and the click listeners look it up again when tapped, so they follow the row if it
            // moves.
            if (holder.getItemViewType() == ITEMTYPE_NORMAL || holder.getItemViewType() == ITEMTYPE_FIRST) {
                NewsViewHolder viewHolder = (NewsViewHolder) holder;

                viewHolder.title.setText((newsItems.get(holder.getAdapterPosition())).getTitle());
                viewHolder.date.setText(NewsImageLoader.getTimeAgoFromString(context, (newsItems.get(holder.getAdapterPosition())).getPublishedTimestamp()));
                viewHolder.description.setText((newsItems.get(holder.getAdapterPosition())).getDescription());

                viewHolder.link.setText((newsItems.get(holder.getAdapterPosition())).getSource().getSourceName());
                viewHolder.link.setOnClickListener(view -> {
                    IntentUtil.webPageIntent(context, (newsItems.get(holder.getAdapterPosition())).getProviderHeadlineUrl());
                });

                viewHolder.expandButton.setVisibility(View.VISIBLE);

                NewsImageLoader.loadNewsImage(context, newsItems.get(holder.getAdapterPosition()).getImageUrl(), viewHolder.image, viewHolder.shimmer, newsItems.get(holder.getAdapterPosition()).getTopicParentId());

                viewHolder.itemView.setOnClickListener(v -> {
                    itemClickListener.onItemClick(newsItems.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                });


                if (holder.getItemViewType() == ITEMTYPE_FIRST) {

                    // The first card shows full content. With none stored, it shows the loading
                    // text and requests the article by headline id; otherwise it shows the stored
                    // content as cut by buildExpandableText.
                    if (newsItems.get(holder.getAdapterPosition()).getContent().isEmpty()) {
                        viewHolder.description.setText(LocalizedStrings.getInstance(context).loadingText);
                        LiveNewsReceiver.sendArticleListRequest(context, newsItems.get(holder.getAdapterPosition())
                                .getHeadlineId(), new NewsFetcher.ContentListener() {
                            @Override
                            public void onContentFetched(String data) {
                                ClogLogger.debug(TAG, "onContentFetched: ");
                                try {
                                    Handler contentParser = new Handler(Looper.getMainLooper());
                                    // The fetched text is set through a main-looper handler, so
                                    // the TextView changes on the UI thread whichever thread
                                    // delivers the callback.
                                    contentParser.post(() -> {
                                        viewHolder.description.setText(buildExpandableText(data));
                                    });
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError() {
                                // Only a log line is written on error, so the loading text stays
                                // in place.
                                ClogLogger.debug(TAG, "onError: ");
                            }
                        });
                    } else {
                        viewHolder.description.setText(buildExpandableText(newsItems.get(holder.getAdapterPosition()).getContent()));
                    }
                }


            } else if (holder.getItemViewType() == ITEMTYPE_AD_SLOT) {
                AdViewHolder viewHolder = (AdViewHolder) holder;
                // Each position requests an ad only once until setData clears the set, unless a
                // holder not tagged with this position is bound there. The boxed int matches by value.
                if (!loadedAdPositions.contains(position) || !Integer.valueOf(position).equals(viewHolder.adWrapper.getTag())) {
                    ClogLogger.debug(TAG, "onBindViewHolder: New AD " + position);
                    viewHolder.adWrapper.removeAllViews();
                    viewHolder.adWrapper.setTag(position);
                    loadedAdPositions.add(position);
                    new AdScreenObserver(context, adResultSet -> {
                        try {
                            // A null result, or one without a fill, hides the wrapper instead of
                            // showing an empty ad card.
                            if (adResultSet == null) {
                                ClogLogger.debug(TAG, "adResultSet is null..returning");
                                viewHolder.adWrapper.setVisibility(View.GONE);
                                return;
                            } else if (!adResultSet.isFillSuccess()) {
                                ClogLogger.debug(TAG, "adResultSet does not have a fill..returning");
                                viewHolder.adWrapper.setVisibility(View.GONE);
                                return;
                            } else {
                                viewHolder.adWrapper.setVisibility(View.VISIBLE);
                                // The ordinal from countAdsBefore names the stats event, so the
                                // second ad in the list reports live_news_card_ad_loaded_list_2.
                                int i = countAdsBefore(viewHolder.getAdapterPosition());

                                StatsReceiver.broadcastStats(context, "live_news_card_ad_loaded_list_" + i, null);
                                // The ad view is added only when the wrapper is empty and still tagged
                                // with this position, so a second fill callback does not stack ad views.
                                if (viewHolder.adWrapper.getChildCount() == 0 && Integer.valueOf(position).equals(viewHolder.adWrapper.getTag())) {
                                    viewHolder.adWrapper.addView(adResultSet.getAdLoader().getAdView());
                                }
                            }
                        } catch (Exception e) {
                        }


                    }, AdScreenObserver.PlacementType.NEWS_PLACEMENT, AdResultSet.LoadedFrom.LIVE_NEWS);
                }
            } else if (holder.getItemViewType() == ITEMTYPE_PLACEHOLDER) {
                PlaceholderViewHolder viewHolder = (PlaceholderViewHolder) holder;
                // Restarts the shimmer animation each time a placeholder is bound.
                viewHolder.shimmerPlaceholder.startShimmer();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        if (newsItems == null) {
            return 0;
        }
        return newsItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The sentinel ids are checked before the index, so index 0 gets the first-card layout
        // only when it holds a real item; a placeholder or ad slot there keeps its own type.
        if (newsItems.get(position).getHeadlineId().equalsIgnoreCase("-2")) {
            return ITEMTYPE_AD_SLOT;
        } else if (newsItems.get(position).getHeadlineId().equalsIgnoreCase("-1")) {
            return ITEMTYPE_PLACEHOLDER;
        } else if (position == 0) {
            return ITEMTYPE_FIRST;
        } else {
            return ITEMTYPE_NORMAL;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(NewsItemKotlin newsItems, int position);
    }

    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerPlaceholder;

        public PlaceholderViewHolder(@NonNull View itemView) {
            super(itemView);
            shimmerPlaceholder = itemView.findViewById(R.id.cdo_livenews_shimmering_placeholder);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayoutCompat adWrapper;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);

            adWrapper = (LinearLayoutCompat) itemView.findViewById(R.id.cdo_livenews_ad_wrapper);
            // The wrapper's parent, which must be a LinearLayoutCompat for the cast, takes the
            // theme's main colour when theme colours are enabled and a fixed colour otherwise.
            if (CalldoradoApplication.getInstance(context).getConfig().getSettings().useThemeColors()) {
                ((LinearLayoutCompat) adWrapper.getParent()).setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getMainColor(false));
            } else {
                ((LinearLayoutCompat) adWrapper.getParent()).setBackgroundColor(Color.parseColor("#e8e8e8"));
            }
        }
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        TextView title, description, date, link, separator;
        ImageView expandButton;
        ShimmerFrameLayout shimmer;

        public NewsViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cdo_livenews_title);
            image = itemView.findViewById(R.id.cdo_livenews_iv);
            description = itemView.findViewById(R.id.cdo_livenews_desc);
            date = itemView.findViewById(R.id.cdo_livenews_date);
            link = itemView.findViewById(R.id.cdo_livenews_link);
            separator = itemView.findViewById(R.id.cdo_livenews_seperator);
            expandButton = itemView.findViewById(R.id.cdo_livenews_expand_btn);
            shimmer = itemView.findViewById(R.id.cdo_livenews_shimmering);

            // Colours are applied once, when the holder is created, not on each bind.
            applyColors();
        }

        void applyColors() {
            ColorCustomization customization = CalldoradoApplication.getInstance(context).getColorCustomization();
            int accent = customization.getAccentColorForContext(context);
            expandButton.setColorFilter(accent, PorterDuff.Mode.SRC_IN);

            itemView.setBackgroundColor(customization.getCardBackground());
            title.setTextColor(customization.getTextColor());
            description.setTextColor(customization.getTextColor());
            date.setTextColor(customization.getTextColor());
            link.setTextColor(customization.getTextColor());
            // Description text is set to 13 sp on every card.
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Separator text uses the text colour at alpha 83 of 255, about 33% opacity.
            separator.setTextColor(ColorUtils.setAlphaComponent(customization.getTextColor(), 83));
        }
    }
}

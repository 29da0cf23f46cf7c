/*
 * Shows a list of news items in a RecyclerView, starting with ten shimmering placeholder rows
 * until setData supplies real items. Items are sorted newest first, and each row's layout is
 * picked from its headline id and its position: "-1" marks a placeholder, "-2" an ad slot, and a
 * real item at position 0 gets a larger layout with a preview of the article body. When that body
 * is empty, the first row asks ArticleListReceiver for it and fills in the preview on the main
 * thread once the callback returns. Row taps go to the supplied listener, and the source link
 * opens the headline's provider URL. Row views are colored from the app's ColorCustomization.
 */
package com.calldorado.ui.news.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.calldorado.android.R;
import com.calldorado.log.ClogLogger;
import com.calldorado.receivers.chain.ArticleListReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.NewsHelper;
import com.calldorado.ui.news.NewsManager;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.util.IntentUtil;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.LocalizedStrings;

/**
 * View type, binding and item count all read the single newsList reference, so it may only be
 * swapped together with a notify on the main thread.
 */
public class LiveNewsAdapter extends RecyclerView.Adapter {

    private List<NewsItemKotlin> newsList;
    private Context context;
    private OnNewsClickListener listener;
    private RecyclerView recyclerView;


    /**
     * Set by the first non-empty setData and never reset, so only the first real data set is
     * delayed.
     */
    private boolean hasData = false;
    /**
     * Main-thread handler for the delayed list swaps; setData clears its queue so a swap still
     * waiting cannot overwrite a newer one.
     */
    private final Handler dataHandler = new Handler(Looper.getMainLooper());
    private ArrayList<Integer> seenItems = new ArrayList<>();


    /**
     * The given list is used as is, not copied, and populatePlaceholderData clears and refills it
     * right away, so the caller's list loses its contents.
     */
    public LiveNewsAdapter(Context context, RecyclerView recyclerView, List<NewsItemKotlin> newsList, OnNewsClickListener listener) {
        this.context = context;
        this.newsList = newsList;
        this.listener = listener;
        this.recyclerView = recyclerView;
        populatePlaceholderData();
    }

    /**
     * Ten entries with headline id "-1" make getItemViewType return 2 for every row, so the list
     * shows only shimmer rows until real data arrives.
     */
    private void populatePlaceholderData() {
        ClogLogger.logDebug("LiveNewsAdapter", "populatePlaceholderData: ");
        newsList.clear();
        for (int i = 0; i < 10; i++) {
            newsList.add(new NewsItemKotlin("-1", "", "", "", "", "", "", "", "", "", null,""));
        }
        notifyDataSetChanged();
    }


    /**
     * Span for the read-more tail of the preview text; a tap only logs, and the text is drawn in
     * the accent color.
     */
    private class ClickableLinkSpan extends ClickableSpan {

        @Override
        public void onClick(@NonNull View view) {
            ClogLogger.logDebug("LiveNewsAdapter", "onClick: ");
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Super is not called, so only the color changes and ClickableSpan's default link
            // color and underline are not applied.
            ds.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        }
    }

    /**
     * Sorts the list in place, newest first: the comparator compares the second item's parsed
     * timestamp with the first's, so an item stamped 200 comes before one stamped 100.
     */
    public static void sortNewsByTime(List<NewsItemKotlin> newsList) {
        try {
            Collections.sort(newsList, new Comparator<NewsItemKotlin>() {
                public int compareByTime(NewsItemKotlin object1,
                                         NewsItemKotlin object2) {
                    try {
                        Long t1 = NewsHelper.parseTimestamp(object2.getPublishedTimestamp());
                        Long t2 = NewsHelper.parseTimestamp(object1.getPublishedTimestamp());
                        return t1.compareTo(t2);
                    } catch (Exception e) {
                        // If either timestamp fails to parse, the pair compares as -1 and the
                        // first item is placed before the second.
                        return -1;
                    }
                }

                @Override
                public int compare(NewsItemKotlin object1,
                                   NewsItemKotlin object2) {
                    return compareByTime(object1, object2);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Builds the first row's preview from at most 350 characters of content, then "...", then the
     * localized read-more text, which alone carries the ClickableLinkSpan.
     */
    private CharSequence buildPreviewText(String content) {

        String after = LocalizedStrings.getInstance(context).readMoreText;

        int afterLength = after.length();

        String trimmedText = content.substring(0, Math.min(content.length(), 350));
        ClickableLinkSpan link = new ClickableLinkSpan();

        SpannableStringBuilder builder = new SpannableStringBuilder(trimmedText).append("...").append(after);

        // The span covers the last afterLength characters; for example, 500 characters of content
        // with a 9-character read-more text give 350 + 3 + 9 = 362 characters, and the span runs
        // from 353 to 362.
        builder.setSpan(link, builder.length() - afterLength, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }


    public void setData(List<NewsItemKotlin> newsList) {
        // Drops any swap still pending from an earlier call, so the latest call wins.
        dataHandler.removeCallbacksAndMessages(null);
        if (newsList == null || newsList.isEmpty()) {
            // Clears the list currently shown, not the argument, and refills it with placeholders
            // at once.
            populatePlaceholderData();
            return;
        }

        // The first real data set waits 600 ms; later ones are posted with no delay but still run
        // only after this method returns.
        int delay = hasData ? 0 : 600;
        hasData = true;
        ClogLogger.logDebug("LiveNewsAdapter", "setData: " + delay);
        // Sorts the caller's list in place before it is shown.
        sortNewsByTime(newsList);
        seenItems.clear();

        // the first data set is shown after a short delay, later ones at once; the list is swapped
        // with the notify, so the RecyclerView never lays out rows the adapter no longer has
        dataHandler.postDelayed(() -> {
            this.newsList = newsList;
            notifyDataSetChanged();
        }, delay);


    }


    /**
     * Picks the layout from getItemViewType: 0 is a normal news row, 2 a placeholder and 3 the
     * larger first row, while any other type (1, for "-2" items) gets an ad row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_livenews_layout, parent, false));
        } else if (viewType == 2) {
            return new PlaceholderViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_livenews_item_placeholder, parent, false));
        }  else if (viewType == 3) {
            return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_livenews_layout_first, parent, false));

        } else {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_aftercall_news_ad_layout, parent, false));
        }
    }



    /**
     * Items are read by the holder's adapter position rather than the position argument, and the
     * click lambdas do the same, so they resolve the item at click time. Any exception while
     * binding is printed and leaves the row partly bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder.getItemViewType() == 0 || holder.getItemViewType() == 3) {

                NewsViewHolder newsHolder = (NewsViewHolder) holder;

                newsHolder.titleView.setText(newsList.get(newsHolder.getAdapterPosition()).getTitle());
                newsHolder.dateView.setText(NewsHelper.formatTimeAgo(context, newsList.get(newsHolder.getAdapterPosition()).getPublishedTimestamp()));
                newsHolder.descView.setText(newsList.get(newsHolder.getAdapterPosition()).getDescription());
                newsHolder.linkView.setText(newsList.get(newsHolder.getAdapterPosition()).getSource().getSourceName());
                // Opens the provider headline URL of the item at the holder's current position
                // when the source name is tapped.
                newsHolder.linkView.setOnClickListener(v -> IntentUtil.webPageIntent(context, newsList.get(newsHolder.getAdapterPosition()).getProviderHeadlineUrl()));

                newsHolder.expandButton.setVisibility(View.VISIBLE);

                NewsHelper.loadImage(context, newsList.get(newsHolder.getAdapterPosition()).getImageUrl(), newsHolder.imageView, newsHolder.shimmerView, newsList.get(newsHolder.getAdapterPosition()).getTopicParentId());

                newsHolder.itemView.setOnClickListener(v -> listener.onItemClick(newsList.get(newsHolder.getAdapterPosition()), newsHolder.getAdapterPosition()));


                // Only the first row shows the article body; other rows keep the description set
                // above.
                if (holder.getItemViewType() == 3) {
                    /* set preview text */
                    if (newsList.get(newsHolder.getAdapterPosition()).getContent().isEmpty()) {
                        newsHolder.descView.setText(LocalizedStrings.getInstance(context).loadingText);
                        // The loading text stays until content arrives, and every bind of a first
                        // row whose content is empty sends a fresh request.
                        final String headlineId = newsList.get(newsHolder.getAdapterPosition()).getHeadlineId();
                        ArticleListReceiver.sendArticleRequest(context, newsList.get(newsHolder.getAdapterPosition()).getHeadlineId(), new NewsManager.NewsFetchCallback() {
                            @Override
                            public void onTopicFetched(String content) {
                                ClogLogger.logDebug("LiveNewsAdapter", "onContentFetched: ");
                                try {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    // Posting to the main looper keeps the TextView update on the
                                    // UI thread, whatever thread the callback runs on. The fetched
                                    // text is not stored in newsList, and is shown only while the
                                    // holder still shows the requested item.
                                    handler.post(() -> {
                                        int pos = newsHolder.getAdapterPosition();
                                        if (pos != RecyclerView.NO_POSITION && pos < newsList.size()
                                                && headlineId.equals(newsList.get(pos).getHeadlineId())) {
                                            newsHolder.descView.setText(buildPreviewText(content));
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFetchFailed() {
                                // On failure the row keeps showing the loading text.
                                ClogLogger.logDebug("LiveNewsAdapter", "onError: ");
                            }
                        });

                    } else {
                        // Content already on the item is turned into the preview directly, with no
                        // fetch.
                        newsHolder.descView.setText(buildPreviewText(newsList.get(newsHolder.getAdapterPosition()).getContent()));
                    }
                }


            } else if (holder.getItemViewType() == 2) {
                // Placeholder rows only start their shimmer here; nothing else is bound.
                PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
                placeholderViewHolder.shimmerView.startShimmer();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return newsList == null ? 0 : newsList.size();
    }



    /**
     * The headline id is checked first: "-2" gives the ad type 1 and "-1" gives the placeholder
     * type 2, even at position 0, so only a real item at position 0 gets type 3 and placeholders
     * never use the first-row layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (newsList.get(position).getHeadlineId().equalsIgnoreCase("-2")) {
            return 1;
        }

        if (newsList.get(position).getHeadlineId().equalsIgnoreCase("-1")) {
            return 2;
        }

       if(position == 0){
            return 3;
       }

        return 0;
    }

    /**
     * Receives the tapped item and its adapter position as resolved at click time.
     */
    public interface OnNewsClickListener {
        void onItemClick(NewsItemKotlin item, int position);
    }

    /**
     * Holder for both type 0 and type 3 rows, so both layouts are looked up with the same view
     * ids; theming is applied once at creation, not on each bind.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        TextView dateView;

        TextView linkView;
        AppCompatImageView imageView;

        ImageView expandButton;
        TextView separatorView;

        ShimmerFrameLayout shimmerView;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.cdo_livenews_title);
            descView = itemView.findViewById(R.id.cdo_livenews_desc);
            imageView = itemView.findViewById(R.id.cdo_livenews_iv);
            dateView = itemView.findViewById(R.id.cdo_livenews_date);
            linkView = itemView.findViewById(R.id.cdo_livenews_link);
            separatorView = itemView.findViewById(R.id.cdo_livenews_seperator);
            expandButton = itemView.findViewById(R.id.cdo_livenews_expand_btn);
            shimmerView = itemView.findViewById(R.id.cdo_livenews_shimmering);
            applyTheme();
        }

        void applyTheme() {
            ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();
            expandButton.setColorFilter(colorCustomization.getAccentColor(context), PorterDuff.Mode.SRC_IN);

            super.itemView.setBackgroundColor(colorCustomization.getBackgroundColor());
            titleView.setTextColor(colorCustomization.getTextColor());
            descView.setTextColor(colorCustomization.getTextColor());
            dateView.setTextColor(colorCustomization.getTextColor());
            linkView.setTextColor(colorCustomization.getTextColor());

            // The description size is fixed at 13sp whatever the layout file sets.
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.f);
            // Alpha 83 out of 255 makes the separator roughly a third opaque while keeping the
            // text color's hue.
            separatorView.setTextColor(ColorUtils.setAlphaComponent(colorCustomization.getTextColor(), 83));
        }


    }


    /**
     * Holder for type 2 rows; its shimmer is started in onBindViewHolder.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        ShimmerFrameLayout shimmerView;

        public PlaceholderViewHolder(@NonNull View itemView) {
            super(itemView);
            shimmerView = itemView.findViewById(R.id.cdo_livenews_shimmering_placeholder);
        }

    }

    /**
     * Holder for type 1 rows; only the wrapper's parent background is set here, and
     * onBindViewHolder binds nothing to it.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayoutCompat adWrapper;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adWrapper = itemView.findViewById(R.id.cdo_livenews_ad_wrapper);

            // The wrapper's parent is cast to LinearLayoutCompat, so the layout must nest the
            // wrapper directly inside one; the server flag that forces the default UI replaces the
            // theme's card color with a fixed light grey.
            if (!CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isServerForceDefaultUI()) {
                ((LinearLayoutCompat) adWrapper.getParent()).setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getCardBackground());

            } else {
                ((LinearLayoutCompat) adWrapper.getParent()).setBackgroundColor(Color.parseColor("#e8e8e8"));

            }
        }

    }

}

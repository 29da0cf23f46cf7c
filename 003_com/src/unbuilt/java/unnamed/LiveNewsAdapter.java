/*
 * Shows a news list in a RecyclerView. It starts with ten shimmering placeholder rows and swaps in
 * real articles when setData supplies them. setData sorts articles newest first and posts the list
 * swap to the main thread, waiting 600 ms the first time. getItemViewType picks the layout for
 * each row: id "-2" gives an ad row, id "-1" gives a placeholder, position 0 gives a larger first
 * card, and every other row is a plain news card. When the first card has no content, it asks a
 * background worker for the article text and fills in an excerpt when the result arrives. Taps on
 * a card go to the OnItemClickListener, and taps on the source name open the headline URL.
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.NewsManager;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveNewsAdapter extends RecyclerView.Adapter {

    private final RecyclerView recyclerView;
    /**
     * Stays false until the first non-empty setData call, so only that first swap waits 600 ms.
     */
    private boolean dataLoaded = false;
    /**
     * Posts list swaps to the main thread, where RecyclerView requires adapter changes. setData
     * clears its queue first, so only the newest pending swap runs.
     */
    private final Handler dataHandler = new Handler(Looper.getMainLooper());

    public interface OnItemClickListener {

        void onItemClick(NewsItemKotlin item, int position);
    }

    /**
     * Holds the rows being shown. It starts as the caller's own list, which the constructor
     * empties and refills. setData later replaces it with the list it receives.
     */
    private List items;

    private Context context;
    private final OnItemClickListener listener;
    private ArrayList pendingItems = new ArrayList<>();

    /**
     * The list passed in must be mutable, because populatePlaceholders clears it and adds ten
     * items to it straight away.
     */
    public LiveNewsAdapter(Context context, RecyclerView recyclerView, List list, OnItemClickListener listener) {
        this.context = context;
        this.items = list;

        this.listener = listener;

        this.recyclerView = recyclerView;

        populatePlaceholders();
    }

    /**
     * Fills the list with ten items whose headline id is "-1". getItemViewType maps that id to
     * view type 2, so each one binds as a shimmering PlaceholderHolder.
     */
    private void populatePlaceholders() {
        ALog.INSTANCE.d("LiveNewsAdapter", "populatePlaceholderData: ");
        items.clear();
        for (int i = 0; i < 10; i++) {
            items.add(new NewsItemKotlin("-1", "", "", "", "", "", "", "", "", "", null, ""));
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts the given list in place, newest first. Each published timestamp is first passed
     * through NewsFormatter.normalizeTimestamp, so values from different sources compare on the
     * same scale.
     */
    public static void sortByDate(List articleToSort) {
        try {

            Collections.sort(articleToSort, new Comparator<NewsItemKotlin>() {

                @Override
                public int compare(NewsItemKotlin o1, NewsItemKotlin o2) {
                    return compareByTimestamp(o1, o2);
                }

                private int compareByTimestamp(NewsItemKotlin o1, NewsItemKotlin o2) {

                    try {
                        long a = NewsFormatter.normalizeTimestamp(o1.getPublishedTimestamp());
                        long b = NewsFormatter.normalizeTimestamp(o2.getPublishedTimestamp());
                        // The operands are reversed to give descending order. For a = 100 and b =
                        // 200 the result is positive, so o1 (the older item) moves after o2.
                        return Long.valueOf(b).compareTo(a);
                    } catch (Exception e) {
                        return -1;
                    }
                }
            });
        } catch (Exception e) {
            // Sorting failures leave the list in its original order
        }
    }


    /**
     * Keeps at most the first 350 characters, then appends "..." and the localized read-more text.
     * Only that last text gets the clickable span. For 500 characters of content, the span starts
     * at 350 + 3 = 353 and runs to the end.
     */
    private CharSequence buildExcerpt(String content) {
        String readMore = LocalizedStrings.getInstance(context).readMoreText;

        ReadMoreSpan readMoreSpan = new ReadMoreSpan();
        SpannableStringBuilder span =
                new SpannableStringBuilder(content, 0, Math.min(content.length(), 350))
                        .append("...")
                        .append(readMore);
        span.setSpan(readMoreSpan, span.length() - readMore.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;

    }

    /**
     * Styles the read-more text; its onClick only logs. updateDrawState does not call the
     * ClickableSpan default, so the text takes the customized link colour and is not underlined.
     */
    private class ReadMoreSpan extends ClickableSpan {
        public void onClick(View view) {
            ALog.INSTANCE.d("LiveNewsAdapter", "onClick: ");
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getLinkColor(context));
        }
    }

    /**
     * A null or empty list restores the placeholders at once, without a delay. A non-empty list is
     * sorted in place before the post, so the caller's list is reordered even if a later call
     * cancels this swap. The items reference and notifyDataSetChanged change together inside the
     * posted task.
     */
    public void setData(List list) {
        // Cancels a swap that is still waiting, so two quick calls show only the second list. A
        // call that restores placeholders also cancels any swap still queued.
        dataHandler.removeCallbacksAndMessages(null);
        if (list != null && !list.isEmpty()) {
            // Delay animation by 600ms on first notifyDataSetChanged call, then
            // animate immediately afterwards
            int delay = dataLoaded ? 0 : 600;
            dataLoaded = true;
            ALog.INSTANCE.d("LiveNewsAdapter", "setData: " + delay);
            sortByDate(list);
            pendingItems.clear();
            // Posting runs the refresh on the UI thread, even with a 0 ms delay. The list is
            // swapped together with the notify.
            dataHandler.postDelayed(() -> {
                items = list;
                notifyDataSetChanged();
            }, delay);

        } else {
            populatePlaceholders();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The types are the ones returned by getItemViewType. Types 0 and 3 share NewsItemHolder
        // but inflate different layouts, and any other type, in practice 1, gets an AdHolder.
        if (viewType == 0) {
            viewHolder = new NewsItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_livenews_layout, parent, false));
        } else if (viewType == 2) {
            viewHolder = new PlaceholderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_livenews_item_placeholder, parent, false));
        } else if (viewType == 3) {
            viewHolder = new NewsItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_livenews_layout_first, parent, false));
        } else
            viewHolder = new AdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_aftercall_news_ad_layout, parent, false));
        return viewHolder;
    }

    /**
     * Looks up the item through getAdapterPosition each time rather than the position argument.
     * The click lambdas do the same when tapped, so they act on the row's position at click time.
     * Any exception is printed and leaves the holder partly bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if ((holder.getItemViewType() == 0) || (holder.getItemViewType() == 3)) {
                final NewsItemHolder newsHolder = (NewsItemHolder) holder;

                newsHolder.title.setText(((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getTitle());
                newsHolder.date.setText(NewsFormatter.formatDisplayDate(context, ((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getPublishedTimestamp()));
                newsHolder.description.setText(((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getDescription());
                newsHolder.link.setText(((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getSource().getName());
                newsHolder.link.setOnClickListener(view -> IntentUtil.webPageIntent(context, ((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getProviderHeadlineUrl()));
                newsHolder.expandButton.setVisibility(View.VISIBLE);

                NewsFormatter.loadImage(context, ((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getImageUrl(), newsHolder.image, newsHolder.shimmer, ((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getTopicParentId());

                // The item and position are read when the tap happens, not at bind time, so a row
                // that has moved since binding still reports its current item.
                newsHolder.itemView.setOnClickListener(view -> listener.onItemClick((NewsItemKotlin) items.get(newsHolder.getAdapterPosition()), newsHolder.getAdapterPosition()));

                if (holder.getItemViewType() == 3) {
                    // An empty content field means the full article has not been fetched yet. The
                    // loading text shows until a result arrives.
                    if (((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getContent().isEmpty()) {

                        newsHolder.description.setText(LocalizedStrings.getInstance(context).loadingText);
                        // The headline id is captured so that the posted callback can check the
                        // holder still shows this article after recycling or a setData swap.
                        final String headlineId = ((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getHeadlineId();

                        // First card needs content
                        CalldoradoApplication.newsTopicListener = new NewsManager.TopicActionListener() {

                            @Override
                            public void onTopicDone() {
                                ALog.INSTANCE.d("LiveNewsAdapter", "onError: ");
                            }

                            @Override
                            public void onTopicAction(String article) {
                                ALog.INSTANCE.d("LiveNewsAdapter", "onContentFetched: ");

                                try {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    // The article may arrive off the main thread, so the text is
                                    // set through a main-looper post, and only while the holder
                                    // still shows the requested item.
                                    handler.post(() -> {
                                        int pos = newsHolder.getAdapterPosition();
                                        if (pos != RecyclerView.NO_POSITION && pos < items.size()
                                                && headlineId.equals(((NewsItemKotlin) items.get(pos)).getHeadlineId())) {
                                            // The excerpt is set only on the view and never
                                            // written back into the item. A later rebind of the
                                            // same item sees empty content again and starts
                                            // another fetch.
                                            newsHolder.description.setText(buildExcerpt(article));
                                        }
                                    });
                                } catch (Exception e) {
                                    // Ignored: the placeholder text stays visible
                                }
                            }
                        };

                        // Starts the worker that fetches the article for this headline id. The
                        // text comes back through the listener assigned above.
                        CalldoradoCommunicationCoroutineWorker.Companion.startWorker(
                                context,
                                new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.LiveNewsArticleList(
                                        "ArticlesReceiver",
                                        ((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getHeadlineId()
                                )
                        );
                    } else {
                        // Content is already present, so the excerpt is built directly with no
                        // fetch.
                        newsHolder.description.setText(buildExcerpt(((NewsItemKotlin) items.get(newsHolder.getAdapterPosition())).getContent()));
                    }
                }
            } else if (holder.getItemViewType() == 2) {
                ((PlaceholderHolder) holder).shimmerPlaceholder.startShimmer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so RecyclerView simply shows nothing instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: "-2" (ad) is tested before "-1" (placeholder), and both
        // come before the position-0 rule. A placeholder at position 0 therefore stays type 2. For
        // ids [a, "-2", b] the types are 3, 1, 0. The id comparisons ignore case.
        if (((NewsItemKotlin) items.get(position)).getHeadlineId().equalsIgnoreCase("-2")) {
            return 1;
        }
        if (((NewsItemKotlin) items.get(position)).getHeadlineId().equalsIgnoreCase("-1")) {
            return 2;
        } else if (position == 0) {
            return 3;
        } else return 0;
    }

    /**
     * Used by both news card layouts. The views are found once, and colours are applied once per
     * holder, not on every bind.
     */
    public class NewsItemHolder extends RecyclerView.ViewHolder {

        TextView link;
        ImageView expandButton;
        TextView title;
        TextView description;
        TextView separator;
        TextView date;
        AppCompatImageView image;
        ShimmerFrameLayout shimmer;

        public NewsItemHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.cdo_livenews_title);
            this.description = itemView.findViewById(R.id.cdo_livenews_desc);
            this.image = itemView.findViewById(R.id.cdo_livenews_iv);
            this.date = itemView.findViewById(R.id.cdo_livenews_date);
            this.link = itemView.findViewById(R.id.cdo_livenews_link);
            this.separator = itemView.findViewById(R.id.cdo_livenews_seperator);
            this.expandButton = itemView.findViewById(R.id.cdo_livenews_expand_btn);
            this.shimmer = itemView.findViewById(R.id.cdo_livenews_shimmering);
            applyColors();
        }

        /**
         * Separator text uses the theme text colour with alpha 83 out of 255, making it fainter
         * than the other text. The description size is fixed at 13 sp whatever the layout sets.
         */
        void applyColors() {
            ColorCustomization cc = CalldoradoApplication.getInstance(context).getColorCustomization();
            expandButton.setColorFilter(cc.getIconColor(context), PorterDuff.Mode.SRC_IN);
            itemView.setBackgroundColor(cc.getCardBackgroundColor());
            description.setTextColor(cc.getTextColor());
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            date.setTextColor(cc.getTextColor());
            link.setTextColor(cc.getTextColor());
            title.setTextColor(cc.getTextColor());
            separator.setTextColor(ColorUtils.setAlphaComponent(cc.getTextColor(), 83));
        }
    }

    /**
     * Holds only the shimmer container that onBindViewHolder starts for placeholder rows.
     */
    public class PlaceholderHolder extends RecyclerView.ViewHolder {

        ShimmerFrameLayout shimmerPlaceholder;

        public PlaceholderHolder(View itemView) {
            super(itemView);
            this.shimmerPlaceholder = itemView.findViewById(R.id.cdo_livenews_shimmering_placeholder);
        }
    }

    /**
     * The colour goes on the wrapper's parent, so that parent must be a LinearLayoutCompat.
     * Otherwise the cast throws inside the constructor, outside onBindViewHolder's catch. Without
     * custom colours, a fixed hex colour is used.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        LinearLayoutCompat wrapper;
        public AdHolder(View itemView) {
            super(itemView);
            this.wrapper = itemView.findViewById(R.id.cdo_livenews_ad_wrapper);

            if (CalldoradoApplication.getInstance(context)
                    .getConfigs()
                    .getClientConfig()
                    .useCustomColors()) {
                ((LinearLayoutCompat) wrapper.getParent())
                        .setBackgroundColor(CalldoradoApplication.getInstance(context)
                                .getColorCustomization()
                                .getBackgroundColor(false));
            } else
                ((LinearLayoutCompat) wrapper.getParent())
                        .setBackgroundColor(Color.parseColor("#e8e8e8"));
        }
    }
}

/*
 * Feeds a RecyclerView of news items that starts with ten shimmering placeholders and is later
 * filled by setData, which sorts items newest first and swaps them in on the main thread. Each
 * item's id and position pick its row type: ad slot, placeholder, the highlighted first story, or
 * a regular story. The first story can show a longer text that is fetched on demand and written
 * back only if its row still shows the same item. Rows are themed from ColorCustomization when
 * their holders are built.
 */
package unnamed;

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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.ptk.ptk_2;
import com.calldorado.util.IntentUtil;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveNewsAdapter extends RecyclerView.Adapter {

	/**
	 * Backing list: at first the caller's own list, which populatePlaceholders clears and refills
	 * in place; setData later replaces it with the list it was given.
	 */
	private List items;
	private Context context;
	private OnNewsClickListener listener;
	/**
	 * Set by the first non-empty setData call, so only that call gets the 600 ms delay.
	 */
	private boolean initialized = false;
	/**
	 * Main-thread handler that runs the delayed list swap; setData cancels anything still queued
	 * on it first.
	 */
	private final Handler dataHandler = new Handler(Looper.getMainLooper());
	private ArrayList pending = new ArrayList();
	private RecyclerView recyclerView;

	public LiveNewsAdapter(Context context, RecyclerView recyclerView,
			List items, OnNewsClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.recyclerView = recyclerView;
		populatePlaceholders();
	}

	/**
	 * Puts ten items with id "-1" into the current list, which getItemViewType turns into
	 * placeholder rows (type 2), then redraws.
	 */
	private void populatePlaceholders() {
		DebugLog.d("LiveNewsAdapter", "populatePlaceholderData: ");
		items.clear();

		for (int i = 0; i < 10; i++) {
			items.add(new NewsItemKotlin("-1", "", "", "", "", "", "", "", "",
					"", null, ""));
		}
		notifyDataSetChanged();
	}

	/**
	 * Sorts the given list in place, newest first, by the timestamp NewsUtil derives from each
	 * item's IHP() value. A comparison that throws returns -1, and any exception from the sort
	 * itself is dropped.
	 */
	public static void sortByDateDesc(List list) {
		try {
			Collections.sort(list, new Comparator() {
				public int compareByDate(NewsItemKotlin obj1,
						NewsItemKotlin obj2) {
					try {

						// The arguments are swapped (obj2 before obj1) so larger timestamps sort
						// first; e.g. with timestamps 500 and 900 the 900 item ends up at index 0.
						return Long.valueOf(NewsUtil.getTimestamp(obj2.IHP()))
								.compareTo(Long.valueOf(NewsUtil.getTimestamp(obj1.IHP())));
					} catch (Exception exception) {
						return -1;
					}

				}

				@Override
				public int compare(Object obj, Object obj1) {
					return compareByDate((NewsItemKotlin) obj,
							(NewsItemKotlin) obj1);
				}
			});
		} catch (Exception exception) {
		}
	}

	/**
	 * Keeps at most the first 350 characters, then appends "..." and the localized read-more text,
	 * and only that text carries the span. E.g. a 500-character text becomes 350 + 3 + read-more
	 * characters, while a 100-character text keeps all 100 characters but still gets "...".
	 */
	private CharSequence buildTruncatedDesc(String fullText) {

		String readMore = LocalizedStrings
				.getInstance(context).readMore;
		ReadMoreSpan
		readMoreSpan = new ReadMoreSpan();
		SpannableStringBuilder builder = new SpannableStringBuilder(fullText,
				0, Math.min(fullText.length(), 350));
		builder.append("...");
		builder.append(readMore);
		builder.setSpan(readMoreSpan, builder.length() - readMore.length(),
				builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return builder;
	}

	/**
	 * Styles the read-more tail; clicks only log. Because updateDrawState does not call super, the
	 * default underline is not applied and only the colour is set.
	 */
	private class ReadMoreSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			DebugLog.d("LiveNewsAdapter", "onClick: ");
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(CalldoradoApplication
					.l0b(context).vo1()
					.l0b(context));
		}
	}

	/**
	 * Null or empty input shows placeholders at once. Otherwise the list is sorted in place and
	 * swapped in after 600 ms on the first call, or at once on later calls.
	 */
	public void setData(List newItems) {
		// Drops any swap still queued from an earlier call, so only the newest list is installed.
		dataHandler.removeCallbacksAndMessages(null);
		if (newItems == null || newItems.isEmpty()) {
			populatePlaceholders();
			return;
		}
		int delay = 600;
		if (initialized) {
			delay = 0;
		} else {
			delay = 600;
			initialized = true;
		}

		DebugLog.d("LiveNewsAdapter", "setData: " + delay);

		sortByDateDesc(newItems);

		pending.clear();

		// items is replaced together with the notification when this posted call runs on the
		// main thread.
		dataHandler.postDelayed(() -> {
			items = newItems;
			notifyDataSetChanged();
		}, delay);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		// Types 0 and 3 share NewsViewHolder with different layouts, and 2 is the placeholder. The
		// remaining type, 1 for ad slots, gets an ad holder.
		if (viewType == 0) {
			return new NewsViewHolder(
					LayoutInflater
							.from(parent.getContext())
							.inflate(R.layout.cdo_livenews_layout, parent, false));
		} else if (viewType == 2) {
			return new PlaceholderViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(
							R.layout.cdo_livenews_item_placeholder, parent,
							false));
		} else if (viewType == 3) {
			return new NewsViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.cdo_livenews_layout_first, parent, false));
		} else
			return new AdViewHolder(
					LayoutInflater
							.from(parent.getContext())
							.inflate(
									R.layout.cdo_aftercall_news_ad_layout,
									parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {

		// Reads the item through getAdapterPosition rather than the position argument. Any
		// exception is printed and leaves the row partly bound. Ad rows (type 1) get nothing bound
		// here.
		try {
			if (holder.getItemViewType() == 0
					|| holder.getItemViewType() == 3) {
				NewsViewHolder
				newsViewHolder = (NewsViewHolder) holder;

				newsViewHolder.titleView.setText(((NewsItemKotlin) items
						.get(newsViewHolder.getAdapterPosition())).S_F());
				newsViewHolder.dateView
						.setText(NewsUtil
								.formatDate(
										context,
										((NewsItemKotlin) items
												.get(newsViewHolder
														.getAdapterPosition()))
												.IHP()));
				newsViewHolder.descView
						.setText(((NewsItemKotlin) items.get(newsViewHolder
								.getAdapterPosition())).UuE());
				newsViewHolder.linkView.setText(((NewsItemKotlin) items
						.get(newsViewHolder.getAdapterPosition())).vo1()
						.Ok6());

				// The listeners look the item up again at click time, so they act on whatever item
				// the row shows at that moment.
				newsViewHolder.linkView.setOnClickListener(v -> IntentUtil
						.webPageIntent(context,
								((NewsItemKotlin) items
										.get(newsViewHolder.getAdapterPosition()))
										.RXm()));

				newsViewHolder.expandButton.setVisibility(View.VISIBLE);

				NewsUtil.loadImage(
						context,
						((NewsItemKotlin) items.get(newsViewHolder
								.getAdapterPosition())).QcW(),
						newsViewHolder.imageView,
						newsViewHolder.shimmerView,
						((NewsItemKotlin) items.get(newsViewHolder
								.getAdapterPosition())).C6q());

				newsViewHolder.itemView
						.setOnClickListener(v -> listener
								.onItemClick(
										(NewsItemKotlin) items
												.get(newsViewHolder
														.getAdapterPosition()),
										newsViewHolder.getAdapterPosition()));

				// Only the first story (type 3) shows the longer ptk() text, truncated. When that
				// text is empty, it is fetched by item id and a stand-by string shows in the
				// meantime.
				if (holder.getItemViewType() == 3) {

					if (((NewsItemKotlin) items.get(newsViewHolder
							.getAdapterPosition())).ptk().isEmpty()) {

						newsViewHolder.descView.setText(
								LocalizedStrings.getInstance(context).debugTapCount);

						// Captured so the callback can tell whether the row has since been
						// recycled for another item.
						final String fetchedId = ((NewsItemKotlin) items
								.get(newsViewHolder.getAdapterPosition())).TEh();

						com.calldorado.receivers.chain.Ok6.ptk(
								context,
								((NewsItemKotlin) items
										.get(newsViewHolder
												.getAdapterPosition()))
										.TEh(),
								new ptk_2() {
									@Override
									public void ptk(
											final String content) {

										DebugLog.d("LiveNewsAdapter",
												"onContentFetched: ");
										try {
											// The view is updated only through a post to the main
											// thread.
											Handler handler = new Handler(
													Looper.getMainLooper());
											handler.post(() -> {
												int pos = newsViewHolder.getAdapterPosition();
												// Writes the text only if the holder still has a
												// valid position inside the current list and that
												// position still holds the fetched item; otherwise
												// the result is dropped.
												if (pos != RecyclerView.NO_POSITION
														&& pos < items.size()
														&& fetchedId.equals(((NewsItemKotlin) items
																.get(pos)).TEh())) {
													newsViewHolder.descView
															.setText(buildTruncatedDesc(content));
												}
											});
										} catch (Exception exception) {
										}
									}

									// Errors only log, leaving the stand-by text in place.
									@Override
									public void ptk() {
										DebugLog.d("LiveNewsAdapter",
												"onError: ");
									}
								});
					} else {
						
						newsViewHolder.descView.setText(buildTruncatedDesc(
								((NewsItemKotlin) items.get(newsViewHolder
										.getAdapterPosition())).ptk()));
					}
				}

			} else if (holder.getItemViewType() == 2) {
				PlaceholderViewHolder
				vh = (PlaceholderViewHolder) holder;
				// Placeholders run their shimmer animation while bound.
				vh.placeholderShimmer.startShimmer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	// id "-2" marks an ad slot, "-1" a loading placeholder
	@Override
	public int getItemViewType(int position) {
		// The ad and placeholder ids are checked before position, so a placeholder at position 0
		// stays type 2 rather than 3.
		if (((NewsItemKotlin) items.get(position)).TEh()
				.equalsIgnoreCase("-2")) {
			return 1;
		} else if (((NewsItemKotlin) items.get(position)).TEh()
				.equalsIgnoreCase("-1")) {
			return 2;
		} else if (position == 0) {
			return 3;
		} else {
			return 0;
		}
	}

	public interface OnNewsClickListener {
		void onItemClick(NewsItemKotlin newsItem, int position);
	}

	/**
	 * Colours the ad wrapper's parent, which must be a LinearLayoutCompat, from ColorCustomization
	 * when Dmv() is true, and otherwise with a fixed light grey.
	 */
	public class AdViewHolder extends RecyclerView.ViewHolder {

		LinearLayoutCompat adWrapper;

		public AdViewHolder(View itemView) {
			super(itemView);
			adWrapper = itemView.findViewById(R.id.cdo_livenews_ad_wrapper);

			if (CalldoradoApplication
					.l0b(context).S_F().TEh().Dmv()) {
				((LinearLayoutCompat) adWrapper.getParent())
						.setBackgroundColor(
								CalldoradoApplication
										.l0b(context)
										.vo1().Zfp(false));
			} else {
				((LinearLayoutCompat) adWrapper.getParent())
						.setBackgroundColor(Color.parseColor("#e8e8e8"));
			}

		}
	}

	public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
		ShimmerFrameLayout placeholderShimmer;

		public PlaceholderViewHolder(View itemView) {
			super(itemView);
			placeholderShimmer = itemView
					.findViewById(R.id.cdo_livenews_shimmering_placeholder);
		}
	}

	public class NewsViewHolder extends RecyclerView.ViewHolder {
		TextView titleView, dateView, descView, linkView, separatorView;
		AppCompatImageView imageView;
		ShimmerFrameLayout shimmerView;
		ImageView expandButton;

		public NewsViewHolder(View itemView) {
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

		/**
		 * Tints the expand icon, the background and all text from ColorCustomization. The
		 * separator uses the text colour at alpha 83 of 255, about a third opacity, and the
		 * description is fixed at 13 sp.
		 */
		void applyTheme() {
			ColorCustomization colorCustomization = CalldoradoApplication
					.l0b(context).vo1();
			expandButton.setColorFilter(
					colorCustomization.ptk(context),
					PorterDuff.Mode.SRC_IN);
			super.itemView.setBackgroundColor(colorCustomization.Ok6());
			titleView.setTextColor(colorCustomization.S_F());
			descView.setTextColor(colorCustomization.S_F());
			dateView.setTextColor(colorCustomization.S_F());
			linkView.setTextColor(colorCustomization.S_F());

			descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

			separatorView.setTextColor(ColorUtils.setAlphaComponent(
					colorCustomization.S_F(), 83));
		}
	}
}

/*
 * Holds references to the views of a news article page: title, date, description, source name and
 * link, a paragraph holder, a more section, a shimmer placeholder and a progress bar. Each is
 * found by id once in the constructor and kept in a final field, so callers reach the views
 * without repeated lookups. A field whose id is absent from the inflated layout stays null.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.calldorado.android.R;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Binding for layout cdo_livenews_item_layout (the article view), written by hand in the shape the
 * data binding compiler gives (views found by id; the layout has no variables).
 */
public class CdoLivenewsItemLayoutBinding extends HandWrittenBinding {
    public final ProgressBar adProgressBar;
    public final TextView cdoLivenewsItemDate;
    public final TextView cdoLivenewsItemDateSeperator;
    public final TextView cdoLivenewsItemDescription;
    public final TextView cdoLivenewsItemMore;
    public final LinearLayout cdoLivenewsItemMoreContainer;
    public final View cdoLivenewsItemMoreSeperator;
    public final TextView cdoLivenewsItemSourceLink;
    public final TextView cdoLivenewsItemSourceName;
    /**
     * Stored as android.widget.ScrollView. The view with this id must be one, or the assignment
     * from findViewById throws ClassCastException.
     */
    public final ScrollView cdoLivenewsItemSv;
    public final TextView cdoLivenewsItemTitle;
    /**
     * Typed as the shimmer library's ShimmerFrameLayout, so callers can use its shimmer methods
     * without a cast.
     */
    public final ShimmerFrameLayout cdoNewsShimmerLayout1;
    /**
     * Typed as LinearLayout, so callers can add child views to it directly.
     */
    public final LinearLayout paragrahpHolder;

    public CdoLivenewsItemLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        adProgressBar = root.findViewById(R.id.ad_progress_bar);
        cdoLivenewsItemDate = root.findViewById(R.id.cdo_livenews_item_date);
        cdoLivenewsItemDateSeperator = root.findViewById(R.id.cdo_livenews_item_date_seperator);
        cdoLivenewsItemDescription = root.findViewById(R.id.cdo_livenews_item_description);
        cdoLivenewsItemMore = root.findViewById(R.id.cdo_livenews_item_more);
        cdoLivenewsItemMoreContainer = root.findViewById(R.id.cdo_livenews_item_more_container);
        cdoLivenewsItemMoreSeperator = root.findViewById(R.id.cdo_livenews_item_more_seperator);
        cdoLivenewsItemSourceLink = root.findViewById(R.id.cdo_livenews_item_source_link);
        cdoLivenewsItemSourceName = root.findViewById(R.id.cdo_livenews_item_source_name);
        cdoLivenewsItemSv = root.findViewById(R.id.cdo_livenews_item_sv);
        cdoLivenewsItemTitle = root.findViewById(R.id.cdo_livenews_item_title);
        cdoNewsShimmerLayout1 = root.findViewById(R.id.cdo_news_shimmer_layout_1);
        paragrahpHolder = root.findViewById(R.id.paragrahp_holder);
    }
}

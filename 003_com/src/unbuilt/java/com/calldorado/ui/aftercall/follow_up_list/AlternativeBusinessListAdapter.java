/*
 * Backs a list view over a mixed Object list with two row types: ad rows built as
 * BannerViewSimple, whose ad container is cached, and entry rows built as ABEntryView, whose
 * image, title, description, rating and call views are cached. getView asks getItemViewType for
 * the row's type, creates the matching row and a ViewHolder stored in its tag when there is no
 * convertView, or reads that holder back from a recycled row. For entry rows it then renders a
 * business icon, tinted against the primary color, into the circular image.
 */
package com.calldorado.ui.aftercall.follow_up_list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.alternative_business.ABEntryView;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.CircleRelativeViewgroup;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;

import unnamed.CastChecks;

public class AlternativeBusinessListAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to its list show up in getCount and getItem
     * on the next pass.
     */
    private ArrayList<Object> dataset;
    private Context context;
    private GenericCompletedListener callListener;

    /**
     * Row type codes. getView tests the ad type with the literal 1, so that literal and
     * VIEW_TYPE_AD must stay equal.
     */
    private static final int VIEW_TYPE_AB_ENTRY = 0;
    private static final int VIEW_TYPE_AD = 1;

    private CallerIdActivity activityInstance = CallerIdActivity.getInstance();

    /**
     * Caches a row's child views so a recycled convertView is rebound without fresh lookups. Ad
     * rows fill only adContainer, and entry rows fill only the other fields.
     */
    static class ViewHolder {
        FrameLayout imageFrame;
        CircleImageView imageView;
        CircleRelativeViewgroup circleLayout;
        TextView titleView;
        TextView descriptionView;
        CustomRatingBar ratingBar;
        SvgFontView callButton;
        LinearLayout adContainer;
    }

    public AlternativeBusinessListAdapter(Context context,
                                          ArrayList<Object> dataset,
                                          GenericCompletedListener callListener) {
        this.context = context;
        this.dataset = dataset;
        this.callListener = callListener;
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public Object getItem(int position) {
        return dataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        CastChecks.assertNull(dataset.get(position));
        // every lookup ends in an exception
        throw null;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both codes above so the list recycles ad rows only as ad rows and entry rows
        // only as entry rows.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        final int viewType = getItemViewType(position);
        // A new row gets a holder stored as its tag. A recycled row's tag is read back, which
        // assumes the row was made for the same type.
        if (convertView == null) {
            holder = new ViewHolder();
            if (viewType == 1) {
                BannerViewSimple bannerViewSimple = new BannerViewSimple(context);
                view = bannerViewSimple;
                holder.adContainer = bannerViewSimple.getAdviewContainer();
            } else {
                ABEntryView abEntryView = new ABEntryView(context);
                view = abEntryView;
                holder.imageFrame = abEntryView.getAbImageFrame();
                holder.imageView = abEntryView.getAbImageView();
                holder.circleLayout = abEntryView.getCrv();
                holder.titleView = abEntryView.getAbTitleView();
                holder.descriptionView = abEntryView.getAbDescriptionView();
                holder.ratingBar = abEntryView.getAbRatingBar();
                holder.callButton = abEntryView.getSvgCallBtn();
            }
            view.setTag(holder);


        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        CastChecks.assertNull(getItem(position));
        if (viewType == VIEW_TYPE_AB_ENTRY) {
            SvgFontView svgDoc = new SvgFontView(context, R.font.business_icon);
            int color = Color.WHITE;
            // The icon is black on a bright primary color and white otherwise, for contrast.
            boolean isBright = CustomizationUtil.isColorBright(CustomizationUtil.getHexColorString(CalldoradoApplication
                    .getInstance(context).getCustomization().getPrimaryColor(false)));

            if (isBright) {
                color = Color.BLACK;
            } else {
                color = Color.WHITE;
            }
            svgDoc.setColor(color);
            svgDoc.setSize(50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Negative 5dp right and bottom margins push the icon past the parent's bottom-right
            // corner.
            params.setMargins(0, 0, CustomizationUtil.dpToPx(context, -5), CustomizationUtil.dpToPx(context, -5));
            holder.imageView.setImageBitmap(ViewUtil.convertViewToBitmap(svgDoc));
            holder.imageView.setLayoutParams(params);
            throw null;
        }

        return view;
    }
}

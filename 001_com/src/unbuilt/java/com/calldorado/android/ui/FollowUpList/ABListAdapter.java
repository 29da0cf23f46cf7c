/*
 * Feeds a list of AbEntry items. Items with item type 200 render as ad banner rows, and the rest
 * render as entry rows with an icon, title, description, rating and call button. getItemViewType
 * drives both view creation and binding in getView. getViewTypeCount lets the list recycle each
 * kind separately, so a recycled view's holder always has the fields for its row's type. Entry
 * rows rebuild the icon bitmap and click listener on every bind. Ad rows take the ad view from the
 * activity's ad adapter and move it into the row's container.
 */
package com.calldorado.android.ui.FollowUpList;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger2;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.adaptor.AdAdapter;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.ab.ABEntryView;
import com.calldorado.android.ui.ab.AbEntry;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.CircleRelativeViewgroup;
import com.calldorado.android.ui.views.CustomRatingBar;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.PermissionUtils;
import com.calldorado.util.PhoneDialer;
import com.calldorado.util.ViewUtils;

import java.util.ArrayList;

public class ABListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_AB_ENTRY = 0;
    private ArrayList<AbEntry> dataset;
    private Context context;
    /**
     * Captured once when the adapter is built. Ad rows read the ad adapter and the after-call
     * readiness from it each time they bind.
     */
    private CallerIdActivity activityInstance = CallerIdActivity.getInstance();

    public ABListAdapter(Context context, ArrayList<AbEntry> dataset) {
        this.context = context;
        this.dataset = dataset;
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
        // Ids are positions, so they follow list order rather than identifying a particular entry.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 200 marks an ad row, and any other item type renders as an entry row.
        if (dataset.get(position).getItemType() == 200) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_AB_ENTRY;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values returned by getItemViewType, because the list keeps a separate
        // recycle pool per type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        int type = getItemViewType(position);
        // A new row is built for its type, and the holder caches its subviews so recycled rows
        // skip the getters.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == VIEW_TYPE_AD) {
                BannerViewSimple bannerViewSimple = new BannerViewSimple(context);
                holder.adContainer = bannerViewSimple.getAdviewContainer();
                convertView = bannerViewSimple;
            } else {
                ABEntryView view = new ABEntryView(context);
                holder.imageFrame = view.getAbImageFrame();
                holder.imageView = view.getAbImageView();
                holder.circleView = view.getCrv();
                holder.titleView = view.getAbTitleView();
                holder.descriptionView = view.getAbDescriptionView();
                holder.ratingBar = view.getAbRatingBar();
                holder.callButton = view.getSvgCallBtn();
                convertView = view;
            }

            convertView.setTag(holder);
        } else {
            // The list only hands back a convertView of the same view type, so this tag holder has
            // the fields this branch needs.
            holder = (ViewHolder) convertView.getTag();
        }
        final AbEntry entry = (AbEntry) getItem(position);
        if (type == VIEW_TYPE_AB_ENTRY) {
            // The glyph is drawn in black on a light theme color and in white otherwise, then
            // converted to a bitmap on each bind.
            SvgFontView view = new SvgFontView(context, "\ue923");
            int themeInt = CalldoradoApplication.getInstance(context).getSettings().getThemeMode(false);

            view.setColor(ViewUtils.isLightColor(ViewUtils.getThemeColor(themeInt)) ? Color.BLACK : Color.WHITE);
            view.setSize(50);
            RelativeLayout.LayoutParams fontParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            fontParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fontParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            int padding = 0;
            if (context != null) {
                // -5 dp is rounded up with ceil. For example, density 2 gives -10 px and density
                // 1.5 gives ceil(-7.5) = -7 px. The negative margins push the icon past the
                // bottom-right edge.
                padding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -5F, context.getResources().getDisplayMetrics()));
            }
            fontParams.setMargins(0, 0, padding, padding);
            holder.imageView.setImageBitmap(ViewUtils.toBitmap(view));
            holder.imageView.setLayoutParams(fontParams);

            // Color types 1 to 3 pick the matching icon color, and any other value falls back to
            // color 1.
            switch (entry.getColorType()) {
                case 1:
                    holder.circleView.setFillColor(XMLAttributes.getInstance(context).getIconColor1());
                    break;
                case 2:
                    holder.circleView.setFillColor(XMLAttributes.getInstance(context).getIconColor2());
                    break;
                case 3:
                    holder.circleView.setFillColor(XMLAttributes.getInstance(context).getIconColor3());
                    break;
                default:
                    holder.circleView.setFillColor(XMLAttributes.getInstance(context).getIconColor1());
                    break;
            }
            // Null or empty text is written as "" so a recycled row does not keep the previous
            // entry's title. The text color is only set when there is text.
            if ((entry.getTitle() != null) && (!TextUtils.isEmpty(entry.getTitle()))) {
                holder.titleView.setText(entry.getTitle());
                holder.titleView.setTextColor(XMLAttributes.getInstance(context).getTitleTextColor());

            } else {
                holder.titleView.setText("");
            }
            if ((entry.getDescription() != null) && (!TextUtils.isEmpty(entry.getDescription()))) {
                holder.descriptionView.setText(entry.getDescription());
                holder.descriptionView.setTextColor(XMLAttributes.getInstance(context).getDescriptionTextColor());


            } else {
                holder.descriptionView.setText("");
            }
            // Scores of 0 or below hide the bar. A recycled row whose previous entry hid it is
            // made visible again here.
            if (entry.getScore() > 0) {
                holder.ratingBar.setScore(entry.getScore());
                holder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }


            // The listener is replaced on every bind so it holds this row's entry. A click dials
            // only when the phone number is non-empty and READ_PHONE_STATE is granted, and
            // otherwise does nothing.
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((entry.getPhone() != null) && (!TextUtils.isEmpty(entry.getPhone()))) {
                        Logger2.log("ABListAdapter", "Item phone number: " + entry.getPhone());
                        if (PermissionUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                            PhoneDialer.dial(context, entry.getPhone());
                        }
                    }
                }
            });
            ViewUtils.applyTouchEffect(context, holder.callButton);
        } else if (type == VIEW_TYPE_AD) {
            AdAdapter adAdapter = activityInstance.getAdAdaptor();
            if (adAdapter != null) {
                View adView = adAdapter.getAdView();
                if (adView != null) {

                    Logger2.log("TEST", "adView different from null");
                    // Until the activity reports after-call readiness, the container keeps
                    // whatever it held before.
                    if (activityInstance.isAfterCallReady()) {
                        Logger2.log("TEST", "inlist");

                        // A view can have only one parent, so the ad is detached from its current
                        // parent, which may be another row, before it is added here.
                        ViewGroup inter = (ViewGroup) adView.getParent();
                        if (inter != null) {
                            inter.removeView(adView);
                        }
                        holder.adContainer.removeAllViews();
                        holder.adContainer.addView(adView);
                    }
                }
            }
        }


        return convertView;
    }

    /**
     * Ad rows fill only adContainer, and entry rows fill every other field.
     */
    final static class ViewHolder {
        FrameLayout imageFrame;
        CircleImageView imageView;
        TextView titleView;
        TextView descriptionView;
        CustomRatingBar ratingBar;
        LinearLayout adContainer;
        CircleRelativeViewgroup circleView;
        SvgFontView callButton;
    }

}

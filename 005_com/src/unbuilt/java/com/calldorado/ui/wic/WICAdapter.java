/*
 * Supplies list rows for a list of strings, each row being a WICListItemView whose radio button,
 * text and container children are found by the numeric ids 2000, 2001 and 2002. The children are
 * looked up once per new row and cached in a ViewHolder stored as the view's tag, so recycled rows
 * skip the lookups. getView sets the text, styles the container from isSmsItem and the API level,
 * and attaches a click listener. The listener passes the row's position and string to the
 * WicOptionListener set through setWicOptionListener, if one is set.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;

import java.util.ArrayList;

public class WICAdapter extends BaseAdapter {

    private static final String TAG = "WICAdapter";
    private int selectedIndex = -1;
    private ArrayList<String> list;
    private Context context;
    private WicOptionListener wicOptionListener;

    /**
     * Passed to every new WICListItemView and decides whether the container gets the accent oval
     * or is left alone.
     */
    private boolean isSmsItem;

    public WICAdapter(Context context, ArrayList<String> list, boolean isSmsItem) {
        this.context = context;
        this.list = list;
        this.isSmsItem = isSmsItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids follow positions rather than items when the list
        // changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        ClogLogger.d(TAG, "position = " + position);
        ViewHolder holder;
        // Builds a row only when there is no recycled view to reuse; otherwise the cached holder
        // from the tag is used.
        if (convertView == null) {
            convertView = new WICListItemView(context, isSmsItem);
            holder = new ViewHolder();
            holder.containerView = convertView.findViewById(2002);
            holder.radioButton = (RadioButton) convertView.findViewById(2000);
            holder.textView = (TextView) convertView.findViewById(2001);
            // Color and visibility are set once at creation because a recycled row keeps them
            // across binds.
            holder.textView.setTextColor(com.calldorado.CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor());
            holder.textView.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry returns the row without binding, so a recycled row still shows its previous
        // text.
        if (getItem(position) == null) {
            return convertView;
        }

        String item = getItem(position);

        holder.textView.setText(item);

        {
            // For non-SMS lists the container is shown with an accent-colored oval on API 19 or
            // lower and hidden above 19; SMS lists leave the container unchanged.
            if (!isSmsItem) {
                if (Build.VERSION.SDK_INT <= 19) {
                    holder.containerView.setVisibility(View.VISIBLE);
                    roundBgShape(holder.containerView, CalldoradoApplication
                        .getInstance(context).getColorScheme().getAccentColor());
                } else {
                    holder.containerView.setVisibility(View.GONE);
                }
            } else if (position == 3) {
                ClogLogger.d(TAG, "showing edittext instead of header for item 3");

            }
        }

        convertView.setFocusable(true);
        convertView.setClickable(true);
        // The listener is replaced on every bind so it captures this row's position; getItem is
        // called again at click time, so it reads whatever list is current then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wicOptionListener != null) {
                    wicOptionListener.onItemSelected(position, getItem(position));
                }
            }
        });

        return convertView;
    }

    /**
     * Builds a new oval GradientDrawable filled with the given color and sets it as the view's
     * background.
     */
    private void roundBgShape(View radioButton, int bgColor) {
        GradientDrawable backgroundGradient = new GradientDrawable();
        backgroundGradient.setShape(GradientDrawable.OVAL);
        backgroundGradient.setColor(bgColor);
        radioButton.setBackgroundDrawable(backgroundGradient);
    }

    class ViewHolder {
        RadioButton radioButton;
        TextView textView;
        View containerView;
    }

    public interface WicOptionListener {
        void onItemSelected(int position, String string);
    }

    public void setSelectedIndex(int index) {
        ClogLogger.d(TAG, "Index " + index);
        selectedIndex = index;
    }

    public void setWicOptionListener(WicOptionListener wicOptionListener) {
        this.wicOptionListener = wicOptionListener;
    }

    /**
     * Only swaps the reference; nothing here tells the list view to redraw.
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
    }

}

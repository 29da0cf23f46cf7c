/*
 * Feeds a RecyclerView with one row per reminder plus one footer row at position items.size().
 * getItemViewType marks that last position as type 1. onCreateViewHolder builds a FooterViewHolder
 * for it, which hides every child view, and onBindViewHolder skips it. Reminder rows show a
 * colored dot, the title, a 24-hour time and a formatted date. Taps on a row or its delete icon
 * are passed to ItemActionListener with the row's current adapter position.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.StringUtil;
import com.calldorado.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ReminderList;
import unnamed.TitledEntry;

public class ReminderItemAdapter extends RecyclerView.Adapter<ReminderItemAdapter.ReminderViewHolder>
{

    private ReminderList items;
    private Context context;
    private ItemActionListener listener;


    public interface ItemActionListener
    {
        void onEditClicked(int position);

        void onDeleteClicked(int position);
    }

    public ReminderItemAdapter(Context context, ReminderList items, ItemActionListener listener)
    {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View reminderView = null;
        if (layoutInflater != null)
        {
            if (viewType == 1)
            {
                // The footer inflates the same layout as a reminder row; FooterViewHolder then
                // hides its contents.
                return new FooterViewHolder(layoutInflater.inflate(R.layout.cdo_reminder_page_adapter_item, parent, false));
            }
            reminderView = layoutInflater.inflate(R.layout.cdo_reminder_page_adapter_item, parent, false);
        }

        return new ReminderViewHolder(reminderView);
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder holder, final int position)
    {
        // The footer position has no reminder behind it, so nothing is bound there.
        if (position == items.size())
        {
            return;
        }
        // An oval filled with the reminder's color becomes the round color marker of the row.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);

        gradientDrawable.setColor(items.get(position).getColor());

        holder.reminderColorTv.setBackground(gradientDrawable);
        holder.titleTv.setText(items.get(position).getTitle());
        holder.timeTv.setText(formatTime(items.get(position).getDate()));
        holder.dateTv.setText(StringUtil.getPrettyDate(context, items.get(position).getDate()));

        holder.root.setOnClickListener(view ->
        {

            // The position is read when the row is clicked, not captured at bind time, so it stays
            // right after rows are inserted or removed. It can be RecyclerView.NO_POSITION (-1)
            // while a change is pending.
            listener.onEditClicked(holder.getAdapterPosition());
        });
        ViewUtil.setRipple(context, holder.deleteIv, true);
        holder.deleteIv.setOnClickListener(view ->
        {
            listener.onDeleteClicked(holder.getAdapterPosition());
        });
    }

    public class ReminderViewHolder extends RecyclerView.ViewHolder
    {

        private TextView titleTv;
        private TextView timeTv;
        private TextView dateTv;
        private ImageView reminderColorTv;

        private ConstraintLayout root;

        private ImageView deleteIv;

        private AppCompatImageView timeIcon;
        private AppCompatImageView dateIcon;

        public ReminderViewHolder(@NonNull View itemView)
        {
            super(itemView);

            titleTv = itemView.findViewById(R.id.cdo_reminder_page_adapter_title);
            timeTv = itemView.findViewById(R.id.cdo_reminder_adapter_time_text);
            dateTv = itemView.findViewById(R.id.cdo_reminder_adapter_date_text);
            reminderColorTv = itemView.findViewById(R.id.cdo_reminder_page_adapter_color);

            root = itemView.findViewById(R.id.root);

            deleteIv = itemView.findViewById(R.id.cdo_reminder_adapter_delete_ic);
            timeIcon = itemView.findViewById(R.id.cdo_reminder_adapter_time_icon);
            dateIcon = itemView.findViewById(R.id.cdo_reminder_adapter_date_icon);

            // Title text uses the theme text color. Time, date and icons use the same color at
            // alpha 95 of 255, about 37% opacity.
            int textColor = CalldoradoApplication.getInstance(context).getThemeSettings().getTextColor();
            titleTv.setTextColor(textColor);
            timeTv.setTextColor(ColorUtils.setAlphaComponent(textColor, 95));
            dateTv.setTextColor(ColorUtils.setAlphaComponent(textColor, 95));

            deleteIv.setColorFilter(ColorUtils.setAlphaComponent(textColor, 95));

            timeIcon.setColorFilter(ColorUtils.setAlphaComponent(textColor, 95));
            dateIcon.setColorFilter(ColorUtils.setAlphaComponent(textColor, 95));
        }

    }

    public class FooterViewHolder extends ReminderViewHolder
    {
        private Space space;

        public FooterViewHolder(View itemView)
        {
            super(itemView);

            // Hides every view the base holder looked up, so the footer row shows no reminder
            // content.
            titleTv.setVisibility(View.GONE);
            timeTv.setVisibility(View.GONE);
            dateTv.setVisibility(View.GONE);
            reminderColorTv.setVisibility(View.GONE);
            root.setVisibility(View.GONE);
            deleteIv.setVisibility(View.GONE);
            timeIcon.setVisibility(View.GONE);
            dateIcon.setVisibility(View.GONE);

            space = new Space(context);
            space.setMinimumHeight(CustomizationUtil.convertDpToPixel(15, context));

        }
    }

    @Override
    public int getItemViewType(int position)
    {

        // Only the position one past the last reminder is the footer. All other positions keep the
        // default view type 0.
        if (position == items.size())
        {
            return 1;
        } else
        {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount()
    {
        if (items != null)
        {
            if (items.size() == 0) return 1;
            return items.size() + 1;
        }

        return 0;
    }

    public String formatTime(long timeInMillis)
    {
        // Formats as 24-hour hours and minutes in the default locale, so 2:05 PM becomes "14:05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date dateObject = new Date(timeInMillis);
        return simpleDateFormat.format(dateObject);
    }

    public void addItem(TitledEntry reminderEntry)
    {
        items.add(reminderEntry);
        // RecyclerView is told that a row appeared at position 0.
        notifyItemInserted(0);
    }

    public TitledEntry getItem(int position)
    {
        // Positions are shifted down by one here: position 3 returns the entry at index 2, and
        // position 0 or below returns null.
        if(position > 0)
        return items.get(position - 1);
        else return null;
    }
}

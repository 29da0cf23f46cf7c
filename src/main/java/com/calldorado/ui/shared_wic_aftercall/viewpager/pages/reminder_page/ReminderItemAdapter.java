/*
 * Binds the reminder list to a RecyclerView and adds one extra trailing row as a footer.
 * getItemCount reports the list size plus one, getItemViewType marks the last position as type 1,
 * and onCreateViewHolder builds a FooterViewHolder for it that hides every child view.
 * onBindViewHolder fills only the real rows, setting the color dot, the title, an HH:mm time and a
 * pretty date. Taps on a row or its delete icon go to ItemActionListener with the holder's
 * position at click time.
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

/**
 * Reminder Page Recycler Adapter
 */
public class ReminderItemAdapter extends RecyclerView.Adapter<ReminderItemAdapter.ReminderViewHolder> {
    /**
     * The adapter reads this list directly on every count and bind, so changes to it must be
     * followed by a notify call.
     */
    private ReminderPageList reminders;
    private Context context;
    private ItemActionListener actionListener;


    public class ReminderViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView timeTv;
        TextView dateTv;
        ImageView reminderColorIv;
        ImageView deleteIv;
        ConstraintLayout root;

        AppCompatImageView timeIcon;
        AppCompatImageView dateIcon;


        public ReminderViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTv = itemView.findViewById(R.id.cdo_reminder_page_adapter_title);
            timeTv = itemView.findViewById(R.id.cdo_reminder_adapter_time_text);
            dateTv = itemView.findViewById(R.id.cdo_reminder_adapter_date_text);
            reminderColorIv = itemView.findViewById(R.id.cdo_reminder_page_adapter_color);
            root = itemView.findViewById(R.id.root);
            deleteIv = itemView.findViewById(R.id.cdo_reminder_adapter_delete_ic);

            timeIcon = itemView.findViewById(R.id.cdo_reminder_adapter_time_icon);
            dateIcon = itemView.findViewById(R.id.cdo_reminder_adapter_date_icon);


            // The view holder is an inner class and reads the adapter's context field, which the
            // adapter constructor has already set.
            int titleColor = CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor();
            titleTv.setTextColor(titleColor);

            // An alpha of 95 out of 255 is about 37% opacity, giving the time, date and icons a
            // dimmer shade of the title color.
            int subTitleColor = ColorUtils.setAlphaComponent(titleColor, 95);
            timeTv.setTextColor(subTitleColor);
            dateTv.setTextColor(subTitleColor);

            deleteIv.setColorFilter(subTitleColor);

            timeIcon.setColorFilter(subTitleColor);
            dateIcon.setColorFilter(subTitleColor);
        }
    }

    /**
     * Reuses the normal item layout but hides every child view, so the last row shows no reminder
     * content.
     */
    public class FooterViewHolder extends ReminderViewHolder {

        private Space space;

        public FooterViewHolder(View v) {
            super(v);
            titleTv.setVisibility(View.GONE);
            timeTv.setVisibility(View.GONE);
            dateTv.setVisibility(View.GONE);
            reminderColorIv.setVisibility(View.GONE);
            root.setVisibility(View.GONE);
            deleteIv.setVisibility(View.GONE);
            timeIcon.setVisibility(View.GONE);
            dateIcon.setVisibility(View.GONE);

            space = new Space(context);
            space.setMinimumHeight(CustomizationUtil.convertDpToPixel(15, context));
        }
    }

    public interface ItemActionListener {
        void onEditClicked(int position);

        void onDeleteClicked(int position);
    }

    public ReminderItemAdapter(Context context, ReminderPageList reminders, ItemActionListener listener) {
        this.reminders = reminders;
        this.context = context;

        this.actionListener = listener;

    }

    @NonNull
    @Override
    public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Both branches inflate the same layout; only the holder type differs.
            if (viewType == 1) {
                v = inflater.inflate(R.layout.cdo_reminder_page_adapter_item, parent, false);
                return new FooterViewHolder(v);
            } else {
                v = inflater.inflate(R.layout.cdo_reminder_page_adapter_item, parent, false);
            }
        }

        return new ReminderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ReminderViewHolder holder, int position) {
        // The footer position equals reminders.size(), so it is skipped and keeps the hidden views
        // set by FooterViewHolder.
        if (position != reminders.size()) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(reminders.get(position).getColor());
            holder.reminderColorIv.setBackground(drawable);

            holder.titleTv.setText(reminders.get(position).getTitle());
            holder.timeTv.setText(formatTime(reminders.get(position).getDate()));


            
            holder.dateTv.setText(StringUtil.getPrettyDate(context, reminders.get(position).getDate()));

            /* Set up click listeners for adapter item */
            holder.root.setOnClickListener(v -> {
                actionListener.onEditClicked(holder.getAdapterPosition());
            });

            ViewUtil.setSelectorOrRipple(context,holder.deleteIv, true);
            holder.deleteIv.setOnClickListener(v -> {
                actionListener.onDeleteClicked(holder.getAdapterPosition());
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == reminders.size()) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    /**
     * A null list gives no rows. An empty list gives 1 row, just the footer, and three reminders
     * give 4 rows.
     */
    @Override
    public int getItemCount() {
        if (reminders != null) {
            if (reminders.size() == 0) {
                return 1;
            }
            return reminders.size() + 1;
        }
        return 0;
    }

    /**
     * Format unix time in milliseconds to formatted string (hour:minute)
     *
     * @param time unix time in milliseconds
     * @return formatted date
     */
    public String formatTime(long time) {
        // The format uses 24-hour time in the default locale and time zone, so a reminder at 2:05
        // pm shows "14:05".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(new Date(time));
    }

    public void addReminder(Reminder reminder) {
        reminders.add(reminder);
        notifyItemInserted(0);
    }

    /**
     * Get reminder by position
     *
     * @param position position in reminders list
     * @return the reminder at position - 1, or null if position is not positive
     */
    public Reminder getReminder(int position) {
        // The reminder is taken at index position - 1, so position 3 returns reminders.get(2), and
        // position 0 or below returns null.
        if (position > 0) {
            return reminders.get(position - 1);
        }
        return null;
    }
}

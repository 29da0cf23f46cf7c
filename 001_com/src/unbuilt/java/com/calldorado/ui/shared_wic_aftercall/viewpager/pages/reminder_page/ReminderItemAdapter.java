/*
 * Binds a ReminderList to a RecyclerView and adds one extra footer row after the last reminder.
 * The position equal to items.size() gets view type 1 and a FooterViewHolder, which inflates the
 * normal row layout and hides all its views. Every other position shows its NoteItem's colored
 * dot, title, time and date. Taps on a row and on its delete icon report the holder's current
 * adapter position to ItemActionListener.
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

import unnamed.NoteItem;
import unnamed.ReminderList;

public class ReminderItemAdapter extends RecyclerView.Adapter {

	private Context context;
	private ReminderList items;
	private ItemActionListener listener;

	/**
	 * The constructor tints the title with the scheme's text color. Time, date and icons get the
	 * same color at alpha 95 of 255, roughly 37 percent opacity.
	 */
	public class ReminderViewHolder extends RecyclerView.ViewHolder{

		private TextView titleTv, dateTv, timeTv;
		private ImageView reminderColorTv;
		private ImageView deleteIv;
		private ConstraintLayout root;
		private AppCompatImageView timeIcon, dateIcon;

		public ReminderViewHolder(@NonNull View v) {
			super(v);

			this.titleTv = v.findViewById(R.id.cdo_reminder_page_adapter_title);
			this.timeTv = v.findViewById(R.id.cdo_reminder_adapter_time_text);
			this.dateTv = v.findViewById(R.id.cdo_reminder_adapter_date_text);
			this.reminderColorTv = v.findViewById(R.id.cdo_reminder_page_adapter_color);
			this.root = v.findViewById(R.id.root);
			this.deleteIv = v.findViewById(R.id.cdo_reminder_adapter_delete_ic);
			this.timeIcon = v.findViewById(R.id.cdo_reminder_adapter_time_icon);
			this.dateIcon = v.findViewById(R.id.cdo_reminder_adapter_date_icon);

			// This reads the outer adapter's context, so holders can only be built through an
			// adapter instance.
			int color = CalldoradoApplication.getInstance(context)
					.getColorScheme().getTextColor();

			titleTv.setTextColor(color);
			timeTv.setTextColor(ColorUtils.setAlphaComponent(color, 95));
			dateTv.setTextColor(ColorUtils.setAlphaComponent(color, 95));
			deleteIv.setColorFilter(ColorUtils.setAlphaComponent(color, 95));
			timeIcon.setColorFilter(ColorUtils.setAlphaComponent(color, 95));
			dateIcon.setColorFilter(ColorUtils.setAlphaComponent(color, 95));
		}
	}

	/**
	 * The footer reuses the item layout with every view hidden, so the row shows no content.
	 */
	public class FooterViewHolder extends ReminderViewHolder{
		private Space space;

		public FooterViewHolder(View v) {
			super(v);

			super.titleTv.setVisibility(View.GONE);
			super.timeTv.setVisibility(View.GONE);
			super.dateTv.setVisibility(View.GONE);
			super.reminderColorTv.setVisibility(View.GONE);
			super.root.setVisibility(View.GONE);
			super.deleteIv.setVisibility(View.GONE);
			super.timeIcon.setVisibility(View.GONE);
			super.dateIcon.setVisibility(View.GONE);

			space = new Space(context);
			space.setMinimumHeight(CustomizationUtil.convertDpToPixel(15, context));
		}
	}

	public ReminderItemAdapter(Context context,  ReminderList items, ItemActionListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
	}


	/**
	 * Both branches inflate the same layout; only view type 1 wraps it as a footer.
	 */
	public ReminderViewHolder inflateViewHolder(ViewGroup parent, int viewType){
		LayoutInflater inflater = ((LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ));
		View v = null;

		if(inflater != null){
			if(viewType == 1){
				v = inflater.inflate(R.layout.cdo_reminder_page_adapter_item, parent, false);

				return new FooterViewHolder(v);
			} else
				v = inflater.inflate(R.layout.cdo_reminder_page_adapter_item, parent, false);
		}
		return new ReminderViewHolder(v);
	}

	public void bindReminder(ReminderViewHolder holder, int position){

		//If position is equal to list size, this is the footer
		if(position != items.size()){

			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(((NoteItem) items.get(position)).getColor());

			holder.reminderColorTv.setBackground(drawable);
			holder.titleTv.setText(((NoteItem) items.get(position)).getTitle());
			holder.timeTv.setText(formatTime(((NoteItem) items.get(position)).getDate()));
			holder.dateTv.setText(StringUtil.getPrettyDate(context, ((NoteItem) items.get(position)).getDate()));

			// getAdapterPosition is read at click time, so the reported index reflects inserts and
			// removals made since binding.
			holder.root.setOnClickListener(v -> {
				listener.onEditClicked(holder.getAdapterPosition());
			});
			ViewUtil.setRipple(context, holder.deleteIv, true);
			holder.deleteIv.setOnClickListener(v -> {
				listener.onDeleteClicked(holder.getAdapterPosition());
			});
		}
	}


	@Override
	public int getItemViewType(int position) {
		if(position == items.size())
			return 1;
		// The base adapter returns 0, so normal reminders use type 0 and only the footer uses type
		// 1.
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		if(items != null){
			// The count is always size + 1 for the footer row, including an empty list, which
			// shows just the footer. A null list shows nothing.
			if(items.size() == 0)
				return 1;
			else
				return items.size() + 1;
		}
		return 0;
	}

	/**
	 * Uses a 24-hour format, so a time at quarter past two in the afternoon prints as 14:15.
	 */
	public String formatTime(long timeInMs) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return format.format(new Date(timeInMs));
	}

	public void insertItem(NoteItem cy){
		this.items.addReminder(cy);
		// Position 0 is notified, which matches the display only if addReminder places the new
		// item first.
		notifyItemInserted(0);
	}

	public NoteItem getItem(int i){
		// Index 0 yields null and any other index i maps to list element i - 1; for example,
		// getItem(1) returns the first reminder.
		return i>0? (NoteItem) items.get(i-1):null;
	}


	public interface ItemActionListener{
		void onEditClicked(int position);
		void onDeleteClicked(int position);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The cast holds because inflateViewHolder only creates ReminderViewHolder or its
		// FooterViewHolder subclass.
		bindReminder((ReminderViewHolder) holder, position);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return inflateViewHolder(parent,viewType);
	}
}

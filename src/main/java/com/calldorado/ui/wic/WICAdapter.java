/*
 * Adapter that feeds a list of option strings into WICListItemView rows. Each row's radio button,
 * text and header are found by the fixed ids 2000, 2001 and 2002 and cached in a ViewHolder tag,
 * so recycled rows skip the lookups. A tap on a row reports its position and text to the
 * registered WicOptionListener. Rows in non-SMS lists hide their header.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;

import java.util.ArrayList;

public class WICAdapter extends BaseAdapter {
	private static final String TAG = "WICAdapter";

	private ArrayList<String> list;
	private Context context;
	private WicOptionListener wicOptionListener;
	private boolean isSmsItem;
	/**
	 * Stays -1 until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;

	public WICAdapter(Context context, ArrayList<String> list, boolean isSmsItem) {
		this.context = context;
		this.list = list;
		this.isSmsItem = isSmsItem;
	}

	/**
	 * Gives the view an oval background filled with the given colour.
	 */
	private void roundBgShape(View v, int backgroundColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(backgroundColor);
		v.setBackgroundDrawable(drawable);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever setList changes the order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ALog.INSTANCE.d(TAG, "position = " + position);
		// Only new rows look up their children and take the text colour from the colour
		// customization. Recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = new WICListItemView(context, isSmsItem);

			holder = new ViewHolder();
			holder.headerView = convertView.findViewById(2002);
			holder.radioButton = (RadioButton) convertView
					.findViewById(2000);
			holder.textView = (TextView) convertView
					.findViewById(2001);

			holder.textView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
			holder.textView.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry returns the row unchanged, so a recycled row keeps the text of the item it
		// last showed.
		if(getItem(position) == null){
			return convertView;
		}
		String text = getItem(position);
		holder.textView.setText(text);

		// Non-SMS rows hide the header. SMS rows keep whatever visibility the row view was built
		// with.
		if (!isSmsItem) {
			holder.headerView.setVisibility(View.GONE);
		} else {
			if( position == 3){
				ALog.INSTANCE.d(TAG, "showing edittext instead of header for item 3");
			}
		}

		convertView.setFocusable(true);
		convertView.setClickable(true);
		// A new listener is set on every bind and captures this position. wicOptionListener is
		// read at tap time, so setting it after binding still works.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wicOptionListener != null) {
					wicOptionListener.onOptionSelected(position, getItem(position));
				}
			}
		});

		return convertView;
	}

	public void setSelectedIndex(int index) {
		ALog.INSTANCE.d(TAG, "Index " + index);
		this.selectedIndex = index;
	}

	class ViewHolder {
		TextView textView;
		RadioButton radioButton;
		View headerView;
	}

	public interface WicOptionListener {
		void onOptionSelected(int position, String value);
	}

	public void setWicOptionListener(WicOptionListener wicOptionListener) {
		this.wicOptionListener = wicOptionListener;
	}

	/**
	 * Replaces the backing list without notifying observers. Callers need notifyDataSetChanged
	 * before the list view redraws.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}
}

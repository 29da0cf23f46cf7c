/*
 * Shows a list of license entries in a RecyclerView, one title row per item, and reports row taps
 * back to a listener the caller supplies. The adapter inflates each row, applies the theme's
 * ripple color, and binds the title of the LicenseItem at that position. Each view holder
 * registers itself as its row's click handler and passes the tapped view and the adapter position
 * to the shared listener.
 */
package com.calldorado.ui.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.settings.data_models.LicenseItem;
import com.calldorado.util.ViewUtil;

import java.util.List;

public class LicenseAdapter extends RecyclerView.Adapter<LicenseAdapter.LicenseViewHolder> {

    /**
     * This list is untyped, so every element must be a LicenseItem, because binding casts each one
     * without a check.
     */
    private List items;
    private OnItemClickListener listener;
    private Context context;
    private CalldoradoApplication application;

    public LicenseAdapter(Context context, List data, OnItemClickListener listener) {
        this.context = context;
        this.items = data;
        this.listener = listener;
        application = CalldoradoApplication.getInstance(context);
    }

    @Override
    public LicenseViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_activity_licenses_list_item, parent, false);
        LicenseViewHolder viewHolder = new LicenseViewHolder(view, listener);
        // The ripple is set once, when the holder is created, so a recycled row keeps it without
        // any work during binding.
        ViewUtil.setRipple(context, viewHolder.itemView, false, application.getThemeSettings().getRippleColor(context));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder holder, int position) {
        LicenseItem item = (LicenseItem) items.get(position);
        holder.titleView.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class LicenseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        private OnItemClickListener listener;

        public LicenseViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.listener = listener;
            titleView = (TextView) itemView.findViewById(R.id.license_title);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed
            // before the click was handled, and the listener receives that value unchanged.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}

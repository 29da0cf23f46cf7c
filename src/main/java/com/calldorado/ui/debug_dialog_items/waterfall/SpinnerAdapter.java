/*
 * A spinner adapter for zone names. The closed spinner shows the selected name without a delete
 * control. The open dropdown shows each name next to a delete control, and the last entry is
 * turned into an "Add a new zone" row. Clicking a delete control, or anywhere on the add row,
 * reports the position through the single onDeleteClicked callback, so the listener must treat the
 * last position as "add".
 */
package com.calldorado.ui.debug_dialog_items.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calldorado.android.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

    final List<String> items;
    final int resource;
    final LayoutInflater layoutInflater;
    final Context context;
    final OnDeleteClickListener listener;

    public SpinnerAdapter(
            @NonNull Context context,
            int resource,
            List<String> items,
            OnDeleteClickListener listener) {
        // The base adapter keeps the same list, so its count follows items, including the last
        // entry that is drawn as the add row.
        super(context, resource, 0, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
        this.layoutInflater = LayoutInflater.from(context);
        this.listener = listener;
    }


    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a fresh row and never reuses convertView.
        View view = layoutInflater.inflate(resource, parent, false);

        TextView tvValue = view.findViewById(R.id.zone_name);
        tvValue.setText(items.get(position));

        TextView tvDelete = view.findViewById(R.id.delete_zone);
        // For items [A, B, X], position 2 is the add row, and X's own text is never shown in the
        // dropdown.
        if (position == items.size() - 1) {
            tvDelete.setText("+");
            tvDelete.setTextColor(Color.GREEN);
            tvValue.setTextColor(Color.GREEN);
            tvValue.setText("Add a new zone");
            // Besides the "+" control, a click anywhere on the add row also reports its position.
            view.setOnClickListener((view1) -> listener.onDeleteClicked(position));
        }
        tvDelete.setOnClickListener((view1) -> listener.onDeleteClicked(position));
        return view;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = layoutInflater.inflate(resource, parent, false);
        TextView tvValue = view.findViewById(R.id.zone_name);
        tvValue.setText(items.get(position));
        // The closed spinner shows only the selected name, so the delete control is removed from
        // the layout.
        view.findViewById(R.id.delete_zone).setVisibility(View.GONE);
        return view;
    }

    public interface OnDeleteClickListener {
        void onDeleteClicked(int position);
    }
}

/*
 * Adapts a list of zone names for a spinner whose closed view shows only the name and whose
 * dropdown rows add a delete control. In the dropdown, the last list entry is not shown as a zone
 * but as a green "Add a new zone" row. Both the delete controls and that add row call
 * OnDeleteClickListener with the row position, so the listener tells them apart by whether the
 * position is the last index.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calldorado.android.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

    final Context context;
    final LayoutInflater layoutInflater;
    final List<String> items;
    final int resource;

    final OnDeleteClickListener listener;


    public SpinnerAdapter(@NonNull Context context, int resource, List objects, OnDeleteClickListener listener) {
        // The 0 text view id is never used for binding, because both view methods are overridden
        // and set the text themselves.
        super(context, resource, 0, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;
        this.layoutInflater = LayoutInflater.from(context);
        this.listener = listener;

    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View itemView = layoutInflater.inflate(resource, parent, false);
        TextView zoneName = itemView.findViewById(R.id.zone_name);


        zoneName.setText(items.get(position));

        TextView delete = itemView.findViewById(R.id.delete_zone);
        // With four items, position 3 becomes the add row, and the whole row, not just the plus
        // sign, triggers the callback.
        if (position == items.size() - 1) {
            delete.setText("+");
            delete.setTextColor(Color.GREEN);
            zoneName.setTextColor(Color.GREEN);
            zoneName.setText("Add a new zone");
            itemView.setOnClickListener((e) -> listener.onDeleteClicked(position));
        }


        delete.setOnClickListener((e) -> listener.onDeleteClicked(position));

        return itemView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View itemView = layoutInflater.inflate(resource, parent, false);

        TextView tv = itemView.findViewById(R.id.zone_name);
        tv.setText(items.get(position));

        TextView delete = itemView.findViewById(R.id.delete_zone);
        // The closed spinner shows only the selected name, so the delete control is hidden there.
        delete.setVisibility(View.GONE);

        return itemView;
    }

    public interface OnDeleteClickListener {
        void onDeleteClicked(int position);
    }

}

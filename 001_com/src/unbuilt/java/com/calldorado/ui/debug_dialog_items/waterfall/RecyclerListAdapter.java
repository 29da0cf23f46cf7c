/*
 * Shows an ad profile list as rows in a RecyclerView that can be dragged, deleted and edited.
 * onCreateViewHolder and onBindViewHolder hand off to createItemViewHolder and bindViewHolder,
 * where three checkboxes write the fill, test-ad-unit and test-network flags straight into the
 * AdProfileModel at that row. viewMode picks the row layout and whether each profile's request
 * status is shown. Touching a row's handle starts a drag through the OnStartDragListener. The
 * IndexListener callbacks then remove or swap entries in the shared profiles list and notify the
 * RecyclerView, so the rows and the data stay in step.
 */
package com.calldorado.ui.debug_dialog_items.waterfall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.android.R;

import java.util.Collections;

import unnamed.DebugLogger;
import unnamed.IndexListener;
import unnamed.OnStartDragListener;

public class RecyclerListAdapter extends RecyclerView.Adapter implements IndexListener {

    private static final String TAG = RecyclerListAdapter.class.getSimpleName();
    private final OnStartDragListener dragListener;
    /**
     * Delete, drag, swap and clearProfiles all change this list in place, and it is the same
     * object the caller passed in, so the caller sees every change.
     */
    private AdProfileList profiles;
    /**
     * 0 selects the plain layout; any other value selects the second layout, and only the value 1
     * also shows the request status.
     */
    private int viewMode;
    private Context context;

    public RecyclerListAdapter(Context context, AdProfileList profiles, OnStartDragListener dragListener, int viewMode) {
        this.context = context;
        this.profiles = profiles;
        this.dragListener = dragListener;
        this.viewMode = viewMode;
    }


    /**
     * The viewType comes from getItemViewType: 0 inflates cdo_item_waterfall and anything else
     * inflates cdo_item_waterfall2. Both layouts go into ItemViewHolder, which looks up the same
     * ids in either one.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder;
        if (viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cdo_item_waterfall, parent, false);
            itemViewHolder = new ItemViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cdo_item_waterfall2, parent, false);
            itemViewHolder = new ItemViewHolder(view);
        }
        return itemViewHolder;
    }

    /**
     * The type depends only on viewMode, so all rows share one type; for example, viewMode 2 gives
     * type 1 for every position.
     */
    @Override
    public int getItemViewType(int position) {
        if (viewMode == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public void bindViewHolder(ItemViewHolder holder, final int position) {
        AdProfileModel model = (AdProfileModel) profiles.get(position);
        holder.titleView.setText(model.getProvider());

        // Only ACTION_DOWN starts the drag, and returning false leaves the event unconsumed so the
        // handle view still handles it normally.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });

        holder.deleteView.setOnClickListener(view -> {
            // The position is read when the click happens rather than taken from the bound
            // position, because earlier deletes and moves shift the rows. NO_POSITION means the
            // holder no longer maps to a row.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                profiles.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
            }
        });

        // Like the other checkbox listeners, this one finds its profile through the holder's
        // position at the time of the change, not the position it was bound with.
        holder.getNfCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (profiles != null) {
                    final AdProfileModel profile = (AdProfileModel) profiles.get(holder.getAdapterPosition());
                    profile.setFill(isChecked);
                }

            }
        });
        // The listener is attached before the box is set, so this call can trigger it and write
        // the same fill value back into this row's model.
        holder.getNfCheckBox().setChecked(model.isFill());


        holder.getTestAdCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (profiles != null) {
                    final AdProfileModel profile = (AdProfileModel) profiles.get(holder.getAdapterPosition());
                    profile.setUseTestAdunit(isChecked);
                }

            }
        });
        // Unlike the other flags, the test-ad-unit state is read with the context.
        holder.getTestAdCheckBox().setChecked(model.isUseTestAdunit(context));

        holder.getNfCheckBox().setChecked(model.isFill());

        // As an example, "SUCCESS" turns the text green, and text containing "NOT" or "nofill"
        // uses the interstitial progress colour. Any other status is replaced by an error prompt
        // whose tap opens a dialog. The contains checks are case-sensitive, so "success" falls
        // through to the error branch.
        if (viewMode == 1) {
            String status = ((AdProfileModel) profiles.get(holder.getAdapterPosition())).getRequestStatus();
            holder.statusView.setText(status);
            if (status.contains("SUCCESS")) {
                holder.statusView.setTextColor(Color.GREEN);
            } else if (status.contains("NOT") || status.contains("nofill")) {
                holder.statusView.setTextColor(
                        context.getResources().getColor(R.color.progress_bar_interstitial));
            } else {
                holder.statusView.setText("ERROR\nTap for details");
                holder.statusView.setTextColor(Color.RED);
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog reads the status again when it is tapped, so it shows the
                        // full raw text that the row's prompt hides.
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle("Error");
                        alertDialog.setMessage(((AdProfileModel) profiles.get(holder.getAdapterPosition())).getRequestStatus());
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                });
            }
        }

        holder.getTestAdCheckBox().setChecked(model.isUseTestAdunit(context));

        holder.getNetworkCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (profiles != null) {
                    final AdProfileModel profile = (AdProfileModel) profiles.get(holder.getAdapterPosition());
                    profile.setTestNetwork(isChecked);
                }

            }
        });
        holder.getNetworkCheckBox().setChecked(model.isTestNetwork());

    }

    /**
     * Removes the entry at the reported position from the list and tells the RecyclerView about
     * that single removal.
     */
    @Override
    public void onIndexChanged(int position) {
        profiles.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onRangeChanged(int fromPosition, int toPosition) {
        // swap exchanges only the two positions given. A call from 0 to 3 exchanges entries 0 and
        // 3 and leaves 1 and 2 where they were, so the list matches the animated move only when
        // the two positions are neighbours.
        Collections.swap(profiles, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return profiles == null ? 0 : profiles.size();
    }

    /**
     * Replaces the reference instead of copying, and redraws every row because no finer change is
     * known.
     */
    public void setProfiles(AdProfileList profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    public void clearProfiles() {
        // The size is captured first because each removal shrinks the list. For size 3, remove(0)
        // runs three times, then one range notification covers positions 0 to 2.
        int size = profiles.size();
        if (size > 0) {
            DebugLogger.debug(TAG, "Clearing size is " + size);
            for (int i = 0; i < size; i++) {
                profiles.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Holds the views of one row, looked up once by id so that binding does not search the layout
     * again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final ImageView handleView;
        public TextView deleteView;
        public TextView statusView;
        private CheckBox nfCheckBox;
        private CheckBox testAdCheckBox;
        private CheckBox networkCheckBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text);
            deleteView = itemView.findViewById(R.id.delete);
            handleView = itemView.findViewById(R.id.handle);
            nfCheckBox = itemView.findViewById(R.id.item_waterfall_nf_cb);
            testAdCheckBox = itemView.findViewById(R.id.item_waterfall_test_ad_cb);
            statusView = itemView.findViewById(R.id.item_waterfall_status);
            networkCheckBox = itemView.findViewById(R.id.item_waterfall_network_cb);
        }

        public CheckBox getNfCheckBox() {
            return nfCheckBox;
        }

        public CheckBox getTestAdCheckBox() {
            return testAdCheckBox;
        }

        public CheckBox getNetworkCheckBox() {
            return networkCheckBox;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always holds because createItemViewHolder only ever creates ItemViewHolder
        // instances.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}

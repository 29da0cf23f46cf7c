/*
 * Binds a list of ad profiles to draggable rows in a RecyclerView and writes each row edit
 * straight back into that same list. onCreateViewHolder builds rows from one of two layouts,
 * chosen by layoutType. onBindViewHolder then wires the drag handle, the delete button and three
 * checkboxes, and for layoutType 1 a status label. The list is shared by reference: onItemMove,
 * onItemDismiss, clearAll and the delete button all change it in place and then send the matching
 * notify call, which keeps the RecyclerView in step with it. Drags start through
 * dragStartListener, and moves and dismissals come back through the ItemTouchAdapter methods.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calldorado.android.Logger2;
import com.calldorado.android.R;
import com.calldorado.data.AdProfileList;
import com.calldorado.data.AdProfileModel;

import java.util.Collections;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements ItemTouchAdapter {
    private static final String LOG_TAG = RecyclerListAdapter.class.getSimpleName();
    /**
     * Shared with the caller and changed in place; may be null, which getItemCount reports as zero
     * rows.
     */
    AdProfileList profiles;
    Context context;
    final DragStartListener dragStartListener;
    /**
     * 0 selects the plain row layout; any other value selects the second layout, and only 1 also
     * fills the status label.
     */
    private int layoutType;


    /**
     * Constructor.
     *
     * @param dragStartListener The drag start listener.
     */
    public RecyclerListAdapter(Context context, AdProfileList profiles, DragStartListener dragStartListener, int layoutType) {
        super();
        this.context = context;
        this.profiles = profiles;
        this.dragStartListener = dragStartListener;
        this.layoutType = layoutType;

    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, which just mirrors layoutType: 0 gives type 0, and any
        // other value gives type 1, which onCreateViewHolder maps to cdo_item_waterfall2.
        if (layoutType == 0) {
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    public final void onItemDismiss(int position) {
        // The item is removed from the list before the notify call, so the RecyclerView already
        // sees the shorter list when it asks for counts and items.
        profiles.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public final void onItemMove(int fromPosition, int toPosition) {
        // Swaps two entries; for neighbouring positions, such as a drag from 2 to 3, this matches
        // the single move reported by notifyItemMoved.
        Collections.swap(profiles, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        if (profiles == null) {
            return 0;
        }
        return profiles.size();
    }

    public final void setProfiles(AdProfileList profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    public final void clearAll() {
        // An empty list is neither logged nor notified.
        int size = profiles.size();
        if (size > 0) {
            Logger2.log(LOG_TAG, "Clearing size is " + String.valueOf(size));
            // Index 0 is removed each time because every removal shifts the rest down; with size 3
            // it removes three times, then reports one range of 3 starting at 0.
            for (int i = 0; i < size; i++) {
                profiles.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerListAdapter.ItemViewHolder holder, final int position) {
        RecyclerListAdapter.ItemViewHolder itemHolder = holder;
        // position is used only for this first read; the listeners below look up the row's current
        // position when they fire, because moves and deletions shift rows after binding.
        AdProfileModel adProfileModel = profiles.get(position);
        itemHolder.titleView.setText(adProfileModel.getProvider());

        itemHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // The drag starts on the first touch of the handle, with no long press needed;
                // returning false leaves the event unconsumed.
                if (MotionEventCompat.getActionMasked(event) == 0) // MotionEvent.ACTION_DOWN
                    dragStartListener.onStartDrag(itemHolder);

                return false;
            }
        });


        itemHolder.deleteView.setOnClickListener((v) -> {
            // The position is read at click time, because earlier removals or moves may have
            // shifted this row since it was bound; NO_POSITION means the holder is no longer tied
            // to an item, so the click is ignored.
            int pos = itemHolder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            profiles.remove(pos);
            notifyItemRemoved(pos);
        });

        // A recycled holder gets its new listener before setChecked below, so the programmatic
        // change reaches this listener, which writes the model's own value back to it.
        itemHolder.getNfCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (profiles != null)
                    profiles.get(itemHolder.getAdapterPosition()).setFill(b);
            }
        });
        itemHolder.getNfCheckBox().setChecked(adProfileModel.isFill());


        itemHolder.getTestAdCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (profiles != null)
                    profiles.get(itemHolder.getAdapterPosition()).setUseTestAdunit(b);

            }
        });
        itemHolder.getTestAdCheckBox().setChecked(adProfileModel.isUseTestAdunit());

        itemHolder.getNfCheckBox().setChecked(adProfileModel.isFill());


        if (layoutType == 1) {
            final String requestStatus = profiles.get(itemHolder.getAdapterPosition()).getRequestStatus();
            itemHolder.statusView.setText(requestStatus);

            // Status is sorted by substring: SUCCESS shows green, NOT or nofill uses the
            // interstitial progress colour, and anything else becomes a tappable red ERROR label.
            if (requestStatus.contains("SUCCESS")) {
                itemHolder.statusView.setTextColor(Color.GREEN);
            } else if (requestStatus.contains("NOT") || requestStatus.contains("nofill")) {
                itemHolder.statusView.setTextColor(context.getResources().getColor(R.color.progress_bar_interstitial));
            } else {
                itemHolder.statusView.setText("ERROR\nTap for details");
                itemHolder.statusView.setTextColor(Color.RED);

                // The label shows only a generic message, so a tap reads the full status from the
                // list again and shows it in a dialog.
                itemHolder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                        alertDialog.setTitle("Error");
                        alertDialog.setMessage(profiles.get(itemHolder.getAdapterPosition()).getRequestStatus());
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
        }
        itemHolder.getTestAdCheckBox().setChecked(adProfileModel.isUseTestAdunit());



        // As with the other checkboxes, a toggle changes the profile at the row's current
        // position, not the one bound here.
        itemHolder.getNetworkCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(profiles != null) {

                    profiles.get(itemHolder.getAdapterPosition()).setTestNetwork(b);
                }
            }
        });


        itemHolder.getNetworkCheckBox().setChecked(adProfileModel.isTestNetwork());
    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ViewHolder, int)
     */
    @Override
    public RecyclerListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerListAdapter.ItemViewHolder ih;
        if (viewType == 0) {
            // Passing parent with attachToRoot false gives the row the parent's layout params and
            // leaves attaching it to the RecyclerView.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cdo_item_waterfall, parent, false);
            ih = new RecyclerListAdapter.ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cdo_item_waterfall2, parent, false);
            ih = new RecyclerListAdapter.ItemViewHolder(v);
        }
        return ih;
    }


    /**
     * View holder that has a "handle" view that initiates a drag event when touched.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public TextView deleteView;

        public TextView statusView;

        public final ImageView handleView;
        private CheckBox nfCheckBox;
        private CheckBox testAdCheckBox;
        private CheckBox networkCheckBox;

        /**
         * Views are looked up once per holder and reused across binds; an id missing from the
         * inflated layout leaves its field null.
         */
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

        public final CheckBox getNfCheckBox() {
            return nfCheckBox;
        }

        public final CheckBox getTestAdCheckBox() {
            return testAdCheckBox;
        }

        public final CheckBox getNetworkCheckBox() {
            return networkCheckBox;
        }
    }
}

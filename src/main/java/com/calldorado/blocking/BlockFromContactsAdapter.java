/*
 * Backs the block-from-contacts list, where each row shows a contact's name and number with a
 * checkbox for its block state. A change of the checkbox calls blockSave, which gets the number
 * and prefix from getcountryPrefix, inserts or deletes the entry in the block database and updates
 * the item's blocked flag. getFilter narrows the rows by name or number start; blockList keeps
 * every item while filteredList holds the rows on screen.
 */
package com.calldorado.blocking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.data_models.BlockContactObject;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.views.checkbox.CheckBoxMaterial;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.calldorado.log.ClogLogger;

public class BlockFromContactsAdapter extends RecyclerView.Adapter<BlockFromContactsAdapter.ViewHolder> implements Filterable {
    private static final String TAG = "BlockFromContactsAdapter";
    private Context context;
    /**
     * All items; every filter pass searches this list.
     */
    private List<BlockContactObject> blockList;
    /**
     * Rows on screen; starts as the same list object as blockList and is replaced by each filter
     * result, which may be null.
     */
    private List<BlockContactObject> filteredList;
    private BlockDbHandler handler;

    public BlockFromContactsAdapter(Context context, List<BlockContactObject> blockList) {
        this.context = context;
        this.blockList = blockList;
        this.filteredList = blockList;
        this.handler = BlockDbHandler.getInstance(context);
    }

    /**
     * Writes only when the checkbox differs from the item's flag: ticking an unblocked item
     * inserts it and unticking a blocked one deletes it, so a listener call with an unchanged
     * state causes no duplicate insert or delete. When no number and prefix can be derived, the
     * database and the item's flag are left untouched.
     */
    private void blockSave(BlockContactObject item, boolean isChecked) {
        String[] numberArray = getcountryPrefix(item);
        BlockObject blockedNumber = null;

        if (numberArray != null && numberArray[0] != null && numberArray[1] != null) {
            // The array holds the number at index 0 and the prefix at index 1; BlockObject is
            // given index 1 first.
            blockedNumber = new BlockObject(numberArray[1], numberArray[0], 1, item.getContactName());
        } else {
            ClogLogger.logError(TAG, "Blockobject is null");
        }

        if (blockedNumber != null) {
            if (isChecked && !item.isBlocked()) {
                StatsReceiver.broadcastStats(context, "call_blocking_contacts_save", null);
                ClogLogger.logDebug(TAG, "Saving   fullNumber = " + numberArray[1] + numberArray[0]);
                handler.insertBlock(blockedNumber);
                item.setBlocked(true);
            } else if (!isChecked && item.isBlocked()) {
                StatsReceiver.broadcastStats(context, "call_blocking_contacts_delete", null);
                ClogLogger.logDebug(TAG, "Deleting   fullNumber = " + numberArray[1] + numberArray[0]);
                handler.deleteBlock(blockedNumber);
                item.setBlocked(false);
            }
        } else {
            ClogLogger.logError(TAG, "No prefix or phone number  -Did not update DB");
        }
    }

    /**
     * Returns {number, prefix}, or null when splitting yields no number part. A non-empty prefix
     * is used as stored; a null prefix also takes that branch, giving a null prefix entry that
     * blockSave rejects.
     */
    private String[] getcountryPrefix(BlockContactObject item) {
        String[] parsedPhoneNumber = null;
        if (item.getPrefix() != null && item.getPrefix().isEmpty()) {
            //No prefix yet, so split the number and fall back to the SIM country prefix
            String simCountryPrefix;
            parsedPhoneNumber = TelephonyUtil.splitPhoneNumber(context, item.getNumber());
            if (parsedPhoneNumber != null
                    && parsedPhoneNumber[0] != null
                    && !parsedPhoneNumber[0].isEmpty()) {
                if (parsedPhoneNumber[1] == null || parsedPhoneNumber[1].isEmpty()) {
                    simCountryPrefix = BlockFromContactsActivity.getSimCountryPrefix(context);
                    parsedPhoneNumber[1] = simCountryPrefix;
                }
            } else {
                parsedPhoneNumber = null;
            }
        } else {
            //In case we already have the number split up into prefix & phonenumber
            parsedPhoneNumber = new String[2];
            parsedPhoneNumber[0] = item.getNumber();
            parsedPhoneNumber[1] = item.getPrefix();
        }
        return parsedPhoneNumber;
    }

    @NonNull
    @Override
    public BlockFromContactsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_item_block_contact, parent, false);
        return new BlockFromContactsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BlockFromContactsAdapter.ViewHolder holder, int position) {
        final BlockContactObject item = filteredList.get(position);

        // The old listener is removed before setChecked so a recycled holder does not fire
        // blockSave for the item it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isBlocked());
        holder.subtitle.setText(item.getNumber());
        holder.subtitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        holder.header.setText(item.getContactName());
        holder.header.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());

        holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            blockSave(item, isChecked);
        });

        // Tapping the row toggles the checkbox, which goes through the same listener and
        // blockSave.
        holder.itemView.setOnClickListener(view -> {
            holder.checkBox.toggle();
        });

        ViewUtil.setRipple(context, holder.itemView, false, CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current filtered list, so it changes when the filter
        // changes.
        return position;
    }

    @Override
    public int getItemCount() {

        // filteredList is null after a filter pass with a null constraint, which shows as zero
        // rows.
        if (filteredList != null) {
            return filteredList.size();
        }
        return 0;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ClogLogger.logDebug(TAG, "performFiltering()    constraint = " + charSequence);

                // Strip leading '+' and '0' characters before matching
                if (charSequence != null && charSequence.length() != 0){

                    boolean remove = false;

                    // The loop repeats until the first character is neither, so "+0045" becomes
                    // "45"; a query of only these characters, such as "+0", ends empty and then
                    // matches every row.
                    do {
                        remove = true;
                        if (charSequence.charAt(0) == '+' || charSequence.charAt(0) == '0') {
                            if (charSequence.length() > 1) {
                                charSequence = charSequence.subSequence(1, charSequence.length());
                            } else {
                                remove = false;
                                charSequence = "";
                            }
                        } else {
                            remove = false;
                        }
                    } while (remove);
                }

                FilterResults filterResults = new FilterResults();
                final ArrayList<BlockContactObject> nlist = new ArrayList<>(blockList.size());

                // A null constraint leaves values null, which publishResults stores as the
                // displayed list.
                if (charSequence != null) {
                    for (BlockContactObject c : blockList) {
                        // Matches when the name, lowercased with the English locale, or the number
                        // as stored starts with the query lowercased in the default locale.
                        if ((c.getContactName() != null && c.getContactName().toLowerCase(Locale.ENGLISH).startsWith(charSequence.toString().toLowerCase())) ||
                                (c.getNumber().startsWith(charSequence.toString().toLowerCase()))) {
                            nlist.add(c);
                        }

                    }
                    filterResults.values = nlist;
                    filterResults.count = nlist.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering and redraws the whole list.
                filteredList = (ArrayList<BlockContactObject>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Its public itemView field hides the one inherited from RecyclerView.ViewHolder but refers to
     * the same view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView header;
        public AppCompatTextView subtitle;
        private CheckBoxMaterial checkBox;
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            header = itemView.findViewById(R.id.item_block_contacts_header);
            subtitle = itemView.findViewById(R.id.item_block_contacts_sub);
            checkBox = itemView.findViewById(R.id.item_block_contacts_cb);
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "name=" + header.getText() +
                    ", number=" + subtitle.getText() +
                    ", isChecked=" + checkBox.isChecked() +
                    '}';
        }
    }
}

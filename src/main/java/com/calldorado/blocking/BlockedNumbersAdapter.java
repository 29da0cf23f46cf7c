/*
 * Shows blocked phone entries in a RecyclerView. Each row has a contact-name header, the number
 * with an optional "+prefix", a localized label picked by block type, and a cancel icon. Tapping
 * the icon deletes the entry from the block database, removes it from both lists and redraws. The
 * Filter builds a new subset from blockList by name, number or prefix, and publishResults swaps it
 * into filteredList, which is what binding and item counts read. Until the first filter runs, both
 * fields point at the list passed to the constructor, so removals change the caller's list.
 */
package com.calldorado.blocking;

import android.content.Context;
import android.text.TextUtils;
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
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.calldorado.log.ClogLogger;
import unnamed.LocalizedStrings;

public class BlockedNumbersAdapter extends
		RecyclerView.Adapter<BlockedNumbersAdapter.ViewHolder> implements Filterable {
	private static final String TAG = BlockedNumbersAdapter.class.getSimpleName();
	/**
	 * blockList holds every entry and is the source for filtering; filteredList is the subset the
	 * RecyclerView shows.
	 */
	private List<BlockObject> blockList;
	private List<BlockObject> filteredList = null;
	private Context context;

	public BlockedNumbersAdapter(Context context, List<BlockObject> blockList) {
		ClogLogger.logDebug(TAG, "Size of list = " + blockList.size());
		this.context = context;
		this.blockList = blockList;
		// Both fields share the same list instance until publishResults replaces filteredList.
		this.filteredList = blockList;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v =
			LayoutInflater.from(parent.getContext())
				.inflate(R.layout.cdo_item_blocked, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		// Positions index filteredList, so they refer to the filtered subset, not to blockList.
		final BlockObject object = filteredList.get(position);

		String type = "";
		String phone = "";

		// Only block types 1 and 5 carry a contact name to show as header
		if (object.getBlockType() == 1
			|| object.getBlockType() == 5) {
			holder.headerView.setText(object.getContactName());
			holder.headerView.setVisibility(View.VISIBLE);
		}
		else {
			holder.headerView.setVisibility(View.INVISIBLE);
		}
		// TextUtils.isEmpty treats null and "" alike; prefix "45" with number "12345678" shows
		// "+45 12345678", and an empty prefix shows just "12345678".
		phone = TextUtils.isEmpty(object.getPrefix()) ? "" : "+" + object.getPrefix() + " ";
		holder.numberView.setText(phone + object.getPhoneNo());

		// Types 2 and 5 share the call-log label; any type outside 1 to 5 leaves type as "", so
		// typeView is cleared rather than keeping a recycled row's text.
		switch (object.getBlockType()) {
			case 1:
				type = LocalizedStrings.getInstance(context).manualBlockType;
				break;
			case 2:
				type = LocalizedStrings.getInstance(context).callLogBlockType;
				break;
			case 3:
				type = LocalizedStrings.getInstance(context).incompleteBlockType;
				break;
			case 4:
				type = LocalizedStrings.getInstance(context).hiddenBlockType;
				break;
			case 5:
				type = LocalizedStrings.getInstance(context).callLogBlockType;
				break;
		}

		holder.typeView.setText(type);

		// The lambda captures this row's object rather than the position, so it deletes the right
		// entry even after other rows shift.
		holder.cancelView.setOnClickListener(v -> {

			BlockDbHandler.getInstance(context).deleteBlock(object);
			blockList.remove(object);
			filteredList.remove(object);
			// A full refresh is used because the removed item's index in filteredList is not
			// tracked.
			notifyDataSetChanged();
			ClogLogger.logDebug(TAG, "listsize = " + filteredList.size());
		});
		ViewUtil.setRipple(context, holder.cancelView, true,
			CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they change whenever filtering or deletion reorders the shown
		// list.
		return position;
	}

	@Override
	public int getItemCount() {
		// filteredList becomes null when a null constraint is published, and this guard then
		// reports an empty list.
		return filteredList == null ? 0 : filteredList.size();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

                ClogLogger.logDebug(TAG, "performFiltering()    constraint = " + constraint);

				// Strip leading '+' and '0' characters from the query
				if (constraint != null && constraint.length() != 0)
				{
					boolean prefixRemains;
					do
					{
						if (constraint.charAt(0) == '+' || constraint.charAt(0) == '0')
						{
							if (constraint.length() > 1) {
								constraint =
									constraint.subSequence(1, constraint.length());
								prefixRemains = true;
							}
							else
							{
								constraint = "";
								prefixRemains = false;
							}
						}
						else
						{
							prefixRemains = false;
						}
					} while (prefixRemains);
				}
				final FilterResults results = new FilterResults();
				// This local list shadows the field; the field changes only in publishResults on
				// the UI thread.
				final List<BlockObject> filteredList = new ArrayList<>(blockList.size());

				// With a null constraint, results.values stays null, so the published list is null
				// and nothing is shown.
				if (constraint != null) {
					for (final BlockObject block : blockList) {
						// Three tests, any of which keeps the entry: the contact name starts with
						// the query (ignoring case), the number starts with it, or the prefix
						// contains it anywhere. Query "45" keeps an entry with prefix "45" as well
						// as one whose number begins "45".
						if ((block.getContactName() != null &&
							block.getContactName().toLowerCase(Locale.ENGLISH).startsWith
							(constraint.toString().toLowerCase())) || block.getPhoneNo()
							.startsWith(constraint.toString().toLowerCase())
							|| block.getPrefix()
							.contains(constraint.toString().toLowerCase()) ) {
							filteredList.add(block);
						}
					}
					results.values = filteredList;
					results.count = filteredList.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Replaces the shown list with the new subset; blockList keeps all entries, so
				// later filters still search the full set.
				filteredList = (ArrayList<BlockObject>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public AppCompatTextView headerView;
		public AppCompatTextView numberView;
		public AppCompatTextView typeView;
		public SvgFontView cancelView;
		public View rootView;

		public ViewHolder(View v) {
			super(v);
			this.rootView = v;
			headerView = v.findViewById(R.id.item_blocked_header);
			numberView = v.findViewById(R.id.item_blocked_number);
			typeView = v.findViewById(R.id.item_blocked_type);
			cancelView = v.findViewById(R.id.item_blocked_cancel);

		}

		@Override
		public String toString() {
			return "ViewHolder{" + "name=" + headerView.getText() + ", number=" + numberView.getText() +
				", blockType=" + typeView.getText() + ", svgView=" +
				cancelView.getText() + '}';
		}
	}

}

package com.calldorado.blocking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.blocking.data_models.CallLogObject;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.views.checkbox.CheckBoxMaterial;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.constants.PhoneCountryCodeHolder;

import java.util.List;
import java.util.Map;

import com.calldorado.log.ClogLogger;

public class CallLogAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * Raw lists: callLogObjects holds CallLogObject items, and blockList holds BlockObject items.
	 */
	private List callLogObjects;
	private List blockList;
	/**
	 * Assigned inside loadBlockList, so the constructor's call must run before any checkbox
	 * listener uses it.
	 */
	private BlockDbHandler blockDbHandler;

	public CallLogAdapter(Context context, List callLogObjectList) {

		callLogObjects = callLogObjectList;
		this.context = context;
		blockList = loadBlockList();
	}

	private List loadBlockList() {

		blockDbHandler = BlockDbHandler.getInstance(context);
		return blockDbHandler.getBlockedNumbers();
	}

	/**
	 * Only the national part of the split number is compared with stored numbers, so the country
	 * code does not affect the result. "+4512345678" splits to "12345678;45" when "45" is in the
	 * table and matches a stored "12345678". A null result or one without ';' yields false.
	 */
	private boolean isBlocked(String number) {

		boolean isBlocked = false;
		String swapCountry = splitCountryCode(context, number);

		if (swapCountry != null && !swapCountry.isEmpty()) {

			if (swapCountry.contains(";")) {
				String[] swapArray = swapCountry.split(";");
				for (BlockObject bo : (List<BlockObject>) blockList) {

					ClogLogger.logDebug("CallLogAdapter",
							"block number = " + bo.getPhoneNo());
					ClogLogger.logDebug("CallLogAdapter",
							"Call log number = " + number);

					if (bo.getPhoneNo().equals(swapArray[0])) {
						isBlocked = true;
					}
				}
			}
		}
		return isBlocked;
	}

	/**
	 * Splits a phone number into "number;countryCode". Numbers without an international
	 * prefix get the SIM country's code; returns null when no country code matches.
	 */
	public static String splitCountryCode(Context context, String phone) {

		// The table lives in a shared static field and is built only once, on the first call that
		// finds it null.
		if (TelephonyUtil.countryCodeTableMap == null) {
			loadCountryCodeTable();
		}
		// A null or one-character number skips all parsing and returns null.
		if (phone != null && phone.length() > 1) {
			String countryCode = "";
			// For a number with no '+', "00" or '(' in front, the number is treated as national
			// and gets the SIM country's code. "12345678" with SIM code "45" gives "12345678;45",
			// and with no SIM country it gives "12345678;". A NullPointerException returns the
			// number with no ';', which callers then ignore.
			if (phone.charAt(0) != '+' && !phone.substring(0, 2).equals("00") && phone.charAt(0) != '(') {
				if (TelephonyUtil.getSimCountry(context) != null) {
					try {
						countryCode = TelephonyUtil.getSimCountry(context).getZipCode();
					} catch (NullPointerException e) {
						return phone;
					}
				}
				return phone + ";" + countryCode;
			}
			// The first entry in the map's iteration order that matches wins, so when one code is
			// a prefix of another the chosen code depends on that order.
			for (Map.Entry entry : TelephonyUtil.countryCodeTableMap.entrySet()) {
				String code = entry.getValue() + "";
				// With code "45", "+4512345678" becomes "12345678;45".
				if (phone.charAt(0) == '+' && phone.length() > code.length()
						&& phone.substring(1, code.length() + 1).equals(code)) {
					return phone.substring(code.length() + 1) + ";" + code;
				}
				// With code "45", "004512345678" becomes "12345678;45".
				if (phone.substring(0, 2).equals("00") && phone.length() > code.length() + 1
						&& phone.substring(2, code.length() + 2).equals(code)) {
					return phone.substring(code.length() + 2) + ";" + code;
				}
				// The text before ')' only has to contain the code, not equal it. "(45)12345678"
				// becomes "12345678;45", but "(145)…" also matches a code "45" or "1".
				if (phone.charAt(0) == '(' && phone.contains(")") && phone.length() > phone.indexOf(')')
						&& phone.substring(0, phone.indexOf(')')).contains(code)) {
					return phone.substring(phone.indexOf(')') + 1) + ";" + code;
				}
			}
		}
		// Reached when an international-looking number matches no code in the table.
		return null;
	}

	private static void loadCountryCodeTable() {

		TelephonyUtil.countryCodeTableMap = new PhoneCountryCodeHolder().getCountryCodeTable();
	}

	public static class CallLogViewHolder extends RecyclerView.ViewHolder {

		public View rootView;
		public AppCompatTextView headerView, subView;
		private CheckBoxMaterial checkBox;

		public CallLogViewHolder(View itemView) {

			super(itemView);

			rootView = itemView;
			headerView = itemView.findViewById(R.id.item_block_contacts_header);
			subView = itemView.findViewById(R.id.item_block_contacts_sub);
			checkBox = itemView.findViewById(R.id.item_block_contacts_cb);
		}

		@Override
		public String toString() {
			return "ViewHolder{" + "name=" + headerView.getText() + ", number=" +
					subView.getText() + ", isChecked=" + checkBox.isChecked() + '}';
		}

	}

	public CallLogViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_item_block_contact, parent,
				false);
		return new CallLogViewHolder(v);
	}

	/**
	 * The old listener is cleared before setChecked. Otherwise restoring state on a recycled
	 * holder would fire the previous row's listener and block or unblock the wrong number.
	 */
	public void bindItem(CallLogViewHolder holder, int position) {

		final CallLogObject callLogObject =
				(CallLogObject) callLogObjects.get(position);
		holder.checkBox.setOnCheckedChangeListener(null);
		// The checkbox shows the entry's isSelected flag, not whether the number is in the block
		// list.
		holder.checkBox.setChecked(callLogObject.isSelected());
		holder.subView.setText(callLogObject.getNumber());
		holder.subView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
		holder.headerView.setText(callLogObject.getName());
		holder.headerView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Inserting only when the number is not already blocked keeps repeat checks from
				// adding duplicate entries.
				if (isChecked && !isBlocked(callLogObject.getNumber())) {

					String countryCode = splitCountryCode(context,
							callLogObject.getNumber());

					if (countryCode != null && !countryCode.isEmpty()) {

						if (countryCode.contains(";")) {
							// The -1 limit keeps a trailing empty piece, so "12345678;" splits
							// into ["12345678", ""] and blockArray[1] exists.
							String[] blockArray = countryCode.split(";", -1);
							// Named entries use type 5, which BlockedNumbersAdapter shows with a
							// contact-name header. Unnamed entries use type 2; both get the
							// call-log label there.
							int type = 2;
							if (callLogObject.getName() != null && callLogObject.getName().length() > 0) {
								type = 5;
							}

							StatsReceiver.broadcastStats(context, "call_blocking_calllog_save", null);

							// The country code is passed first and the national number second.
							BlockObject object = new BlockObject(blockArray[1], blockArray[0], type, callLogObject.getName());

							blockDbHandler.insertBlock(object);
							// Reloading makes isBlocked see the new entry on the next toggle.
							blockList = loadBlockList();
						}
					}
				} else if (!isChecked && isBlocked(callLogObject.getNumber())) {

					String countryCode = splitCountryCode(context,
							callLogObject.getNumber());

					if (countryCode != null && !countryCode.isEmpty()) {

						if (countryCode.contains(";")) {
							String[] swapArray = countryCode.split(";", -1);

							StatsReceiver.broadcastStats(context, "call_blocking_calllog_delete", null);

							BlockObject delObject;
							// The object to delete is built from the same split as the insert, but
							// always with type 2.
							delObject = new BlockObject(swapArray[1], swapArray[0], 2, callLogObject.getName());
							blockDbHandler.deleteBlock(delObject);
							blockList = loadBlockList();
						}
					}
				}
			}
		});

		// Tapping anywhere on the row toggles the checkbox, which fires the listener above.
		holder.rootView.setOnClickListener(v -> holder.checkBox.toggle());
		ViewUtil.setRipple(context, holder.rootView, false,
				CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemCount() {
		return callLogObjects.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

		// The cast holds because onCreateViewHolder only ever creates CallLogViewHolder instances.
		bindItem((CallLogViewHolder) viewHolder, i);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		return inflateViewHolder(viewGroup, i);
	}

}

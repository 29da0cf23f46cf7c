package com.calldorado.blocking;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.data.Country;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import com.calldorado.log.ClogLogger;

/**
 * A RecyclerView Adapter listing countries with their emoji flags, filterable by name or dialing code
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> implements Filterable {

	private static final String TAG = CountryAdapter.class.getSimpleName();
	private Context context;
	private List<Country> countries;
	/**
	 * The shown subset of countries; it is null after a null-constraint filter.
	 */
	private List<Country> filteredList = null;
	/**
	 * Called with the bound country when a row is tapped.
	 */
	private CountryPickerListener mListener;

	public interface CountryPickerListener {
		void onCountrySelected(Country country);
	}

	static class CountryHolder extends RecyclerView.ViewHolder {
		private AppCompatTextView flagView;
		private AppCompatTextView nameView;

		CountryHolder(View itemView) {
			super(itemView);

			flagView = itemView.findViewById(R.id.item_country_flag);
			nameView = itemView.findViewById(R.id.item_country_name);
		}
	}

	protected CountryAdapter(Context ctx, List<Country> list, CountryPickerListener listener)
	{
		ClogLogger.logDebug(TAG, "CountryAdapter()");
		context = ctx;
		this.countries = list;
		filteredList = list;
		mListener = listener;
	}

	/**
	 * Each letter A to Z maps to a regional indicator symbol from U+1F1E6 up, and a pair of them
	 * renders as a flag. "DK": 'D' (0x44) gives 0x1F1E9 and 'K' (0x4B) gives 0x1F1F0. A string
	 * shorter than two characters throws, which onBindViewHolder catches.
	 */
	private String countryCodeToEmoji(String countryCode) {
		int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
		int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
		return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
	}

	@NotNull
	@Override
	public CountryHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
		View v =
				LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_item_country, parent, false);
		return new CountryHolder(v);
	}

	@Override
	public void onBindViewHolder(@NotNull CountryHolder viewHolder, int position) {
		final Country thisCountry = filteredList.get(position);

		ClogLogger.logDebug(TAG, "onBindViewHolder()");

		// A country named "Denmark" with zip code "45" shows "Denmark (+45)". An empty or null
		// code shows the name alone.
		if (thisCountry.getZipCode() != null && !thisCountry.getZipCode().equals(""))
		{
			viewHolder.nameView.setText(thisCountry.getName() + " (+" + thisCountry.getZipCode() + ")");
		}
		else
		{
			viewHolder.nameView.setText(thisCountry.getName());
		}


		// Flags are set only from API 23 (M) up. A failure is only logged, so the row still shows
		// its name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try{
				viewHolder.flagView.setText(countryCodeToEmoji(thisCountry.getCode().toUpperCase()));
			}
			catch(Exception e) {
				ClogLogger.logDebug(TAG, "Failed to show emoji flag for country: " + thisCountry.getName());
			}
		}

		// The lambda captures the country object, so the listener gets the right one even after
		// filtering changes positions.
		viewHolder.itemView.setOnClickListener(v -> mListener.onCountrySelected(thisCountry));
		ViewUtil.setRipple(context, viewHolder.itemView, false,
				CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
	}

	@Override
	public int getItemCount() {
		// filteredList is null after a null-constraint filter, and the list then counts as empty.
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
				final List<Country> filteredList = new ArrayList<>(countries.size());

				// A null constraint leaves results.values null, so publishResults sets
				// filteredList to null.
				if (constraint != null) {
					for (final Country country : countries) {
						// Query "den" keeps names starting with "den" in any case, and query "4"
						// keeps every dialing code that starts with "4".
						if ((country.getName().toLowerCase(Locale.ENGLISH).startsWith
								(constraint.toString().toLowerCase())) ||
								country.getZipCode().startsWith(constraint.toString().toLowerCase())) {
							filteredList.add(country);
						}
					}
					results.values = filteredList;
					results.count = filteredList.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Only the displayed subset changes; countries stays whole for the next query.
				filteredList = (ArrayList<Country>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}

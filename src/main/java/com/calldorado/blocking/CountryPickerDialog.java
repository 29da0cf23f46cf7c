package com.calldorado.blocking;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoDialogSelectCountryBinding;
import com.calldorado.data.Country;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.util.Collections;
import java.util.List;

public class CountryPickerDialog extends Dialog{

	private CalldoradoApplication app;
	/**
	 * Filled from TelephonyUtil.getAllCountries and sorted in place in onCreate, so its element
	 * type must be Comparable.
	 */
	private List countries;
	private CdoDialogSelectCountryBinding binding;
	private Context context;
	private CountryAdapter adapter;
	private BlockCountryPickerListener listener;

	public interface BlockCountryPickerListener {
		void onCountrySelected(Country picked);
	}

	protected CountryPickerDialog(Context context, BlockCountryPickerListener blockCountryPickerListerner) {
		super(context);
		this.context = context;
		app = CalldoradoApplication.getInstance(context);
		listener = blockCountryPickerListerner;
		countries = TelephonyUtil.getAllCountries();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		binding = DataBindingUtil
				.inflate(LayoutInflater.from(getContext()), R.layout.cdo_dialog_select_country, null,
						false);
		setContentView(binding.getRoot());

		binding.toolbar.setNavigationOnClickListener(v -> dismiss());
		binding.toolbar.setBackgroundColor(app.getColorCustomization().getAccentColor(context));

		binding.toolbarIcBack.setOnClickListener(v -> dismiss());
		ViewUtil.setRipple(getContext(), binding.toolbarIcBack, true,
				getContext().getResources().getColor(R.color.greish));

		binding.toolbarSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// The null check covers query changes before the adapter is created in onCreate.
				if (adapter != null) {
					adapter.getFilter().filter(newText);
				}
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}
		});

		// The list is sorted before the adapter receives it, because the adapter uses it directly
		// and filtered results keep this order.
		Collections.sort(countries);
		adapter = new CountryAdapter(getContext(), countries, country -> {
			listener.onCountrySelected(country);
		});

		binding.recyclerView.setAdapter(adapter);

		try
		{
			// Stretches the window to the full screen; a null window is caught and only printed.
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * A single ViewPager page that shows one ad zone's ordered provider profiles in a RecyclerView
 * with drag reordering, plus a floating button for appending providers. setAdZone must be called
 * before the views are built, because setupViews hands the list from the zone's getAdProfiles to
 * the RecyclerListAdapter. Picking a provider appends a model to that list, passes it to the
 * adapter, sets it on the zone and notifies the ProfileListener. clearAdapter and enableFab let
 * the pager adapter empty the page and switch the add button off and back on.
 */
package com.calldorado.ui.debug_dialog_items.waterfall.fragment_zones;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.android.R;
import com.calldorado.ui.debug_dialog_items.waterfall.RecyclerListAdapter;
import com.calldorado.ui.debug_dialog_items.waterfall.WaterfallActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import unnamed.AdItemTouchCallback;
import unnamed.AdZone;
import unnamed.BaseFragment;
import unnamed.ClogLogger;
import unnamed.OnStartDragListener;

public class ZoneFragment extends BaseFragment {

	private RecyclerView recyclerView;

	private ItemTouchHelper touchHelper;
	private RecyclerListAdapter recyclerAdapter;
	private AdProfileList adProfileListForZone;
	private AdZone adZone;
	private WaterfallActivity.ProfileListener adProfileListener;
	private FloatingActionButton fab;
	private static final String TAG = "ZoneFragment";

	public ZoneFragment() {
	}

	/**
	 * The arguments bundle is left empty; the zone is supplied only through setAdZone, not through
	 * arguments.
	 */
	public static ZoneFragment newInstance() {
		Bundle args = new Bundle();
		ZoneFragment fragment = new ZoneFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cdo_fragment_zone;
	}

	@Override
	protected View setupViews(View contentView) {
		recyclerView = contentView.findViewById(R.id.content_waterfall_rc_view);
		fab = contentView.findViewById(R.id.fab);
		fab.setEnabled(true);
		// Both state entries map to the same orange color.
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_enabled}, // enabled
				new int[]{android.R.attr.state_pressed}  // pressed
		};

		int[] colors = new int[]{
				ContextCompat.getColor(getContext(), R.color.cdo_orange),
				ContextCompat.getColor(getContext(), R.color.cdo_orange)
		};

		ColorStateList myList = new ColorStateList(states, colors);

		fab.setBackgroundTintList(myList);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View fabView) {
				final String[] providers;
				// The zone name, matched case-insensitively, decides which provider array is
				// offered, and below it decides the ad size as well.
				if (adZone.getName().toLowerCase().contains("interstitial")) {
					providers = getResources().getStringArray(R.array.interstitial_items);
				} else {
					providers = getResources().getStringArray(R.array.default_items);
				}

				AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
				View layout = getLayoutInflater().inflate(R.layout.cdo_list, null);
				alertDialog.setView(layout);

				alertDialog.setTitle("Add provider");

				ListView listview = layout.findViewById(R.id.listView1);
				listview.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, providers));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
						// Before the views are built the adapter is null, and in that case nothing
						// is added to the list.
						if (recyclerAdapter != null) {
							if (adZone.getName().toLowerCase().contains("interstitial")) {
								AdProfileModel adProfileModel = new AdProfileModel(providers[pos]);
								// Interstitial zones get the size "INTERSTITIAL"; other zones keep
								// whatever size the AdProfileModel constructor sets.
								adProfileModel.setAdSize("INTERSTITIAL");
								adProfileListForZone.add(adProfileModel);
							} else {
								adProfileListForZone.add(new AdProfileModel(providers[pos]));
							}

							recyclerAdapter.setProfiles(adProfileListForZone);
							// The list is set on the zone here, and the listener then receives the
							// same list; in WaterfallActivity the listener also sets it on the
							// zone.
							adZone.setAdProfiles(adProfileListForZone);

							if (adProfileListener != null) {
								adProfileListener.onProfileListChanged(adProfileListForZone);
							}
							ClogLogger.debug(TAG, adZone.toString() + "");

						}
						alertDialog.dismiss();
						Snackbar.make(fabView, providers[pos] + " added", Snackbar.LENGTH_SHORT).show();
					}
				});
				alertDialog.show();
			}
		});

		// touchHelper is assigned only further down, but this callback runs only when the user
		// starts a drag, which is after setupViews has returned.
		recyclerAdapter = new RecyclerListAdapter(getContext(), adProfileListForZone, new OnStartDragListener() {
			@Override
			public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
				touchHelper.startDrag(viewHolder);
			}
		}, 0);

		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(recyclerAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		ItemTouchHelper.Callback callback = new AdItemTouchCallback(recyclerAdapter);
		touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(recyclerView);

		return contentView;
	}

	/**
	 * Must run before setupViews, which passes adProfileListForZone to the adapter.
	 */
	public void setAdZone(AdZone zone) {
		this.adZone = zone;
		this.adProfileListForZone = zone.getAdProfiles();
	}

	/**
	 * Empties the list and disables the add button, so nothing can be appended to a cleared page
	 * until enableFab runs. If the views are not built yet, it only logs a message.
	 */
	public void clearAdapter() {
		if (recyclerAdapter != null) {
			recyclerAdapter.clearProfiles();
			recyclerAdapter.notifyDataSetChanged();
			fab.setEnabled(false);
		} else {
			ClogLogger.debug(TAG, "Can't clear adapter since its null");
		}
	}

	public void setProfileListener(WaterfallActivity.ProfileListener profileListener) {
		this.adProfileListener = profileListener;
	}

	@Override
	public String toString() {
		return "ZoneFragment{" +
				"recyclerView=" + recyclerView +
				", touchHelper=" + touchHelper +
				", recyclerAdapter=" + recyclerAdapter +
				", adProfileListForZone=" + adProfileListForZone +
				", adZone=" + adZone +
				", adProfileListener=" + adProfileListener +
				'}';
	}

	/**
	 * fab stays null until setupViews runs, so calls made before the views exist do nothing.
	 */
	public void enableFab() {
		if (fab != null) {
			fab.setEnabled(true);
		}
	}
}

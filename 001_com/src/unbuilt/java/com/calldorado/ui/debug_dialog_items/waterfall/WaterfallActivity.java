/*
 * A debug screen for editing, per ad zone, the ordered list of ad provider profiles, with one zone
 * per ViewPager page. onCreate fills the pager from the AdContainer's zones whose names contain
 * "interstitial" or equal "completed_in_phonebook_business_bottom". Each page is a ZoneFragment
 * whose ProfileListener writes profile edits back into its AdZone. Menu actions open list dialogs
 * that add, remove, clear or jump to zones, and every change goes through setZoneList so the pages
 * rebuild. On each pause the adapter's list is written as JSON to the "calldorado.banners"
 * preferences under "adZones", and the container is told to reload its zones.
 */
package com.calldorado.ui.debug_dialog_items.waterfall;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdContainer;
import com.calldorado.ad.AdScreenObserver;
import com.calldorado.ad.AdStatsHelper;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.debug_dialog_items.waterfall.fragment_zones.ZoneFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AdZone;
import unnamed.BaseFragment;
import unnamed.ClogLogger;

public class WaterfallActivity extends BaseActivity {

	/**
	 * Holds the zone list being edited; onPause saves whatever list this adapter holds at that
	 * moment.
	 */
	private ZonePagerAdapter pagerAdapter;
	private ViewPager viewPager;

	private static final String TAG = "WaterfallActivity";
	/**
	 * Comes from the application singleton and may be null; every use below checks for null first.
	 */
	private AdContainer adContainer;

	/**
	 * A ZoneFragment calls this after it appends a provider, passing its whole profile list rather
	 * than only the new entry.
	 */
	public interface ProfileListener {
		void onProfileListChanged(AdProfileList adProfileListForZone);
	}

	public static class ZonePagerAdapter extends FragmentPagerAdapter {

		private AdZoneList zoneList;
		private WaterfallActivity activity;
		private FragmentManager fragmentManager;
		private int viewPagerId;

		public ZonePagerAdapter(WaterfallActivity waterfallActivity, FragmentManager fragmentManager, AdZoneList adZoneList, int viewPagerId) {
			super(fragmentManager);
			this.zoneList = adZoneList;
			this.activity = waterfallActivity;
			this.fragmentManager = fragmentManager;
			this.viewPagerId = viewPagerId;
		}

		public int getCount() {
			return zoneList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
			// so the pages follow the list after each add, remove or clear.
			return POSITION_NONE;
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter builds each fragment's tag from this id, so a page is tied to
			// its AdZone object rather than to its index. For example, after the zone at index 0
			// is removed, the zone that was at index 1 keeps its id and gets its old fragment back
			// at index 0.
			return System.identityHashCode(zoneList.get(position));
		}

		/**
		 * The zone is bound before the fragment's views exist, which matters because setupViews
		 * reads the profile list that setAdZone stores.
		 */
		public BaseFragment createZoneFragment(final int position) {
			ZoneFragment fragment = ZoneFragment.newInstance();
			final AdZone zone = zoneList.get(position);
			fragment.setAdZone(zone);
			fragment.setProfileListener(new ProfileListener() {
				@Override
				public void onProfileListChanged(AdProfileList adProfileListForZone) {
					// The captured zone is the one this fragment shows, so later changes to the
					// list order do not send the update to another zone.
					zone.setAdProfiles(adProfileListForZone);
				}
			});
			return fragment;
		}

		@Override
		public Fragment getItem(int i) {
			return createZoneFragment(i);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// When the list is empty this returns a fixed label instead of indexing into the list.
			return zoneList.size() == 0 ? "make zone" : zoneList.get(position).getName();
		}

		public AdZoneList getZoneList() {
			return zoneList;
		}

		/**
		 * Every fragment in the manager is cast to ZoneFragment, so the manager must hold only
		 * ZoneFragments. When the new list is empty, each page is emptied and its add button is
		 * disabled before the swap.
		 */
		public void setZoneList(AdZoneList adZoneList) {
			if (adZoneList.isEmpty()) {
				List<Fragment> list = fragmentManager.getFragments();
				for (Fragment fragment : list) {
					ZoneFragment zoneFragment = (ZoneFragment) fragment;
					zoneFragment.clearAdapter();
				}
			}
			zoneList = adZoneList;
			// The add and remove callers mutate the list and pass the same object back, so the
			// reassignment alone changes nothing; this notify call is what rebuilds the pages.
			notifyDataSetChanged();
		}

		/**
		 * Re-enables the add button on every fragment, undoing the disabling that clearAdapter
		 * does after a remove-all. It does nothing while the list is empty.
		 */
		public void refreshZoneFragments() {
			if (!zoneList.isEmpty()) {
				List<Fragment> list = fragmentManager.getFragments();
				for (Fragment fragment : list) {
					ZoneFragment zoneFragment = (ZoneFragment) fragment;

					zoneFragment.enableFab();
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cdo_activity_waterfall);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		adContainer = CalldoradoApplication.getInstance(this).getAdContainer();

		SharedPreferences settings = getSharedPreferences("calldorado.banners", MODE_PRIVATE);

		String zoneString = settings.getString("adZones", "");
		JSONArray obj = null;
		try {
			obj = new JSONArray(zoneString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AdZoneList adZoneList = AdZoneList.parseZoneArray(obj);
		ClogLogger.info(TAG, "Loading this adZoneList = " + adZoneList.toString());

		viewPager = findViewById(R.id.activity_waterfall_vp);
		AdZoneList adZoneList1 = new AdZoneList();

		if (adContainer != null) {
			if (adContainer.getAdZoneList() != null) {
				for (AdZone zone : adContainer.getAdZoneList()) {
					// Only zones that pass this name filter become pages, so only these zones are
					// part of what saveZones writes.
					if (zone.getName().contains("interstitial") || zone.getName().equals("completed_in_phonebook_business_bottom")) {
						adZoneList1.add(zone);
					}
				}
			}
		}

		pagerAdapter = new ZonePagerAdapter(this, getSupportFragmentManager(), adZoneList1, R.id.activity_waterfall_vp);
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Serializes the list and stores it under the same key that onCreate reads.
	 */
	private void saveZones(AdZoneList zoneList) {
		ClogLogger.info(TAG, "Saving this adZoneList = " + zoneList.toString());
		SharedPreferences settings = getSharedPreferences("calldorado.banners", MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();

		JSONArray obj = AdZoneList.toJsonArray(this, zoneList);
		edit.putString("adZones", String.valueOf(obj));

		// commit() writes synchronously, so the stored value is already in place when
		// reloadAdZones runs below.
		edit.commit();

		if (adContainer != null) {
			adContainer.reloadAdZones();
		}


	}

	@Override
	protected void onPause() {
		// Saving runs before super.onPause on every pause, not only when the screen closes, so
		// edits persist whenever the screen leaves the foreground.
		saveZones(pagerAdapter.getZoneList());
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cdo_waterfall_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_add_zone) {
			showAddZoneDialog();
			return true;
		} else if (id == R.id.action_remove_zone) {
			showRemoveZoneDialog();
			return true;
		} else if (id == R.id.action_remove_all) {
			showRemoveAllDialog();
			return true;
		} else if (id == R.id.action_search) {
			showGoToZoneDialog();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void showGoToZoneDialog() {
		// The names follow the adapter's order, so the tapped row's index is also the page index
		// passed to setCurrentItem.
		final List<String> zones = new ArrayList<>();
		for (AdZone adZone : pagerAdapter.getZoneList()) {
			zones.add(adZone.getName());
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View layout = getLayoutInflater().inflate(R.layout.cdo_list, null);
		alertDialog.setView(layout);

		alertDialog.setTitle("Go to zone..");

		ListView listview = layout.findViewById(R.id.listView1);
		listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, zones));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				viewPager.setCurrentItem(pos);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	public void showRemoveZoneDialog() {
		// The names are captured when the dialog opens, and the tapped position is resolved
		// against this captured list; the zone is then removed by name.
		final List<String> currentZoneNames = new ArrayList<>();
		for (AdZone adZone : pagerAdapter.getZoneList()) {
			currentZoneNames.add(adZone.getName());
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View layout = getLayoutInflater().inflate(R.layout.cdo_list, null);
		alertDialog.setView(layout);

		alertDialog.setTitle("Remove zone");

		ListView listview = layout.findViewById(R.id.listView1);
		listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, currentZoneNames));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				AdZoneList adapterZoneList = pagerAdapter.getZoneList();
				String zone = currentZoneNames.get(pos);
				ClogLogger.debug(TAG, "removing zone: " + zone);
				adapterZoneList.removeZone(zone);
				pagerAdapter.setZoneList(adapterZoneList);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	public void showAddZoneDialog() {
		// The candidate list is these fixed names minus the names already present, so this dialog
		// never offers a zone that is already in the list.
		final List<String> fixedZones = new ArrayList<>();

		fixedZones.add(AdStatsHelper.getPlacementKey(AdScreenObserver.PlacementType.INCOMING));
		fixedZones.add("aftercall_enter_interstitial");
		fixedZones.add("aftercall_exit_interstitial");
		fixedZones.add("settings_enter_interstitial");
		fixedZones.add("settings_exit_interstitial");

		List<String> currentZones = new ArrayList<>();
		for (AdZone zone : pagerAdapter.getZoneList()) {
			currentZones.add(zone.getName());
		}

		fixedZones.removeAll(currentZones);

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View layout = getLayoutInflater().inflate(R.layout.cdo_list, null);
		alertDialog.setView(layout);

		alertDialog.setTitle("Add zone");

		ListView listview = layout.findViewById(R.id.listView1);
		listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fixedZones));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				AdZoneList adZoneList = pagerAdapter.getZoneList();
				adZoneList.add(new AdZone(fixedZones.get(pos)));
				pagerAdapter.setZoneList(adZoneList);
				// The index passed here is one past the last page, and ViewPager clamps it to
				// count minus one. For example, adding a third zone passes 3, and the pager lands
				// on index 2, the new page.
				viewPager.setCurrentItem(pagerAdapter.getZoneList().size());
				// This call re-enables add buttons that an earlier remove-all left disabled.
				pagerAdapter.refreshZoneFragments();
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	public void showRemoveAllDialog() {
		// The dialog holds a single row that works as a confirmation: tapping it clears every
		// zone.
		ArrayList<String> foo = new ArrayList<>();
		foo.add("Remove all zones!!!");
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View layout = getLayoutInflater().inflate(R.layout.cdo_list, null);
		alertDialog.setView(layout);

		alertDialog.setTitle("Remove all");

		ListView listview = layout.findViewById(R.id.listView1);
		listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, foo));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				viewPager.setCurrentItem(0);
				// An empty list makes setZoneList clear and disable every existing page before the
				// pager drops them.
				pagerAdapter.setZoneList(new AdZoneList());
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}

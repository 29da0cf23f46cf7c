/*
 * Shows the ad zones as a debug screen with one swipeable page per zone, and persists the list
 * under the "adZones" key of the "calldorado.banners" preferences. onCreate fills the pager from
 * the ad container's zones. Menu dialogs then add, remove, clear or jump to zones, and each of
 * them edits the list held by ZonePagerAdapter. onPause writes that list back as JSON. The adapter
 * and the activity share one AdZoneList object: getZones hands out the same instance that the
 * dialogs change and then pass back through setZones.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger2;
import com.calldorado.android.R;
import com.calldorado.android.ad.AdContainer;
import com.calldorado.android.ad.AdZoneIds;
import com.calldorado.android.ui.debugDialogItems.waterfall.fragment_zones.ZoneFragment;
import com.calldorado.data.AdProfileList;
import com.calldorado.data.AdZone;
import com.calldorado.data.AdZoneList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WaterfallActivity extends AppCompatActivity {
    private static final String LOG_TAG = WaterfallActivity.class.getSimpleName();
    ZonePagerAdapter pagerAdapter;
    ViewPager viewPager;
    private AdContainer adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cdo_activity_waterfall);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adContainer = CalldoradoApplication.getInstance(this).getAdContainer();

        SharedPreferences b = getSharedPreferences("calldorado.banners", MODE_PRIVATE);
        String adzones = b.getString("adZones", "");

        // If the stored text does not parse as a JSON array, the exception is only printed and
        // jsonArray stays null when it is handed to parseZoneArray.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(adzones);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdZoneList adZoneList = AdZoneList.parseZoneArray(jsonArray);
        Logger2.d(LOG_TAG, "Loading this adZoneList = " + adZoneList.toString());
        viewPager = (ViewPager) findViewById(R.id.activity_waterfall_vp);

        // Keeps a zone only if its name contains "interstitial" or equals the one bottom zone
        // name, so "aftercall_exit_interstitial" is kept and other banner names are dropped. With
        // no container or no zones the pager starts with zero pages.
        AdZoneList className = new AdZoneList();
        if (adContainer != null) {
            if (adContainer.getAdZones() != null) {
                for (AdZone zone :
                        adContainer.getAdZones()) {
                    if (zone.getName().contains("interstitial") ||
                            zone.getName().equals("completed_in_phonebook_business_bottom") ) {
                        className.add(zone);
                    }

                }
            }
        }
        pagerAdapter = new ZonePagerAdapter(this, getSupportFragmentManager(), className, R.id.activity_waterfall_vp);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onPause() {
        // The saved list is the adapter's current one, including every add or remove made on this
        // screen.
        AdZoneList adZoneList = pagerAdapter.getZones();
        Logger2.d(LOG_TAG, "Saving this adZoneList = " + adZoneList.toString());
        saveZoneArray(adZoneList);

        // The list is saved before the ad container is paused and before super.onPause runs.
        if (adContainer != null) adContainer.pause();

        super.onPause();
    }

    private void saveZoneArray(final AdZoneList adZoneList) {
        Context c = this;
        SharedPreferences.Editor b = c.getSharedPreferences("calldorado.banners", MODE_PRIVATE).edit();
        // Overwrites the whole "adZones" entry with the JSON form of the list, so zones removed on
        // screen are gone from the stored value as well.
        b.putString("adZones", String.valueOf(AdZoneList.toJson(c, adZoneList)));
        b.commit();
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
            final Context c = this;

            // Offers a fixed set of five candidates: the id from AdZoneIds plus four interstitial
            // names.
            final List<String> adZones = new ArrayList<String>();
            adZones.add(AdZoneIds.getZoneId());
            adZones.add("aftercall_enter_interstitial");
            adZones.add("aftercall_exit_interstitial");
            adZones.add("settings_enter_interstitial");
            adZones.add("settings_exit_interstitial");

            List<String> removeZones = new ArrayList<String>();
            for (AdZone z : pagerAdapter.getZones()) {
                removeZones.add(z.getName());
            }

            // Drops every candidate already shown as a page. For example, if the pager holds
            // "aftercall_enter_interstitial", the dialog lists the remaining four names.
            adZones.removeAll(removeZones);

            final AlertDialog.Builder builder = new AlertDialog.Builder(c);
            // The builder only creates the dialog. The view, the title and the click handler are
            // set on the dialog itself afterwards.
            final AlertDialog dialog = builder.create();

            LayoutInflater e = this.getLayoutInflater();

            View dialogLayout = e.inflate(R.layout.cdo_list, null);

            dialog.setView(dialogLayout);
            dialog.setTitle("Add zone");

            ListView list = (ListView) dialogLayout.findViewById(R.id.listView1);

            ArrayAdapter<String> arraylistAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, adZones);

            list.setAdapter(arraylistAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    AdZoneList adZoneList = pagerAdapter.getZones();
                    // adZones is the filtered candidate list, so the position of the tapped row
                    // picks the matching name. A new AdZone with that name is appended to the
                    // adapter's own list object.
                    adZoneList.add(new AdZone(adZones.get(position)));
                    pagerAdapter.setZones(adZoneList);
                    // By now setZones has updated the count, and size is one past the last index.
                    // ViewPager clamps an index past the end to the last page, so the newly added
                    // zone is shown.
                    viewPager.setCurrentItem(pagerAdapter.zones.size());
                    pagerAdapter.refreshFragments();
                    dialog.dismiss();
                }
            });
            dialog.show();

            return true;
        }

        if (id == R.id.action_remove_zone) {
            showRemoveZoneDialog();
            return true;
        }

        if (id == R.id.action_remove_all) {
            final Context c = this;

            // A single row acts as the confirmation: tapping it clears the zones, and closing the
            // dialog leaves them untouched.
            ArrayList<String> list1 = new ArrayList<String>();
            list1.add("Remove all zones!!!");

            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            final AlertDialog dialog = builder.create();

            LayoutInflater e = this.getLayoutInflater();

            View dialogLayout = e.inflate(R.layout.cdo_list, null);

            dialog.setView(dialogLayout);
            dialog.setTitle("Remove all");

            ListView list = (ListView) dialogLayout.findViewById(R.id.listView1);

            ArrayAdapter<String> arraylistAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list1);

            list.setAdapter(arraylistAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    viewPager.setCurrentItem(0);
                    // An empty list makes setZones clear every fragment before the pager drops all
                    // pages.
                    pagerAdapter.setZones(new AdZoneList());

                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        }

        if (id == R.id.action_search) {
            showGoToZoneDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a dialog prompting you to select a zone. Sends you to the selected page when you pick one.
     */
    private void showGoToZoneDialog() {
        final Context c = this;

        List<String> list1 = new ArrayList<String>();
        // Names are listed in adapter order, so a row's position is also its page index in the
        // pager.
        for (AdZone z : pagerAdapter.getZones()) {
            list1.add(z.getName());
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        final AlertDialog dialog = builder.create();

        LayoutInflater e = this.getLayoutInflater();

        View dialogLayout = e.inflate(R.layout.cdo_list, null);

        dialog.setView(dialogLayout);
        dialog.setTitle("Go to zone..");

        ListView list = (ListView) dialogLayout.findViewById(R.id.listView1);

        ArrayAdapter<String> arraylistAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list1);

        list.setAdapter(arraylistAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                viewPager.setCurrentItem(position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Show a dialog for removing a zone. Updates the viewpager when the item is removed.
     */
    private void showRemoveZoneDialog() {
        final Context c = this;

        // The names are copied when the dialog opens, and a tapped position is turned back into a
        // name from this copy.
        final List<String> currentZoneNames = new ArrayList<String>();
        for (AdZone z : pagerAdapter.getZones()) {
            currentZoneNames.add(z.getName());
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        final AlertDialog dialog = builder.create();

        LayoutInflater e = this.getLayoutInflater();

        View dialogLayout = e.inflate(R.layout.cdo_list, null);

        dialog.setView(dialogLayout);
        dialog.setTitle("Remove zone");

        ListView list = (ListView) dialogLayout.findViewById(R.id.listView1);

        ArrayAdapter<String> arraylistAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, currentZoneNames);

        list.setAdapter(arraylistAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdZoneList list = pagerAdapter.getZones();
                String name = currentZoneNames.get(position);
                Logger2.i(LOG_TAG, "removing zone: " + name);
                // Removes by name, not by position, from the same list object the adapter holds,
                // and setZones then refreshes the pages.
                list.removeZone(name);

                pagerAdapter.setZones(list);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lets a ZoneFragment pass back the profile list built for its zone. The adapter stores that
     * list on the zone.
     */
    public interface ProfileListCallback {
        void onProfileListReady(AdProfileList adProfileList);
    }

    public static final class ZonePagerAdapter extends FragmentPagerAdapter {
        /**
         * Shared with the activity through getZones and setZones. Changes made to this object show
         * up as pages only after setZones calls notifyDataSetChanged.
         */
        AdZoneList zones;
        private WaterfallActivity activity;
        /**
         * Used to reach every fragment currently attached, so that setZones and refreshFragments
         * can act on all pages at once.
         */
        private FragmentManager fragmentManager;
        private int containerId;

        public ZonePagerAdapter(WaterfallActivity activity, FragmentManager fm, AdZoneList zones, int containerId) {
            super(fm);
            this.zones = zones;
            this.activity = activity;
            this.fragmentManager = fm;
            this.containerId = containerId;

        }

        @Override
        public int getCount() {
            return zones.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Guards against indexing an empty list and returns a placeholder title instead.
            if (zones.size() == 0) return "make zone";
            return zones.get(position).getName();
        }

        public AdZoneList getZones() {
            return zones;
        }

        public void setZones(AdZoneList zones) {
            // Every fragment in the manager is cast to ZoneFragment, so any other fragment
            // attached to this manager would throw a ClassCastException here.
            if (zones.isEmpty()) {
                List<Fragment> fragmentList = fragmentManager.getFragments();
                for (Fragment f : fragmentList) {
                    ((ZoneFragment) f).clear();
                }
            }
            this.zones = zones;
            notifyDataSetChanged();
        }

        public void refreshFragments() {
            // Does nothing when there are no zones. Otherwise it asks every attached ZoneFragment
            // to refresh, and like setZones it casts each fragment.
            if (!zones.isEmpty()) {
                List<Fragment> fragmentList = fragmentManager.getFragments();
                for (Fragment f : fragmentList) {
                    ((ZoneFragment) f).refresh();
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed on notifyDataSetChanged, so the ViewPager looks each
            // page up again through getItemId, and pages whose zone was removed are destroyed.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // The id follows the identity of the zone object rather than its name or position. Two
            // separate AdZone objects with the same name therefore get their own ids, and a zone
            // keeps its id when the zones before it are removed.
            return System.identityHashCode(zones.get(position));
        }

        /**
         * FragmentPagerAdapter keeps fragments by item id, which follows the zone object, and calls
         * this only when it holds none for that id, so each page keeps the fragment of its own zone.
         */
        @Override
        public Fragment getItem(final int i) {
            final ZonePagerAdapter adapter = this;

            ZoneFragment zoneFragment = ZoneFragment.newInstance();
            final AdZone adZone = zones.get(i);
            // The fragment keeps a reference to this exact zone object, the same one that stays in
            // the shared list.
            zoneFragment.setAdZone(adZone);

            zoneFragment.setProfileListCallback(new ProfileListCallback() {
                @Override
                public void onProfileListReady(final AdProfileList adProfileList) {

                    // The callback writes to the zone given to this fragment, wherever that zone
                    // now sits in the list.
                    AdZone z = adZone;
                    z.setAdProfileList(adProfileList);
                }
            });

            return zoneFragment;
        }
    }
}

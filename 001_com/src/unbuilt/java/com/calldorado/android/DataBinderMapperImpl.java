/*
 * Resolves Android data binding classes for this module's layouts. Each layout resource ID is
 * first mapped through INTERNAL_LAYOUT_ID_LOOKUP to a small local constant, and getDataBinder then
 * picks the binding class for that constant after checking the root view's tag. getLayoutId runs
 * the other way, from a tag string back to the resource ID, and convertBrIdToString names binding
 * variable IDs. collectDependencies hands back the base adapters mapper, so layouts missing from
 * these tables can be resolved there. Adding a layout means keeping four places in step: a
 * constant, a lookup entry, a switch case and a tag entry.
 */
package com.calldorado.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.databinding.CdoActivityBlockBindingImpl;
import com.calldorado.android.databinding.CdoActivityBlockCalllogBindingImpl;
import com.calldorado.android.databinding.CdoActivityBlockContactsBindingImpl;
import com.calldorado.android.databinding.CdoActivityBlockedNumbersBindingImpl;
import com.calldorado.android.databinding.CdoActivityLicensesBindingImpl;
import com.calldorado.android.databinding.CdoActivitySettingsBindingImpl;
import com.calldorado.android.databinding.CdoAftercallBindingImpl;
import com.calldorado.android.databinding.CdoAftercallExitConfirmationDialogBindingImpl;
import com.calldorado.android.databinding.CdoAftercallWeatherCadBindingImpl;
import com.calldorado.android.databinding.CdoAftercallWeatherCardAttributionBindingImpl;
import com.calldorado.android.databinding.CdoDialogSelectCountryBindingImpl;
import com.calldorado.android.databinding.CdoFacebookNativeLayoutBindingImpl;
import com.calldorado.android.databinding.CdoIncludeBlockItemBindingImpl;
import com.calldorado.android.databinding.CdoIncludeToolbarBindingImpl;
import com.calldorado.android.databinding.CdoLivenewsItemLayoutBindingImpl;
import com.calldorado.android.databinding.CdoMopubNativeLayoutBindingImpl;
import com.calldorado.android.databinding.CdoNativeAdLayout2BindingImpl;
import com.calldorado.android.databinding.CdoNoAnswerCardBindingImpl;
import com.calldorado.android.databinding.CdoSpamMissedCallCardBindingImpl;
import com.calldorado.android.databinding.CdoTimeDatePickerBindingImpl;
import com.calldorado.android.databinding.CdoViewpageMoreBindingImpl;
import com.calldorado.android.databinding.CdoViewpageReminderBindingImpl;
import com.calldorado.android.databinding.CdoViewpageSmsMessageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every lookup table here is filled in static initialisers and never changed afterwards, so one
 * shared copy serves all instances.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants run from 1 to 23 with no gaps; 0 is left unused because the lookup below
   * returns 0 for a layout it does not know.
   */
  private static final int LAYOUT_CDOACTIVITYBLOCK = 1;

  private static final int LAYOUT_CDOACTIVITYBLOCKCALLLOG = 2;

  private static final int LAYOUT_CDOACTIVITYBLOCKCONTACTS = 3;

  private static final int LAYOUT_CDOACTIVITYBLOCKEDNUMBERS = 4;

  private static final int LAYOUT_CDOACTIVITYLICENSES = 5;

  private static final int LAYOUT_CDOACTIVITYSETTINGS = 6;

  private static final int LAYOUT_CDOAFTERCALL = 7;

  private static final int LAYOUT_CDOAFTERCALLEXITCONFIRMATIONDIALOG = 8;

  private static final int LAYOUT_CDOAFTERCALLWEATHERCAD = 9;

  private static final int LAYOUT_CDOAFTERCALLWEATHERCARDATTRIBUTION = 10;

  private static final int LAYOUT_CDODIALOGSELECTCOUNTRY = 11;

  private static final int LAYOUT_CDOFACEBOOKNATIVELAYOUT = 12;

  private static final int LAYOUT_CDOINCLUDEBLOCKITEM = 13;

  private static final int LAYOUT_CDOINCLUDETOOLBAR = 14;

  private static final int LAYOUT_CDOLIVENEWSITEMLAYOUT = 15;

  private static final int LAYOUT_CDOMOPUBNATIVELAYOUT = 16;

  private static final int LAYOUT_CDONATIVEADLAYOUT2 = 17;

  private static final int LAYOUT_CDONOANSWERCARD = 18;

  private static final int LAYOUT_CDOSPAMMISSEDCALLCARD = 19;

  private static final int LAYOUT_CDOTIMEDATEPICKER = 20;

  private static final int LAYOUT_CDOVIEWPAGEMORE = 21;

  private static final int LAYOUT_CDOVIEWPAGEREMINDER = 22;

  private static final int LAYOUT_CDOVIEWPAGESMSMESSAGE = 23;

  /**
   * The capacity of 23 matches the number of layouts registered below; exceeding it only makes the
   * array grow.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

  static {
    // Keys are the generated R.layout resource IDs and values are the local constants above, so
    // the switch in getDataBinder can use fixed case labels even though resource IDs are only
    // known at build time.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_block, LAYOUT_CDOACTIVITYBLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_block_calllog, LAYOUT_CDOACTIVITYBLOCKCALLLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_block_contacts, LAYOUT_CDOACTIVITYBLOCKCONTACTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_blocked_numbers, LAYOUT_CDOACTIVITYBLOCKEDNUMBERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_licenses, LAYOUT_CDOACTIVITYLICENSES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_activity_settings, LAYOUT_CDOACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_aftercall, LAYOUT_CDOAFTERCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_aftercall_exit_confirmation_dialog, LAYOUT_CDOAFTERCALLEXITCONFIRMATIONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_aftercall_weather_cad, LAYOUT_CDOAFTERCALLWEATHERCAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_aftercall_weather_card_attribution, LAYOUT_CDOAFTERCALLWEATHERCARDATTRIBUTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_dialog_select_country, LAYOUT_CDODIALOGSELECTCOUNTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_facebook_native_layout, LAYOUT_CDOFACEBOOKNATIVELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_include_block_item, LAYOUT_CDOINCLUDEBLOCKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_include_toolbar, LAYOUT_CDOINCLUDETOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_livenews_item_layout, LAYOUT_CDOLIVENEWSITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_mopub_native_layout, LAYOUT_CDOMOPUBNATIVELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_native_ad_layout_2, LAYOUT_CDONATIVEADLAYOUT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_no_answer_card, LAYOUT_CDONOANSWERCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_spam_missed_call_card, LAYOUT_CDOSPAMMISSEDCALLCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_time_date_picker, LAYOUT_CDOTIMEDATEPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_viewpage_more, LAYOUT_CDOVIEWPAGEMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_viewpage_reminder, LAYOUT_CDOVIEWPAGEREMINDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cdo_viewpage_sms_message, LAYOUT_CDOVIEWPAGESMSMESSAGE);
  }

  /**
   * Creates the binding for a single root view inflated from layoutId. It returns null when the
   * layout is not one of this module's 23, which lets a caller try another mapper instead.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key; for example, a layout from another module
    // gives 0 and falls straight through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a known layout with an untagged root view fails
      // at once with a RuntimeException rather than silently returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case requires the tag to equal "layout/" plus the layout name plus "_0"; any other
      // tag throws IllegalArgumentException carrying the tag that was received.
      switch(localizedLayoutId) {
        case  LAYOUT_CDOACTIVITYBLOCK: {
          // For example, a view inflated from cdo_activity_block tagged
          // "layout/cdo_activity_block_0" gets a CdoActivityBlockBindingImpl, while the same view
          // tagged "layout/cdo_aftercall_0" throws, because the layout ID and the tag name
          // different layouts.
          if ("layout/cdo_activity_block_0".equals(tag)) {
            return new CdoActivityBlockBindingImpl(component, view);
          }
          // A known layout with the wrong tag is treated as an error instead of returning null, so
          // another mapper never gets a chance at it.
          throw new IllegalArgumentException("The tag for cdo_activity_block is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYBLOCKCALLLOG: {
          if ("layout/cdo_activity_block_calllog_0".equals(tag)) {
            return new CdoActivityBlockCalllogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_block_calllog is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYBLOCKCONTACTS: {
          if ("layout/cdo_activity_block_contacts_0".equals(tag)) {
            return new CdoActivityBlockContactsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_block_contacts is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYBLOCKEDNUMBERS: {
          if ("layout/cdo_activity_blocked_numbers_0".equals(tag)) {
            return new CdoActivityBlockedNumbersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_blocked_numbers is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYLICENSES: {
          if ("layout/cdo_activity_licenses_0".equals(tag)) {
            return new CdoActivityLicensesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_licenses is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOACTIVITYSETTINGS: {
          if ("layout/cdo_activity_settings_0".equals(tag)) {
            return new CdoActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOAFTERCALL: {
          if ("layout/cdo_aftercall_0".equals(tag)) {
            return new CdoAftercallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_aftercall is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOAFTERCALLEXITCONFIRMATIONDIALOG: {
          if ("layout/cdo_aftercall_exit_confirmation_dialog_0".equals(tag)) {
            return new CdoAftercallExitConfirmationDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_aftercall_exit_confirmation_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOAFTERCALLWEATHERCAD: {
          if ("layout/cdo_aftercall_weather_cad_0".equals(tag)) {
            return new CdoAftercallWeatherCadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_aftercall_weather_cad is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOAFTERCALLWEATHERCARDATTRIBUTION: {
          if ("layout/cdo_aftercall_weather_card_attribution_0".equals(tag)) {
            return new CdoAftercallWeatherCardAttributionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_aftercall_weather_card_attribution is invalid. Received: " + tag);
        }
        case  LAYOUT_CDODIALOGSELECTCOUNTRY: {
          if ("layout/cdo_dialog_select_country_0".equals(tag)) {
            return new CdoDialogSelectCountryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_dialog_select_country is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOFACEBOOKNATIVELAYOUT: {
          if ("layout/cdo_facebook_native_layout_0".equals(tag)) {
            return new CdoFacebookNativeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_facebook_native_layout is invalid. Received: " + tag);
        }
        // Layouts whose names start with cdo_include_ are still matched only by their own tag, in
        // the same way as the full-screen layouts.
        case  LAYOUT_CDOINCLUDEBLOCKITEM: {
          if ("layout/cdo_include_block_item_0".equals(tag)) {
            return new CdoIncludeBlockItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_include_block_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOINCLUDETOOLBAR: {
          if ("layout/cdo_include_toolbar_0".equals(tag)) {
            return new CdoIncludeToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_include_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOLIVENEWSITEMLAYOUT: {
          if ("layout/cdo_livenews_item_layout_0".equals(tag)) {
            return new CdoLivenewsItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_livenews_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOMOPUBNATIVELAYOUT: {
          if ("layout/cdo_mopub_native_layout_0".equals(tag)) {
            return new CdoMopubNativeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_mopub_native_layout is invalid. Received: " + tag);
        }
        // The tag here ends in "_2_0" because the layout name itself ends in "_2" and the usual
        // "_0" is appended after it.
        case  LAYOUT_CDONATIVEADLAYOUT2: {
          if ("layout/cdo_native_ad_layout_2_0".equals(tag)) {
            return new CdoNativeAdLayout2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_native_ad_layout_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CDONOANSWERCARD: {
          if ("layout/cdo_no_answer_card_0".equals(tag)) {
            return new CdoNoAnswerCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_no_answer_card is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOSPAMMISSEDCALLCARD: {
          if ("layout/cdo_spam_missed_call_card_0".equals(tag)) {
            return new CdoSpamMissedCallCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_spam_missed_call_card is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOTIMEDATEPICKER: {
          if ("layout/cdo_time_date_picker_0".equals(tag)) {
            return new CdoTimeDatePickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_time_date_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOVIEWPAGEMORE: {
          if ("layout/cdo_viewpage_more_0".equals(tag)) {
            return new CdoViewpageMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_viewpage_more is invalid. Received: " + tag);
        }
        case  LAYOUT_CDOVIEWPAGEREMINDER: {
          if ("layout/cdo_viewpage_reminder_0".equals(tag)) {
            return new CdoViewpageReminderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_viewpage_reminder is invalid. Received: " + tag);
        }
        // The last case matches LAYOUT_CDOVIEWPAGESMSMESSAGE, which is 23, the highest local
        // constant.
        case  LAYOUT_CDOVIEWPAGESMSMESSAGE: {
          if ("layout/cdo_viewpage_sms_message_0".equals(tag)) {
            return new CdoViewpageSmsMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cdo_viewpage_sms_message is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout is unknown here; every known layout either returns a binding or
    // throws above.
    return null;
  }

  /**
   * Variant for a layout whose root inflates to several views. A null or empty array returns null
   * before any lookup is done.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a known layout whose first view has no tag throws
      // here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no case labels, so after the tag check this method returns null for every
      // layout.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Maps a tag string back to its layout resource ID, using the table in InnerLayoutIdLookup; it
   * is the reverse of the tag test in getDataBinder.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching the map.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/cdo_aftercall_0" returns R.layout.cdo_aftercall, and an unregistered
    // tag gets null from the HashMap and returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name registered for a binding variable ID, or null when the ID is not in
   * InnerBrLookup, since SparseArray.get gives null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The list is sized for exactly one entry, the base adapters mapper from the data binding
   * library.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binding variable names indexed by ID; 0 maps to "_all", and 1 to 3 map to this module's
   * variables.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // IDs run from 0 to 3 with no gaps, matching the initial capacity of 4.
      sKeys.put(0, "_all");
      sKeys.put(1, "includingz");
      sKeys.put(2, "includus");
      sKeys.put(3, "onClickClass");
    }
  }

  /**
   * Tag string to layout resource ID; each key must equal the string that the matching
   * getDataBinder case compares against, or getLayoutId and getDataBinder will disagree about the
   * same layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

    static {
      // Entries follow the same order as INTERNAL_LAYOUT_ID_LOOKUP, which keeps the two tables
      // easy to compare when a layout is added or removed.
      sKeys.put("layout/cdo_activity_block_0", R.layout.cdo_activity_block);
      sKeys.put("layout/cdo_activity_block_calllog_0", R.layout.cdo_activity_block_calllog);
      sKeys.put("layout/cdo_activity_block_contacts_0", R.layout.cdo_activity_block_contacts);
      sKeys.put("layout/cdo_activity_blocked_numbers_0", R.layout.cdo_activity_blocked_numbers);
      sKeys.put("layout/cdo_activity_licenses_0", R.layout.cdo_activity_licenses);
      sKeys.put("layout/cdo_activity_settings_0", R.layout.cdo_activity_settings);
      sKeys.put("layout/cdo_aftercall_0", R.layout.cdo_aftercall);
      sKeys.put("layout/cdo_aftercall_exit_confirmation_dialog_0", R.layout.cdo_aftercall_exit_confirmation_dialog);
      sKeys.put("layout/cdo_aftercall_weather_cad_0", R.layout.cdo_aftercall_weather_cad);
      sKeys.put("layout/cdo_aftercall_weather_card_attribution_0", R.layout.cdo_aftercall_weather_card_attribution);
      sKeys.put("layout/cdo_dialog_select_country_0", R.layout.cdo_dialog_select_country);
      sKeys.put("layout/cdo_facebook_native_layout_0", R.layout.cdo_facebook_native_layout);
      sKeys.put("layout/cdo_include_block_item_0", R.layout.cdo_include_block_item);
      sKeys.put("layout/cdo_include_toolbar_0", R.layout.cdo_include_toolbar);
      sKeys.put("layout/cdo_livenews_item_layout_0", R.layout.cdo_livenews_item_layout);
      sKeys.put("layout/cdo_mopub_native_layout_0", R.layout.cdo_mopub_native_layout);
      sKeys.put("layout/cdo_native_ad_layout_2_0", R.layout.cdo_native_ad_layout_2);
      sKeys.put("layout/cdo_no_answer_card_0", R.layout.cdo_no_answer_card);
      sKeys.put("layout/cdo_spam_missed_call_card_0", R.layout.cdo_spam_missed_call_card);
      sKeys.put("layout/cdo_time_date_picker_0", R.layout.cdo_time_date_picker);
      sKeys.put("layout/cdo_viewpage_more_0", R.layout.cdo_viewpage_more);
      sKeys.put("layout/cdo_viewpage_reminder_0", R.layout.cdo_viewpage_reminder);
      // The 23 entries here match the 23 local constants; a layout left out of this table is still
      // bound by getDataBinder, but getLayoutId returns 0 for its tag.
      sKeys.put("layout/cdo_viewpage_sms_message_0", R.layout.cdo_viewpage_sms_message);
    }
  }
}

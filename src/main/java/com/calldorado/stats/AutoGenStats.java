/*
 * Defines string constants as public compile-time values and selects a fixed subset of them in
 * getCriticalStats. Callers refer to a constant instead of repeating its literal, so a value can
 * only be changed here. getCriticalStats builds a fresh list on every call, so the class keeps no
 * mutable state and no list is shared between callers. The StatName annotation has source
 * retention, so nothing of it survives into the compiled classes.
 */
package com.calldorado.stats;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Every field below is a static final String set from a literal, which makes each one a
 * compile-time constant: javac copies the value into any class that references it, so a changed
 * value only reaches those classes once they are recompiled. Such constants may also serve as case
 * labels in a switch on a String.
 */
public class AutoGenStats
{
    /**
     * These values spell nofill as one word, while WATERFALL_NO_FILL further down uses no_fill; a
     * text search for either spelling will not find the other.
     */
    public final static String WATERFALL_NOFILL_HAS_CONNECTION = "waterfall_nofill_has_connection";
    public final static String WATERFALL_NOFILL_HAS_NO_CONNECTION =
            "waterfall_nofill_has_no_connection";
    public final static String WATERFALL_DESTROYED = "waterfall_destroyed";


    /**
     * The settings toggles come in pairs whose values differ only in a trailing _on or _off. Each
     * is a separate literal, not built from a shared base, so renaming one member of a pair leaves
     * the other unchanged.
     */
    public static final String SETTINGS_CLICK_MISSEDCALL_OFF =
            "settings_click_missedcall_off";
    public static final String SETTINGS_CLICK_MISSEDCALL_ON =
            "settings_click_missedcall_on";
    public static final String SETTINGS_CLICK_COMPLETEDCALL_OFF =
            "settings_click_completedcall_off";
    public static final String SETTINGS_CLICK_COMPLETEDCALL_ON =
            "settings_click_completedcall_on";


    public static final String SETTINGS_CLICK_NOANSWER_OFF = "settings_click_noanswer_off";
    public static final String SETTINGS_CLICK_NOANSWER_ON = "settings_click_noanswer_on";


    public static final String SETTINGS_CLICK_REALTIMECALLER_OFF =
            "settings_click_realtimecaller_off";
    public static final String SETTINGS_CLICK_REALTIMECALLER_ON =
            "settings_click_realtimecaller_on";


    public static final String SETTINGS_CLICK_UNKNOWNCALLER_OFF =
            "settings_click_unknowncaller_off";
    public static final String SETTINGS_CLICK_UNKNOWNCALLER_ON =
            "settings_click_unknowncaller_on";


    public static final String SETTINGS_CLICK_SHOWFORCONTACTS_OFF =
            "settings_click_showforcontacts_off";
    public static final String SETTINGS_CLICK_SHOWFORCONTACTS_ON =
            "settings_click_showforcontacts_on";


    public static final String SETTINGS_CLICK_USELOCATION_OFF = "settings_click_uselocation_off";
    public static final String SETTINGS_CLICK_USELOCATION_ON = "settings_click_uselocation_on";
    /**
     * Unlike the toggles around them, these two values have no _on or _off partner.
     */
    public static final String SETTINGS_CLICK_READTERMS = "settings_click_readterms";
    public static final String SETTINGS_OPT_OUT = "settings_opt_out";

    /**
     * Three permission kinds (phone, contacts, location) each get one enabled value and one click
     * value, six constants in all. Every value is the constant name in lower case.
     */
    public static final String PERMISSION_PHONE_ENABLED_IN_APP_SETTINGS =
            "permission_phone_enabled_in_app_settings";
    public static final String PERMISSION_CONTACTS_ENABLED_IN_APP_SETTINGS =
            "permission_contacts_enabled_in_app_settings";
    public static final String PERMISSION_LOCATION_ENABLED_IN_APP_SETTINGS =
            "permission_location_enabled_in_app_settings";
    public static final String PERMISSION_PHONE_CLICK_GO_TO_APP_SETTINGS =
            "permission_phone_click_go_to_app_settings";
    public static final String PERMISSION_CONTACTS_CLICK_GO_TO_APP_SETTINGS =
            "permission_contacts_click_go_to_app_settings";
    public static final String PERMISSION_LOCATION_CLICK_GO_TO_APP_SETTINGS =
            "permission_location_click_go_to_app_settings";

    /**
     * Of this group, only FIRST_OVERLAY_PERMISSION_ACCEPT appears in getCriticalStats. The shown,
     * deny, never-ask and campaign variants are not included.
     */
    public static final String FIRST_OVERLAY_PERMISSION_SHOWN = "first_overlay_permission_shown";
    public static final String FIRST_OVERLAY_PERMISSION_ACCEPT = "first_overlay_permission_accept";
    public static final String OVERLAY_PERMISSION_ACCEPT = "overlay_permission_accept";
    /**
     * Each campaign variant is its base value with _campaign appended, so
     * overlay_permission_accept and overlay_permission_accept_campaign are distinct keys.
     */
    public static final String OVERLAY_PERMISSION_ACCEPT_CAMPAIGN =
            "overlay_permission_accept_campaign";
    public static final String OVERLAY_PERMISSION_DENY = "overlay_permission_deny";
    public static final String OVERLAY_PERMISSION_DENY_CAMPAIGN =
            "overlay_permission_deny_campaign";
    public static final String OVERLAY_PERMISSION_NEVERASK = "overlay_permission_neverask";
    public static final String OVERLAY_PERMISSION_NEVERASK_CAMPAIGN =
            "overlay_permission_neverask_campaign";


    /**
     * Nine constants cover three permissions times three outcomes. Here the value spells
     * never_ask_again with underscores, while the WIC and aftercall SMS permission values run
     * neveraskagain together.
     */
    public static final String SETTINGS_CLICK_PERMISSION_CONTACTS_ACCEPT =
            "settings_click_permission_contacts_accept";
    public static final String SETTINGS_CLICK_PERMISSION_CONTACTS_DENY =
            "settings_click_permission_contacts_deny";
    public static final String SETTINGS_CLICK_PERMISSION_CONTACTS_NEVER_ASK_AGAIN =
            "settings_click_permission_contacts_never_ask_again";
    public static final String SETTINGS_CLICK_PERMISSION_LOCATION_ACCEPT =
            "settings_click_permission_location_accept";
    public static final String SETTINGS_CLICK_PERMISSION_LOCATION_DENY =
            "settings_click_permission_location_deny";
    public static final String SETTINGS_CLICK_PERMISSION_LOCATION_NEVER_ASK_AGAIN =
            "settings_click_permission_location_never_ask_again";
    public static final String SETTINGS_CLICK_PERMISSION_PHONE_ACCEPT =
            "settings_click_permission_phone_accept";
    public static final String SETTINGS_CLICK_PERMISSION_PHONE_DENY =
            "settings_click_permission_phone_deny";
    public static final String SETTINGS_CLICK_PERMISSION_PHONE_NEVER_ASK_AGAIN =
            "settings_click_permission_phone_never_ask_again";


    /**
     * Every value in this group starts with wic_ and is the constant name in lower case, so a
     * startsWith("wic_") test matches all of them.
     */
    public static final String WIC_DISMISS = "wic_dismiss";
    public static final String WIC_CLICK_MOVE = "wic_click_move";
    public static final String WIC_CLICK_SILENT = "wic_click_silent";
    public static final String WIC_CLICK_SMS = "wic_click_sms";
    public static final String WIC_CLICK_SMSCUSTOMIZE = "wic_click_smscustomize";
    public static final String WIC_CLICK_SMSONMYWAY = "wic_click_smsonmyway";
    public static final String WIC_CLICK_SMSCALLLATER = "wic_click_smscalllater";
    public static final String WIC_CLICK_CANTTALKRIGHTNOW = "wic_click_canttalkrightnow";
    public static final String WIC_SMS_PERMISSION_ACCEPT = "wic_sms_permission_accept";
    public static final String WIC_SMS_PERMISSION_DENY = "wic_sms_permission_deny";
    /**
     * The value spells neveraskagain without underscores, unlike the settings permission values
     * above, so an exact comparison against one spelling misses the other.
     */
    public static final String WIC_SMS_PERMISSION_NEVERASKAGAIN = "wic_sms_permission_neveraskagain";

    public static final String WIC_APP_ICON_LOAD_ERROR = "wic_app_icon_load_error";

    /**
     * Every value from here to the first-time dialogue group starts with aftercall_;
     * AFTER_CALL_SHOWN_FROM_NOTIFICATION further down uses after_call_ instead and would not match
     * that prefix.
     */
    public static final String AFTERCALL_CREATED = "aftercall_created";
    public static final String AFTERCALL_CLICK_BLOCK = "aftercall_click_block";
    public static final String AFTERCALL_CLICK_UNBLOCK = "aftercall_click_unblock";
    public static final String AFTERCALL_APP_ICON_CLICK = "aftercall_app_icon_click";
    public static final String AFTERCALL_CLICK_BLOCK_SUBMIT = "aftercall_click_block_submit";
    public static final String AFTERCALL_CLICK_BLOCK_CANCEL = "aftercall_click_block_cancel";
    public static final String AFTERCALL_CLICK_CALL = "aftercall_click_call";
    public static final String AFTERCALL_CLICK_EDIT = "aftercall_click_edit";
    public static final String AFTERCALL_CLICK_GOPREMIUM = "aftercall_click_gopremium";
    public static final String AFTERCALL_CLICK_MAPS = "aftercall_click_maps";
    public static final String AFTERCALL_CLICK_CALL_AB = "aftercall_click_call_ab";
    public static final String AFTERCALL_CLICK_CALL_COUNTER = "aftercall_click_call_counter";
    public static final String AFTERCALL_CLICK_GREETINGS = "aftercall_click_greetings";

    /**
     * None of the aftercall card values are in getCriticalStats.
     */
    public static final String AFTERCALL_NO_ANSWER_CARD_CLICKED =
            "aftercall_no_answer_card_clicked";
    public static final String AFTERCALL_NO_ANSWER_CARD_SHOW = "aftercall_no_answer_card_show";
    public static final String AFTERCALL_QUOTE_CARD_CLICKED = "aftercall_quote_card_clicked";

    /**
     * The value aftercall_click_add_accidental differs by a single letter from
     * AFTERCALL_CLICK_AD_ACCIDENTAL's aftercall_click_ad_accidental; the two are separate keys and
     * must not be merged.
     */
    public static final String AFTERCALL_CLICK_ADD_ACCIDENTAL = "aftercall_click_add_accidental";
    public static final String AFTERCALL_CLICK_RATE_SUBMIT = "aftercall_click_rate_submit";
    public static final String AFTERCALL_CLICK_REMINDER = "aftercall_click_reminder";
    public static final String AFTERCALL_CLICK_SAVE = "aftercall_click_save";
    public static final String AFTERCALL_CLICK_SEARCHONGOOGLE = "aftercall_click_searchongoogle";
    public static final String AFTERCALL_CLICK_SETTINGS = "aftercall_click_settings";
    public static final String AFTERCALL_CLICK_SMS = "aftercall_click_sms";
    public static final String AFTERCALL_CLICK_WARNYOURFRIENDS = "aftercall_click_warnyourfriends";

    public static final String AFTERCALL_CLICK_HELPUSIMPROVE = "aftercall_click_helpusimprove";
    public static final String AFTERCALL_IDENTIFY_CONTACT_CLICK_CANCEL =
            "aftercall_identify_contact_click_cancel";
    public static final String AFTERCALL_IDENTIFY_CONTACT_CLICK_SUBMIT =
            "aftercall_identify_contact_click_submit";
    public static final String AFTERCALL_CLICK_BACK_ACTIVE = "aftercall_click_back_active";
    public static final String AFTERCALL_BACK_BADGE_SHOWN = "aftercall_back_badge_shown";
    /**
     * These five values all start with first_time_dialogue_, which differs from FIRST_TIME_CALL
     * and FIRST_TIME_PHONE_CALL, so a prefix of first_time_ matches all seven.
     */
    public static final String FIRST_TIME_DIALOGUE_CLICK_EULA = "first_time_dialogue_click_eula";
    public static final String FIRST_TIME_DIALOGUE_CLICK_OK = "first_time_dialogue_click_ok";
    public static final String FIRST_TIME_DIALOGUE_CLICK_PRIVACY_POLICY =
            "first_time_dialogue_click_privacy_policy";
    public static final String FIRST_TIME_DIALOGUE_CLICK_SETTINGS =
            "first_time_dialogue_click_settings";
    public static final String FIRST_TIME_DIALOGUE_IGNORED = "first_time_dialogue_ignored";


    /**
     * None of these lowercase ad_ values are in getCriticalStats; the ad values listed there are
     * the camel-case AdShown and ActivityFill ones further down.
     */
    public static final String AD_FAILED = "ad_failed";
    public static final String AD_LOADED = "ad_loaded";
    public static final String AD_CLOSED = "ad_closed";
    public static final String AD_EXPANDED = "ad_expanded";
    public static final String AD_COLLAPSED = "ad_collapsed";
    public static final String AD_APP_EXIT = "ad_app_exit";


    /**
     * AV_AD_IMPRESSION and AV_AD_IMPRESSION_ERROR start with av_, so a startsWith("ad_") filter
     * catches the first two constants here but not these.
     */
    public static final String AD_IMPRESSION = "ad_impression";
    public static final String AD_IMPRESSION_DFP = "ad_impression_dfp";
    public static final String AV_AD_IMPRESSION = "av_ad_impression";
    public static final String AV_AD_IMPRESSION_ERROR = "av_ad_impression_error";


    /**
     * All values from here through AD_INTERSTITIAL_REQUESTED contain interstitial;
     * AD_DFP_NPA_REQUESTED sits with them but its value does not.
     */
    public static final String AD_INTERSTITIAL_CLICK = "ad_interstitial_click";
    public static final String AD_INTERSTITIAL_FAILED = "ad_interstitial_failed";
    public static final String AD_INTERSTITIAL_LOADED = "ad_interstitial_loaded";
    public static final String AD_INTERSTITIAL_CLOSED = "ad_interstitial_closed";
    public static final String AD_INTERSTITIAL_IMPRESSION = "ad_interstitial_impression";
    public static final String AD_INTERSTITIAL_DISPLAYED = "ad_interstitial_displayed";
    public static final String AD_INTERSTITIAL_LEFT_APPLICATION =
            "ad_interstitial_left_application";
    public static final String AD_INTERSTITIAL_REQUESTED = "ad_interstitial_requested";
    public static final String AD_DFP_NPA_REQUESTED = "ad_dfp_npa_requested";


    /**
     * SDK_FIRST_HANDSHAKE, FIRST_SDK_START_CALL and FIRST_AFTERCALL are in getCriticalStats;
     * SDK_INIT_CALL, the WIC_A values and the other constants in this run are not.
     */
    public static final String WIC_A_SHOWN = "wic_a_shown";
    public static final String WIC_A_SEARCH_DURING_RING = "wic_a_search_during_ring";
    public static final String WIC_A_SEARCH_DURING_CALL = "wic_a_search_during_call";
    public static final String SDK_FIRST_HANDSHAKE = "sdk_first_handshake";
    public static final String SDK_INIT_CALL = "sdk_init_call";
    public static final String FIRST_SDK_START_CALL = "first_sdk_start_call";
    public static final String FIRST_AFTERCALL = "first_aftercall";
    public static final String PERMISSIONS_GRANTED_BY_DEFAULT = "permissions_granted_by_default";
    /**
     * Every call blocking value starts with call_blocking_; the activated and deactivated values
     * form pairs, as do save with delete or cancel.
     */
    public static final String CALL_BLOCKING_SETTINGS_LOCAL_UI = "call_blocking_settings_local_ui";
    public static final String CALL_BLOCKING_SETTINGS_CDO_UI = "call_blocking_settings_cdo_ui";
    public static final String CALL_BLOCKING_HIDDENNUMBERS_ACTIVATED =
            "call_blocking_hiddennumbers_activated";
    public static final String CALL_BLOCKING_HIDDENNUMBERS_DEACTIVATED =
            "call_blocking_hiddennumbers_deactivated";
    public static final String CALL_BLOCKING_INTERNATIONALNUMBERS_ACTIVATED =
            "call_blocking_internationalnumbers_activated";
    public static final String CALL_BLOCKING_INTERNATIONALNUMBERS_DEACTIVATED =
            "call_blocking_internationalnumbers_deactivated";
    public static final String CALL_BLOCKING_BLOCKTYPE_HANGUP_SELECTED =
            "call_blocking_blocktype_hangup_selected";
    public static final String CALL_BLOCKING_BLOCKTYPE_MUTE_SELECTED =
            "call_blocking_blocktype_mute_selected";
    public static final String CALL_BLOCKING_MYLIST_SHOWN = "call_blocking_mylist_shown";
    public static final String CALL_BLOCKING_ADDMANUAL_CONTACTS = "call_blocking_addmanual_contacts";
    public static final String CALL_BLOCKING_ADDMANUAL_CALLLOG = "call_blocking_addmanual_calllog";
    public static final String CALL_BLOCKING_ADDMANUAL_PREFIX = "call_blocking_addmanual_prefix";
    public static final String CALL_BLOCKING_ADDMANUAL_MANUAL = "call_blocking_addmanual_manual";
    public static final String CALL_BLOCKING_CONTACTS_SAVE = "call_blocking_contacts_save";
    public static final String CALL_BLOCKING_CONTACTS_DELETE = "call_blocking_contacts_delete";
    public static final String CALL_BLOCKING_CALLLOG_SAVE = "call_blocking_calllog_save";
    public static final String CALL_BLOCKING_CALLLOG_DELETE = "call_blocking_calllog_delete";
    public static final String CALL_BLOCKING_PREFIX_SAVE = "call_blocking_prefix_save";
    public static final String CALL_BLOCKING_PREFIX_CANCEL = "call_blocking_prefix_cancel";
    public static final String CALL_BLOCKING_MANUAL_SAVE = "call_blocking_manual_save";
    public static final String CALL_BLOCKING_MANUAL_CANCEL = "call_blocking_manual_cancel";
    /**
     * Its value is the constant name in lower case, like most constants here.
     */
    public static final String USER_CONSENT_REVOKED_BY_USER = "user_consent_revoked_by_user";
    /**
     * These aftercall SMS values mirror the WIC_CLICK ones with an aftercall_click_ prefix;
     * AFTERCALL_CLICK_CALLYOULATER and AFTERCALL_CLICK_QUICK_SMS have no WIC counterpart.
     */
    public static final String AFTERCALL_CLICK_QUICK_SMS = "aftercall_click_quick_sms";
    public static final String AFTERCALL_CLICK_SMSCALLLATER = "aftercall_click_smscalllater";
    public static final String AFTERCALL_CLICK_SMSCUSTOMIZE = "aftercall_click_smscustomize";
    public static final String AFTERCALL_CLICK_SMSONMYWAY = "aftercall_click_smsonmyway";
    public static final String AFTERCALL_CLICK_CANTTALKRIGHTNOW =
            "aftercall_click_canttalkrightnow";
    public static final String AFTERCALL_CLICK_CALLYOULATER = "aftercall_click_callyoulater";
    /**
     * The durations appear only as text inside the value; nothing in this class schedules anything
     * or parses the numbers back out.
     */
    public static final String AFTERCALL_CLICK_REMINDER_1_HOUR = "aftercall_click_reminder_1_hour";
    public static final String AFTERCALL_CLICK_REMINDER_30_MIN = "aftercall_click_reminder_30_min";
    public static final String AFTERCALL_CLICK_REMINDER_5_MIN = "aftercall_click_reminder_5_min";
    public static final String AFTERCALL_CLICK_REMINDER_CUSTOMIZE =
            "aftercall_click_reminder_customize";
    public static final String AFTERCALL_CLICK_REMINDER_CANCEL = "aftercall_click_reminder_cancel";
    public static final String AFTERCALL_CLICK_WRITEEMAIL = "aftercall_click_writeemail";
    public static final String AFTERCALL_SMS_PERMISSION_ACCEPT = "aftercall_sms_permission_accept";
    public static final String AFTERCALL_SMS_PERMISSION_DENY = "aftercall_sms_permission_deny";
    public static final String AFTERCALL_SMS_PERMISSION_NEVERASKAGAIN =
            "aftercall_sms_permission_neveraskagain";
    public static final String AFTERCALL_SEARCH_COMMITED = "aftercall_search_commited";
    public static final String AFTERCALL_SEARCH_SCREEN_SHOW = "aftercall_search_screen_show";
    public static final String AFTERCALL_CLICK_MINIMIZE_AB = "aftercall_click_minimize_ab";
    public static final String AFTERCALL_CLICK_CALLLOG = "aftercall_click_calllog";
    public static final String AFTERCALL_CLICK_HISTORY = "aftercall_click_history";
    /**
     * Another _on and _off pair, declared here with the on value first.
     */
    public static final String SETTINGS_CLICK_SHOWTUTORIALS_ON = "settings_click_showtutorials_on";
    public static final String SETTINGS_CLICK_SHOWTUTORIALS_OFF = "settings_click_showtutorials_off";
    public static final String AFTERCALL_CLICK_FAVOURITE = "aftercall_click_favourite";
    public static final String AFTERCALL_SHOWN_FAVOURITE = "aftercall_shown_favourite";


    /**
     * These values are camel case rather than lower case with underscores, and String comparison
     * is case sensitive, so "activityshown" does not equal ACTIVITYSHOWN. Seven of these nine are
     * in getCriticalStats; ACTIVITYSHOWN and ACTIVITYNOFILL are not.
     */
    public static final String ACTIVITYSHOWN = "ActivityShown";
    public static final String ADSHOWN = "AdShown";
    public static final String ADSHOWN_AC = "AdShown_ac";
    public static final String ADSHOWN_WEATHER = "AdShown_weather";
    public static final String ACTIVITYFILL = "ActivityFill";
    /**
     * ActivityFill is a prefix of ActivityFillOld, so a startsWith("ActivityFill") test matches
     * both as well as the _ac and _weather variants, four values in all.
     */
    public static final String ACTIVITYFILLOLD = "ActivityFillOld";
    public static final String ACTIVITYFILL_AC = "ActivityFill_ac";
    public static final String ACTIVITYFILL_WEATHER = "ActivityFill_weather";
    public static final String ACTIVITYNOFILL = "ActivityNoFill";

    /**
     * The four values are separate labels; their digits are plain text, and nothing in this class
     * computes or compares a number to pick one of them.
     */
    public static final String AD_SHOWN_LESS0_8 = "ad_shown_less0_8";
    public static final String AD_SHOWN_LESS1_0 = "ad_shown_less1_0";
    public static final String AD_SHOWN_LESS1_2 = "ad_shown_less1_2";
    public static final String AD_SHOWN_MORE1_2 = "ad_shown_more1_2";
    public static final String AD_CLICK = "ad_click";


    /**
     * These four values end with an underscore, which sets them apart from every other constant in
     * the class.
     */
    public static final String PS_IDLE_END_ = "ps_idle_end_";
    public static final String PS_RINGING_ = "ps_ringing_";
    public static final String PS_START_ACTIVITY_ = "ps_start_activity_";
    public static final String PS_DONT_START_ACTIVITY_ = "ps_dont_start_activity_";

    /**
     * Only UPDATE_OPTIN_SHOWN_FIRST_TIME from this group is in getCriticalStats.
     */
    public static final String UPDATE_OPTIN_SHOWN = "update_optin_shown";
    public static final String UPDATE_OPTIN_SHOWN_FIRST_TIME = "update_optin_shown_first_time";
    public static final String UPDATE_OPTIN_ACCEPTED = "update_optin_accepted";
    public static final String UPDATE_OPTIN_ACCEPTED_ON_FIRST_SHOW =
            "update_optin_accepted_on_first_show";
    public static final String UPDATE_OPTIN_PRESSED_LATER = "update_optin_pressed_later";
    public static final String UPDATE_OPTIN_PRESSED_DONT_ASK_AGAIN =
            "update_optin_pressed_dont_ask_again";
    public static final String UPDATE_OPTIN_PRESSED_BACK = "update_optin_pressed_back";
    public static final String UPDATE_OPTIN_SHOWN_IN_AFTERCALL = "update_optin_shown_in_aftercall";
    public static final String UPDATE_OPTIN_SHOWN_ON_APP_OPEN = "update_optin_shown_on_app_open";
    public static final String UPDATE_OPTIN_SHOWN_FROM_NOTIFICATIONS =
            "update_optin_shown_from_notifications";

    /**
     * These values use after_call_ with an underscore, unlike the aftercall_ values above, so a
     * prefix test for aftercall_ skips all four.
     */
    public static final String AFTER_CALL_SHOWN_FROM_NOTIFICATION =
            "after_call_shown_from_notification";
    public static final String AFTER_CALL_SHOWN_FROM_NOTIFICATION_MISSED_CALL =
            "after_call_shown_from_notification_missed_call";
    public static final String AFTER_CALL_SHOWN_FROM_NOTIFICATION_LATEST_CALL =
            "after_call_shown_from_notification_latest_call";
    public static final String AFTER_CALL_SHOWN_FROM_NOTIFICATION_NO_ANSWER =
            "after_call_shown_from_notification_no_answer";
    public static final String AD_SHOWN_1200MS_AFTER_NOTIFICATION =
            "ad_shown_1200ms_after_notification";


    /**
     * The waterfall values split across spellings: waterfall_no_fill here versus waterfall_nofill_
     * at the top of the class.
     */
    public static final String WATERFALL_FILL = "waterfall_fill";
    public static final String WATERFALL_NO_FILL = "waterfall_no_fill";
    public static final String INITIAL_WATERFALL_FIRST_AD_REQUEST_AC =
            "initial_waterfall_first_ad_request_ac";
    public static final String WATERFALL_FIRST_AD_REQUEST_AC = "waterfall_first_ad_request_ac";
    public static final String WATERFALL_FIRST_AD_REQUEST = "waterfall_first_ad_request";
    public static final String WATERFALL_NOFILL_ERROR = "waterfall_nofill_error";

    /**
     * NOSHOW's value is a prefix of the other five: for example, startsWith("noshow") is true for
     * all six values, while equals("noshow") is true only for NOSHOW itself.
     */
    public static final String NOSHOW = "noshow";
    public static final String NOSHOW_SETTINGS = "noshow_settings";
    public static final String NOSHOW_NOACTIVITY = "noshow_noactivity";
    public static final String NOSHOW_EMERGENCY = "noshow_emergency";
    public static final String NOSHOW_BLOCKED = "noshow_blocked";
    public static final String NOSHOW_NOACTIVATION = "noshow_noactivation";

    public static final String PHONE_CALLS = "phone_calls";

    public static final String SERVICE_SCHEDULING_FAILED = "service_scheduling_failed";
    public static final String SERVICE_SCHEDULER_NULL = "service_scheduler_null";
    public static final String SERVICE_START_ERROR = "service_start_error";


    /**
     * All four error values share the prefix waterfall_error_.
     */
    public static final String WATERFALL_ERROR_NO_LIST = "waterfall_error_no_list";
    public static final String WATERFALL_ERROR_END_OF_LIST = "waterfall_error_end_of_list";
    public static final String WATERFALL_ERROR_PROVIDER_NOT_VALID =
            "waterfall_error_provider_not_valid";
    public static final String WATERFALL_ERROR_PROVIDER_LOAD_INVALID =
            "waterfall_error_provider_load_invalid";


    /**
     * FIRST_TIME_PHONE_CALL and FIRST_TIME_CALL are distinct strings, and both are in
     * getCriticalStats.
     */
    public static final String FIRST_TIME_PHONE_CALL = "first_time_phone_call";
    public static final String CLIENT_UPDATE = "client_update";

    public static final String USER_ORGANIC = "user_organic";
    public static final String USER_CAMPAIGN = "user_campaign";

    public static final String FIRST_TIME_CALL = "first_time_call";

    /**
     * OPTIN_SHOWN_FIRST is not in getCriticalStats, while every constant from
     * OPTIN_PERMISSION_PHONE_ACCEPTED_FIRST through OPTIN_PERMISSION_OVERLAY_ACCEPTED_FIRST, ten
     * in all, is.
     */
    public static final String OPTIN_SHOWN_FIRST = "optin_shown_first";

    public static final String OPTIN_PERMISSION_PHONE_ACCEPTED_FIRST =
            "optin_permission_phone_accepted_first";
    public static final String OPTIN_PERMISSION_CALLLOG_ACCEPTED_FIRST =
            "optin_permission_calllog_accepted_first";
    public static final String OPTIN_PERMISSION_CONTACTS_ACCEPTED_FIRST =
            "optin_permission_contacts_accepted_first";
    public static final String OPTIN_CTA_LOCATION_FIRST = "optin_cta_location_first";
    public static final String OPTIN_PERMISSION_LOCATION_ACCEPTED_FIRST =
            "optin_permission_location_accepted_first";
    public static final String OPTIN_CTA_CONSENT_FIRST = "optin_cta_consent_first";
    public static final String OPTIN_SCREEN_CONSENT_SHOWN_FIRST =
            "optin_screen_consent_shown_first";
    public static final String OPTIN_CTA_OVERLAY_FIRST = "optin_cta_overlay_first";
    public static final String OPTIN_CTA_CHINESE_FIRST = "optin_cta_chinese_first";
    public static final String OPTIN_PERMISSION_OVERLAY_ACCEPTED_FIRST =
            "optin_permission_overlay_accepted_first";

    /**
     * WIC_C and WIC_D values come in pairs that differ only in that single letter.
     */
    public static final String WIC_C_SHOWN = "wic_c_shown";
    public static final String WIC_D_SHOWN = "wic_d_shown";
    public static final String WIC_SEARCH_TYPING = "wic_search_typing";
    public static final String WIC_C_SMS_SEND = "wic_c_sms_send";
    public static final String WIC_D_SMS_SEND = "wic_d_sms_send";
    public static final String AC_SMS_SEND = "ac_sms_send";
    public static final String AC_REMINDER_CREATE = "ac_reminder_create";

    /**
     * ACTIVEUSERS, MONTHLYACTIVEUSERS and ACTIVEUSERSOLD are in getCriticalStats; the other three
     * are not. Because matching is case sensitive, "InactiveUsers".contains("ActiveUsers") is
     * false while "MonthlyActiveUsers".contains("ActiveUsers") is true.
     */
    public static final String ACTIVEUSERS = "ActiveUsers";
    public static final String MONTHLYACTIVEUSERS = "MonthlyActiveUsers";
    public static final String INACTIVEUSERS = "InactiveUsers";
    public static final String MONTHLYINACTIVEUSERS = "MonthlyInactiveUsers";
    public static final String ACTIVEUSERSOLD = "ActiveUsersOld";
    public static final String MONTHLYACTIVEUSERSOLD = "MonthlyActiveUsersOld";


    /**
     * DAILY_INIT_DATA's value is a prefix of the three partner values, so a startsWith test on it
     * matches four constants.
     */
    public static final String DAILY_INIT_DATA_PARTNER_P3 = "daily_init_data_partner_p3";
    public static final String DAILY_INIT_DATA_PARTNER_TU = "daily_init_data_partner_tu";
    public static final String DAILY_INIT_DATA = "daily_init_data";
    public static final String DAU_TU_LOCATION = "dau_tu_location";
    public static final String DAU_TU_CONSENT = "dau_tu_consent";
    public static final String DAU_P3_LOCATION = "dau_p3_location";
    public static final String DAU_P3_CONSENT = "dau_p3_consent";
    public static final String DAILY_INIT_DATA_PARTNER_P3_FAILED =
            "daily_init_data_partner_p3_failed";
    public static final String WIC_CLICK_NATIVE = "wic_click_native";
    public static final String WIC_CLICK_CALENDAR = "wic_click_calendar";
    public static final String WIC_MUTE_MICROPHONE = "wic_mute_microphone";

    public static final String AFTERCALL_CLICK_CARD_LIST = "aftercall_click_card_list";
    public static final String AFTERCALL_CLICK_NATIVE = "aftercall_click_native";
    public static final String AFTERCALL_CLICK_QUOTES = "aftercall_click_quotes";


    public static final String AC_SMS_SEND_NATIVE = "ac_sms_send_native";

    /**
     * WIC_C_SEARCH's value is a prefix of WIC_C_SEARCH_SHOWN's, and likewise for the D pair;
     * compare with equals when only one is wanted.
     */
    public static final String WIC_C_SEARCH = "wic_c_search";
    public static final String WIC_D_SEARCH = "wic_d_search";
    public static final String WIC_C_SEARCH_SHOWN = "wic_c_search_shown";
    public static final String WIC_D_SEARCH_SHOWN = "wic_d_search_shown";
    public static final String DARK_MODE_ENABLED = "dark_mode_enabled";
    public static final String MRECT_OVERLAY_CLICKED = "mrect_overlay_clicked";

    /**
     * The four ad limit values share the prefix ad_limit_, so a startsWith("ad_") filter also
     * matches them.
     */
    public static final String AD_LIMIT_OVERLAY_SHOW = "ad_limit_overlay_show";
    public static final String AD_LIMIT_OVERLAY_CLICK = "ad_limit_overlay_click";
    public static final String AD_LIMIT_WATERFALL_START = "ad_limit_waterfall_start";
    public static final String AD_LIMIT_WATERFALL_EXCEED = "ad_limit_waterfall_exceed";
    public static final String AFTERCALL_CLICK_FEATURE = "aftercall_click_feature";

    /**
     * None of the overlay permission notification values are in getCriticalStats.
     */
    public static final String OVERLAY_PERMISSION_NOTIFICATION_SHOWN_FIRST =
            "overlay_permission_notification_shown_first";
    public static final String OVERLAY_PERMISSION_NOTIFICATION_CLICKED_FIRST =
            "overlay_permission_notification_clicked_first";
    public static final String OVERLAY_PERMISSION_NOTIFICATION_AFTERCALL_SHOWN =
            "overlay_permission_notification_aftercall_shown";
    public static final String OVERLAY_PERMISSION_NOTIFICATION_OVERLAY_SHOWN_FIRST =
            "overlay_permission_notification_overlay_shown_first";
    public static final String OVERLAY_PERMISSION_NOTIFICATION_OVERLAY_ACCEPTED_FIRST =
            "overlay_permission_notification_overlay_accepted_first";

    public static final String OVERLAY_ACCEPTED_FIREBASE = "overlay_accepted_firebase";
    public static final String NOTIFICATION_CLICKED_FIREBASE = "notification_clicked_firebase";


    /**
     * These values mix upper and lower case with a WB_ prefix, a different format from the
     * lowercase constants, so a lowercase comparison will not match them.
     */
    public static final String WB_USER_EULA_IGNORED = "WB_User_EULA_Ignored";
    public static final String WB_USER_EULA_ACCEPTED = "WB_User_EULA_Accepted";
    public static final String WB_USER_ACTIVATED_SILENTLY = "WB_User_Activated_Silently";


    public static final String AD_RENDERED = "ad_rendered";
    public static final String AC_RENDERED = "ac_rendered";

    public static final String AFTER_UPDATE_FIRST_CALL = "after_update_first_call";
    public static final String AFTER_UPDATE_FIRST_AFTERCALL = "after_update_first_aftercall";


    /**
     * The value aftercall_click_ad_accidental differs by one letter from
     * AFTERCALL_CLICK_ADD_ACCIDENTAL's value.
     */
    public static final String AFTERCALL_CLICK_AD_ACCIDENTAL = "aftercall_click_ad_accidental";

    /**
     * NL_EC is the only value written wholly in capitals, and it is the last entry
     * getCriticalStats adds.
     */
    public static final String NL_EC = "NL_EC";


    /**
     * Fifteen constants follow the same pattern: five state names times shown, opened and
     * disabled, each value being state_legislation_settings_ plus the action, with the state name
     * in front.
     */
    public static final String CALIFORNIA_STATE_LEGISLATION_SETTINGS_SHOWN =
            "california_state_legislation_settings_shown";

    public static final String COLORADO_STATE_LEGISLATION_SETTINGS_SHOWN =
            "colorado_state_legislation_settings_shown";

    public static final String UTAH_STATE_LEGISLATION_SETTINGS_SHOWN =
            "utah_state_legislation_settings_shown";

    public static final String CONNECTICUT_STATE_LEGISLATION_SETTINGS_SHOWN =
            "connecticut_state_legislation_settings_shown";

    public static final String VIRGINIA_STATE_LEGISLATION_SETTINGS_SHOWN =
            "virginia_state_legislation_settings_shown";

    public static final String CALIFORNIA_STATE_LEGISLATION_SETTINGS_OPENED =
            "california_state_legislation_settings_opened";

    public static final String COLORADO_STATE_LEGISLATION_SETTINGS_OPENED =
            "colorado_state_legislation_settings_opened";

    public static final String UTAH_STATE_LEGISLATION_SETTINGS_OPENED =
            "utah_state_legislation_settings_opened";

    public static final String CONNECTICUT_STATE_LEGISLATION_SETTINGS_OPENED =
            "connecticut_state_legislation_settings_opened";

    public static final String VIRGINIA_STATE_LEGISLATION_SETTINGS_OPENED =
            "virginia_state_legislation_settings_opened";

    public static final String CALIFORNIA_STATE_LEGISLATION_SETTINGS_DISABLED =
            "california_state_legislation_settings_disabled";

    public static final String COLORADO_STATE_LEGISLATION_SETTINGS_DISABLED =
            "colorado_state_legislation_settings_disabled";

    public static final String UTAH_STATE_LEGISLATION_SETTINGS_DISABLED =
            "utah_state_legislation_settings_disabled";

    public static final String CONNECTICUT_STATE_LEGISLATION_SETTINGS_DISABLED =
            "connecticut_state_legislation_settings_disabled";

    public static final String VIRGINIA_STATE_LEGISLATION_SETTINGS_DISABLED =
            "virginia_state_legislation_settings_disabled";

    /**
     * The AFTERCALL_WEATHER_CARD values start with aftercall_, but the WEATHER_CARD values below
     * do not; none of them are in getCriticalStats, which includes only ADSHOWN_WEATHER and
     * ACTIVITYFILL_WEATHER.
     */
    public static final String AFTERCALL_WEATHER_CARD_SHOWN = "aftercall_weather_card_shown";
    public static final String AFTERCALL_WEATHER_CARD_SHOWN_FIRST =
            "aftercall_weather_card_shown_first";
    public static final String AFTERCALL_WEATHER_CARD_CLICKED = "aftercall_weather_card_clicked";
    public static final String WEATHER_CARD_OPTIONS_CLICKED = "weather_card_options_clicked";
    public static final String WEATHER_CARD_OPTIONS_FIRST_OPTION_CLICKED =
            "weather_card_options_first_option_clicked";
    public static final String WEATHER_CARD_OPTIONS_SECOND_OPTION_CLICKED =
            "weather_card_options_second_option_clicked";
    public static final String WEATHER_CARD_OPTIONS_THIRD_OPTION_CLICKED =
            "weather_card_options_third_option_clicked";
    public static final String WEATHER_CARD_AD_SHOWN = "weather_card_ad_shown";
    public static final String WEATHER_CARD_AD_STARTED_LOADING = "weather_card_ad_started_loading";
    public static final String WEATHER_CARD_AD_LOADED = "weather_card_ad_loaded";
    public static final String WEATHER_CARD_AD_CLICKED = "weather_card_ad_clicked";
    public static final String WEATHER_CARD_PERMISSION_ENABLE_CLICKED =
            "weather_card_permission_enable_clicked";
    public static final String WEATHER_CARD_PERMISSION_REQUESTED = "weather_card_permission_requested";
    public static final String WEATHER_CARD_PERMISSION_GRANTED = "weather_card_permission_granted";
    public static final String WEATHER_CARD_BOTTOMSHEET_SCROLLED_BOTTOM =
            "weather_card_bottomsheet_scrolled_bottom";


    /**
     * The nine live news values all start with live_news_, and none are in getCriticalStats.
     */
    public static final String LIVE_NEWS_CARD_SHOWN = "live_news_card_shown";
    public static final String LIVE_NEWS_CARD_CLICKED = "live_news_card_clicked";
    public static final String LIVE_NEWS_CHIP_CLICKED = "live_news_chip_clicked";
    public static final String LIVE_NEWS_LIST_CLICKED = "live_news_list_clicked";
    public static final String LIVE_NEWS_MORE_CLICKED = "live_news_more_clicked";
    public static final String LIVE_NEWS_CARD_AD_STARTED = "live_news_card_ad_started";
    public static final String LIVE_NEWS_CARD_AD_LOADED = "live_news_card_ad_loaded";
    public static final String LIVE_NEWS_CARD_AD_SHOWN = "live_news_card_ad_shown";
    public static final String LIVE_NEWS_CARD_AD_CLICKED = "live_news_card_ad_clicked";

    public static final String AFTERCALL_CLICK_NEWS = "aftercall_click_news";
    public static final String AFTERCALL_CLICK_WEATHER = "aftercall_click_weather";


    /**
     * Builds a new ArrayList on each call holding 28 distinct values in a fixed order, starting
     * with first_overlay_permission_accept and ending with NL_EC. No list is cached, so a caller
     * may add to or remove from the result without affecting later calls. A contains check is a
     * linear scan of up to 28 case-sensitive equals comparisons; contains("adshown") is false
     * because the stored value is AdShown. The result is never null or empty.
     */
    public static ArrayList<String> getCriticalStats()
    {
        ArrayList<String> criticalStats = new ArrayList<>();
        // These four first-time values come first, so they occupy indices 0 to 3.
        criticalStats.add(FIRST_OVERLAY_PERMISSION_ACCEPT);
        criticalStats.add(SDK_FIRST_HANDSHAKE);
        criticalStats.add(FIRST_SDK_START_CALL);
        criticalStats.add(FIRST_AFTERCALL);

        // The seven camel-case ad and fill values sit at indices 4 to 10; ACTIVITYSHOWN and
        // ACTIVITYNOFILL are left out.
        criticalStats.add(ADSHOWN);
        criticalStats.add(ADSHOWN_AC);
        criticalStats.add(ADSHOWN_WEATHER);
        criticalStats.add(ACTIVITYFILL);
        criticalStats.add(ACTIVITYFILLOLD);
        criticalStats.add(ACTIVITYFILL_AC);
        criticalStats.add(ACTIVITYFILL_WEATHER);

        // Six values, indices 11 to 16, including both FIRST_TIME_PHONE_CALL and FIRST_TIME_CALL.
        criticalStats.add(UPDATE_OPTIN_SHOWN_FIRST_TIME);
        criticalStats.add(FIRST_TIME_PHONE_CALL);
        criticalStats.add(FIRST_TIME_CALL);
        criticalStats.add(OPTIN_PERMISSION_PHONE_ACCEPTED_FIRST);
        criticalStats.add(OPTIN_PERMISSION_CALLLOG_ACCEPTED_FIRST);
        criticalStats.add(OPTIN_PERMISSION_CONTACTS_ACCEPTED_FIRST);

        // Seven more optin values, indices 17 to 23, complete the ten optin entries.
        criticalStats.add(OPTIN_CTA_LOCATION_FIRST);
        criticalStats.add(OPTIN_PERMISSION_LOCATION_ACCEPTED_FIRST);
        criticalStats.add(OPTIN_CTA_CONSENT_FIRST);
        criticalStats.add(OPTIN_SCREEN_CONSENT_SHOWN_FIRST);
        criticalStats.add(OPTIN_CTA_OVERLAY_FIRST);
        criticalStats.add(OPTIN_CTA_CHINESE_FIRST);
        criticalStats.add(OPTIN_PERMISSION_OVERLAY_ACCEPTED_FIRST);

        // Indices 24 to 26; the inactive and monthly old variants are not added.
        criticalStats.add(ACTIVEUSERS);
        criticalStats.add(MONTHLYACTIVEUSERS);
        criticalStats.add(ACTIVEUSERSOLD);


        // NL_EC lands at index 27, which makes the size 28.
        criticalStats.add(NL_EC);
        // The caller receives the list itself, and no other reference to it is kept.
        return criticalStats;
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface StatName
    {
    }

}

/*
 * Binds the SMS reply page: three suggested messages, a personal message field, two recent
 * messages with delete icons, and a success mark with its text. Each suggestion and recent message
 * is a radio button, a text and an icon found as a set by matching ids, so entry n of one kind
 * lines up with entry n of the others. All lookups happen once in the constructor, and the fields
 * never change afterwards.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.calldorado.android.R;

/**
 * Written by hand for cdo_viewpage_sms_message.xml: finds the views by id.
 */
public class CdoViewpageSmsMessageBinding extends HandWrittenBinding {
    /**
     * Suggestion rows 1 to 3 each follow the _cb, _tv, _iv id pattern for radio button, text and
     * icon.
     */
    public final RadioButton cdoSmsMessageSuggestion1Cb;
    public final TextView cdoSmsMessageSuggestion1Tv;
    public final ImageView cdoSmsMessageSuggestion1Iv;
    public final RadioButton cdoSmsMessageSuggestion2Cb;
    public final TextView cdoSmsMessageSuggestion2Tv;
    public final ImageView cdoSmsMessageSuggestion2Iv;
    public final RadioButton cdoSmsMessageSuggestion3Cb;
    public final TextView cdoSmsMessageSuggestion3Tv;
    public final ImageView cdoSmsMessageSuggestion3Iv;
    public final ImageView cdoSmsMessagePersonalMessageIv;
    public final EditText cdoSmsMessagePersonalMessageEt;
    public final ImageView cdoSmsMessagePersonalIv;
    /**
     * Typed as plain View, so only View methods such as visibility are available without a cast.
     */
    public final View cdoSmsMessageDummyLine1;
    public final TextView cdoSmsMessageRecentTv;
    public final View cdoSmsMessageDummyLine2;
    public final RadioButton cdoSmsMessageRecent1Cb;
    public final TextView cdoSmsMessageRecent1Tv;
    /**
     * Despite the Tv ending, the delete control is typed and stored as an ImageView. A view of
     * another type under this id makes the assignment throw ClassCastException.
     */
    public final ImageView cdoSmsMessageRecent1DeleteTv;
    public final RadioButton cdoSmsMessageRecent2Cb;
    public final TextView cdoSmsMessageRecent2Tv;
    public final ImageView cdoSmsMessageRecent2DeleteTv;
    /**
     * The tick border and the tick are two separate ImageViews, so each can be shown and hidden on
     * its own.
     */
    public final ImageView cdoSmsMessageTickBorder;
    public final ImageView cdoSmsMessageTickAvd;
    public final TextView cdoSmsMessageSuccess;

    public CdoViewpageSmsMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The lookups run in the same order as the field declarations, three for each suggestion
        // row.
        cdoSmsMessageSuggestion1Cb = root.findViewById(R.id.cdo_sms_message_suggestion_1_cb);
        cdoSmsMessageSuggestion1Tv = root.findViewById(R.id.cdo_sms_message_suggestion_1_tv);
        cdoSmsMessageSuggestion1Iv = root.findViewById(R.id.cdo_sms_message_suggestion_1_iv);
        cdoSmsMessageSuggestion2Cb = root.findViewById(R.id.cdo_sms_message_suggestion_2_cb);
        cdoSmsMessageSuggestion2Tv = root.findViewById(R.id.cdo_sms_message_suggestion_2_tv);
        cdoSmsMessageSuggestion2Iv = root.findViewById(R.id.cdo_sms_message_suggestion_2_iv);
        cdoSmsMessageSuggestion3Cb = root.findViewById(R.id.cdo_sms_message_suggestion_3_cb);
        cdoSmsMessageSuggestion3Tv = root.findViewById(R.id.cdo_sms_message_suggestion_3_tv);
        cdoSmsMessageSuggestion3Iv = root.findViewById(R.id.cdo_sms_message_suggestion_3_iv);
        cdoSmsMessagePersonalMessageIv = root.findViewById(R.id.cdo_sms_message_personal_message_iv);
        cdoSmsMessagePersonalMessageEt = root.findViewById(R.id.cdo_sms_message_personal_message_et);
        cdoSmsMessagePersonalIv = root.findViewById(R.id.cdo_sms_message_personal_iv);
        cdoSmsMessageDummyLine1 = root.findViewById(R.id.cdo_sms_message_dummy_line_1);
        cdoSmsMessageRecentTv = root.findViewById(R.id.cdo_sms_message_recent_tv);
        cdoSmsMessageDummyLine2 = root.findViewById(R.id.cdo_sms_message_dummy_line_2);
        // The recent rows use a delete icon where the suggestion rows have their third view.
        cdoSmsMessageRecent1Cb = root.findViewById(R.id.cdo_sms_message_recent_1_cb);
        cdoSmsMessageRecent1Tv = root.findViewById(R.id.cdo_sms_message_recent_1_tv);
        cdoSmsMessageRecent1DeleteTv = root.findViewById(R.id.cdo_sms_message_recent_1_delete_tv);
        cdoSmsMessageRecent2Cb = root.findViewById(R.id.cdo_sms_message_recent_2_cb);
        cdoSmsMessageRecent2Tv = root.findViewById(R.id.cdo_sms_message_recent_2_tv);
        cdoSmsMessageRecent2DeleteTv = root.findViewById(R.id.cdo_sms_message_recent_2_delete_tv);
        cdoSmsMessageTickBorder = root.findViewById(R.id.cdo_sms_message_tick_border);
        cdoSmsMessageTickAvd = root.findViewById(R.id.cdo_sms_message_tick_avd);
        cdoSmsMessageSuccess = root.findViewById(R.id.cdo_sms_message_success);
    }
}

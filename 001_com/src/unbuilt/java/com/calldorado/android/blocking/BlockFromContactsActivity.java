/*
 * Shows the phone's contacts in a searchable list and marks the ones whose numbers are already on
 * the block list. onCreate builds the whole screen in code: a header bar, a search row, a list
 * caption, a shadow strip and a loading overlay. It then reads every phone entry from the contacts
 * provider on a background thread. When loading ends, showContacts runs on the UI thread. It
 * removes duplicate entries, sorts them, checks each number against the stored blocked numbers,
 * and replaces the overlay with a ListView backed by a filterable adapter.
 */
package com.calldorado.android.blocking;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.AppSettings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger2;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.HeaderView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.CountryCodeHelper;
import com.calldorado.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BlockFromContactsActivity extends Activity {
    static final String TAG = BlockFromContactsActivity.class.getSimpleName();
    /**
     * Lazily filled from CountryCodeHelper the first time showContacts meets a non-empty number,
     * then kept for the life of the process; it is public and static, so any code can read it once
     * it is set.
     */
    public static HashMap<String, Integer> prefixMap;
    LinearLayout rootLayout;
    /**
     * The semi-transparent overlay with a spinner, shown while contacts load; showContacts sets it
     * to GONE so the list can take its space.
     */
    FrameLayout loadingOverlay;
    /**
     * Stays null until showContacts builds it from the loaded contacts, so anything that touches
     * it before then must check for null, as the search watcher does.
     */
    BlockFromContactsAdapter adapter;
    /**
     * Taken just before the contact query starts, so the time3, time4 and time5 log lines in
     * showContacts show elapsed milliseconds since then.
     */
    long startTime;
    /**
     * Both the text watcher and the click listener change this view's visibility, so it must be
     * assigned before the user can type; onCreate creates it before setContentView, which meets
     * that need.
     */
    SvgFontView clearButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams rootLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootLayoutParams);

        // Only the back icon does anything here: it closes this activity. The debug callback is
        // left empty.
        View headerview = new HeaderView(this,null,true,
                false,false,false,
                new ImageView(this),
                false,
                true,"a",
                AppSettings.getInstance(this).headerTitle,new HeaderView.IconBackListener() {
            @Override
            public void onIconBack() {
                Logger2.Logger(TAG,"closing activity");
                finish();

            }

            @Override
            public void onDebugClick() {

            }
        });

        // setStatusBarColor exists only from API 21. The translucent flag has to be cleared and
        // the draws-system-bar-backgrounds flag added before the window will paint the black
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(56,this));
        headerview.setLayoutParams(headerParams);


        rootLayout.addView(headerview);

        LinearLayout searchFieldLayout = new LinearLayout(this);
        final int layoutMatchParent = LinearLayout.LayoutParams.MATCH_PARENT;
        final int layoutWrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams searchFieldLayoutParams =
                new LinearLayout.LayoutParams(layoutMatchParent,layoutWrapContent);
        searchFieldLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal padding uses the shared content padding in dp, converted to pixels, on both
        // sides; top and bottom stay 0.
        searchFieldLayout.setPadding(ViewUtils.dpToPx(XMLAttributes.getInstance(this).getContentPadding(),this), 0,
                ViewUtils.dpToPx(XMLAttributes.getInstance(this).getContentPadding(),this),0);
        searchFieldLayout.setLayoutParams(searchFieldLayoutParams);
        searchFieldLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        CalldoradoApplication.getInstance(this);
        // Gives the search row a left-to-right gradient from the colour scheme's start and end
        // colours, with false passed to both getters.
        GradientDrawable headerLayoutBack =
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{CalldoradoApplication.getInstance(this).getColorScheme().getGradientStartColor(false),
                                CalldoradoApplication.getInstance(this).getColorScheme().getGradientEndColor
                                        (false)});
        searchFieldLayout.setBackgroundDrawable(headerLayoutBack);

        FrameLayout textFieldLayout = new FrameLayout(this);
        // Zero width with weight 1 lets the text field take all the width the search icon does not
        // use.
        LinearLayout.LayoutParams textFieldLayoutParams =
                new LinearLayout.LayoutParams(0,layoutWrapContent,1);
        textFieldLayout.setPadding(0,ViewUtils.dpToPx(2,this),
                ViewUtils.dpToPx(XMLAttributes.getInstance(this).getContentPadding(),this),
                ViewUtils.dpToPx(XMLAttributes.getInstance(this).getContentPadding(),this));

        textFieldLayout.setLayoutParams(textFieldLayoutParams);

        FrameLayout.LayoutParams editTextParams =
                new FrameLayout.LayoutParams(layoutMatchParent,layoutWrapContent);

        final EditText text = new EditText(this);
        text.setHint(AppSettings.getInstance(this).searchHint);
        text.setHintTextColor(Color.parseColor("#BFBFBF"));
        text.setInputType(InputType.TYPE_CLASS_TEXT);
        text.clearFocus();
        text.setTextColor(Color.BLACK);
        // Runs on every global layout pass and each time sets a new white rectangle with a 1dp
        // grey border as the field's background, so later layout changes keep this look.
        ViewTreeObserver vto = text.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setStroke(ViewUtils.dpToPx(1, BlockFromContactsActivity
                        .this),
                        Color.parseColor("#BFBFBF"));
                gd.setColor(Color.WHITE);
                ViewUtils.setBackground(text, gd);
            }
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button while there is text and hides it, keeping its space, when
                // the field is empty; the text is read from the field itself, not from s.
                if(TextUtils.isEmpty(text.getText())){
                    clearButton.setVisibility(View.INVISIBLE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter only exists once the contacts have been loaded
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        textFieldLayout.addView(text,editTextParams);

        FrameLayout.LayoutParams closeParams =
                new FrameLayout.LayoutParams(layoutWrapContent,layoutWrapContent);
        // The glyph string is passed to SvgFontView as it stands; the view draws it 20 units in
        // size, in the scheme's text colour.
        clearButton = new SvgFontView(this,"\uE927");
        clearButton.setSize(20);
        // The two gravity flags use separate bits, so adding them gives the same value as OR-ing
        // them: right edge, vertically centred.
        closeParams.gravity = Gravity.RIGHT+Gravity.CENTER_VERTICAL;
        closeParams.setMargins(0,0,ViewUtils.dpToPx(5,this),0);
        clearButton.setColor(CalldoradoApplication.getInstance(this).getColorScheme().getTextColor());

        // Starts out taking no space because the field is empty at first; the watcher later
        // switches it between VISIBLE and INVISIBLE.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher too, which passes empty text to the
                // adapter's filter if the adapter exists. That shows the full list again.
                text.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        textFieldLayout.addView(clearButton, closeParams);


        searchFieldLayout.addView(textFieldLayout);

        // A zero-size, focusable, empty layout. Requesting focus on it below keeps the EditText
        // from being focused when the screen opens.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        linearLayout.setFocusable(true);

        linearLayout.setFocusableInTouchMode(true);

        searchFieldLayout.addView(linearLayout);

        linearLayout.requestFocus();

        LinearLayout.LayoutParams searchIconParams =
                new LinearLayout.LayoutParams(layoutWrapContent,layoutWrapContent);
        searchIconParams.gravity = Gravity.CENTER_VERTICAL;
        searchIconParams.setMargins(0,0,0,ViewUtils.dpToPx(7,this));
        // The search icon sits after the text field, centred vertically, with a 7dp bottom margin.
        SvgFontView searchIcon = new SvgFontView(this,"\uE92E");
        searchIcon.setColor(CalldoradoApplication.getInstance(this).getColorScheme().getIconColor(false));
        searchFieldLayout.addView(searchIcon, searchIconParams);
        rootLayout.addView(searchFieldLayout);



        ///////////////////////////////////Header layout/////////////////////////

        final String itemsInTgachList =
                AppSettings.getInstance(this).listHeaderText;
        RelativeLayout headerLayout = new RelativeLayout(this);
        headerLayout.setContentDescription("Header Layout");

        TextView headerText = new TextView(this);
        headerText.setContentDescription("HeaderText");
        headerText.setTextSize(XMLAttributes.getInstance(this).getHeaderTextSize());
        headerText.setTextColor(CalldoradoApplication.getInstance(this).getColorScheme().getTextColor());
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setText(itemsInTgachList);
        headerText.setGravity(Gravity.CENTER_VERTICAL);
        // The dp values from XMLAttributes become pixels with applyDimension, rounded up by
        // Math.ceil. For example, 10dp at density 1.5 gives 15px, and 1.3dp at that density gives
        // 1.95, rounded up to 2px.
        headerText.setPadding((int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                XMLAttributes.getInstance(this).getHeaderTextPadding(), this.getResources()
                        .getDisplayMetrics())),0,0,0);
        headerLayout.setPadding(0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                XMLAttributes.getInstance(this).getHeaderVerticalPadding(), this.getResources()
                        .getDisplayMetrics())), 0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHeaderVerticalPadding(), this.getResources()
                .getDisplayMetrics())));
        RelativeLayout.LayoutParams headerTextParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.setBackgroundColor(CalldoradoApplication.getInstance(this).getColorScheme().getHeaderBackgroundColor());

        headerLayout.addView(headerText, headerTextParams);
        rootLayout.addView(headerLayout);


        // A 4dp strip under the caption that fades from 25% black at the top to fully transparent
        // at the bottom.
        FrameLayout shadowFrameLayout = new FrameLayout(this);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        ViewUtils.dpToPx(4, this));

        GradientDrawable listShadowGradient =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                Color.parseColor("#40000000"),
                                0
                        });

        shadowFrameLayout.setBackgroundDrawable(listShadowGradient);
        shadowFrameLayout.setLayoutParams(params);

        rootLayout.addView(shadowFrameLayout);


        rootLayout.setBackgroundColor(CalldoradoApplication.getInstance(this).getColorScheme().getBackgroundColor());

        // Fills all the space left in the vertical root below the shadow strip, so the ListView
        // added later takes that space only after this overlay becomes GONE.
        FrameLayout overlayLayout = new FrameLayout(this);
        LinearLayout.LayoutParams overlayParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                        MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        overlayLayout.setBackgroundColor(Color.parseColor("#44000000"));
        overlayLayout.setLayoutParams(overlayParams);
        // The overlay is created as GONE and nothing in onCreate makes it visible.
        overlayLayout.setVisibility(View.GONE);

        LinearLayout loadingLayout = new LinearLayout(this);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        loadingParams.gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL;
        loadingLayout.setLayoutParams(loadingParams);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar loadingSpinner = new ProgressBar(this);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingSpinner.setLayoutParams(spinnerParams);
        loadingLayout.addView(loadingSpinner);

        TextView loadingText = new TextView(this);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setHint(AppSettings.getInstance(this).loadingHint);
        loadingText.setText(AppSettings.getInstance(this).loadingText);
        loadingText.setTextColor(CalldoradoApplication.getInstance(this).getColorScheme().getTextColor());
        loadingLayout.addView(loadingText, textParams);

        overlayLayout.addView(loadingLayout);

        // The overlay must be a field because showContacts hides it after the background load
        // finishes.
        loadingOverlay = overlayLayout;

        rootLayout.addView(loadingOverlay);

        setContentView(rootLayout);

        // Start time for the timing logs. The query below runs off the UI thread so that reading
        // the contacts does not block the screen.
        startTime = System.currentTimeMillis();
        new AsyncTask<Void, Void, ArrayList<CallLogObject>>() {
            @Override
            protected ArrayList<CallLogObject> doInBackground(Void... params) {
                ArrayList<CallLogObject> contacts = new ArrayList<>();
                // Projection order matters: index 0 is the display name and index 1 is the number,
                // as the loop below reads them. No sort order is given, so rows come in the
                // provider's default order.
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                // A null cursor gives an empty list, so showContacts still runs and shows an empty
                // list.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        contacts.add(new CallLogObject(cursor.getString(0), cursor.getString(1)));
                    }
                    cursor.close();
                }
                return contacts;
            }

            @Override
            protected void onPostExecute(ArrayList<CallLogObject> contacts) {
                // onPostExecute runs on the UI thread, so showContacts can build views and replace
                // the overlay from here.
                showContacts(contacts);
            }
        }.execute();

    }

    /**
     * Finds the country from the network ISO code when TelephonyManager gives one, otherwise from
     * the locale's country. The code is upper-cased, then lower-cased again for
     * ViewUtils.getDialingPrefix, and that dialing prefix is returned.
     */
    protected static String getCountryCode(Context context) {
        String countryCode = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getNetworkCountryIso() != null) {
            countryCode = tm.getNetworkCountryIso().toUpperCase();
        }
        if (countryCode == null) {
            countryCode =  context.getResources().getConfiguration().locale.getCountry().toUpperCase();
            if (countryCode == null) {
                countryCode = "US"; //Worst case
            }
        }

        return ViewUtils.getDialingPrefix(countryCode.toLowerCase());
    }

    /**
     * Sorts the loaded contacts, marks the ones whose numbers are already blocked
     * and shows them in a list in place of the loading overlay.
     */
    private void showContacts(ArrayList<CallLogObject> contacts) {
        // Each contact leads to at most one entry: blocked with a prefix, or unblocked with an
        // empty prefix. Entries whose number is empty, or unmatched and at most two characters
        // long, are dropped.
        ArrayList<CallLogObject> sortedList = new ArrayList<>();
        ArrayList<BlockContactObject> contactList = new ArrayList<>();
        // Duplicates are removed through the set, as far as CallLogObject's equals and hashCode
        // treat two entries as the same.
        HashSet<CallLogObject> uniqueContacts = new HashSet<>();
        uniqueContacts.addAll(contacts);
        sortedList.clear();
        sortedList.addAll(uniqueContacts);
        // Collections.sort is stable, so this sort by name decides the order only among entries
        // that CallLogObject.COMPARATOR, applied next, ranks as equal.
        Collections.sort(sortedList, new Comparator<CallLogObject>() {
            @Override
            public int compare(CallLogObject first, CallLogObject second) {
                return String.valueOf(first.getName()).compareTo(second.getName());
            }
        });
        Collections.sort(sortedList, CallLogObject.COMPARATOR);
        Logger2.Logger(TAG, "time3 = " + (System.currentTimeMillis() - startTime));

        // Each blocked entry becomes prefix and number joined together; for example, prefix 45 and
        // number 12345678 give 4512345678.
        List<BlockObject> blockedList = new BlockDbHandler(this).getAllBlocked();
        ArrayList<String> fullNumberSet = new ArrayList<>();
        for (int i = 0; i < blockedList.size(); i++) {
            fullNumberSet.add(blockedList.get(i).getPrefix() + blockedList.get(i).getNumber());
        }
        Logger2.Logger(TAG, "time4 = " + (System.currentTimeMillis() - startTime)
                + ",    fullNumberSet = " + fullNumberSet);

        // Computed once and reused for every contact: the loop uses it to match local numbers and
        // as the fallback prefix.
        String countryPrefix = getCountryCode(this);
        for (int i = 0; i < sortedList.size(); i++) {
            // All whitespace is removed first; for example, +45 1234 5678 becomes +4512345678.
            String number = sortedList.get(i).getNumber().replaceAll("\\s+", "");
            if (number != null && !number.isEmpty()) {
                if (prefixMap == null) {
                    prefixMap = new CountryCodeHelper().getPrefixMap();
                }
                // Also strips non-word characters such as + and -. The example +4512345678 becomes
                // 4512345678, which matches the joined entry 45 plus 12345678.
                boolean contains = fullNumberSet.contains(number.replaceAll("\\W+", ""));
                boolean matchesWithPrefix = false;
                // A local number may be stored in the block list together with the country prefix
                if (!contains && number != null && number.length() > 2 && number.charAt(0) != '+'
                        && !number.substring(0, 2).equals("00")) {
                    // The local number here has its spaces removed but its other characters kept.
                    // With prefix 45, the contact number 12345678 is checked as 4512345678.
                    for (int j = 0; j < fullNumberSet.size(); j++) {
                        if (fullNumberSet.get(j).equals(countryPrefix + number)) {
                            matchesWithPrefix = true;
                            break;
                        }
                    }
                }
                if (contains) {
                    // On a direct match, the number is split again so the entry stores the prefix
                    // and the rest separately. Part 0 is passed as the number and part 1 as the
                    // prefix.
                    String[] numberParts = ViewUtils.splitPhoneNumber(this, number);
                    if (numberParts != null && numberParts[0] != null && !numberParts[0].isEmpty()) {
                        // If no prefix comes out of the split, the device's country prefix is used
                        // instead.
                        if (numberParts[1] == null || numberParts[1].isEmpty()) {
                            numberParts[1] = countryPrefix;
                        }
                        contactList.add(new BlockContactObject(numberParts[1], numberParts[0], sortedList.get(i).getName(), true));
                    } else {
                        Logger2.Logger(TAG, "Failed to add contact to list due to number parsing     number = " + number);
                    }
                } else if (matchesWithPrefix) {
                    // The contact is stored in its local form with the device prefix, marked
                    // blocked.
                    contactList.add(new BlockContactObject(countryPrefix, number, sortedList.get(i).getName(), true));
                } else if (number != null && !number.isEmpty() && number.length() > 2) {
                    // Not blocked: stored with an empty prefix and the whitespace-free number.
                    contactList.add(new BlockContactObject("", number, sortedList.get(i).getName(), false));
                }
            } else {
                Logger2.Logger(TAG, "Failed to add contact to list due to number parsing     number = " + number);
            }
        }
        Logger2.Logger(TAG, "time5 = " + (System.currentTimeMillis() - startTime));

        // The adapter is built from contactList, which may be empty. The overlay is then hidden,
        // and the list is appended as the last child of the vertical root.
        adapter = new BlockFromContactsAdapter(this, contactList);
        loadingOverlay.setVisibility(View.GONE);
        LinearLayout.LayoutParams listViewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        ListView listView = new ListView(this);
        listView.setLayoutParams(listViewParams);
        if (adapter != null) {
            listView.setAdapter(adapter);
            rootLayout.addView(listView);
        }
    }
}

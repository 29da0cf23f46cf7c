/*
 * Shows a full-width dialog listing countries, each row with a name, an optional dialing code and,
 * on Android M and newer, an emoji flag, plus a search bar that narrows the list. onCreate builds
 * the whole view tree in code. It sorts the country list, hands it to the inner CountryAdapter,
 * and wires the search field's text changes into the adapter's Filter. The Filter replaces the
 * adapter's filtered list and refreshes the RecyclerView. A tap on a row goes through the
 * adapter's CountryPickerListener to the BlockCountryListener given to the constructor; the dialog
 * does not dismiss itself on a pick.
 */
package com.calldorado.android.blocking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import settings.AppSettings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger2;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.HeaderView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.Country;
import com.calldorado.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BlockSelectCountryDialog extends Dialog
{
    /**
     * Listener used only inside this class: onCreate implements it and forwards each pick to the
     * outer BlockCountryListener.
     */
    public interface CountryPickerListener
    {
        void onCountryPicked(Country country);
    }

    /**
     * Callback for the dialog's owner; it receives the Country object the user tapped.
     */
    public interface BlockCountryListener
    {
        void onCountryPicked(Country country);
    }

    /**
     * Binds rows from filteredList, which starts as the same list object as countries and is
     * swapped for a new list after each filter pass. Rows, filtering and clear-button visibility
     * all go through this adapter.
     */
    class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> implements Filterable
    {
        private Context context;
        private List<Country> countries;
        /**
         * Position source for onBindViewHolder and getItemCount; publishResults replaces it.
         */
        private List<Country> filteredList = null;
        private CountryPickerListener mListener;
        private static final String TAG = "CountryAdapter";

        /**
         * The countries list is stored by reference, not copied, so the sort in onCreate before
         * this call decides the row order.
         */
        protected CountryAdapter(Context context, List<Country> countries, CountryPickerListener listener) {
            Logger2.log(TAG, "CountryAdapter()");
            this.context = context;
            this.countries = countries;
            this.filteredList = countries;
            mListener = listener;
        }

        @NonNull
        @Override
        public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Logger2.log(TAG, "onCreateViewHolder()");
            ViewGroup layout = new FrameLayout(context);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);
            return new CountryHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull CountryHolder holder, int position) {
            // Reads from filteredList, not countries, so positions always match the current search
            // result.
            final Country country = filteredList.get(position);

            Logger2.log(TAG, "onBindViewHolder()");

            String countryName;
            // Adds the dialing code in brackets only when it is non-null and non-empty, e.g.
            // "Denmark (+45)"; otherwise the bare name is shown.
            if(country.dialingCode != null && !country.dialingCode.equals(""))
            {
                countryName = country.countryName + " (+" + country.dialingCode +")";
                holder.nameView.setText(countryName);

            }
            else
            {
                countryName = country.countryName;
                holder.nameView.setText(countryName);
            }


            // The flag is set only on M and newer, which matches buildLayout adding flagView to
            // the row only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Any exception from the conversion, such as a code shorter than two
                    // characters, is caught here and logged. The row then shows no flag.
                    String emoji = countryCodeToEmoji(country.countryCode.toUpperCase());
                    holder.flagView.setTextSize(ViewUtils.dp(14,context));
                    holder.flagView.setText(emoji);
                } catch (Exception e) {
                    Logger2.log(TAG, "Failed to show emoji flag"
                            + " for country: " + country.countryName);
                }
            }

            // A new listener is set on every bind, so a recycled row always reports the country it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Logger2.log(TAG, "User selected country"
                            + " - name = " + country.countryName);
                    mListener.onCountryPicked(country);
                }
            });
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        /**
         * Holds the two TextViews that onBindViewHolder fills. The fields point at the views from
         * the last buildLayout call, which is the layout actually added to itemView.
         */
        public class CountryHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView flagView;

            /**
             * buildLayout runs twice here; the first tree is never attached. Because buildLayout
             * reassigns nameView and flagView each time, the second call leaves them pointing at
             * the attached row.
             */
            public CountryHolder(View itemView) {
                super(itemView);
                buildLayout();

                FrameLayout layout = (FrameLayout) itemView;
                layout.setBackgroundColor(CalldoradoApplication.getInstance(context).getTheme().getItemBackgroundColor());
                layout.setClickable(true);
                layout.setFocusable(true);
                layout.addView(buildLayout());
            }

            /**
             * Builds a vertical container. It holds a horizontal row (flag, then name with weight
             * 1 taking the remaining width) above a one-dp divider line.
             */
            private LinearLayout buildLayout() {
                LinearLayout parent = new LinearLayout(context);
                LinearLayout.LayoutParams parentLayoutParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                parent.setOrientation(LinearLayout.VERTICAL);
                parent.setLayoutParams(parentLayoutParams);

                LinearLayout rootLayout = new LinearLayout(context);
                rootLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // The same themed item padding, converted by ViewUtils.dp, is applied to all four
                // sides.
                rootLayout.setPadding(ViewUtils.dp(XMLAttributes.getInstance(context).getItemPadding(), context),
                        ViewUtils.dp(XMLAttributes.getInstance(context).getItemPadding(), context),
                        ViewUtils.dp(XMLAttributes.getInstance(context).getItemPadding(), context),
                        ViewUtils.dp(XMLAttributes.getInstance(context).getItemPadding(), context));
                rootLayout.setLayoutParams(layoutParams);

                flagView = new TextView(context);
                flagView.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams flagViewLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // On older versions flagView is created but never attached, so the name is the
                // row's only child.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rootLayout.addView(flagView, flagViewLayoutParams);
                }

                nameView = new TextView(context);
                LinearLayout.LayoutParams nameViewLayoutParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);
                // Without the flag there is nothing to the name's left, so the left padding is
                // dropped below M.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    nameView.setPadding(ViewUtils.dp(10, context), 0, ViewUtils.dp(10, context), 0);
                } else {
                    nameView.setPadding(0, 0, ViewUtils.dp(10, context), 0);
                }
                nameView.setGravity(Gravity.CENTER_VERTICAL);
                nameView.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getTextColor());
                // Uses whatever ViewUtils.dp(8, context) returns as the text size, capped at 20.
                nameView.setTextSize(ViewUtils.dp(8,context) >= 20 ? 20 : ViewUtils.dp(8,context));
                nameView.setSingleLine(true);
                rootLayout.addView(nameView, nameViewLayoutParams);

                parent.addView(rootLayout);

                View divider = new TextView(context);
                divider.setBackgroundColor(CalldoradoApplication.getInstance(context).getTheme().getDividerColor());
                // Height is 1 dp converted to pixels and rounded up, so it is at least one pixel
                // on any density. It falls back to 0 only when context is null.
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        context != null
                                ? (int)Math.ceil(TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        1,
                                        context.getResources().getDisplayMetrics()))
                                : 0));
                parent.addView(divider);

                return parent;
            }
        }

        /**
         * Maps each uppercase ASCII letter to its Unicode regional indicator symbol by offsetting
         * from 'A' (0x41) to 0x1F1E6. For "DK", D is 0x44 and becomes 0x1F1E9, and K is 0x4B and
         * becomes 0x1F1F0; the pair renders as a flag. The caller upper-cases the code first. A
         * code shorter than two characters throws.
         */
        private String countryCodeToEmoji(String countryCode) {
            int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
            int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
            return new String(Character.toChars(firstLetter))
                    + new String(Character.toChars(secondLetter));
        }

        /**
         * Each call returns a new Filter. performFiltering runs on the Filter's worker thread, and
         * publishResults then swaps filteredList.
         */
        public Filter getFilter() {

            return new Filter() {
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The cast requires results.values to be an ArrayList, which performFiltering
                    // creates whenever the constraint is non-null.
                    filteredList = (ArrayList<Country>) results.values;
                    notifyDataSetChanged();
                }

                @SuppressWarnings("unchecked")
                protected FilterResults performFiltering(CharSequence constraint) {
                    Logger2.log(TAG, "performFiltering()    constraint = " + constraint);

                    // Strip leading '+' and '0' characters from the search text
                    boolean hasUsedCutOff  = false;
                    // Loops until no leading '+' or '0' is left. For example, "+0045" becomes
                    // "0045", then "045", then "45". A constraint that is only such characters,
                    // like "+", becomes "". The empty string then matches every country, because
                    // startsWith("") is true.
                    while (!hasUsedCutOff) {
                        if(constraint != null && constraint.length() != 0){
                            // A non-empty constraint makes the clear button visible.
                            clearButton.setVisibility(View.VISIBLE);
                            if (constraint.charAt(0) == '+' || constraint.charAt(0) == '0') {
                                if (constraint.length() > 1) {
                                    constraint = constraint.subSequence(1,constraint.length());
                                    hasUsedCutOff = false;
                                } else {
                                    constraint = "";
                                    hasUsedCutOff = true;
                                }
                            } else {
                                hasUsedCutOff = true;
                            }
                        }
                        else
                        {
                            hasUsedCutOff = true;
                        }

                    }

                    FilterResults results = new FilterResults();

                    // Presized to the full list, the most that can match.
                    final List<Country> tempFilteredList = new ArrayList<Country>(countries.size());

                    if (constraint != null) {

                        for (final Country item : countries) {

                            // A country matches if its English lower-cased name, or its dialing
                            // code, starts with the lower-cased constraint. For example, "45"
                            // matches dialing code "45", and "den" matches "Denmark". The
                            // constraint is lower-cased with the default locale, the name with
                            // Locale.ENGLISH.
                            if (item.countryName.toLowerCase(Locale.ENGLISH).startsWith(constraint.toString().toLowerCase())
                                    || item.dialingCode.startsWith(constraint.toString().toLowerCase())
                            ) {

                                tempFilteredList.add(item);

                            }

                        }

                        results.values = tempFilteredList;
                        results.count = tempFilteredList.size();

                    }

                    return results;
                }

            };
        }
    }

    /**
     * Used for every view built in onCreate and for theme and settings lookups.
     */
    Context context;
    BlockCountryListener listener;
    private RecyclerView recyclerView;
    /**
     * Raw list from ViewUtils.getCountries(). It is sorted in place in onCreate and then shared
     * with the adapter.
     */
    private List countries;
    private LinearLayout searchBar;
    EditText searchField;
    CountryAdapter adapter;
    /**
     * Shared with the adapter's Filter, which shows it on a non-empty search. It is hidden with
     * GONE at start and on tap, and with INVISIBLE when typing empties the field.
     */
    SvgFontView clearButton;

    /**
     * Only stores state and loads the countries; all views are built later in onCreate.
     */
    protected BlockSelectCountryDialog(@NonNull Context context, BlockCountryListener blockCountryPickerListerner) {
        super(context);
        this.context = context;
        listener = blockCountryPickerListerner;
        countries = ViewUtils.getCountries();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The window title is removed so only the custom HeaderView appears at the top.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Logger2.log("BlockSelectCountryDialog", "setupLayout");

        /*-------------------Layout--------------------------*/
        ViewGroup layout = new LinearLayout(context);




        ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layout.setLayoutParams(params);
        layout.setBackgroundColor(CalldoradoApplication.getInstance(context).getTheme().getBackgroundColor());



        /*------------------------Header view---------------------------------*/

        ImageView backButton = new ImageView(context);

        // The back callback dismisses the dialog only while it is showing; onClose does nothing.
        View headerView = new HeaderView(context, null, true, false, false, false, backButton, false, true,
                "a", AppSettings.getInstance(context).backIcon, new HeaderView.IconBackListener() {
            @Override
            public void onBack() {
                if(isShowing())
                {
                    dismiss();
                }
            }

            @Override
            public void onClose() {

            }
        });


        // On Lollipop and newer, the status bar is painted with the theme's status bar color
        // instead of being translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(CalldoradoApplication.getInstance(context).getTheme().getStatusBarColor(false));
        }


        // RelativeLayout params are set on a child of a LinearLayout. The fixed 56 dp height is
        // applied as the header's height.
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dp(56,context)));

        layout.addView(headerView);

        /*-------------------------------------END OF HEADERVIEW--------------------------*/

        /*---------------------searchbar------------------------*/
        searchBar = new LinearLayout(context);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams searchBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        searchBar.setPadding(ViewUtils.dp(XMLAttributes.getInstance(context).getSidePadding(), context), 0,
                ViewUtils.dp(XMLAttributes.getInstance(context).getSidePadding(), context) , 0);
        searchBar.setLayoutParams(searchBarParams);
        searchBar.setGravity(Gravity.CENTER_HORIZONTAL);
        CalldoradoApplication.getInstance(context);
        // The search bar gets a left-to-right gradient from the theme's gradient start and end
        // colors.
        GradientDrawable headerBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {CalldoradoApplication.getInstance(getContext()).getTheme().getGradientStart(false),
                    CalldoradoApplication.getInstance(getContext()).getTheme().getGradientEnd(false)});
        searchBar.setBackgroundDrawable(headerBackground);

        FrameLayout frameLayout = new FrameLayout(context);

        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1);

        // Padding of 2 dp on top, 16 dp right and 16 dp bottom separates the field from the search
        // icon and the list.
        frameLayout.setPadding(ViewUtils.dp(0,context),ViewUtils.dp(2,context),ViewUtils.dp(16,context),ViewUtils.dp(16,context));

        frameLayout.setLayoutParams(frameLayoutParams);

        FrameLayout.LayoutParams searchFieldParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        searchField = new EditText(context);
        searchField.setHint(AppSettings.getInstance(context).searchHint);
        searchField.setHintTextColor(Color.LTGRAY);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.clearFocus();
        searchField.setTextColor(Color.BLACK);


        // The listener is never removed, so the white, grey-bordered background is set again on
        // every layout pass of the field.
        searchField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.setBackground(searchField, createSearchFieldBackground(context));
            }
        });


        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the clear button with INVISIBLE when the field becomes empty, so it keeps
                // its space in the FrameLayout.
                if(TextUtils.isEmpty(searchField.getText())){
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the clear button's setText(""), refilters the adapter with
                // the full text.
                adapter.getFilter().filter(s);
            }
        });

        frameLayout.addView(searchField, searchFieldParams);

        FrameLayout.LayoutParams clearTextParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Drawn over the right end of the search field inside the same FrameLayout.
        clearButton = new SvgFontView(context, "\ue927");
        clearButton.setSize(20);
        clearTextParams.gravity = Gravity.RIGHT| Gravity.CENTER_VERTICAL;
        clearTextParams.setMargins(0,0,ViewUtils.dp(5, context),0);
        clearButton.setColor(CalldoradoApplication.getInstance(context).getTheme().getTextColor());

        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also triggers afterTextChanged. The filter then gets an empty
                // constraint and restores the full list.
                searchField.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        frameLayout.addView(clearButton, clearTextParams);

        searchBar.addView(frameLayout);

        // Zero-size focusable view that takes the initial focus
        LinearLayout focusHolder = new LinearLayout(context);
        focusHolder.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        focusHolder.setFocusable(true);
        focusHolder.setFocusableInTouchMode(true);

        searchBar.addView(focusHolder);
        // Taking focus here keeps the search field unfocused when the dialog opens.
        focusHolder.requestFocus();

        LinearLayout.LayoutParams svgFontParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        svgFontParams.gravity = Gravity.CENTER_VERTICAL;
        svgFontParams.setMargins(0,0,0, ViewUtils.dp(7, context));

        SvgFontView searchIcon = new SvgFontView(context, "\ue92e");

        searchIcon.setColor(CalldoradoApplication.getInstance(context).getTheme().getIconColor(false));
        searchBar.addView(searchIcon, svgFontParams);

        // searchBar was assigned earlier in this method, so this check always passes.
        if(searchBar != null)
            layout.addView(searchBar);

        /*--------------------------------END OF SEARCHBAR----------------------*/

        /*---------------------------recyclerview------------------------*/
        ViewGroup recyclerViewContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams recyclerViewParameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);

        recyclerView = new RecyclerView(context);

        RecyclerView.LayoutParams recyclerViewlayoutparams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(recyclerViewlayoutparams);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Sorts with Country's natural ordering, so Country must be Comparable. The list is sorted
        // in place before the adapter is built, which fixes the unfiltered row order.
        Collections.sort(countries);

        Logger2.log("BlockSelectCountryDialog", "allCountries.size() = " + countries.size());

        // Bridges the adapter's listener to the dialog's listener; a pick does not close the
        // dialog.
        CountryPickerListener countryPickerListener = new CountryPickerListener() {
            @Override
            public void onCountryPicked(Country country) {
                listener.onCountryPicked(country);
            }
        };


        adapter = new CountryAdapter(context, countries, countryPickerListener);


        recyclerView.setAdapter(adapter);


        // The weight of 1 gives the list whatever height is left below the header and search bar.
        recyclerViewContainer.addView(recyclerView, recyclerViewParameters);

        layout.addView(recyclerViewContainer);

        // setContentView comes before the window sizing. The NullPointerException catch covers a
        // dialog without a window.
        setContentView(layout);
        try{
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates a plain white rectangle with a 1 dp light-grey stroke. A new drawable is built on
     * each call, which happens on every layout pass of the search field.
     */
    private static GradientDrawable createSearchFieldBackground(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(ViewUtils.dp(1, context), Color.parseColor("#BFBFBF"));
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        return gradientDrawable;
    }

}

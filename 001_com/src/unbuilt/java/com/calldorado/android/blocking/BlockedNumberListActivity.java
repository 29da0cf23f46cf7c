/*
 * Builds the screen that lists blocked numbers, entirely in code with no layout XML. onCreate
 * stacks five parts in one vertical root: a header bar whose back icon finishes the activity, a
 * search row, a bold title row, a thin shadow strip, and a ListView. The ListView is backed by an
 * AllBlockedNumbersAdapter over every entry BlockDbHandler returns. Typing in the search box
 * drives the adapter's filter and shows or hides a clear button. The fields clearButton and
 * blockedNumbersAdapter are shared between onCreate and the search box's listeners, which run only
 * after onCreate has assigned both.
 */
package com.calldorado.android.blocking;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.AppSettings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.HeaderView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.ViewUtils;

import java.util.List;

public class BlockedNumberListActivity extends Activity {

    /**
     * Read by the search box's TextWatcher, which is registered before this field is assigned;
     * this works because the watcher only runs on later text changes.
     */
    SvgFontView clearButton;
    /**
     * Assigned near the end of onCreate; afterTextChanged filters through it, so it must exist
     * before the user can type.
     */
    AllBlockedNumbersAdapter blockedNumbersAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final alias so the anonymous listeners below can reach the activity.
        final BlockedNumberListActivity activity = BlockedNumberListActivity.this;
        LinearLayout verticalLeaner = new LinearLayout(activity);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        verticalLeaner.setOrientation(LinearLayout.VERTICAL);
        verticalLeaner.setLayoutParams(llp);

        // Create Header
        HeaderView contactHeader;


        // Only onIconBack does anything: it finishes the activity, which returns to whatever
        // screen started it; onDebugClick is left empty.
        contactHeader = new HeaderView(BlockedNumberListActivity.this, null, true, false, false, false, new ImageView(BlockedNumberListActivity.this), false, true, "a", AppSettings.getInstance(BlockedNumberListActivity.this).headerTitle, new HeaderView.IconBackListener() {
            @Override
            public void onIconBack() {
                Logger.d("BlockedNumberLiseActivity", "closing activity");
                activity.finish();
            }

            @Override
            public void onDebugClick() {
            }
        });

        // setStatusBarColor exists only from API 21. The translucent-status flag must be cleared
        // and the system-bar-backgrounds flag added, or the black colour is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.BLACK);
        }


        //end create header

        contactHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(56, activity)));
        verticalLeaner.addView(contactHeader);

        LinearLayout searchLayout = new LinearLayout(BlockedNumberListActivity.this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The horizontal padding value is in dp and is converted to pixels; the same value is used
        // on the left and right so the row stays centred.
        searchLayout.setPadding(ViewUtils.dpToPx(XMLAttributes.getInstance(BlockedNumberListActivity.this).getHorizontalPadding(),
                BlockedNumberListActivity.this), 0, ViewUtils.dpToPx(XMLAttributes.getInstance(BlockedNumberListActivity.this).getHorizontalPadding(), BlockedNumberListActivity.this), 0);
        searchLayout.setLayoutParams(params);
        searchLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        CalldoradoApplication.getInstance(BlockedNumberListActivity.this);
        // Left-to-right gradient between the colour scheme's start and end colours; false is
        // passed to both getters.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{CalldoradoApplication.getInstance(BlockedNumberListActivity.this).getColorScheme().getGradientStartColor(false),
                        CalldoradoApplication.getInstance(BlockedNumberListActivity.this).getColorScheme().getGradientEndColor(false)});
        searchLayout.setBackgroundDrawable(gd);
        FrameLayout searchFrame = new FrameLayout(BlockedNumberListActivity.this);

        // Width 0 with weight 1 makes the search frame take all width left over after the search
        // icon is added at the end of the row.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        searchFrame.setPadding(0, ViewUtils.dpToPx(2, BlockedNumberListActivity.this),
               ViewUtils.dpToPx(XMLAttributes.getInstance(BlockedNumberListActivity.this).getHorizontalPadding(), BlockedNumberListActivity.this),
               ViewUtils.dpToPx(XMLAttributes.getInstance(BlockedNumberListActivity.this).getHorizontalPadding(), BlockedNumberListActivity.this));

        searchFrame.setLayoutParams(params2);
        FrameLayout.LayoutParams frlp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        EditText searchbox = new EditText(activity);
        searchbox.setHint(AppSettings.getInstance(activity).searchHint);
        searchbox.setInputType(InputType.TYPE_CLASS_TEXT);
        searchbox.clearFocus();
        searchbox.setTextColor(CalldoradoApplication.getInstance(activity).getColorScheme().getTextColor());

        final EditText finalSearchbox = searchbox;
        // Re-applies a white fill with a 1dp grey border on every layout pass, because this
        // listener is never removed.
        searchbox.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setShape(GradientDrawable.RECTANGLE);
                        gd.setStroke(ViewUtils.dpToPx(1, activity),
                                Color.parseColor("#BFBFBF"));
                        gd.setColor(Color.WHITE);
                        ViewUtils.setBackground(finalSearchbox, gd);
                    }
                });

        searchbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box hides the clear button with INVISIBLE, which keeps its space in the
                // frame, whereas the initial state and the click handler use GONE.
                if (TextUtils.isEmpty(finalSearchbox.getText())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text, including an empty string after clearing, goes to the
                // adapter's filter, so clearing the box shows the unfiltered list again.
                blockedNumbersAdapter.getFilter().filter(s);

            }
        });
        searchFrame.addView(searchbox, frlp);
        FrameLayout.LayoutParams frlp2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Icon-font glyph view used as the clear button; it is sized to 20.
        clearButton = new SvgFontView(activity, "\uE927");
        clearButton.setSize(20);
        // FrameLayout stacks its children, so this gravity overlays the button on the right end of
        // the EditText, 5dp in from the edge.
        frlp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ((FrameLayout.LayoutParams) frlp2).setMargins(0, 0, ViewUtils.dpToPx(5,
                activity), 0);

        clearButton.setColor(CalldoradoApplication.getInstance(activity).getColorScheme().getTextColor());
        // Starts hidden because the search box starts empty.
        clearButton.setVisibility(View.GONE);

        final EditText finalSearchbox1 = searchbox;
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText runs the TextWatcher synchronously: onTextChanged sets INVISIBLE and
                // afterTextChanged re-filters with empty text. The next line then overrides
                // INVISIBLE with GONE.
                finalSearchbox1.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        searchFrame.addView(clearButton, frlp2);
        
        searchLayout.addView(searchFrame);


        // Takes the initial focus so the search box does not get it
        LinearLayout invisibleLine = new LinearLayout(activity);
        invisibleLine.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        // Touch-mode focusability is needed, or requestFocus below fails on a touch device and
        // focus falls to the EditText.
        invisibleLine.setFocusable(true);
        invisibleLine.setFocusableInTouchMode(true);
        searchLayout.addView(invisibleLine);

        invisibleLine.requestFocus();


        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.WRAP_CONTENT);
        // The search icon sits after the search frame, vertically centred, and is lifted by a 7dp
        // bottom margin.
        lp3.gravity = Gravity.CENTER_VERTICAL;
        lp3.setMargins(0, 0, 0, ViewUtils.dpToPx(7, activity));
        SvgFontView searchIconSearchLayout = new SvgFontView(activity, "\uE92E");
        searchIconSearchLayout.setColor(CalldoradoApplication.getInstance(activity).getColorScheme().getIconColor(false));
        searchLayout.addView(searchIconSearchLayout, lp3);

        verticalLeaner.addView(searchLayout);


        //Header
        String headerText = AppSettings.getInstance(BlockedNumberListActivity.this).blockedListHeader;


        RelativeLayout header = new RelativeLayout(BlockedNumberListActivity.this);
        header.setContentDescription("Header Layout");
        final TextView headerTextView = new TextView(BlockedNumberListActivity.this);
        headerTextView.setContentDescription("HeaderText");
        headerTextView.setTextSize(XMLAttributes.getInstance(BlockedNumberListActivity.this).getHeaderTextSize());
        headerTextView.setTextColor(CalldoradoApplication.getInstance(BlockedNumberListActivity.this).getColorScheme().getTextColor());
        headerTextView.setTypeface(null, Typeface.BOLD);
        headerTextView.setText(headerText);
        headerTextView.setGravity(Gravity.CENTER_VERTICAL);
        // dp is converted to pixels and rounded up with ceil; for example, at density 1.5 a 7dp
        // value is 10.5px and becomes 11px.
        headerTextView.setPadding((int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                XMLAttributes.getInstance(BlockedNumberListActivity.this).getHeaderTextPaddingLeft(),
                BlockedNumberListActivity.this.getResources().getDisplayMetrics())), 0, 0, 0);
        // The same vertical padding value is converted and applied to both the top and the bottom.
        header.setPadding(0, (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                XMLAttributes.getInstance(BlockedNumberListActivity.this).getHeaderPaddingVertical(),
                BlockedNumberListActivity.this.getResources().getDisplayMetrics())), 0, (int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                XMLAttributes.getInstance(BlockedNumberListActivity.this).getHeaderPaddingVertical(),
                BlockedNumberListActivity.this.getResources().getDisplayMetrics())));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        header.setBackgroundColor(CalldoradoApplication.getInstance(BlockedNumberListActivity.this).getColorScheme().getBackgroundColor());

        //adding some elements
        header.addView(headerTextView, lp);
        verticalLeaner.addView(header);

        FrameLayout shadowLayout = new FrameLayout(activity);
        LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx
                (4, activity));
        // Drop shadow strip 4dp tall under the title, fading from translucent black at the top to
        // fully transparent (0) at the bottom.
        GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#40000000"), 0});
        shadowLayout.setBackgroundDrawable(shadowDrawable);
        shadowLayout.setLayoutParams(shadowParams);
        verticalLeaner.addView(shadowLayout);

        // Read once per onCreate; nothing here refreshes the list while the activity stays open.
        List<BlockObject> blockedNumbers = new BlockDbHandler(activity).getAllBlockedNumbers();

        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        blockedNumbersAdapter = new AllBlockedNumbersAdapter(activity, blockedNumbers);
        ListView listView = new ListView(activity);
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(blockedNumbersAdapter);
        verticalLeaner.addView(listView);
        // The root's window background colour shows wherever the children leave space uncovered.
        verticalLeaner.setBackgroundColor(CalldoradoApplication.getInstance(BlockedNumberListActivity.this).getColorScheme().getWindowBackgroundColor());

        // Content is set last, after the whole view tree and the adapter are built.
        activity.setContentView(verticalLeaner);
    }
}

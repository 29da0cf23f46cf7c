/*
 * Builds the call-blocking settings screen entirely in code. It shows a themed header and a
 * scrolling list of card rows: block hidden numbers, block international numbers, add a number,
 * choose hang-up or mute, and open the blocked list. loadSettings copies the settings from
 * ClientConfig into fields, and taps on rows write changes back to it, mostly through the checkbox
 * listeners. Each row comes from createSectionRow, which looks up its title, icon, subtitle and
 * right-hand view from a string key, so the same key strings must be used in all those helpers.
 * onResume rereads the settings, rebuilds the whole view tree and rewrites the My List title with
 * the current blocked count.
 */
package com.calldorado.android.blocking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import localization.AppSettings;

import com.calldorado.Calldorado;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.HeaderView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.CompatUtils;
import com.calldorado.util.ViewUtils;

public class BlockActivity extends AppCompatActivity {

    /**
     * Kept as a field so the anonymous listeners and AddNumberDialogListener can reach the
     * activity as a Context.
     */
    Context context = this;

    private LinearLayout rootLayout;
    private LinearLayout settingsContainer;
    private FrameLayout headerFrame;
    private LinearLayout hiddenNumbersRow;
    private LinearLayout internationalNumbersRow;
    /**
     * The row fields are reassigned on each buildLayout call, so they refer to the most recently
     * built views.
     */
    private LinearLayout blockNewNumberRow;
    private LinearLayout howToBlockRow;
    private LinearLayout myListRow;

    private TextView blockTypeText;
    /**
     * The block action shown on screen. loadSettings overwrites it from config, and the
     * how-to-block row toggles it.
     */
    private Calldorado.BlockType blockType = Calldorado.BlockType.HangUp; // default

    /**
     * Created by createCheckBox while the rows are built; the row click handlers check for null
     * before touching them.
     */
    private AppCompatCheckBox hiddenNumbersCheckBox;
    private AppCompatCheckBox internationalNumbersCheckBox;

    /**
     * Copies of the stored config flags. The checkbox listeners keep them equal to the boxes, and
     * the row click handlers read them to decide which way to toggle.
     */
    private boolean hiddenNumbersEnabled;
    private boolean internationalNumbersEnabled;

    private ClientConfig clientConfig;

    /**
     * Assigned by AddNumberDialogListener when it opens the manual-entry or prefix dialog.
     */
    Dialog manualEntryDialog;
    Dialog prefixDialog;

    /**
     * Fixed id given to the My List title so that updateBlockedCount can find that view again
     * after every rebuild.
     */
    private final int summaryViewId = 1234;

    /**
     * Settings are loaded before the layout because buildLayout reads the loaded fields for the
     * initial check states and the block-type label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log("BlockActivity", "onCreate()");

        // Later reads and writes of settings on this screen go through this reference until the
        // next onCreate or onResume replaces it.
        clientConfig = CalldoradoApplication.getInstance(this).getClientConfig();
        loadSettings();

        buildLayout();
        // Must come after buildLayout, which is what creates rootLayout.
        setContentView(rootLayout);
    }

    /**
     * Maps the stored block-type string to the enum. Only the exact strings "HangUp" and "Mute"
     * are recognised, so null or any other value, such as "mute", falls back to HangUp.
     */
    private void loadSettings() {
        final String configBlockType = clientConfig.getBlockType();

        if ("HangUp".equals(configBlockType)) {
            blockType = Calldorado.BlockType.HangUp;
        } else if ("Mute".equals(configBlockType)) {
            blockType = Calldorado.BlockType.Mute;
        } else {
            blockType = Calldorado.BlockType.HangUp;
        }

        hiddenNumbersEnabled = clientConfig.isHiddenNumbersEnabled();
        internationalNumbersEnabled = clientConfig.isInternationalNumbersEnabled();
    }

    /**
     * Creates a fresh view tree in rootLayout and the row fields, replacing any earlier one; the
     * caller must then pass rootLayout to setContentView. The root is vertical: a header frame
     * first, then a scroll view holding every settings section.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(this);

        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        rootLayout.setBackgroundColor(CalldoradoApplication.getInstance(this).getTheme().getBackgroundColor());

        // The header frame gets shared styling from ViewUtils and a zero weight, so it keeps its
        // wrapped height above the scroll area.
        headerFrame = new FrameLayout(this);
        ViewUtils.applyStyle(headerFrame);

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0);
        headerFrame.setLayoutParams(headerParams);

        View headerView = createHeaderView();
        headerFrame.addView(headerView);
        rootLayout.addView(headerFrame);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        // A weight of 1 with a height of 0 lets the scroll view take all the height left under the
        // header, and scroll when the rows do not fit.
        scrollViewParams.weight = 1;
        scrollView.setLayoutParams(scrollViewParams);

        settingsContainer = new LinearLayout(this);
        LinearLayout.LayoutParams settingsContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        settingsContainer.setLayoutParams(settingsContainerParams);
        settingsContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // 0 settings header
        LinearLayout settingsHeader = createSectionHeader(this, AppSettings.getInstance(this).settingsHeaderTitle);
        // The order of the addView calls is the on-screen order: settings header, then the
        // block-settings section with the hidden, international and add-number rows, then
        // how-to-block, then My List.
        settingsContainer.addView(settingsHeader, headerLayoutParams);

        // 1 block settings section
        LinearLayout blockedSettingsLayout = createSectionContainer();

        // 1.1 hidden numbers
        hiddenNumbersRow = new LinearLayout(context);
        // The row object is created first and kept in a field so that its click listener can be
        // attached after createSectionRow has filled it.
        blockedSettingsLayout.addView(createSectionRow(hiddenNumbersRow, "hiddenNumbersLayout"));
        hiddenNumbersRow.setOnClickListener(new View.OnClickListener() {
            // A tap anywhere on the row flips the checkbox. The stats event is chosen from the
            // current state, and the checkbox's own listener then updates hiddenNumbersEnabled and
            // saves the config.
            @Override
            public void onClick(View v) {
                if (hiddenNumbersEnabled) {
                    StatsReceiver.broadcastStats(context, "call_blocking_hiddennumbers_deactivated", null);
                    if (hiddenNumbersCheckBox != null) {
                        hiddenNumbersCheckBox.setChecked(false);
                    }
                } else {
                    StatsReceiver.broadcastStats(context, "call_blocking_hiddennumbers_activated", null);
                    if (hiddenNumbersCheckBox != null) {
                        hiddenNumbersCheckBox.setChecked(true);
                    }
                }
            }
        });

        // 1.2 international numbers
        internationalNumbersRow = new LinearLayout(context);
        blockedSettingsLayout.addView(createSectionRow(internationalNumbersRow, "InternationalNumbersLayout"));
        internationalNumbersRow.setOnClickListener(new View.OnClickListener() {
            // Same pattern as the hidden-numbers row: the tap only changes the checkbox, and the
            // checkbox listener saves the new value.
            @Override
            public void onClick(View v) {
                Logger2.log("BlockActivity", "internationalsLayoutListeners clicked");
                if (internationalNumbersEnabled) {
                    StatsReceiver.broadcastStats(context, "call_blocking_internationalnumbers_deactivated", null);
                    if (internationalNumbersCheckBox != null) {
                        internationalNumbersCheckBox.setChecked(false);
                    }
                } else {
                    StatsReceiver.broadcastStats(context, "call_blocking_internationalnumbers_activated", null);
                    if (internationalNumbersCheckBox != null) {
                        internationalNumbersCheckBox.setChecked(true);
                    }
                }
            }
        });

        // 1.3 block new number
        blockNewNumberRow = new LinearLayout(context);
        blockedSettingsLayout.addView(createSectionRow(blockNewNumberRow, "blockNewNumberLayout"));
        TextView summaryView = new TextView(this);
        summaryView.setId(ViewUtils.generateViewId());
        // Opens a small list of ways to add a number, placed level with this row.
        blockNewNumberRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                // The row's position is read at click time, so the list lines up with the row even
                // after scrolling.
                blockNewNumberRow.getLocationOnScreen(location);
                Logger2.log("BlockActivity", "Location on screen of add manually item x = " + location[0] + ",    y = " + location[1]);

                AlertDialog.Builder addNumberDialog = new AlertDialog.Builder(BlockActivity.this, R.style.SettingsNoteDialogTheme);
                // The item order must match the indices handled by AddNumberDialogListener: 0
                // contacts, 1 call log, 2 prefix, 3 manual entry.
                addNumberDialog.setItems(
                        new String[]{
                                "From contacts",
                                "From call log",
                                "Block prefix",
                                "Enter number"
                        },

                        new AddNumberDialogListener(BlockActivity.this));

                AlertDialog alert = addNumberDialog.create();
                ListView listView = alert.getListView();
                // Items are separated by a 1-pixel light grey divider.
                listView.setDivider(new ColorDrawable(Color.parseColor("#C4C4C4")));
                listView.setDividerHeight(1);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                try {
                    if (alert.getWindow() != null) {
                        WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
                        // Positions are measured from the top-left corner. x is a fixed 400
                        // pixels, not scaled by density, and y is the top of the row on screen. A
                        // failure here is only logged, and the dialog then opens at its default
                        // position.
                        wmlp.gravity = Gravity.START | Gravity.TOP;
                        wmlp.x = 400;   //x position
                        wmlp.y = location[1];   //y position
                    }
                } catch (Exception e) {
                    Logger2.log("BlockActivity", "Failed to customize manual block dialog behaviour1");
                }
                alert.show();
                try {
                    // The width is 220dp converted to pixels and rounded up; at a density of 2.0
                    // that is 440 px. The height wraps the items. It is set after show(), and a
                    // failure only logs and leaves the default size.
                    alert.getWindow().setLayout(context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, context.getResources().getDisplayMetrics())) : 0, ViewGroup.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    Logger2.log("BlockActivity", "Failed to customize manual block dialog behaviour2");
                }
            }
        });

        // The block-settings section is added only after its three rows are in place.
        settingsContainer.addView(blockedSettingsLayout);

        // 2 how to block section
        LinearLayout howToBlockLayout = createSectionContainer();
        // The header is added before its section container; the container is filled, given its
        // listener and added after it.
        LinearLayout howToBlockHeader = createSectionHeader(this, AppSettings.getInstance(this).howToBlockTitle);
        settingsContainer.addView(howToBlockHeader, headerLayoutParams);

        howToBlockRow = new LinearLayout(context);
        howToBlockLayout.addView(createSectionRow(howToBlockRow, "howToBlockLayout"));
        howToBlockRow.setOnClickListener(new View.OnClickListener() {
            // Toggling works only when the config marks the block type as editable; otherwise taps
            // do nothing. Each tap swaps HangUp and Mute, updates the label and saves the new
            // type.
            @Override
            public void onClick(View v) {
                if (CalldoradoApplication.getInstance(context).getClientConfig().isBlockTypeEditable()) {
                    // Toggle block type
                    if (blockType == Calldorado.BlockType.HangUp && blockTypeText != null) {
                        StatsReceiver.broadcastStats(context, "call_blocking_blocktype_mute_selected", null);
                        blockType = Calldorado.BlockType.Mute;
                        blockTypeText.setText(blockTypeLabel(blockType));
                        // Converts the new value to the same string names that loadSettings
                        // parses, so the choice survives the next rebuild.
                        if (blockType == Calldorado.BlockType.HangUp) {
                            clientConfig.setBlockType("HangUp");
                        } else if (blockType == Calldorado.BlockType.Mute) {
                            clientConfig.setBlockType("Mute");
                        } else {
                            clientConfig.setBlockType("HangUp");
                        }
                    } else if (blockType == Calldorado.BlockType.Mute && blockTypeText != null) {
                        StatsReceiver.broadcastStats(context, "call_blocking_blocktype_hangup_selected", null);
                        blockType = Calldorado.BlockType.HangUp;
                        blockTypeText.setText(blockTypeLabel(blockType));
                        if (blockType == Calldorado.BlockType.HangUp) {
                            clientConfig.setBlockType("HangUp");
                        } else if (blockType == Calldorado.BlockType.Mute) {
                            clientConfig.setBlockType("Mute");
                        } else {
                            clientConfig.setBlockType("HangUp");
                        }
                    }
                }
            }
        });

        settingsContainer.addView(howToBlockLayout);

        // 3 my list section
        LinearLayout myListLayout = createSectionContainer();
        LinearLayout myListHeader = createSectionHeader(this, AppSettings.getInstance(this).myListTitle);
        settingsContainer.addView(myListHeader, headerLayoutParams);

        myListRow = new LinearLayout(context);
        myListLayout.addView(createSectionRow(myListRow, "myListLayout"));
        // Opens the blocked-number list. On return, onResume rebuilds the screen and refreshes the
        // count.
        myListRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReceiver.broadcastStats(context, "call_blocking_mylist_shown", null);
                Intent intent = new Intent(BlockActivity.this, BlockedNumberListActivity.class);
                startActivity(intent);
            }
        });

        settingsContainer.addView(myListLayout);

        scrollView.addView(settingsContainer);
        rootLayout.addView(scrollView);
    }

    /**
     * Builds the top bar. Its back action finishes the activity and its icon callback does
     * nothing.
     */
    private View createHeaderView() {
        ImageView iconImageView = new ImageView(this);
        View headerView = new HeaderView(this, null, true, false, false, false, iconImageView,
                false, true, "a", AppSettings.getInstance(context).headerTitle, new HeaderView.IconBackListener() {
            @Override
            public void onIconClicked() {
            }

            @Override
            public void onBackClicked() {
                finish();
            }
        });
        // A status bar colour only shows when the window draws system bar backgrounds and is not
        // translucent, so both flags are set before the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(CalldoradoApplication.getInstance(this).getTheme().getStatusBarColor(false));
        }
        // Full width with a fixed height of 56dp, converted to pixels by ViewUtils.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(56, this));
        headerView.setLayoutParams(lp);

        return headerView;
    }

    /**
     * A vertical, full-width container that groups the section rows. It has 8dp side padding and
     * 4dp top and bottom padding, each rounded up to whole pixels.
     */
    private LinearLayout createSectionContainer() {
        LinearLayout sectionContainer = new LinearLayout(this);
        LinearLayout.LayoutParams sectionContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        sectionContainer.setOrientation(LinearLayout.VERTICAL);
        sectionContainer.setLayoutParams(sectionContainerParams);
        sectionContainer.setBackgroundColor(CalldoradoApplication.getInstance(this).getTheme().getBackgroundColor());

        sectionContainer.setPadding(
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())),
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics())),
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())),
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()))
        );
        return sectionContainer;
    }

    /**
     * Builds a section header: a 1dp top shadow, a bold title, then a 4dp bottom shadow, all on
     * the theme's section colour.
     */
    private LinearLayout createSectionHeader(Context context, String title) {
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setContentDescription("Header Layout");
        headerLayout.addView(createTopShadow());
        TextView headerText = new TextView(context);
        headerText.setContentDescription("HeaderText");

        // The text size and paddings come from XMLAttributes, which the rows also use, so headers
        // and rows stay consistent.
        headerText.setTextSize(XMLAttributes.getInstance(context).getTitleTextSize());
        headerText.setTextColor(CalldoradoApplication.getInstance(this).getTheme().getTextColor());

        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setText(title);
        headerText.setGravity(Gravity.CENTER_VERTICAL);
        // Only the left edge is padded, so the title lines up with the rows. The vertical padding
        // value is applied below as top and bottom margins instead.
        headerText.setPadding(
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), context.getResources().getDisplayMetrics())),
                0,
                0,
                0
        );
        LinearLayout.LayoutParams headerTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        headerTextParams.setMargins(
                0,
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), context.getResources().getDisplayMetrics())),
                0,
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), context.getResources().getDisplayMetrics()))
        );

        headerLayout.setBackgroundColor(CalldoradoApplication.getInstance(this).getTheme().getSectionColor());

        headerLayout.addView(headerText, headerTextParams);
        headerLayout.addView(createBottomShadow());

        return headerLayout;
    }

    /**
     * A 1dp strip fading from transparent to translucent black, top to bottom, placed above the
     * header title.
     */
    private FrameLayout createTopShadow() {
        FrameLayout topShadow = new FrameLayout(this);
        LinearLayout.LayoutParams topShadowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(1, this)
        );
        int[] colors = {Color.TRANSPARENT, Color.parseColor("#40000000")};
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        topShadow.setBackgroundDrawable(gradient);
        topShadow.setLayoutParams(topShadowParams);
        return topShadow;
    }

    /**
     * A 4dp strip fading from translucent black to transparent, giving a drop shadow under the
     * header.
     */
    private FrameLayout createBottomShadow() {
        FrameLayout topShadow = new FrameLayout(this);
        LinearLayout.LayoutParams topShadowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(4, this)
        );
        int[] colors = {Color.parseColor("#40000000"), Color.TRANSPARENT};
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        topShadow.setBackgroundDrawable(gradient);
        topShadow.setLayoutParams(topShadowParams);
        return topShadow;
    }

    /**
     * Fills the given row with an icon, a title column and an optional right-hand view. It wraps
     * the row in a section-coloured FrameLayout inside a CardView and returns the card, which the
     * caller adds to its section. The layoutName key chooses all the content; an unknown key gives
     * an empty title and icon and no right-hand view.
     */
    private FrameLayout createSectionRow(LinearLayout linearlayout, final String layoutName) {
        Logger2.log("BlockActivity", "Adding layout: " + layoutName);
        String rowTitle = getRowTitle(layoutName);
        String rowIcon = getRowIcon(layoutName);
        String summaryText = getRowSubtitle(layoutName);

        CardView cardView = createCardView(this.context);
        FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        FrameLayout cardRow = new FrameLayout(this.context);
        cardRow.setBackgroundColor(CalldoradoApplication.getInstance(this).getTheme().getSectionColor());

        // The passed-in row is changed in place: horizontal orientation, vertical padding from
        // XMLAttributes, and children centred vertically.
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        linearlayout.setPadding(
                0,
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), context.getResources().getDisplayMetrics())),
                0,
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), context.getResources().getDisplayMetrics()))
        );
        linearlayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        linearlayout.setLayoutParams(linearlayoutParams);

        View iconView = createIconView(this.context, rowIcon);

        linearlayout.addView(iconView);

        // Zero width with weight 1 makes the title column take all the space between the icon and
        // the right-hand view.
        LinearLayout rowTitleLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams rowTitleLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        rowTitleLayout.setLayoutParams(rowTitleLayoutParams);
        rowTitleLayout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this.context);
        // Only the My List title gets the fixed id, which updateBlockedCount later uses to replace
        // its text with the counted label.
        if (layoutName.equals("myListLayout")) {
            title.setId(summaryViewId);
        }
        title.setText(rowTitle);
        title.setTextColor(CalldoradoApplication.getInstance(this).getTheme().getTextColor());
        // The title size is fixed at 16dp, while the subtitle uses the size configured in
        // XMLAttributes, in sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams paramsheader = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsheader.rightMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this.context).getHorizontalPadding(), this.context.getResources().getDisplayMetrics())) : 0;

        paramsheader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsheader.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        rowTitleLayout.addView(title, paramsheader);

        // The subtitle is added only when it is non-empty, so rows whose getRowSubtitle returns ""
        // show the title alone.
        if (!(summaryText == null || summaryText.isEmpty())) {
            TextView text = new TextView(this.context);
            text.setText(summaryText);
            text.setTextColor(CalldoradoApplication.getInstance(this).getTheme().getTextColor());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, XMLAttributes.getInstance(this.context).getSubtitleTextSize());

            RelativeLayout.LayoutParams textHeader = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textHeader.rightMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this.context).getHorizontalPadding(), this.context.getResources().getDisplayMetrics())) : 0;
            textHeader.addRule(RelativeLayout.BELOW, title.getId());
            textHeader.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            rowTitleLayout.addView(text, textHeader);
        }

        linearlayout.addView(rowTitleLayout);

        // Zero weight keeps the right-hand view at its wrapped width at the end of the row, with
        // padding-sized margins on all sides.
        LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0);
        accessoryParams.setMargins(
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), getResources().getDisplayMetrics())),
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())),
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), getResources().getDisplayMetrics())),
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getVerticalPadding(), getResources().getDisplayMetrics())));

        // Null for rows without a right-hand view, so nothing is added to their right side.
        View rowAccessory = createRowAccessory(layoutName);
        if (rowAccessory != null) {
            linearlayout.addView(rowAccessory, accessoryParams);
        }
        // Ripple touch feedback needs Lollipop or later; on earlier versions this method sets no
        // row background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new CompatUtils();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // ripple feedback on the row
                linearlayout.setBackground(ViewUtils.createRippleDrawable(getApplicationContext(), linearlayout, Color.parseColor("#8A8A8A"), true));
            }
        }
        cardRow.addView(linearlayout);
        cardView.addView(cardRow);
        return cardView;
    }

    /**
     * Returns a container holding a 30dp square with a rounded accent-coloured background. The
     * glyph iconResource is drawn centred in it by SvgFontView at size 25 with 11dp padding.
     */
    private FrameLayout createIconView(Context context, String iconResource) {
        Logger2.log("BlockActivity", "setIconLargeCenterSmall()     iconResource = " + iconResource);
        LinearLayout.LayoutParams iconContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        iconContainerParams.gravity = Gravity.CENTER;
        // 6dp side margins separate the icon from the row edge and from the title column.
        iconContainerParams.setMargins(ViewUtils.dpToPx(6, context), 0, ViewUtils.dpToPx(6, context), 0);

        FrameLayout iconContainer = new FrameLayout(context);
        iconContainer.setLayoutParams(iconContainerParams);

        LinearLayout.LayoutParams textIconViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        int padding = ViewUtils.dpToPx(11, context);
        // 30dp converted and rounded up; at a density of 1.5 that is 45 px.
        FrameLayout.LayoutParams centerIconViewParams = new FrameLayout.LayoutParams(
                context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics())) : 0,
                context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics())) : 0
        );

        SvgFontView centerIconView = new SvgFontView(context, iconResource);
        centerIconView.setTextColor(CalldoradoApplication.getInstance(this).getTheme().getTextColor());
        centerIconView.setSize(25);
        centerIconView.setPadding(padding, padding, padding, padding);

        centerIconView.setGravity(Gravity.CENTER);

        int accentColor = CalldoradoApplication.getInstance(this).getTheme().getAccentColor();

        // The same accent colour is passed for both gradient ends, so the background is a solid
        // fill.
        GradientDrawable backgroundShape = createRoundedGradient(ViewUtils.dpToPx(50, context), accentColor, accentColor);
        ViewUtils.applyIconStyle(context, centerIconView);
        RelativeLayout centerIconViewRelativeLayout = new RelativeLayout(context);
        centerIconViewParams.gravity = Gravity.CENTER;
        centerIconViewRelativeLayout.setLayoutParams(centerIconViewParams);
        centerIconViewRelativeLayout.setBackgroundDrawable(backgroundShape);
        centerIconViewRelativeLayout.addView(centerIconView);

        iconContainer.addView(centerIconViewRelativeLayout, textIconViewLayoutParams);

        return iconContainer;
    }

    /**
     * Builds a top-left to bottom-right gradient with all corners rounded. The radii array holds
     * an x and a y radius for each of the four corners, hence eight equal values.
     */
    private static GradientDrawable createRoundedGradient(int radius, int colorA, int colorB) {
        GradientDrawable backgroundShape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{colorA, colorB});
        backgroundShape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        return backgroundShape;
    }

    /**
     * A card with 4dp top and bottom margins, a 2dp corner radius and a 2dp elevation, each
     * converted from dp and rounded up.
     */
    private CardView createCardView(Context context) {
        CardView cardView = new CardView(context);
        LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,  // Width
                ViewGroup.LayoutParams.WRAP_CONTENT //Height
        );
        cardLayoutParams.setMargins(
                0,
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics())),
                0,
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()))
        );
        cardLayoutParams.gravity = Gravity.CENTER;
        cardView.setLayoutParams(cardLayoutParams);

        Logger2.log("BlockActivity", "cardRadius px = " + ViewUtils.dpToPx(R.dimen.card_view_radius, context) + ",       cardElevation = " + ViewUtils.dpToPx(R.dimen.card_view_elevation, context));
        cardView.setRadius((int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics())));
        cardView.setCardElevation((int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics())));
        return cardView;
    }

    /**
     * Creates the label on the how-to-block row and keeps it in blockTypeText, so the row's click
     * handler can update it in place.
     */
    private View createBlockTypeView() {
        blockTypeText = new TextView(context);
        blockTypeText.setText(blockTypeLabel(blockType));
        blockTypeText.setTextColor(CalldoradoApplication.getInstance(this).getTheme().getTextColor());
        // Uses the title text size, applied in sp.
        blockTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, XMLAttributes.getInstance(context).getTitleTextSize());

        return blockTypeText;
    }

    /**
     * Returns "" for any block type other than HangUp and Mute.
     */
    private static String blockTypeLabel(Calldorado.BlockType type) {
        switch (type) {
            case HangUp:
                return "Hang up";
            case Mute:
                return "Mute call";
        }
        return "";
    }

    /**
     * Creates the checkbox for the hidden or international row and stores it in its field. Its
     * listener updates the matching flag and saves it to ClientConfig at once. Returns null for
     * any other key.
     */
    private View createCheckBox(final String layoutName) {
        Logger2.log("BlockActivity", "getSwitch()   layoutName = " + layoutName);
        View switchView = null;
        // The checked and unchecked states use the same theme text colour, so only the box's mark
        // shows the state.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        CalldoradoApplication.getInstance(context).getTheme().getTextColor(),
                        CalldoradoApplication.getInstance(context).getTheme().getTextColor()
                }
        );

        switch (layoutName) {
            case "hiddenNumbersLayout":
                hiddenNumbersCheckBox = new AppCompatCheckBox(this);
                // setChecked runs before the listener is attached, so setting the initial state
                // does not write back to the config.
                hiddenNumbersCheckBox.setChecked(hiddenNumbersEnabled);
                CompoundButtonCompat.setButtonTintList(hiddenNumbersCheckBox, colorStateList);
                hiddenNumbersCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        Logger2.log("BlockActivity", "hiddenOnCheckedChange     checked = " + isChecked);
                        hiddenNumbersEnabled = isChecked;
                        clientConfig.setHiddenNumbersEnabled(hiddenNumbersEnabled);
                    }
                });
                // Zero weight and a left margin equal to the horizontal padding keep the checkbox
                // at its own width beside the title column.
                LinearLayout.LayoutParams linearLayoutParamsSwitch = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                linearLayoutParamsSwitch.leftMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), context.getResources().getDisplayMetrics())) : 0;
                linearLayoutParamsSwitch.gravity = Gravity.CENTER_VERTICAL;
                hiddenNumbersCheckBox.setLayoutParams(linearLayoutParamsSwitch);
                switchView = hiddenNumbersCheckBox;
                break;
            case "InternationalNumbersLayout":
                internationalNumbersCheckBox = new AppCompatCheckBox(this);
                // As with the hidden-numbers box, the initial state is set before the listener
                // exists, so building the row does not save anything.
                internationalNumbersCheckBox.setChecked(internationalNumbersEnabled);
                CompoundButtonCompat.setButtonTintList(internationalNumbersCheckBox, colorStateList);
                internationalNumbersCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        Logger2.log("BlockActivity", "internationalsOnCheckedChange     checked = " + isChecked);
                        internationalNumbersEnabled = isChecked;
                        clientConfig.setInternationalNumbersEnabled(internationalNumbersEnabled);
                    }
                });
                LinearLayout.LayoutParams linearLayoutParamsSwitch2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                linearLayoutParamsSwitch2.leftMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHorizontalPadding(), context.getResources().getDisplayMetrics())) : 0;
                linearLayoutParamsSwitch2.gravity = Gravity.CENTER_VERTICAL;
                internationalNumbersCheckBox.setLayoutParams(linearLayoutParamsSwitch2);
                switchView = internationalNumbersCheckBox;
                break;
        }

        return switchView;
    }

    /**
     * Chooses a row's right-hand view by key: checkboxes for the two toggle rows, the block-type
     * label for how-to-block, and null for the rest.
     */
    private View createRowAccessory(final String layoutName) {
        View accessoryView = null;

        switch (layoutName) {
            case "hiddenNumbersLayout":
                accessoryView = createCheckBox(layoutName);
                break;
            case "InternationalNumbersLayout":
                accessoryView = createCheckBox(layoutName);
                break;
            case "blockNewNumberLayout":
                accessoryView = null;
                break;
            case "myListLayout":
                accessoryView = null;
                break;
            case "howToBlockLayout":
                accessoryView = createBlockTypeView();
                break;
        }

        return accessoryView;
    }

    private String getRowTitle(final String layoutName) {
        String rowTitle = "";

        switch (layoutName) {
            case "hiddenNumbersLayout":
                rowTitle = AppSettings.getInstance(context).hiddenNumbersTitle;
                break;
            case "InternationalNumbersLayout":
                rowTitle = AppSettings.getInstance(context).internationalNumbersTitle;
                break;
            case "blockNewNumberLayout":
                rowTitle = AppSettings.getInstance(context).blockNewNumberTitle;
                break;
            case "myListLayout":
                rowTitle = AppSettings.getInstance(context).myListTitle;
                break;
            case "howToBlockLayout":
                rowTitle = AppSettings.getInstance(context).howToBlockTitle;
                break;
        }

        return rowTitle;
    }

    /**
     * Returns the glyph string that each row passes to createIconView, or "" for an unknown key.
     */
    private static String getRowIcon(final String layoutName) {
        String rowIcon = "";
        switch (layoutName) {
            case "hiddenNumbersLayout":
                rowIcon = "\uE938";
                break;
            case "InternationalNumbersLayout":
                rowIcon = "\uE937";
                break;
            case "blockNewNumberLayout":
                rowIcon = "\uE935";
                break;
            case "myListLayout":
                rowIcon = "\uE936";
                break;
            case "howToBlockLayout":
                rowIcon = "\uE939";
                break;
        }
        return rowIcon;
    }

    /**
     * Only the two toggle rows have subtitles; the others get "", so createSectionRow adds no
     * subtitle view for them.
     */
    private String getRowSubtitle(final String layoutName) {
        String rowSubtitle = "";
        switch (layoutName) {
            case "hiddenNumbersLayout":
                rowSubtitle = AppSettings.getInstance(context).hiddenNumbersSubtitle;
                break;
            case "InternationalNumbersLayout":
                rowSubtitle = AppSettings.getInstance(context).internationalNumbersSubtitle;
                break;
            case "blockNewNumberLayout":
                rowSubtitle = "";
                break;
            case "myListLayout":
                rowSubtitle = "";
                break;
            case "howToBlockLayout":
                rowSubtitle = "";
                break;
        }
        return rowSubtitle;
    }

    // builds the 'My List' title followed by the number of blocked entries
    private String getBlockedCountLabel() {
        // A new BlockDbHandler is created on every call, and the full list is read only to take
        // its size.
        final BlockDbHandler blockDbHandler = new BlockDbHandler(context);
        int countBlocked = blockDbHandler.getBlockedNumbers().size();

        String unparsedString = AppSettings.getInstance(context).myListTitle;
        // No space is inserted: a title of "My list" with 5 blocked entries gives "My list(5)".
        String newString = unparsedString + "(" + countBlocked + ")";
        return newString;
    }

    /**
     * Runs after onCreate and on every return to the screen, such as from the blocked list or a
     * picker. The config is reread and the tree rebuilt, so the check states, block type and count
     * show changes made elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();

        clientConfig = CalldoradoApplication.getInstance(this).getClientConfig();
        loadSettings();

        buildLayout();
        setContentView(rootLayout);
        updateBlockedCount();
    }

    /**
     * Replaces the My List title, found by summaryViewId, with the counted label and draws its
     * last three characters at 80% size; with 5 entries, "(5)" in "My list(5)" is shrunk. It is
     * also called from AddNumberDialogListener's dismiss listeners, and does nothing before
     * rootLayout exists.
     */
    protected final void updateBlockedCount() {
        if (rootLayout != null) {
            TextView summaryView = (TextView) rootLayout.findViewById(summaryViewId);
            String countString = getBlockedCountLabel();
            SpannableString spannableString = new SpannableString(countString);
            spannableString.setSpan(
                    new RelativeSizeSpan(0.8f),
                    countString.length() - 3,
                    countString.length(), 0);
            summaryView.setText(spannableString);
        }
    }
}

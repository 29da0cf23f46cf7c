/*
 * Builds a debug screen entirely in code, with no layout resource, showing snapshots of premium
 * state, target SDK, aftercall data, user call settings and card list size, followed by a row of
 * four buttons that choose the caller info card index. createContentView stores the fragment
 * context before calling any of the create helpers, which all depend on that field. Each text view
 * is filled once when the screen is built and is not refreshed afterwards. The four card buttons
 * share fields, so a click can turn every button black, mark the pressed one green and save its
 * index in the card config.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.DeviceUtil;

public class SettingsFragment extends DebugFragment {

    final Configs configs;
    final CalldoradoApplication application;
    /**
     * Assigned in createContentView from getContext(); it is null before that call, so the view
     * builders below rely on running after it.
     */
    private Context context;
    /**
     * Set by createCardButton for indexes 0 to 3 so a click on one button can reset the others;
     * each stays null until its button is built.
     */
    private Button ranButton, callsButton, callTimeButton, totalTimeButton;

    public SettingsFragment() {
        application = CalldoradoApplication.getInstance(context);
        configs = application.getConfigs();
    }

    private View createCardListView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        // Reads the int stored under "cardListSize" in the default shared preferences, showing 0
        // when nothing has been saved.
        textView.setText(
                "cardListSize: " + PreferenceManager.getDefaultSharedPreferences(context).getInt("cardListSize", 0) + "\n");
        return textView;
    }

    private View createPremiumView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);

        // Premium is shown as the inverse of shouldShowAds, so a config that shows ads reads as
        // "Is premium = false".
        textView.setText(
                "\nPremium details: \n" +
                        "\nIs premium = " + !configs.getAdConfig().shouldShowAds() +

                        "\nOwned items = " + configs.getDebugConfig().getOwnedItems() +
                        "\nActive subs = " + configs.getDebugConfig().getActiveSubscriptions() +
                        "\nSku from app = " + configs.getDebugConfig().getAppSku() +
                        "\nSku from cdo = " + configs.getCommunicationConfig().getServerSku());
        return textView;
    }

    private View createTargetSdkView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText("Target SDK = " + DeviceUtil.getTargetSdk(context));
        return textView;
    }

    private View createAftercallView() {
        TextView textView = new TextView(context);
        textView.setText("Aftercall created at = " + configs.getDebugConfig().getAftercallCreatedAt() + "\n" +
                "Load type = " + configs.getAdConfig().getLoadType());
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    private View createUserSettingsView() {
        TextView textView = new TextView(context);

        SettingsHandler settingsHandler = SettingsHandler.getInstance(context);

        // Each label sits beside the handler query that fills it; isWic reports whether any call
        // type is enabled rather than one single setting.
        textView.setText("User aftercall settings: \n" +
                "\nisWic = " + settingsHandler.anyCallTypeEnabled() +
                "\nnoAnswer = " + settingsHandler.isDismissedCallsEnabled() +
                "\nisMissed_call = " + settingsHandler.isMissedCallsEnabled() +
                "\nisCompleted_call = " + settingsHandler.isCompletedCallsEnabled() +
                "\nisShow_unknown_caller = " + settingsHandler.isUnknownCallsEnabled() +
                "\n");
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    /**
     * Puts the page name "Settings" in the arguments bundle under PAGE_NAME_KEY before returning
     * the fragment.
     */
    public static SettingsFragment newInstance() {
        Bundle data = new Bundle();
        data.putString("PAGE_NAME_KEY", "Settings");

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(data);

        return fragment;
    }

    private View createCallerInfoView() {
        LinearLayout linearLayout = new LinearLayout(context);
        // The same params object sizes the outer layout and is reused when adding the heading text
        // view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText("Caller info card settings:");
        textView.setTextColor(Color.BLACK);
        linearLayout.addView(textView, params);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Indexes 0 to 3 each get a labelled button from createCardButton and are stored in one of
        // the four button fields.
        for (int i = 0; i < 4; i++)
        {
            buttonLayout.addView(createCardButton(i));
        }
        linearLayout.addView(buttonLayout);
        return linearLayout;
    }

    private Button createCardButton(final int index)
    {
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Read when each button is built, so the starting green highlight matches the index saved
        // at build time.
        int currentIndex = CalldoradoApplication.getInstance(context).getConfigs().getCardConfig().getCardIndex();

        final Button button = new Button(context);
        button.setLayoutParams(buttonParam);
        // This numeric label is replaced by the switch below for indexes 0 to 3.
        button.setText("" + index);

        // The currently selected card is shown in green
        if (currentIndex == index)
        {
            button.setTextColor(Color.GREEN);
        }
        else
        {
            button.setTextColor(Color.BLACK);
        }

        // Clearing all four buttons before painting this one leaves exactly one green button; the
        // null checks skip any field that was never assigned.
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (ranButton != null)
                {
                    ranButton.setTextColor(Color.BLACK);
                }
                if (callsButton != null)
                {
                    callsButton.setTextColor(Color.BLACK);
                }
                if (callTimeButton != null)
                {
                    callTimeButton.setTextColor(Color.BLACK);
                }
                if (totalTimeButton != null)
                {
                    totalTimeButton.setTextColor(Color.BLACK);
                }

                button.setTextColor(Color.GREEN);

                // Saves the choice in the card config, so the next createCardButton reads it as
                // currentIndex; for example, clicking "calls/t" stores 1.
                CalldoradoApplication.getInstance(context).getConfigs().getCardConfig().setCardIndex(index);

            }
        });

        // The fields are assigned after the listener is attached, which works because the listener
        // reads them only when a click happens: 0 is "ran", 1 "calls/t", 2 "callT/t", 3 "totalT".
        switch (index)
        {
            case 0:
                button.setText("ran");
                ranButton = button;
                break;
            case 1:
                button.setText("calls/t");
                callsButton = button;
                break;
            case 2:
                button.setText("callT/t");
                callTimeButton = button;
                break;
            case 3:
                button.setText("totalT");
                totalTimeButton = button;
                break;
        }

        return button;
    }

    @Override
    protected int getLayoutId() {
        // Returns -1 in place of a layout id; the content is built by createContentView.
        return -1;
    }

    @Override
    protected View createContentView(View root) {

        // Must come first, since every create helper below builds views and reads preferences
        // through this field.
        context = getContext();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Sections are added in a fixed order with a divider between each pair, and the card
        // button row comes last.
        linearLayout.addView(createPremiumView());
        linearLayout.addView(createDivider());
        linearLayout.addView(createTargetSdkView());
        linearLayout.addView(createDivider());
        linearLayout.addView(createAftercallView());
        linearLayout.addView(createDivider());
        linearLayout.addView(createUserSettingsView());
        linearLayout.addView(createDivider());
        linearLayout.addView(createCardListView());
        linearLayout.addView(createDivider());
        linearLayout.addView(createCallerInfoView());

        // The column is wrapped in a scroll view from AdEventTracker so that long content can
        // scroll.
        ScrollView scrollView = AdEventTracker.createScrollView(context);
        scrollView.addView(linearLayout);

        return scrollView;
    }

    @Override
    public void setup() {

    }

    @Override
    public String getTitle() {
        return "Settings";
    }

    @Override
    protected void bindViews(View root) {

    }


}

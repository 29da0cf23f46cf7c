/*
 * Shows live news in a full-height bottom sheet, with a row of topic chips above a list of
 * articles. setupDialog builds the views and starts a thread that inflates ten blank placeholder
 * chips, while the topic list arrives through obX(List). Once both the dialog layout and the
 * topics are ready, setupUi picks the starting topic and a second thread inflates one chip per
 * topic. Chips are inflated off the main thread but attached through main-thread posts, and the
 * topicChipsAttached flag stops late placeholders from replacing real chips. Selecting a chip
 * requests that topic's news; BHj(List) fills the article list, and tapping an article opens it
 * either inside the sheet or as a web page.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.ExtraSpaceLayoutManager;
import com.calldorado.ui.news.bottomsheet.NewsItemLayout;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.data.TopicItemKotlin;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.ViewUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveNewsBottomSheet extends BottomSheetDialogFragment implements com.calldorado.ui.news.obX._RK, LiveNewsAdapter.OnItemClickListener, NewsRepositoryKotlin.OnGetAllTopicsCompleteTest {

    private CoordinatorLayout.Behavior sheetBehavior;
    private ConstraintLayout containerLayout;
    private RecyclerView topicsRecyclerView;
    private LiveNewsAdapter newsAdapter;
    private NewsItemLayout newsItemLayout;
    private AppCompatImageView closeButton;
    /**
     * Set while an article is shown inside the sheet; back press then closes the article instead
     * of the dialog.
     */
    private boolean showingNewsItem = false;
    private String initialTopic;
    Context context;
    View rootView;
    ColorCustomization colors;
    ChipGroup chipGroup;
    private HorizontalScrollView chipScrollView;
    /**
     * Index into both topics and chipGroup's children, which line up once the topic chips replace
     * the placeholders.
     */
    int selectedIndex;
    int screenWidth;
    boolean nightMode;
    List topics;
    /**
     * Main-looper handler, so every runnable posted on it touches views and the shared fields on
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the post in setupDialog once the container height is applied; obX(List) reads it to
     * decide whether to build chips yet.
     */
    boolean dialogReady;
    /**
     * Set when the topic chips are attached, so a placeholder attach that runs later leaves them
     * in place.
     */
    boolean topicChipsAttached;


    public LiveNewsBottomSheet(Context context, String initialTopic) {
        ClogLogger.debug("BottomSheetFragment", "NewsBottomSheetFragment: ");
        this.context = context;
        this.initialTopic = initialTopic;
        // Hands this sheet to com.calldorado.ui.news.obX before any view exists; obX(List)
        // therefore only stores topics until the dialog is ready.
        com.calldorado.ui.news.obX.obX(context).obX(this);
        ServiceBootstrap.Companion.start(context);
    }

    private int indexOfTopic(String topic) {
        for (int i = 0; i < topics.size(); i++) {
            TopicItemKotlin item = (TopicItemKotlin) topics.get(i);
            if (item.obX().equals(topic)) {
                return i;
            }
        }
        // No match falls back to the first topic. An empty list also returns 0, which
        // TopicChipsAttachRunnable guards against.
        return 0;
    }

    /**
     * Runs from the post in setupDialog, or from obX(List) when the topics arrive later. Does
     * nothing until topics are set.
     */
    private void setupUi() {
        ClogLogger.debug("BottomSheetFragment", "setupUi: ");
        if (topics == null) {
            return;
        }

        selectedIndex = indexOfTopic(initialTopic);

        setupChips();
    }

    View.OnClickListener chipClickListener = v -> {
        ClogLogger.debug("BottomSheetFragment", "On Chip clicked: ");
        int index = chipGroup.indexOfChild(v);
        // Placeholder chips are clickable while topics is still null, so taps on them, or on any
        // chip past the end of topics, do nothing.
        if (topics == null || index >= topics.size()) {
            return;
        }
        // A repeat tap on the current chip keeps it checked and does not reload the same topic.
        if (index == selectedIndex) {
            ((Chip) chipGroup.getChildAt(selectedIndex)).setChecked(true);
            return;
        }

        ((Chip) chipGroup.getChildAt(selectedIndex)).setTextColor(colors.J9g());
        ((Chip) chipGroup.getChildAt(index)).setTextColor(nightMode ? Color.parseColor("#121212") : colors.hGy());
        // Clears the old topic's articles while the new one loads.
        newsAdapter.setData(null);
        ((Chip) chipGroup.getChildAt(selectedIndex)).setChecked(false);
        selectedIndex = index;
        scrollChipIntoView(index);

        // Records the hash of the new topic's obX() value with InteractionTracker.
        InteractionTracker.getInstance(context).recordInteraction(((TopicItemKotlin) topics.get(selectedIndex)).obX().hashCode());

        // The runnable reads selectedIndex only when it runs, 100 ms later, so two quick taps both
        // load the later topic.
        handler.postDelayed(new TopicOpenRunnable(this), 100);
        StatsReceiver.broadcastLiveNewsStats(context, "live_news_chip_clicked", ((TopicItemKotlin) topics.get(selectedIndex)).obX());
    };

    /**
     * Requests news for whatever topic selectedIndex points to when it runs, passing that topic's
     * obX() value and the sheet.
     */
    private static class TopicOpenRunnable implements Runnable {
        final LiveNewsBottomSheet sheet;

        TopicOpenRunnable(LiveNewsBottomSheet sheet) {
            this.sheet = sheet;
        }

        public void run() {
            com.calldorado.ui.news.obX.obX(sheet.context).obX(((TopicItemKotlin) sheet.topics.get(sheet.selectedIndex)).obX(), sheet);
        }
    }

    private static class TopicChipsAttachRunnable implements Runnable {
        final TopicChipThread thread;
        final ArrayList chips;

        TopicChipsAttachRunnable(TopicChipThread thread, ArrayList chips) {
            this.thread = thread;
            this.chips = chips;
        }

        public void run() {
            // Replaces the placeholders, or any earlier chips, with the topic chips; this runs on
            // the main handler because views are attached only there.
            thread.sheet.chipGroup.removeAllViews();
            for (View chip : (ArrayList<View>) chips) {
                thread.sheet.chipGroup.addView(chip);
            }
            LiveNewsBottomSheet sheet = thread.sheet;
            // Set before selecting a chip, so any placeholder attach still queued behind this one
            // skips.
            sheet.topicChipsAttached = true;
            // False only when topics is empty, because indexOfTopic otherwise returns an index
            // inside the list; in that case no chip is selected and no news is requested.
            if (sheet.selectedIndex < chips.size()) {
                Chip selected = (Chip) sheet.chipGroup.getChildAt(sheet.selectedIndex);
                selected.setChecked(true);
                selected.setTextColor(sheet.nightMode ? Color.parseColor("#121212") : sheet.colors.hGy());
                sheet.scrollChipIntoView(sheet.selectedIndex);
                // Loads the starting topic's news once its chip is selected.
                sheet.handler.post(new TopicOpenRunnable(sheet));
            }
        }
    }

    /**
     * Inflates one chip per topic, in topic order, on a worker thread and hands the list to the
     * main handler for attaching. A checked chip's background is colors.obX(context) and an
     * unchecked one's is colors.BvB().
     */
    private static class TopicChipThread extends Thread {
        final LiveNewsBottomSheet sheet;
        final LayoutInflater inflater;

        TopicChipThread(LiveNewsBottomSheet sheet, LayoutInflater inflater) {
            this.sheet = sheet;
            this.inflater = inflater;
        }

        public void run() {
            super.run();
            ArrayList<Chip> chips = new ArrayList<>();

            for (TopicItemKotlin topic : (List<TopicItemKotlin>) sheet.topics) {
                Chip chip = (Chip) inflater.inflate(R.layout.cdo_livenews_chip_layout, null);
                chip.setText(topic.BHj());
                chip.setChipBackgroundColor(new ColorStateList(
                        new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                        new int[]{sheet.colors.BvB(), sheet.colors.obX(sheet.context)}));
                chip.setTextColor(sheet.colors.J9g());
                chip.setOnClickListener(sheet.chipClickListener);
                chips.add(chip);
            }

            sheet.handler.post(new TopicChipsAttachRunnable(this, chips));
        }
    }

    private static class PlaceholderChipsAttachRunnable implements Runnable {
        final PlaceholderChipThread thread;
        final ArrayList chips;

        PlaceholderChipsAttachRunnable(PlaceholderChipThread placeholderChipThread, ArrayList arrayList) {
            this.thread = placeholderChipThread;
            this.chips = arrayList;
        }

        public void run() {
            // Real topic chips win: if they were attached first, these placeholders are dropped.
            if (this.thread.sheet.topicChipsAttached) {
                return;
            }
            this.thread.sheet.chipGroup.removeAllViews();
            Iterator it = this.chips.iterator();
            while (it.hasNext()) {
                this.thread.sheet.chipGroup.addView((View) it.next());
            }
        }
    }

    private static class PlaceholderChipThread extends Thread {
        final LiveNewsBottomSheet sheet;
        final LayoutInflater inflater;

        PlaceholderChipThread(LiveNewsBottomSheet liveNewsBottomSheet, LayoutInflater layoutInflater) {
            this.sheet = liveNewsBottomSheet;
            this.inflater = layoutInflater;
        }

        public void run() {
            super.run();
            ArrayList arrayList = new ArrayList();
            // Ten blank chips fill the row while topics load; their clicks reach
            // chipClickListener, which ignores them while topics is null.
            for (int i = 0; i < 10; i++) {
                Chip chip = (Chip) this.inflater.inflate(R.layout.cdo_livenews_chip_layout, null);
                chip.setText("     ");
                int[][] iArr = new int[][]{new int[]{-16842912}, new int[]{16842912}};
                int[] iArr2 = new int[2];
                // The first colour is colors.BHj(), where the topic chips use colors.BvB() in that
                // slot.
                iArr2[0] = this.sheet.colors.BHj();
                iArr2[1] = this.sheet.colors.obX(this.sheet.context);
                chip.setChipBackgroundColor(new ColorStateList(iArr, iArr2));
                chip.setTextColor(this.sheet.colors.J9g());
                chip.setOnClickListener(this.sheet.chipClickListener);
                arrayList.add(chip);
            }
            // Posted through chipGroup so the chips are attached on the main thread.
            this.sheet.chipGroup.post(new PlaceholderChipsAttachRunnable(this, arrayList));
        }
    }

    private void applyColors() {
        // Same setting that sets nightMode: when it is on, the backgrounds take colors.BvB(false),
        // otherwise a fixed colour.
        if (CalldoradoApplication.BHj(context).MDh().rIi()._ev()) {
            ViewUtil.changeDrawableColor(containerLayout.getBackground(), colors.BvB(
                    false));
            ViewUtil.changeDrawableColor(rootView.getBackground(), colors.BvB(
                    false));
        } else {
            ViewUtil.changeDrawableColor(containerLayout.getBackground(), Color.parseColor(
                    "#e8e8e8"));
            ViewUtil.changeDrawableColor(rootView.getBackground(), Color.parseColor(
                    "#e8e8e8"));
        }
        topicsRecyclerView.setBackgroundColor(colors.BHj());
        ViewUtil.changeDrawableColor(closeButton.getDrawable(), colors.J9g());

        ViewUtil.changeDrawableColor(rootView.findViewById(R.id.cdo_livenews_drag).getBackground(), colors.J9g());

    }


    private void setupTopicsList() {
        // The adapter starts empty; BHj(List) replaces its data.
        newsAdapter = new LiveNewsAdapter(context, topicsRecyclerView, new ArrayList<>(), this);
        LinearLayoutManager layoutManager = new ExtraSpaceLayoutManager(context);
        layoutManager.setItemPrefetchEnabled(true);
        topicsRecyclerView.setLayoutManager(layoutManager);
        topicsRecyclerView.addItemDecoration(new NewsDividerDecoration(context));
        // Adds 8 dp of spacing, converted to pixels, on top of the divider decoration.
        topicsRecyclerView.addItemDecoration(new SpaceItemDecoration(
                CustomizationUtil.convertDpToPixel(8, context)));
        topicsRecyclerView.setAdapter(newsAdapter);
    }

    private void createPlaceholderChips() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        new PlaceholderChipThread(this, inflater).start();
    }

    private void setupChips() {
        ClogLogger.debug("BottomSheetFragment", "setupChips: " + topics.size());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Each call starts a new thread, so each topics delivery rebuilds the chips.
        TopicChipThread task = new TopicChipThread(this, inflater);
        task.start();
    }


    private void scrollChipIntoView(int index) {

        // Posted so the chip's position is read after layout.
        chipGroup.post(new Runnable() {
            @Override
            public void run() {
                Chip c = (Chip) chipGroup.getChildAt(index);
                // The offset puts the chip's centre at half of screenWidth: with screenWidth 1080,
                // a chip at left 900 and width 120 scrolls to 900 - 540 + 60 = 420.
                int dx = c.getLeft() - screenWidth / 2 + c.getWidth() / 2;
                chipScrollView.smoothScrollTo(dx, 0);
            }
        });

    }

    /**
     * Takes a View so it can serve as the close button's click listener; the back-press path
     * passes null, which the method never reads.
     */
    private void hideNewsItem(View view) {
        closeButton.setVisibility(View.GONE);
        newsItemLayout.setVisibility(View.GONE);

        chipScrollView.setVisibility(View.VISIBLE);
        topicsRecyclerView.setVisibility(View.VISIBLE);

        showingNewsItem = false;
    }

    /**
     * Stores the list on the main thread. Chips are built in setupUi, which reads this field, right
     * away if the dialog is already set up.
     */
    @Override
    public void obX(List topics) {
        ClogLogger.debug("BottomSheetFragment", "onComplete: 1");

        // Posting keeps this write, the dialogReady check and setupDialog's post on one thread, so
        // a single delivery builds chips once, whichever side comes first.
        handler.post(() -> {
            ClogLogger.debug("BottomSheetFragment", "onComplete: 2");
            this.topics = topics;
            if (dialogReady) {
                setupUi();
            }
        });
    }

    @Override
    public int getTheme() {
        return R.style.CustomBottomSheet;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ClogLogger.debug("BottomSheetFragment", "onCreateDialog: ");
        // A custom dialog, so back press first closes an open article before dismissing the sheet.
        return new BottomSheetDialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (showingNewsItem) {
                    hideNewsItem(null);
                } else {
                    super.onBackPressed();
                }
            }
        };
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        ClogLogger.debug("BottomSheetFragment", "setupDialog 1: ");

        // rootView becomes the dialog content here, and the sheet behaviour below can only be read
        // after this.
        rootView = View.inflate(getContext(), R.layout.cdo_live_news_bottom_sheet_layout, null);
        dialog.setContentView(rootView);

        colors = CalldoradoApplication.BHj(context).LxS();
        nightMode = CalldoradoApplication.BHj(context).MDh().rIi()._ev();
        containerLayout = rootView.findViewById(R.id.cdo_aftercall_bottom_sheet);
        newsItemLayout = rootView.findViewById(R.id.cdo_livenews_news_item_layout);
        closeButton = rootView.findViewById(R.id.cdo_livenews_cross);
        topicsRecyclerView = rootView.findViewById(R.id.cdo_livenews_rv);
        chipGroup = rootView.findViewById(R.id.cdo_livenews_chip_group);
        chipScrollView = rootView.findViewById(R.id.cdo_livenews_chip_group_wrapper);

        // colors and chipGroup are assigned above because the placeholder thread reads both.
        createPlaceholderChips();
        setupTopicsList();
        applyColors();
        closeButton.setOnClickListener(this::hideNewsItem);

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;

        // BottomSheetDialog wraps the content in a CoordinatorLayout child whose layout params
        // hold the BottomSheetBehavior cast below.
        sheetBehavior = ((CoordinatorLayout.LayoutParams) ((View) rootView.getParent()).getLayoutParams()).getBehavior();

        // Posted so it runs after the first layout pass. The container and peek height are set to
        // the full display height so the sheet opens fully, and only then is the dialog marked
        // ready.
        rootView.post(() -> {
            ClogLogger.debug("BottomSheetFragment", "setupDialog 2: ");
            ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
            params.height = height;
            containerLayout.setLayoutParams(params);
            ((BottomSheetBehavior) sheetBehavior).setPeekHeight(height);
            ((BottomSheetBehavior) sheetBehavior).setHideable(true);

            dialogReady = true;
            setupUi();
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        ClogLogger.debug("BottomSheetFragment", "onCancel: ");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        ClogLogger.debug("BottomSheetFragment", "onDismiss: ");
    }


    @Override
    public void BHj(List list) {
        ClogLogger.debug("BottomSheetFragment", "onTopicsListFetchComplete: ");
        // Updates the list on the main thread and returns it to the top for the new topic.
        handler.post(() -> {
            ClogLogger.debug("BottomSheetFragment", "run: " + list.size());
            newsAdapter.setData(list);
            topicsRecyclerView.smoothScrollToPosition(0);
        });
    }

    @Override
    public void onItemClick(NewsItemKotlin news, int index) {
        ClogLogger.debug("BottomSheetFragment", "onClick: Item clicked " + news.J9g() + ", " + index);
        newsItemLayout.setItem(news, index);

        // This setting picks the in-sheet reader. Otherwise the article's BvB() value is opened as
        // a web page, with a toast if that throws.
        if (CalldoradoApplication.BHj(context).MDh().BHj().Q9B()) {
            newsItemLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);

            chipScrollView.setVisibility(View.GONE);
            topicsRecyclerView.setVisibility(View.GONE);
            ((BottomSheetBehavior) sheetBehavior).setState(BottomSheetBehavior.STATE_EXPANDED);

            showingNewsItem = true;

            StatsReceiver.broadcastLiveNewsStats(context, "live_news_list_clicked", ((TopicItemKotlin) topics.get(selectedIndex)).obX());
        } else {
            try {
                IntentUtil.webPageIntent(context, news.BvB());
            } catch (Exception e) {
                Toast.makeText(context, "Could not load page.", Toast.LENGTH_SHORT).show();
            }
        }

    }
}

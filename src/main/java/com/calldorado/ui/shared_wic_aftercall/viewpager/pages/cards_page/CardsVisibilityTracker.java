package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.log.ClogLogger;
import com.calldorado.ui.aftercall.card_list.CardListItem;
import com.calldorado.ui.aftercall.card_list.CardRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reports each card position to the listener at most once, and only when more than 80 percent of
 * its view lies inside the container rect while the tracker is not paused.
 */
public class CardsVisibilityTracker {

    /**
     * Card visibility listener interface
     */
    public interface CardVisibleListener {
        void onVisible(CardListItem cardListItem);
    }

    private CardVisibleListener listener;
    /**
     * Keys are adapter positions already reported. Entries are never removed, so each position
     * fires onVisible at most once for this tracker's lifetime.
     */
    private HashMap reportedPositions = new HashMap();
    private RecyclerView recyclerView;
    private CardRecyclerAdapter adapter;
    /**
     * Starts paused, so onScrolled does nothing until resume() is called.
     */
    private boolean paused = true;
    private long lastVisibleTime = -1;
    private Rect visibleRect;

    /**
     * Main constructor
     */
    public CardsVisibilityTracker(RecyclerView recyclerView, CardRecyclerAdapter adapter, CardVisibleListener listener) {
        this.listener = listener;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    /**
     * Calculates the percentage of the view's height that lies inside the container rectangle,
     * clamped to 0..100.
     */
    private int computeVisiblePercent(View view, int[] location) {
        // location comes from getLocationOnScreen, so visibleRect must be in screen coordinates as
        // well.
        int top = location[1];
        int bottom = top + view.getHeight();

        int pixelVisible;

        // A view reaching past the rect's bottom is measured from its top down to that bottom.
        // Otherwise it is measured from the rect's top down to its own bottom. Example: top 900,
        // height 200, rect bottom 1000 gives 100 px, which is 50 percent.
        if (bottom >= visibleRect.bottom) {
            pixelVisible = visibleRect.bottom - top;
        } else {
            pixelVisible = bottom - visibleRect.top;
        }

        // Height is never 0 here because isViewVisible rejects zero-height views first.
        int percentVisible = pixelVisible * 100 / view.getHeight();
        if (percentVisible > 100) {
            percentVisible = 100;
        } else if (percentVisible < 0) {
            percentVisible = 0;
        }

        return percentVisible;
    }

    /**
     * Returns the positions of cards that are visible on the view
     *
     * @return first and last visible position, or null if none is visible
     */
    public int[] getVisiblePositions() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return null;
        }

        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;

        // findViewByPosition returns null for positions not currently laid out, and isViewVisible
        // treats null as not visible.
        for (int i = 0; i < recyclerView.getLayoutManager().getItemCount(); i++) {
            if (isViewVisible(recyclerView.getLayoutManager().findViewByPosition(i))) {
                result[0] = i;
                break;
            }
        }

        if (result[0] == -1) {
            return null;
        }

        result[1] = result[0];

        // The range is contiguous. It ends at the first position after result[0] that is not
        // visible.
        for (int i = result[0] + 1; i < recyclerView.getLayoutManager().getItemCount(); i++) {
            if (!isViewVisible(recyclerView.getLayoutManager().findViewByPosition(i))) {
                break;
            }
            result[1] += 1;
        }
        return result;
    }

    /**
     * Returns information about if the given view is visible or not
     *
     * @param view
     * @return true if more than 80 percent of the view is inside the container rectangle
     */
    public boolean isViewVisible(View view) {
        if (visibleRect == null) {
            return false;
        }

        if (view == null) {
            return false;
        }

        if (!view.isShown()) {
            return false;
        }

        if (view.getHeight() == 0) {
            return false;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int visibleP = computeVisiblePercent(view, location);

        // The test is strictly greater than 80, so a view exactly 80 percent inside counts as not
        // visible.
        return visibleP > 80;
    }

    public void pause() {
        ClogLogger.logDebug("CardsVisibilityTracker", "pause: Tracker paused!");
        paused = true;
    }

    public void resume() {
        ClogLogger.logDebug("CardsVisibilityTracker", "resume: Tracker resumed!");
        paused = false;
        lastVisibleTime = System.currentTimeMillis();
    }

    /**
     * Tracking visibility of cards
     * For each time the recyclerview is scrolled, we list the visible cards in the view.
     * When a card becomes visible, it's listener method onVisible is called (if it's set).
     */
    public void onScrolled() {
        ClogLogger.logDebug("CardsVisibilityTracker", "onScrolled: ");
        if (recyclerView == null || paused) {
            return;
        }

        if (adapter == null) {
            return;
        }


        if (lastVisibleTime == -1) {
            lastVisibleTime = System.currentTimeMillis();
        }

        ArrayList<Integer> visibleList = new ArrayList<>();
        int[] visibles = getVisiblePositions();
        if (visibles == null) {
            ClogLogger.logDebug("CardsVisibilityTracker", "onScrolled: Visibles are null");
            return;
        }
        for (int i = visibles[0]; i <= visibles[1]; i++) {
            visibleList.add(i);
        }

        ClogLogger.logDebug("CardsVisibilityTracker", "onScrolled: size: " + visibleList.size());
        // With no listener, nothing is recorded, so the same positions can still fire once a
        // listener exists.
        if (listener == null) {
            return;
        }

        for (Integer visibleIndex : visibleList) {
            CardListItem card = null;

            // A position is marked only after a non-null card was delivered, so positions whose
            // card is null are retried on the next scroll.
            if (!reportedPositions.containsKey(visibleIndex)) {
                card = adapter.getCard(visibleIndex);
                if (card != null) {
                    listener.onVisible(card);
                    reportedPositions.put(visibleIndex, visibleIndex);
                }
            }
        }
        lastVisibleTime = System.currentTimeMillis();
    }

    public void setContainerRect(Rect containerRect) {
        this.visibleRect = containerRect;
    }
}

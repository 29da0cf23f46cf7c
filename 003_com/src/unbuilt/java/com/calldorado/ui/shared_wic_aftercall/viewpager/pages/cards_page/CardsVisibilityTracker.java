/*
 * Tracks which cards in a RecyclerView scroll into view and reports each newly seen card to a
 * listener. Each onScrolled call first finds the unbroken run of adapter positions whose views are
 * more than 80% inside the container rectangle. It then looks those positions up in the card
 * provider and calls onVisible for any position not yet recorded in visibleCards. The tracker
 * starts paused and has no container until setContainerRect is called, so resume and
 * setContainerRect must both happen before anything is reported. Pausing stops reporting but keeps
 * the recorded positions.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.appvestor.logging.sdk.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CardListItem;
import unnamed.CardProvider;

public class CardsVisibilityTracker
{
    private static final String TAG = "CardsVisibilityTracker";
    private final VisibleListener listener;
    private final RecyclerView recyclerView;
    /**
     * Maps each adapter position already reported to itself; entries are only added, never
     * removed, so each position is reported at most once for the life of the tracker.
     */
    private final HashMap visibleCards;
    private Rect containerRect;
    private boolean paused;
    /**
     * Set to -1 until the first resume or scroll, then updated with the wall-clock time of each
     * resume and of each scroll that reached a listener.
     */
    private long lastScrollTime;
    private final CardProvider cardProvider;

    public interface VisibleListener
    {

        void onVisible(CardListItem item);
    }

    public CardsVisibilityTracker(RecyclerView recyclerView, CardProvider cardProvider, VisibleListener vttListener)
    {
        this.paused = true;
        this.visibleCards = new HashMap();
        this.lastScrollTime = -1L;
        this.listener = vttListener;
        this.recyclerView = recyclerView;
        this.cardProvider = cardProvider;
    }

    /**
     * Returns the share of the view's height inside containerRect, clamped to 0..100. The view's
     * top comes from getLocationOnScreen, so containerRect is expected in screen coordinates too.
     * The caller must rule out zero height, or the division below would fail.
     */
    private int visibilityPercent(View view, int[] viewCoordinates)
    {
        int viewTop = viewCoordinates[1];
        int viewBottom = viewTop + view.getHeight();
        int visibleTop;
        // If the view runs past the container's bottom, only the part above that bottom counts.
        // With height 200, container 100..1000 and view top 900, the visible part is 100, which is
        // 50%.
        if (viewBottom >= containerRect.bottom)
        {
            visibleTop = containerRect.bottom - viewTop;
        }
        else
        {
            // Otherwise only the part below the container's top counts. For a view at top 50 with
            // height 200, this gives 250 - 100 = 150, which is 75%. A view fully inside gives more
            // than its height, so the result is clamped to 100.
            visibleTop = viewBottom - containerRect.top;
        }
        int visibilityPercent = 100 * visibleTop / view.getHeight();
        if (visibilityPercent > 100)
        {
            return 100;
        }
        else if (visibilityPercent < 0)
        {
            return 0;
        }
        else
        {
            return visibilityPercent;
        }

    }

    /**
     * Scans from position 0 for the first visible view, then extends the range while each
     * following position is also visible. It stops at the first gap, so positions 2, 3 and 4
     * visible with 5 hidden give {2, 4}. Returns null when there is no layout manager or no
     * position is visible. Positions not laid out give a null view and count as hidden.
     */
    public int[] getVisibleRange()
    {
        int[] firstLast = new int[2];
        if (recyclerView == null || recyclerView.getLayoutManager() == null)
        {
            return null;
        }
        firstLast[0] = -1;
        firstLast[1] = -1;
        int index;
        for (index = 0; index < recyclerView.getLayoutManager().getItemCount(); index++)
        {
            if (isViewVisible(recyclerView.getLayoutManager().findViewByPosition(index)))
            {
                firstLast[0] = index;
                break;
            }
        }
        if (firstLast[0] == -1)
        {
            return null;
        }
        firstLast[1] = firstLast[0];
        for (index = firstLast[0] + 1; index < recyclerView.getLayoutManager().getItemCount(); index++)
        {
            if (isViewVisible(recyclerView.getLayoutManager().findViewByPosition(index)))
            {
                firstLast[1]++;
            }
            else
            {
                return firstLast;
            }
        }
        return firstLast;
    }

    /**
     * A view counts as visible only when the container is known, the view exists, is shown, has a
     * non-zero height and is strictly more than 80% inside the container. Exactly 80% counts as
     * hidden.
     */
    public boolean isViewVisible(View view)
    {
        if (containerRect == null)
        {
            return false;
        }
        if (view == null)
        {
            return false;
        }
        if (!view.isShown())
        {
            return false;
        }
        if (view.getHeight() == 0)
        {
            return false;
        }
        int[] viewCoordinates = new int[2];
        view.getLocationOnScreen(viewCoordinates);
        if (visibilityPercent(view, viewCoordinates) > 80)
        {
            return true;
        }
        return false;
    }

    public void pause()
    {
        ALog.INSTANCE.d(TAG, "pause: Tracker paused!");
        paused = true;
    }

    /**
     * Reporting stays off until this is called, because the constructor starts the tracker paused.
     */
    public void resume()
    {
        ALog.INSTANCE.d(TAG, "resume: Tracker resumed!");
        paused = false;
        lastScrollTime = System.currentTimeMillis();
    }

    public void onScrolled()
    {
        ALog.INSTANCE.d(TAG, "onScrolled: ");
        if (recyclerView == null || paused || cardProvider == null)
        {
            return;
        }
        if (lastScrollTime == -1L)
        {
            lastScrollTime = System.currentTimeMillis();
        }

        int[] visibleRange = getVisibleRange();
        if (visibleRange == null)
        {
            ALog.INSTANCE.d(TAG, "onScrolled: Visibles are null");
            return;
        }
        List<Integer> visibleIndexes = new ArrayList();
        // visibleRange holds inclusive bounds, so {2, 4} yields indexes 2, 3 and 4.
        for (int i = visibleRange[0]; i <= visibleRange[1]; i++)
        {
            visibleIndexes.add(i);
        }
        ALog.INSTANCE.d(TAG, "onScrolled: size: " + visibleIndexes.size());
        if (listener != null)
        {
            for (Integer visibleIndex : visibleIndexes)
            {
                if (!visibleCards.containsKey(visibleIndex))
                {
                    CardListItem visibleCard = cardProvider.getCardAt(visibleIndex);
                    // A position whose card is null is not recorded, so it is tried again on a
                    // later scroll.
                    if (visibleCard != null)
                    {
                        listener.onVisible(visibleCard);
                        visibleCards.put(visibleIndex, visibleIndex);
                    }
                }
            }
            lastScrollTime = System.currentTimeMillis();
        }
    }

    /**
     * Until this is called, isViewVisible returns false for every view, so onScrolled reports
     * nothing.
     */
    public void setContainerRect(Rect parentRect)
    {
        containerRect = parentRect;
    }
}

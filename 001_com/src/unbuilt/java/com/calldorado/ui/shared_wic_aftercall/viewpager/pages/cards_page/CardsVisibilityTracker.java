/*
 * Measures how long each RecyclerView position stays mostly inside a container rectangle and
 * reports the totals when a session ends. Each onScrolled call recomputes the first contiguous run
 * of positions that pass isViewVisibleEnough. When that run changes, the time since
 * sessionStartTime is credited to the old run and a new interval starts. pause closes the open
 * interval and resume opens a new one. finishSession credits any open interval, records each
 * position's total against its adapter view type, notifies the listener with the adapter item, and
 * then clears all state.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ClogLogger;
import unnamed.InteractionTracker;
import unnamed.ItemSource;
import unnamed.VisibleItem;

public class CardsVisibilityTracker {

	private RecyclerView recyclerView;
	/**
	 * The tracker starts paused, so onScrolled ignores events until resume is called.
	 */
	private boolean paused = true;
	/**
	 * A value of -1 means no interval is open; otherwise it is the wall-clock milliseconds at
	 * which the current visible run started being timed.
	 */
	private long sessionStartTime = -1;
	private ArrayList<Integer> visibleItems = new ArrayList<>();
	private Context context;
	private Rect containerRect;
	private OnVisibleListener listener;

	/**
	 * Holds the accumulated visible milliseconds per adapter position, summed over every closed
	 * interval.
	 */
	ConcurrentHashMap<Integer, Long> visibleDurations = new ConcurrentHashMap<>();

	public CardsVisibilityTracker(Context context, RecyclerView recyclerView,
								  OnVisibleListener listener) {
		this.listener = listener;
		this.context = context;
		this.recyclerView = recyclerView;
	}


	/**
	 * Adds the time since sessionStartTime to every currently visible position. This needs
	 * sessionStartTime to be set (not -1); pause and finishSession check that first.
	 */
	private void accumulateVisibleTime() {
		// Callers must move or clear sessionStartTime right after this, or the same interval gets
		// counted twice. Example: position 3 already has 2000 ms, the interval began at 10000 and
		// it is now 11500, so 3500 is stored.
		for (int i = 0; i < visibleItems.size(); i++) {
			long previousDuration = visibleDurations.containsKey(visibleItems.get(i)) ?
					visibleDurations.get(visibleItems.get(i)) : 0;
			try {
				visibleDurations.put(visibleItems.get(i), (previousDuration + System.currentTimeMillis() - sessionStartTime));
			} catch (Exception ignore) {
			}
		}
	}


	private void reset() {
		sessionStartTime = -1;
		visibleItems.clear();
		try {
			visibleDurations.clear();
		} catch (Exception ignore) {
		}
	}

	/**
	 * Returns the first and last position of the first run of qualifying views, scanning from
	 * position 0 and stopping at the first failure after the run begins. Returns null if no layout
	 * manager exists or nothing qualifies. Positions that are not laid out give a null view and so
	 * fail the test.
	 */
	public int[] getVisibleRange() {
		if (recyclerView == null || recyclerView.getLayoutManager() == null) return null;
		int[] visibleRange = new int[]{-1, -1};

		for (int i = 0; i < recyclerView.getLayoutManager().getItemCount(); i++) {
			if (isViewVisibleEnough(recyclerView.getLayoutManager().findViewByPosition(i))) {
				visibleRange[0] = i;
				break;
			}
		}
		if (visibleRange[0] == -1) return null;

		visibleRange[1] = visibleRange[0];
		for (int i = visibleRange[0] + 1;
			 i < recyclerView.getLayoutManager().getItemCount();
			 i++) {
			if (isViewVisibleEnough(recyclerView.getLayoutManager().findViewByPosition(i))) {
				visibleRange[1]++;
			} else {
				break;
			}
		}
		return visibleRange;
	}

	public boolean isViewVisibleEnough(View view) {

		// Until setContainerRect is called, no view counts as visible, so onScrolled never records
		// anything.
		if (containerRect == null) return false;

		if (view == null) {
			return false;
		}
		if (!view.isShown()) {
			return false;
		}
		if (view.getHeight() == 0) {
			return false;
		}

		final Rect screenRect = containerRect;

		int[] viewLoc = new int[2];
		view.getLocationOnScreen(viewLoc);
		int currentHeight = 0;
		// If the view's bottom lies above the container's bottom, the visible height is measured
		// from the container top to the view bottom. Otherwise it is measured from the view top to
		// the container bottom.
		if (viewLoc[1] + view.getHeight() < screenRect.bottom) {
			currentHeight = viewLoc[1] + view.getHeight() - screenRect.top;
		} else {
			currentHeight = screenRect.bottom - viewLoc[1];
		}

		// Integer division truncates. Example: with a container spanning 100 to 900, a 200 px view
		// at 820 gives 900 - 820 = 80, which is 40 percent. The same view at 200 gives 400 - 100 =
		// 300, which is 150 percent.
		int precent = currentHeight * 100 / view.getHeight();

		// The result reduces to a percentage above 80. A view lying wholly inside the container
		// usually yields over 100.
		return precent > 100 || (precent >= 0 && precent > 80);
	}


	public void pause() {
		ClogLogger.debug("CardsVisibilityTracker", "pause: Tracker paused!");

		paused = true;
		// The check keeps repeated pause calls from crediting the same interval again.
		if (sessionStartTime != -1) {
			accumulateVisibleTime();
			sessionStartTime = -1;
		}
	}

	public void resume() {
		ClogLogger.debug("CardsVisibilityTracker", "resume: Tracker resumed!");

		paused = false;
		// visibleItems from before the pause are kept, so they accrue time from now until the next
		// scroll changes the run.
		sessionStartTime = System.currentTimeMillis();
	}


	public void onScrolled() {
		ClogLogger.debug("CardsVisibilityTracker", "onScrolled: ");

		if (recyclerView == null || paused) return;

		if (sessionStartTime == -1) {
			sessionStartTime = System.currentTimeMillis();
		}


		int[] visibleRange = getVisibleRange();
		if (visibleRange == null) {
			ClogLogger.debug("CardsVisibilityTracker", "onScrolled: Visibles are null");
			return;
		}
		ArrayList<Integer> newVisibles = new ArrayList<>();

		for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
			newVisibles.add(i);
		}

		ClogLogger.debug("CardsVisibilityTracker", "onScrolled: size: " + newVisibles.size());


		// An unchanged run leaves the interval open, so its time keeps accruing without being
		// split.
		if (hasSameItems(newVisibles)) {
			ClogLogger.debug("CardsVisibilityTracker", "onScrolled: Lists are same");
			return;
		}

		// The old run is credited before it is replaced, and only then does the new run's interval
		// start.
		accumulateVisibleTime();

		visibleItems = newVisibles;
		sessionStartTime = System.currentTimeMillis();
	}


	public void setContainerRect(Rect containerRect) {
		this.containerRect = containerRect;
	}

	public void finishSession() {
		ClogLogger.debug("CardsVisibilityTracker", "finishSession: ");
		try {
			if (sessionStartTime != -1) {
				accumulateVisibleTime();
			}
			for (Map.Entry entry : visibleDurations.entrySet()) {
				System.out.println(entry.getKey() + " = " + entry.getValue());
				ClogLogger.debug("CardsVisibilityTracker", "finishSession: "
						+ entry.getKey() + " = " + entry.getValue());
				int itemViewType = recyclerView.getAdapter().getItemViewType((Integer) entry.getKey());
				// Positions whose view type is -1 are neither recorded nor reported. The adapter
				// must implement ItemSource for the listener cast to work.
				if (itemViewType != -1) {
					InteractionTracker.getInstance(context).recordTimeOnScreen((itemViewType), (long) entry.getValue());
					if (listener != null) {
						listener.onVisible(((ItemSource) recyclerView.getAdapter()).getItem((Integer) entry.getKey()));
					}
				}
			}
			// Any exception inside the try abandons the remaining entries and also skips this
			// reset.
			reset();
		} catch (Exception ignore) {
		}
	}


	/**
	 * The comparison ignores order: equal sizes plus mutual containment.
	 */
	public boolean hasSameItems(ArrayList<Integer> newList) {
		if (newList.size() != visibleItems.size())
			return false;

		return newList.containsAll(visibleItems) && visibleItems.containsAll(newList);
	}

	public interface OnVisibleListener {
		void onVisible(VisibleItem visibleItem);
	}
}

/*
 * Base fragment for debug screens, where each subclass supplies a layout id, content setup, a
 * title and view binding. onCreateView either inflates the subclass layout and hands it to
 * createContentView, or, when getLayoutId returns the -1 sentinel, returns whatever
 * createContentView builds from a null view. onViewCreated then passes the resulting view to
 * bindViews. Helpers reach the host as a DebugActivity and build a thin black divider.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calldorado.ui.debug_dialog_items.DebugActivity;

public abstract class DebugFragment extends Fragment {

	/**
	 * Sentinel layout id meaning the subclass builds its view in code rather than inflating a
	 * resource.
	 */
	protected final int defaultLayoutId = -1;

	protected abstract int getLayoutId();

	protected abstract View createContentView(View view);

	public abstract void setup();

	public abstract String getTitle();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (getLayoutId() == defaultLayoutId) {
			return createContentView(null);
		} else {
			View view = inflater.inflate(getLayoutId(), container, false);
			// In the inflate branch the return value is ignored, so createContentView is expected
			// to populate the given view in place.
			createContentView(view);
			return view;
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	protected abstract void bindViews(View view);

	protected DebugActivity getDebugActivity() {
		// Null while the fragment is detached; the cast fails if the host activity is not a
		// DebugActivity.
		return (DebugActivity) getActivity();
	}

	protected View createDivider() {
		// Returns null rather than a divider when no host activity is attached.
		if (getDebugActivity() == null) {
			return null;
		}
		View view = new View(getDebugActivity());

		// Height of 2 and margins of 50 are raw pixels, and these params only take effect inside a
		// LinearLayout parent.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		layoutParams.setMargins(0, 50, 0, 50);
		view.setLayoutParams(layoutParams);
		view.setBackgroundColor(Color.BLACK);
		return view;
	}
}

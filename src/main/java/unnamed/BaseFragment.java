/*
 * A template for fragments: onCreateView inflates the layout from getLayoutId without attaching it
 * to the container, hands the view to setupViews for wiring, and returns the inflated view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected abstract int getLayoutId();
    protected abstract View setupViews(final View v);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        setupViews(v);
        return v;
    }
}

/*
 * Gives a RecyclerView a CdoEdgeEffect built from the view's context, whatever overscroll
 * direction is requested.
 */
package unnamed;

import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.ui.views.CdoEdgeEffect;

public class CdoEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {

    @Override
    protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {

        return new CdoEdgeEffect(view.getContext());
    }
}

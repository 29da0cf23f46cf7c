/*
 * Supplies a RecyclerView with CdoEdgeEffect edge effects, building a new one on each request
 * whatever the direction asked for.
 */
package unnamed;

import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.ui.views.CdoEdgeEffect;

public class CdoEdgeEffectFactory extends RecyclerView.EdgeEffectFactory
{

    @Override
    protected EdgeEffect createEdgeEffect(RecyclerView view, int direction)
    {
        return new CdoEdgeEffect(view.getContext());
    }

}

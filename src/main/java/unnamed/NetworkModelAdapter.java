/*
 * Binds a NetworkModelList to plain TextView rows, two lines per entry; setItems swaps the whole
 * list and redraws every row.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.ui.debug_dialog_items.model.NetworkModel;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;

/**
 * Rows of the debug screen's network log: time of day, callback type and network details.
 */
public class NetworkModelAdapter extends RecyclerView.Adapter<NetworkModelAdapter.ViewHolder> {

    private final Context context;
    private NetworkModelList items;

    public NetworkModelAdapter(Context context, NetworkModelList items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the held list itself; changes made through it show on screen only after the adapter
     * is notified.
     */
    public NetworkModelList getItems() {
        return items;
    }

    public void setItems(NetworkModelList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setTextColor(Color.BLACK);
        // setPadding takes pixels, so the 10 above and below is not scaled to screen density.
        row.setPadding(0, 10, 0, 10);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The element is cast to NetworkModel; an element of another type throws
        // ClassCastException here.
        NetworkModel item = (NetworkModel) items.get(position);
        // Gives two lines: the time and callback type separated by a space, then the network info
        // on its own line.
        holder.text.setText(item.getTimeOfDay() + " " + item.getCallbackType() + "\n" + item.getNetworkInfo());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}

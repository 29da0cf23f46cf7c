/*
 * RecyclerView adapter that shows one row per LicenseEntry, displaying only its title. Each row
 * reports a tap to a caller-supplied listener along with the row's position. Holders are inflated
 * from a list-item layout, get a ripple tinted with the app's accent color, and handle their own
 * clicks. The items list is stored by reference, not copied.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

import java.util.List;

public class LicensesAdapter extends RecyclerView.Adapter<LicensesAdapter.LicenseViewHolder> {

    private List<LicenseEntry> items;
    private Context context;
    private OnLicenseClickListener listener;
    private CalldoradoApplication app;

    /**
     * The application instance is looked up once here and reused for the accent color of every
     * holder created.
     */
    public LicensesAdapter(Context context, List<LicenseEntry> items, OnLicenseClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        app = CalldoradoApplication.getInstance(context);
    }


    @NonNull
    @Override
    public LicensesAdapter.LicenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving RecyclerView to attach it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cdo_activity_licenses_list_item, parent, false);

        LicenseViewHolder holder = new LicenseViewHolder(view, listener);

        ViewUtil.setRipple(context, holder.itemView, false, app.getColorCustomization().getAccentColor(context));

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LicensesAdapter.LicenseViewHolder holder, int position) {
        LicenseEntry item = items.get(position);
        holder.titleView.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class LicenseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        private OnLicenseClickListener listener;

        public LicenseViewHolder(@NonNull View itemView, OnLicenseClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.listener = listener;
            titleView = itemView.findViewById(R.id.license_title);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the item is removed or an update
            // is pending, and that raw value is passed on unchanged.
            listener.onLicenseClick(v, getAdapterPosition());
        }
    }

    public interface OnLicenseClickListener {

        void onLicenseClick(View v, int position);
    }
}

/*
 * Lists every number currently in the block database and lets the user search it. The numbers are
 * read once in onCreate and handed to a BlockedNumbersAdapter; query text from the toolbar search
 * box is forwarded to that adapter's filter, and both the toolbar navigation icon and the back
 * icon finish the activity.
 */
package com.calldorado.blocking;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityBlockedNumbersBinding;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.ViewUtil;

import java.util.List;

public class BlockedNumberActivity extends BaseActivity {

    private BlockedNumbersAdapter adapter;
    private CdoActivityBlockedNumbersBinding binding;
    private CalldoradoApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = CalldoradoApplication.getInstance(this);
        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_blocked_numbers);
        binding.toolbar.setNavigationOnClickListener(view -> finishActivity());

        binding.toolbar.setBackgroundColor(app.getColorCustomization().getAccentColor(this));
        setSupportActionBar(binding.toolbar);

        binding.toolbarIcBack.setOnClickListener(v -> finishActivity());

        ViewUtil.setRipple(BlockedNumberActivity.this, binding.toolbarIcBack, true, getResources().getColor(R.color.greish));


        binding.toolbarSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The listener is registered before the adapter is created, so this check covers
                // query events that arrive in between; returning false leaves SearchView's default
                // handling in place.
                if (adapter!=null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        // Loaded once; the list is not refreshed while this screen stays open.
        List<BlockObject> blockedNumbers = BlockDbHandler.getInstance(this).getBlockedNumbers();
        adapter = new BlockedNumbersAdapter(BlockedNumberActivity.this, blockedNumbers);
        binding.recyclerView.setAdapter(adapter);
    }

    public void finishActivity() {
        finish();
    }
}

/*
 * Forwards carousel button clicks to the owning CallerIdActivity, mostly by calling its handlers
 * and reading or setting its fields. Block, share and remind clicks do nothing.
 */
package com.calldorado.ui.aftercall;

import android.view.View;

import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.views.CarouselView;
import com.calldorado.util.TelephonyUtil;

class ItemClickListener implements CarouselView.CarousellItemClickListener {
	final CallerIdActivity callerIdActivity;

	ItemClickListener(CallerIdActivity callerIdActivity) {
		this.callerIdActivity = callerIdActivity;
	}

	@Override
	public void onCallClicked() {
		TelephonyUtil.handleCallClick(callerIdActivity, callerIdActivity.phoneNumber);
		// The call-click stats event is sent only when manualSearch is false.
		if (!callerIdActivity.manualSearch){
			StatsReceiver.broadCastAfterCallClickEvent(callerIdActivity, "aftercall_click_call");
		}
	}

	@Override
	public void onSmsClicked() {
		callerIdActivity.onSmsClicked();
	}

	@Override
	public void onSmsQuickClicked() {
		callerIdActivity.showQuickSmsDialog();
	}

	@Override
	public void onBlockClicked(View view) {
	}

	@Override
	public void onAddContactClicked() {
		// saveClicked is set before the handler runs, so the activity already sees the flag while
		// it handles the save or edit.
		callerIdActivity.saveClicked = true;

		callerIdActivity.onSaveContactClicked();
	}

	@Override
	public void onEditContactClicked() {
		callerIdActivity.saveClicked = true;
		callerIdActivity.onEditClicked();
	}

	@Override
	public void onShareClicked() {
	}

	@Override
	public void onSettingsClicked() {
		callerIdActivity.onSettingsClicked();
	}

	@Override
	public void onRemindClicked() {
	}
}

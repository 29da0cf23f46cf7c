/*
 * Shows a modal yes/no dialog with a header, a message and two colored text buttons, passing each
 * click to a ConfirmDialogListener. The constructor calls show(), which runs onCreate and builds
 * the views, so the other public methods can touch views right after construction. setInProgress
 * swaps the buttons for a spinner while work runs. showDoneButton turns the dialog into a
 * single-button result screen whose back press counts as yes.
 */
package com.calldorado.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

public class ConfirmDialog extends Dialog {

	private String headerText;
	private String contentText;
	private String noText;
	private String yesText;
	private ConfirmDialogListener listener;
	private ConstraintLayout rootLayout;
	private TextView headerView;
	private TextView contentView;
	private TextView  noButton;
	private TextView yesButton;
	private ProgressBar progressBar;
	private int noColor;
	private int yesColor;

	/**
	 * Set by showDoneButton; switches a back press from cancelling to calling onYesClicked.
	 */
	private boolean isDone = false;

	public ConfirmDialog(Context context,
	                     String header,
	                     String content,
	                     String noBtnText,
	                     String yesBtnText,
	                     int noColor,
	                     int yesColor,
	                     ConfirmDialogListener listener) {
		super(context);
		headerText = header;
		contentText = content;
		noText = noBtnText;
		yesText = yesBtnText;
		this.noColor = noColor;
		this.yesColor = yesColor;
		this.listener = listener;
		// Showing here triggers onCreate, which fills every view field; the fields above must be
		// set first because onCreate reads them.
		show();


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.cdo_dialog_material_progress);

		rootLayout = findViewById(R.id.cdo_dialog_material_progress_root_cl);
		headerView = findViewById(R.id.cdo_dialog_material_progress_header_tv);
		contentView = findViewById(R.id.cdo_dialog_material_progress_content_tv);
		noButton = findViewById(R.id.cdo_dialog_material_progress_no_tv);
		yesButton = findViewById(R.id.cdo_dialog_material_progress_yes_tv);
		progressBar = findViewById(R.id.cdo_dialog_material_progress_pb);

		headerView.setText(headerText);
		contentView.setText(contentText);
		noButton.setText(noText);
		yesButton.setText(yesText);

		// Background, header and content colors come from CalldoradoApplication.B6P(...).tnX();
		// the button colors come from the constructor.
		rootLayout.setBackgroundColor(CalldoradoApplication.B6P(getContext()).tnX().W7Z());
		headerView.setTextColor(CalldoradoApplication.B6P(getContext()).tnX().mai());
		contentView.setTextColor(CalldoradoApplication.B6P(getContext()).tnX().WLS());
		noButton.setTextColor(noColor);
		yesButton.setTextColor(yesColor);

		noButton.setOnClickListener(v -> {
			listener.onNoClicked(ConfirmDialog.this);
		});
		yesButton.setOnClickListener(v -> {
			listener.onYesClicked(ConfirmDialog.this);
		});
		ViewUtil.setSelectorOrRipple(getContext(),noButton,true);
		ViewUtil.setSelectorOrRipple(getContext(),yesButton,true);

		try {

			int scrWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			double dblpercentage = 0.9;

			// The compound assignment truncates back to int: a 1080-pixel-wide screen gives a
			// 972-pixel dialog. On any exception the window keeps its default width.
			scrWidth *= dblpercentage;
			int scrHeight = getContext().getResources().getDisplayMetrics().heightPixels;

			WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
			lParams.copyFrom(getWindow().getAttributes());
			lParams.width = scrWidth;

			getWindow().setAttributes(lParams);
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Starts in the idle state, which also reinstalls the same click listeners set above.
		setInProgress(false);
	}

	public void setContentText(String text){
		// Null or empty text is ignored and the previous message stays.
		if(text != null && text.length() > 0) {
			contentView.setText(text);
		}
	}

	public void setInProgress(boolean inProgress) {
		if (inProgress) {
			progressBar.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the buttons' space so the layout does not jump, and removing the
			// listeners stops repeat answers while work runs.
			yesButton.setVisibility(View.INVISIBLE);
			noButton.setVisibility(View.INVISIBLE);
			noButton.setOnClickListener(null);
			yesButton.setOnClickListener(null);
		} else {
			progressBar.setVisibility(View.GONE);
			yesButton.setVisibility(View.VISIBLE);
			noButton.setVisibility(View.VISIBLE);
			noButton.setOnClickListener(v -> listener.onNoClicked(ConfirmDialog.this));
			yesButton.setOnClickListener(v -> listener.onYesClicked(ConfirmDialog.this));
		}
	}

	/**
	 * Replaces the listener for both the yes button and later back presses; a later
	 * setInProgress(false) would show the no button again, wired to this new listener.
	 */
	public void showDoneButton(String text, ConfirmDialogListener listener) {
		isDone = true;
		this.listener = listener;
		yesButton.setVisibility(View.VISIBLE);
		yesButton.setText(text);
		yesButton.setOnClickListener(v -> listener.onYesClicked(ConfirmDialog.this));

		noButton.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		if(isDone){
			listener.onYesClicked(this);
		} else {
			super.onBackPressed();
		}
	}

	public interface ConfirmDialogListener {
		void onYesClicked(ConfirmDialog dialog);
		void onNoClicked(ConfirmDialog dialog);
	}
}

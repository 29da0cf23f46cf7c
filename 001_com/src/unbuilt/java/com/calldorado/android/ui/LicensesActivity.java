/*
 * Shows the licenses text from app settings: onCreate inflates the licenses layout, then puts that
 * text into its text view, which must exist in the layout.
 */
package com.calldorado.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import common.AppSettings;

import com.calldorado.android.R;

/**
 * Activity showing the licenses text.
 */


public class LicensesActivity extends Activity
{
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cdo_activity_licenses);

		TextView licenses = (TextView) findViewById(R.id.textView);
		licenses.setText(AppSettings.getInstance(this).licensesText);
	}
}

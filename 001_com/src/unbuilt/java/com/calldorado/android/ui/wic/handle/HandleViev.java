/*
 * A FrameLayout that keeps the Context it is built with and then calls init, which builds
 * LinearLayout parameters of full parent width and a height of 30 dp converted to pixels.
 */
package com.calldorado.android.ui.wic.handle;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calldorado.util.ViewUtils;

public class HandleViev extends FrameLayout {

	private Context context;

	public HandleViev(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				ViewUtils.dpToPx(30, context));
		
	}
	
}

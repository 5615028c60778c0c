/*
 * Builds the close button at pixel sizes given by the caller.
 */
package com.welvirix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.Button;

// the screens' close button: a word on a red square, darker while pressed
public class CustomCloseButton extends Button {

	public CustomCloseButton(Context context, int width, int height) {
		super(context);
		setText("Close");
		setTextColor(Color.WHITE);
		// The text size is a quarter of the height in pixels: a height of 200 gives 50 px text.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 4f);
		// Zero padding leaves the whole button area to the text.
		setPadding(0, 0, 0, 0);
		setWidth(width);
		setHeight(height);
		StateListDrawable background = new StateListDrawable();
		// The pressed state must be added first: the drawable takes the first state set that
		// matches, and the empty set added next matches every state.
		background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#7f0000")));
		background.addState(new int[] {}, new ColorDrawable(Color.parseColor("#c62828")));
		setBackground(background);
	}
}

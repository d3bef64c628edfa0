/*
 * Overrides only isFocused and otherwise behaves as a plain TextView; only the constructor that
 * takes a Context is available.
 */
package com.melrolix.mobile.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView that always reports focus, so its marquee runs without the view holding focus.
 */
public class ScrollingTextView extends TextView {
	public ScrollingTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}

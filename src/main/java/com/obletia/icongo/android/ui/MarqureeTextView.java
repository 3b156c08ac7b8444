/*
 * Every constructor sets up an endless single-line marquee, and isFocused is overridden so that
 * the marquee keeps running without real focus.
 */
package com.obletia.icongo.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView
 * A one-line TextView whose text keeps scrolling. The system marquee runs only on a focused
 * view, so this view always reports itself focused.
 */
public class MarqureeTextView extends TextView {

	public MarqureeTextView(Context context) {
		super(context);
		init();
	}

	public MarqureeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqureeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats for ever
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// Answers true without any check, so every instance scrolls at once, even while another
		// view holds focus.
		return true;
	}
}

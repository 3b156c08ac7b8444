/*
 * Drives its own scroll offset with a Runnable posted to the view's queue every STEP_DELAY ms,
 * moving step pixels each time. textWidth is measured again on every text change and every draw,
 * and it decides when the text has gone off the left edge. isStop is checked before each step.
 * startFor0 and stopScroll also remove pending posts, so one loop runs at most.
 */
package com.obletia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义跑马灯
 * A one-line TextView that scrolls its text to the left on its own, without needing focus. When
 * the text has left the view it comes in again from the right edge. Scrolling runs from
 * startFor0 until stopScroll.
 */
public class CustomMarqueeTextView extends TextView implements Runnable {

	/** Delay between two steps in ms. */
	private static final int STEP_DELAY = 20;

	private int currentScrollX;
	/**
	 * Starts true, so nothing moves until startFor0.
	 */
	private boolean isStop = true;
	private int textWidth;
	private int step;

	public CustomMarqueeTextView(Context context) {
		super(context);
		init();
	}

	public CustomMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		// the whole line is laid out, so scrolling shows the part beyond the right edge
		setHorizontallyScrolling(true);
		setEllipsize(null);
		// One step per whole density unit, at least 1 pixel. On a density-2 screen the text moves
		// 2 px every 20 ms, 100 px a second.
		step = Math.max(1, (int) getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		textWidth = (int) getPaint().measureText(text.toString());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textWidth = (int) getPaint().measureText(getText().toString());
	}

	@Override
	public void run() {
		if (isStop) {
			return;
		}
		currentScrollX += step;
		// once the text has left on the left it restarts at the right edge
		if (currentScrollX >= textWidth) {
			// Example: text 300 px wide in a 200 px view reaches offset 300 and jumps to -200. Its
			// start then sits at the right edge and slides in.
			currentScrollX = -getWidth();
		}
		scrollTo(currentScrollX, 0);
		// The next step is queued only after a step has run, so stopping ends the loop within one
		// step.
		postDelayed(this, STEP_DELAY);
	}

	/**
	 * Starts scrolling from the text's own position (scroll offset 0).
	 */
	public void startFor0() {
		currentScrollX = 0;
		scrollTo(0, 0);
		isStop = false;
		// Removing a pending post first keeps a second call from running two loops at double
		// speed.
		removeCallbacks(this);
		post(this);
	}

	public void stopScroll() {
		isStop = true;
		// The offset stays where it was, and the text stays scrolled until startFor0 resets it.
		removeCallbacks(this);
	}
}

/*
 * Draws adapter items around currentItem, shifted by scrollingOffset, which holds all in-between
 * motion. Drags feed doScroll directly from the GestureDetector. Flings and settling run through a
 * Scroller that animationHandler steps every ANIMATION_STEP ms on the main looper. doScroll turns
 * each whole item height of offset into a setCurrentItem call, so listeners hear every item
 * passed, and keeps the remainder as offset. justify turns what is left into a short scroll that
 * ends in finishScrolling, closing the pair opened by startScrolling.
 */
package com.obletia.icongo.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.obletia.share.oem.activity.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮控件
 * A vertical wheel of adapter items. The centre row is the current item. Dragging or flinging
 * scrolls the items; when the motion ends the wheel settles on the nearest item. Every change of
 * the current item is reported to the changing listeners, and each drag is framed by
 * onScrollingStarted / onScrollingFinished.
 */
public class WheelView extends View {

	/** Duration of the settling animation in ms. */
	private static final int SCROLLING_DURATION = 400;
	/** Delay between animation steps in ms (about one frame). */
	private static final int ANIMATION_STEP = 10;
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	private static final int VISIBLE_ITEMS = 5;
	private static final int VALUE_TEXT_COLOR = 0xF0000000;
	private static final int ITEMS_TEXT_COLOR = 0xFF888888;
	private static final int TEXT_SIZE_SP = 20;
	private static final int PADDING_DP = 10;
	private static final int LABEL_OFFSET_DP = 6;

	private WheelAdapter adapter = null;
	/**
	 * Index into the adapter, kept within 0..count-1 by setCurrentItem and reset to 0 by
	 * setAdapter.
	 */
	private int currentItem = 0;
	private String label;
	private boolean isCyclic = false;

	private TextPaint itemsPaint;
	private TextPaint valuePaint;
	private Drawable centerDrawable;
	private int textSize;
	private int itemHeight;
	private int padding;
	private int labelOffset;

	/** Pixels the items are moved down from their resting place (negative: up). */
	private int scrollingOffset;
	/**
	 * True between startScrolling and finishScrolling; it lets onDown stop a running animation and
	 * keeps the start notification from repeating within one motion.
	 */
	private boolean isScrollingPerformed;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Last Scroller position seen by animationHandler; each step scrolls by the difference to the
	 * new one.
	 */
	private int lastScrollY;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);

		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
				context.getResources().getDisplayMetrics());
		labelOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_OFFSET_DP,
				context.getResources().getDisplayMetrics());
		// one text line plus half a line above and below
		itemHeight = textSize * 2;

		itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(textSize);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(VALUE_TEXT_COLOR);

		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		// A background set in XML is already in place after the super constructor and is kept;
		// only a view without one gets the default.
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Reset directly, so changing listeners hear nothing about the switch to a new adapter.
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		requestLayout();
		invalidate();
	}

	/**
	 * A cyclic wheel wraps from the last item to the first and back, e.g. minute 59 is followed by
	 * 0.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects an item without animation. An index outside the adapter wraps on a cyclic wheel and
	 * is ignored otherwise. A real change is reported to the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// The double modulo maps negatives too: with 60 items, -1 becomes 59 and 61
				// becomes 1.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * Text of the item at index, wrapped on a cyclic wheel; null where there is no item.
	 */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	private int getItemsWidth() {
		// Estimates the widest item as that many '0' glyphs; the minimum of one keeps an empty
		// wheel from measuring zero.
		int length = adapter != null ? adapter.getMaximumLength() : 0;
		if (length <= 0) {
			length = 1;
		}
		return (int) Math.ceil(length * itemsPaint.measureText("0"));
	}

	private int getLabelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		return (int) Math.ceil(valuePaint.measureText(label)) + labelOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// E.g. a maximum length of 2 at 20 px per digit, no label and 10 px padding give 40 + 0 +
		// 20 = 60 px; the height is always five item heights.
		int width = getItemsWidth() + getLabelWidth() + 2 * padding;
		int height = itemHeight * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int itemsWidth = getItemsWidth();
		int labelWidth = getLabelWidth();
		// the numbers are right aligned, the label follows them; the block is centred
		int left = (getWidth() - itemsWidth - labelWidth) / 2;
		float itemsRight = left + itemsWidth;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Half of ascent plus descent shifts the baseline so text is centred on y instead of
		// sitting on it.
		float baselineShift = -(fm.ascent + fm.descent) / 2;

		if (adapter != null && adapter.getItemsCount() > 0) {
			itemsPaint.setTextAlign(Paint.Align.RIGHT);
			valuePaint.setTextAlign(Paint.Align.RIGHT);
			// half is 3, so seven rows are painted: the five visible ones plus one on each side
			// that slides into view while scrolling.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = -half; i <= half; i++) {
				String text = getTextItem(currentItem + i);
				if (text == null) {
					continue;
				}
				// Row i sits i item heights from the centre, all shifted by scrollingOffset; e.g.
				// with itemHeight 40 and offset 10, the row above the centre is drawn at centerY -
				// 30.
				float y = centerY + i * itemHeight + scrollingOffset;
				canvas.drawText(text, itemsRight, y + baselineShift, i == 0 ? valuePaint : itemsPaint);
			}
			if (labelWidth > 0) {
				valuePaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, itemsRight + labelOffset, centerY + baselineShift, valuePaint);
			}
		}

		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even without items, so the gesture stays with this view.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		// A fling starts its own animation, which settles when it ends. Otherwise the lift of the
		// finger settles the wheel here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				// A touch during a fling or settle stops it where it is; isScrollingPerformed
				// stays true, so the new drag continues the same started/finished pair.
				clearMessages();
			}
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old minus the new finger position, so its negation is the downward
			// movement added to the offset.
			doScroll((int) -distanceY);
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			// position of the wheel in pixels; it grows towards higher items
			lastScrollY = currentItem * itemHeight - scrollingOffset;
			// A cyclic wheel gets bounds of plus and minus half the int range, which a fling won't
			// reach; a plain wheel stops between its first and last item.
			int maxY = isCyclic ? Integer.MAX_VALUE / 2 : (adapter.getItemsCount() - 1) * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			// The velocity is negated to match the direction of the position and halved to slow
			// the fling.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	/**
	 * Moves the items by delta pixels (positive: down, towards lower items). Each whole item
	 * height passed makes the neighbouring item current. A non-cyclic wheel stops at its first and
	 * last items.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates towards zero: with itemHeight 40, an offset of 90 passes 2
		// items and -50 passes -1.
		int count = scrollingOffset / itemHeight;
		// A positive offset means the items moved down, which brings earlier items to the centre,
		// hence the subtraction.
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		if (isCyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos < 0) {
			// count is cut to the items actually available, so the offset is reduced only by items
			// that exist.
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		// Saved before setCurrentItem, whose listeners could reach setAdapter and reset
		// scrollingOffset; the remainder is computed from this copy.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		// What is left after the items passed, e.g. offset 90 with count 2 and itemHeight 40
		// leaves 10.
		scrollingOffset = offset - count * itemHeight;
		if (!isCyclic) {
			// past the ends the items may be pulled at most one item away
			scrollingOffset = Math.max(-itemHeight, Math.min(itemHeight, scrollingOffset));
		}
	}

	/**
	 * Settles on the nearest item: more than half an item off moves on to the neighbour (where
	 * there is one), otherwise the wheel moves back.
	 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		int offset = scrollingOffset;
		int target = 0;
		// E.g. with itemHeight 40, an offset of 25 moves on one item, while 15 returns to rest.
		if (Math.abs(offset) > itemHeight / 2) {
			boolean hasNeighbour = isCyclic
					|| (offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1);
			if (hasNeighbour) {
				// The target keeps the sign of the offset, so the animation completes the move in
				// the direction already taken.
				target = offset > 0 ? itemHeight : -itemHeight;
			}
		}
		if (offset == target) {
			finishScrolling();
			return;
		}
		// The scroller runs from 0 to offset - target, and handleMessage passes doScroll the
		// negative steps that bring the offset to target; reaching a full item height there
		// changes the item.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, offset - target, SCROLLING_DURATION);
		setNextMessage(MESSAGE_JUSTIFY);
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			// Cleared first, so the finished notification fires once for each started one.
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	private void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessageDelayed(message, ANIMATION_STEP);
	}

	/**
	 * Bound to the main looper, so animation steps run on the same thread as touch handling and
	 * drawing.
	 */
	private Handler animationHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				// The same message type is posted again, so a fling stays a fling until it ends.
				animationHandler.sendEmptyMessageDelayed(msg.what, ANIMATION_STEP);
			} else if (msg.what == MESSAGE_SCROLL) {
				// A finished fling still settles on the nearest item, while a finished settle ends
				// the motion.
				justify();
			} else {
				finishScrolling();
			}
		}
	};
}

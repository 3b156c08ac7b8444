/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * which can't be had here, with only the members the app calls: a vertical layout around a
 * scrolling view. Dragging the finger down while the view is at its top (mode PULL_FROM_START),
 * or up while it is at its end (PULL_UP_TO_REFRESH), grows the loading row; letting go after the
 * row reached its full height (48dp, that is 96dp of finger travel) starts a refresh and calls
 * OnRefreshListener.onRefresh. onRefreshComplete folds the row away again. The touch handling is
 * the view's own, so a test drives it with MotionEvents through dispatchTouchEvent.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which end of the view may be pulled. */
    public enum Mode {
        /** Pull down at the top. */
        PULL_FROM_START,
        /** Pull up at the end. */
        PULL_UP_TO_REFRESH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    /**
     * A fixed 48dp in this stub; the library starts a refresh on release once the pull has passed
     * the loading row's measured size.
     */
    private static final int REFRESH_HEIGHT_DP = 48;

    private final T refreshableView;
    final LoadingLayout headerLayout;
    final LoadingLayout footerLayout;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private final int touchSlop;
    private final int refreshHeight;

    private float initialY;
    /** The end being pulled while a drag is on, else null. */
    private LoadingLayout dragging;
    private boolean refreshing = false;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        headerLayout.reset();
        footerLayout.reset();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the wrapped view; the subclass also places the loading rows. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first row in full. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its last row in full. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Ends the refresh: the loading row folds away.
     */
    public final void onRefreshComplete() {
        // The row drops at once in this stub; the library scrolls it away with a short animation.
        refreshing = false;
        headerLayout.reset();
        footerLayout.reset();
    }

    /** The texts of both the header and the footer row. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The texts of the header row, the footer row or both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) headerLayout.setLastUpdatedLabel(label);
                if (includeEnd) footerLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) headerLayout.setPullLabel(label);
                if (includeEnd) footerLayout.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) headerLayout.setRefreshingLabel(label);
                if (includeEnd) footerLayout.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) headerLayout.setReleaseLabel(label);
                if (includeEnd) footerLayout.setReleaseLabel(label);
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == null) {
                    dragging = pullStarting(event.getY() - initialY);
                }
                break;
            default:
                break;
        }
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = null;
                return !refreshing;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (dragging == null) {
                    dragging = pullStarting(dy);
                }
                if (dragging != null) {
                    int height = (int) (Math.abs(dy) / FRICTION);
                    dragging.onPull(height, height >= refreshHeight);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == null) {
                    return false;
                }
                LoadingLayout pulled = dragging;
                dragging = null;
                int pulledHeight = (int) (Math.abs(event.getY() - initialY) / FRICTION);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulledHeight >= refreshHeight) {
                    refreshing = true;
                    pulled.onRefreshing(refreshHeight);
                    if (onRefreshListener != null) {
                        // Called inside the touch event in this stub; the library first scrolls
                        // the row into its refreshing place and calls the listener once that
                        // scroll ends.
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    pulled.reset();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The row to grow when a move of dy starts a pull the mode allows, else null.
     */
    private LoadingLayout pullStarting(float dy) {
        if (refreshing) {
            return null;
        }
        if (mode == Mode.PULL_FROM_START && dy > touchSlop && isReadyForPullStart()) {
            return headerLayout;
        }
        if (mode == Mode.PULL_UP_TO_REFRESH && dy < -touchSlop && isReadyForPullEnd()) {
            return footerLayout;
        }
        return null;
    }
}

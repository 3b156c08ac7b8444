/*
 * Part of the stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which
 * can't be had here: the header/footer row that grows while the list is pulled and shows the
 * pull, release and refreshing texts.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final LinearLayout content;
    private final TextView label;
    private final TextView subLabel;
    /**
     * Fixed English texts in this stub; the library takes its defaults from its string resources,
     * so there they follow the device language.
     */
    private CharSequence pullLabel = "Pull to refresh...";
    private CharSequence releaseLabel = "Release to refresh...";
    private CharSequence refreshingLabel = "Loading...";

    /**
     * Text only in this stub; the library's row also shows an image, an arrow or a spinner, that
     * turns with the pull and while refreshing.
     */
    LoadingLayout(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        subLabel = new TextView(context);
        subLabel.setGravity(Gravity.CENTER);
        subLabel.setVisibility(View.GONE);
        content.addView(label);
        content.addView(subLabel);
        addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Shows the row at the given height with the pull or the release text.
     */
    void onPull(int height, boolean releaseWillRefresh) {
        label.setText(releaseWillRefresh ? releaseLabel : pullLabel);
        setContentHeight(height);
    }

    void onRefreshing(int height) {
        label.setText(refreshingLabel);
        setContentHeight(height);
    }

    /** Folds the row away. */
    void reset() {
        label.setText(pullLabel);
        setContentHeight(0);
    }

    private void setContentHeight(int height) {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = height;
        content.setLayoutParams(params);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence lastUpdated) {
        subLabel.setText(lastUpdated);
        subLabel.setVisibility(TextUtils.isEmpty(lastUpdated) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence text) {
        pullLabel = text;
    }

    @Override
    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }

    @Override
    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }
}

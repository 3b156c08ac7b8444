/*
 * Stand-in for the PullToRefresh library's ILoadingLayout (com.handmark.pulltorefresh.library),
 * which can't be had here: the texts shown in the pull header/footer, with only the members the
 * app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Text under the main label, such as the time of the last refresh. */
    void setLastUpdatedLabel(CharSequence label);

    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while the refresh runs. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown when letting go now would refresh. */
    void setReleaseLabel(CharSequence releaseLabel);
}

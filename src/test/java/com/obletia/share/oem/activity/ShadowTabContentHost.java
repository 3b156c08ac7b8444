/*
 * Extends Robolectric's TabHost shadow so that adding or switching a tab starts the tab's intent
 * through the hosting ActivityGroup's LocalActivityManager. It then places that activity's decor
 * view in the tabcontent frame. addTab shows the first tab, setCurrentTab shows a different one,
 * and setCurrentTabByTag routes through setCurrentTab. The hosting context must be an
 * ActivityGroup whose layout holds android.R.id.tabcontent.
 */
package com.obletia.share.oem.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's TabHost shadow keeps the tabs but starts no tab content; as TabHost does, this one
 * starts the shown tab's activity through the LocalActivityManager of its screen (TabActivity) and
 * shows its window in the tab content frame.
 */
@Implements(TabHost.class)
public class ShadowTabContentHost extends ShadowTabHost {
    @RealObject
    TabHost realTabHost;

    @Override
    @Implementation
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        // The manager has no current id until a tab has been started, so only the first added tab
        // is shown here, as a real TabHost shows tab 0.
        if (manager().getCurrentId() == null) show(spec);
    }

    @Override
    @Implementation
    protected void setCurrentTab(int index) {
        super.setCurrentTab(index);
        // Reads the parent shadow's private tabSpecs list by reflection; an index outside its
        // range changes nothing further.
        List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(this, "tabSpecs");
        if (index < 0 || index >= tabs.size()) return;
        TabHost.TabSpec spec = tabs.get(index);
        // Reselecting the tab that is already started is skipped, so its activity is not started
        // again.
        if (!spec.getTag().equals(manager().getCurrentId())) show(spec);
    }

    @Override
    @Implementation
    protected void setCurrentTabByTag(String tag) {
        List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(this, "tabSpecs");
        for (int i = 0; i < tabs.size(); i++) {
            // Every tab with that tag is selected in turn, so with duplicate tags the last one
            // stays current; an unknown tag does nothing.
            if (tabs.get(i).getTag().equals(tag)) setCurrentTab(i);
        }
    }

    private LocalActivityManager manager() {
        return ((ActivityGroup) realTabHost.getContext()).getLocalActivityManager();
    }

    private void show(TabHost.TabSpec spec) {
        View content = manager().startActivity(spec.getTag(), shadowOf(spec).getContentAsIntent()).getDecorView();
        FrameLayout frame = ((Activity) realTabHost.getContext()).findViewById(android.R.id.tabcontent);
        frame.removeAllViews();
        // A restarted tab can hand back a decor view that is still attached to an earlier parent,
        // and addView refuses a view that already has one.
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        frame.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Robolectric's Activity shadow answers getParent() from its own field.
        shadowOf(manager().getActivity(spec.getTag())).setParent((Activity) realTabHost.getContext());
    }
}

/*
 * For children added to its VoteOptionLayout, finds every RadioButton in the child's subtree,
 * gives id-less buttons a generated id and attaches the group's shared checked-change listener;
 * when a child is removed it detaches that listener from the same buttons. Every event is then
 * passed on to delegate when one is set, so a listener given by callers still runs after the
 * group's own handling.
 */
package cn.com.zalrivik.venvy.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.List;

/**
 * <p>A pass-through listener acts upon the events and dispatches them
 * to another listener. This allows the group to set its own internal
 * hierarchy change listener without preventing the user to setup his.</p>
 */
final class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Set through VoteOptionLayout.setOnHierarchyChangeListener; null means events are not passed
     * on.
     */
    ViewGroup.OnHierarchyChangeListener delegate;
    final VoteOptionLayout group;

    HierarchyChangeListener(VoteOptionLayout group) {
        this.group = group;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onChildViewAdded(View parent, View child) {
        // Only events whose parent is the group are handled here; the delegate still receives
        // every event.
        if (parent == group) {
            List<RadioButton> rbList = group.findRadioButtons(child);
            if (rbList != null && rbList.size() > 0) {
                for (RadioButton button : rbList) {
                    int id = button.getId();
                    if (id == View.NO_ID) {
                        // Below API 17 no id is generated, so such buttons keep View.NO_ID.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            id = View.generateViewId();
                            button.setId(id);
                        }
                    }
                    // The group relies on this listener to uncheck the previous button, which it
                    // later finds again by this id.
                    button.setOnCheckedChangeListener(group.checkedChangeListener);
                }
            }
        }

        if (delegate != null) {
            delegate.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        if (parent == group) {
            List<RadioButton> rbList = group.findRadioButtons(child);
            if (rbList != null && rbList.size() > 0) {
                for (RadioButton button : rbList) {
                    button.setOnCheckedChangeListener(null);
                }
            }
        }

        if (delegate != null) {
            delegate.onChildViewRemoved(parent, child);
        }
    }
}

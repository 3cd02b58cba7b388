/*
 * Vertical layout that keeps a single RadioButton, found anywhere in its children's subtrees,
 * checked and reports the checked id to an ItemSelectListener. Its internal
 * HierarchyChangeListener wires each added button to the shared CheckedChangeListener. That
 * listener unchecks the previously recorded button and records the new one, and checkingInProgress
 * stops the unchecking from counting as a new selection. addView handles buttons that are already
 * checked when they arrive. Children get DimensionLayoutParams, so sizes left unspecified default
 * to wrap content.
 */
package cn.com.zalrivik.venvy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class VoteOptionLayout extends LinearLayout {

    /**
     * -1 means nothing is checked; otherwise this is the id of the last button reported.
     */
    int checkedId = -1;
    /**
     * True only while the previous button is being unchecked, so CheckedChangeListener ignores the
     * callback that setChecked(false) triggers.
     */
    boolean checkingInProgress = false;

    private ItemSelectListener listener;

    CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private HierarchyChangeListener hierarchyListener;

    /**
     * <p>Creates a new empty group.</p>
     *
     * @param context the application's environment
     */
    public VoteOptionLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);

        checkedChangeListener = new CheckedChangeListener(this);
        hierarchyListener = new HierarchyChangeListener(this);

        // Calls super because this class's own setOnHierarchyChangeListener only stores a
        // delegate.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Depth-first recursive search in child order; it returns an empty list, not null, when no
     * button is found.
     */
    final List<RadioButton> findRadioButtons(View view) {
        List<RadioButton> rbList = new ArrayList<RadioButton>();
        if (view instanceof RadioButton) {
            rbList.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rbList.addAll(findRadioButtons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rbList;
    }

    final void notifyCheckedChanged(int checkId) {
        checkedId = checkId;
        if (listener != null) {
            listener.onSelected(checkedId);
        }
    }

    final void uncheckButton(int checkId) {
        // findViewById searches this whole subtree; a missing id or a view that is not a
        // RadioButton is ignored.
        View view = findViewById(checkId);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(false);
        }
    }

    /**
     * <p>Register a callback to be invoked when the checked radio button
     * changes in this group.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public final void setOnCheckedChangeListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, so any button that is already checked is recorded before the
        // hierarchy listener wires it. If several are checked, each is reported in turn and the
        // last id stays in checkedId.
        List<RadioButton> rbList = findRadioButtons(child);
        if (rbList != null && rbList.size() > 0) {
            for (RadioButton button : rbList) {
                if (button.isChecked()) {
                    // Raised so that unchecking the earlier button, which already has the shared
                    // listener, is not reported as a new selection.
                    checkingInProgress = true;
                    if (checkedId != -1) {
                        uncheckButton(checkedId);
                    }
                    checkingInProgress = false;

                    int id = button.getId();
                    notifyCheckedChanged(id);
                }
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof DimensionLayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Used for children added without params: WRAP_CONTENT in both directions.
        return new DimensionLayoutParams();
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new DimensionLayoutParams(getContext(), attrs);
    }

    /**
     * @see android.view.View#onInitializeAccessibilityEvent(android.view.accessibility.AccessibilityEvent)
     */
    @SuppressLint("NewApi")
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services instead of the LinearLayout name.
        event.setClassName(VoteOptionLayout.class.getName());
    }

    /**
     * @see android.view.View#onInitializeAccessibilityNodeInfo(android.view.accessibility.AccessibilityNodeInfo)
     */
    @SuppressLint("NewApi")
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VoteOptionLayout.class.getName());
    }

    /**
     * <p>Passes hierarchy changes on to the given listener after the group's own handling.</p>
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The internal listener stays registered; the given listener only becomes its delegate and
        // is called after the group's own wiring, and null removes the delegate.
        hierarchyListener.delegate = listener;
    }
}

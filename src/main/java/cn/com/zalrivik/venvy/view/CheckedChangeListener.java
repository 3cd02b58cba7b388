package cn.com.zalrivik.venvy.view;

import android.widget.CompoundButton;

/**
 * Keeps a single radio button of a {@link VoteOptionLayout} checked.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final VoteOptionLayout group;

    CheckedChangeListener(VoteOptionLayout group) {
        this.group = group;
    }

    /**
     * isChecked is not read. Outside the guard, both checking and unchecking make this button's
     * id the selection.
     */
    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (!group.checkingInProgress) {
            group.checkingInProgress = true;
            if (group.checkedId != -1) {
                group.uncheckButton(group.checkedId);
            }
            group.checkingInProgress = false;

            int id = view.getId();
            group.notifyCheckedChanged(id);
        }
    }
}

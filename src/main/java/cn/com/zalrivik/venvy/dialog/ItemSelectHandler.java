/*
 * Passes an option list's selection callback to a VoteDialog, storing both the picked position and
 * the id of the matching option from the bound Page.
 */
package cn.com.zalrivik.venvy.dialog;

import cn.com.zalrivik.venvy.data.video.Page;
import cn.com.zalrivik.venvy.view.ItemSelectListener;

/**
 * Records the chosen vote option on the owning VoteDialog.
 */
final class ItemSelectHandler implements ItemSelectListener {
    final VoteDialog owner;
    private final Page card;

    ItemSelectHandler(VoteDialog owner, Page card) {
        this.owner = owner;
        this.card = card;
    }

    @Override
    public final void onSelected(int index) {
        owner.clickedIndex = index;
        // An index outside the option list makes List.get throw after clickedIndex is already set.
        owner.voteId = card.getInfo().getOptions().get(index).getId();
    }
}

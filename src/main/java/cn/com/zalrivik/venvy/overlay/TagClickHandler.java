package cn.com.zalrivik.venvy.overlay;

import android.view.View;

import cn.com.zalrivik.venvy.data.overlay.Panel;
import cn.com.zalrivik.venvy.data.overlay.Widget;
import cn.com.zalrivik.venvy.listener.TagClickListener;

/**
 * Click handler for a tag view; forwards the panel id and widget id to the listener, with
 * the type and card index chosen by the tag's type.
 */
final class TagClickHandler implements View.OnClickListener {
    private final TagClickListener tagCallback;
    final TagItem outerView;
    private final Panel dgInfo;
    private final Widget tagItem;

    TagClickHandler(TagItem outerView, TagClickListener tagCallback, Panel dgInfo, Widget tagItem) {
        this.outerView = outerView;
        this.tagCallback = tagCallback;
        this.dgInfo = dgInfo;
        this.tagItem = tagItem;
    }

    @Override
    public final void onClick(View v) {
        // Types other than 3, 4 and 5 ignore the click, and so does a type 4 tag without a panel
        // (a widget without dg).
        if (outerView.tagType == 3) {
            tagCallback.onTagClick(dgInfo.getId(), tagItem.getId(), outerView.tagType, -1);
        } else if (outerView.tagType == 4 && dgInfo != null) {
            try {
                // Type 4 passes the widget cardIndex parsed as an integer; a value that
                // does not parse falls back to a type 3 click with index -1.
                tagCallback.onTagClick(dgInfo.getId(), tagItem.getId(), outerView.tagType, Integer.valueOf(
                        tagItem.getCardIndex()));
            } catch (Exception e) {
                e.printStackTrace();
                tagCallback.onTagClick(dgInfo.getId(), tagItem.getId(), 3, -1);
            }
        } else if (outerView.tagType == 5) {
            tagCallback.onTagClick(dgInfo.getId(), tagItem.getId(), outerView.tagType, -1);
        }
    }
}
